// Stand-in for the host platform: a distributed-transaction handle. Declaration-only for now.
package kd.bos.kdtx.sdk.session;

public class DTXHandle {

    public void register(String cloud, String app, String service, Object param, String branch, String extra) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public void markRollback() {
    }
}
