// Stand-in for the host platform: opens a database transaction; the in-memory store has none, so the handle only closes.
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
