/*
 * Redirects System.out to a UTF-8 buffer while the lines run, so callers can assert on the
 * console's output.
 */
package kd.tmc.fca.servicehelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import kd.bos.standin.Console;

// The tests' way to run kd.bos.standin.Console lines: what they print is captured, echoed and returned.
public final class ConsoleRun {

    private ConsoleRun() {
    }

    public static String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(buf, true, "UTF-8"));
            for (String line : lines) {
                Console.run(line);
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } finally {
            // Restored in finally, so a failing line leaves System.out as it was; output captured
            // before the failure is then not echoed.
            System.setOut(out);
        }
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        System.out.print(text);
        return text;
    }

    public static String script(String path) throws IOException {
        // Reads the whole file as UTF-8 and runs its lines inside a single capture.
        return run(Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8).toArray(new String[0]));
    }
}
