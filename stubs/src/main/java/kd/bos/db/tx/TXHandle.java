// Stand-in for the host platform: a transaction handle used in try-with-resources.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    @Override
    public void close() {
    }
}
