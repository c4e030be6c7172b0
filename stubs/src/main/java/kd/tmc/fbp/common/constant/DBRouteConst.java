// Stand-in for the host platform (fbp): the treasury database route.
package kd.tmc.fbp.common.constant;

import kd.bos.db.DBRoute;

public class DBRouteConst {

    public static final DBRoute TMC = new DBRoute("tmc");
}
