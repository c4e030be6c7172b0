// Stand-in for the host's database route (one in-memory store serves every route).
package kd.bos.db;

public class DBRoute {
    private final String route;

    public DBRoute(String route) {
        this.route = route;
    }

    public String getRoute() {
        return route;
    }
}
