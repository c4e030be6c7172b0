// Stand-in for the host platform: background tasks; run at once in the calling thread (one process).
package kd.bos.threads;

public class ThreadPools {

    public static void executeOnceIncludeRequestContext(String name, Runnable task) {
        task.run();
    }
}
