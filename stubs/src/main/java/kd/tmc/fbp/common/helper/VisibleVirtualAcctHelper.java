// Stand-in for the host platform (fbp): the filter that hides virtual accounts. Declaration-only for now.
package kd.tmc.fbp.common.helper;

import kd.bos.orm.query.QFilter;

public class VisibleVirtualAcctHelper {

    public static QFilter notVirtualAcctQf() {
        return null;
    }
}
