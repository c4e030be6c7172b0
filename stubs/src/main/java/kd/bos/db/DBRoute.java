// Stand-in for the host's database route (one in-memory store serves every route).
package kd.bos.db;

public class DBRoute {
    public DBRoute(String route) {
    }
}
