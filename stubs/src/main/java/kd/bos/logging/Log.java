// Stand-in for the host platform: a log that prints each line to System.out with its level; "{}" takes the next argument.
package kd.bos.logging;

import java.util.regex.Matcher;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String msg, Object... args) {
        for (Object arg : args) {
            msg = msg.replaceFirst("\\{\\}", Matcher.quoteReplacement(String.valueOf(arg)));
        }
        print("INFO", msg);
    }

    public void error(String msg) {
        print("ERROR", msg);
    }

    public void error(Throwable e) {
        print("ERROR", String.valueOf(e));
    }

    public void error(String msg, Throwable e) {
        print("ERROR", msg + " " + e);
    }

    private void print(String level, String msg) {
        System.out.println("[" + level + "] " + name + ": " + msg);
    }
}
