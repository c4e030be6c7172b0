// Stand-in for the host platform: a distributed-transaction handle. A registered service runs (through the project's
// ServiceFactory) when the running operation commits, at once when no operation is running; markRollback is a flag.
package kd.bos.kdtx.sdk.session;

import kd.bos.standin.Operations;

public class DTXHandle {

    private boolean rollback;

    public void register(String cloud, String app, String service, Object param, String branch, String extra) {
        Operations.register(service, param);
    }

    public void markRollback() {
        rollback = true;
    }
}
