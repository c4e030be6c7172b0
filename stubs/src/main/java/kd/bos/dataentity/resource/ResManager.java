// Stand-in for the host platform: returns the given text, formatted with its arguments when there are any.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String bundle, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
