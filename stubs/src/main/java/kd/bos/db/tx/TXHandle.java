// Stand-in for the host platform: a transaction handle used in try-with-resources. markRollback only records the
// mark: the in-memory store has no transactions, so nothing written is undone.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
    }
}
