// Stand-in for the host platform (fbp): the filter that hides virtual accounts: those whose bank's category is the
// virtual one (number BC-9999, the number the project's own AcctGroupRelInnerAcctHelper uses for it).
package kd.tmc.fbp.common.helper;

import kd.bos.orm.query.QFilter;

public class VisibleVirtualAcctHelper {

    public static QFilter notVirtualAcctQf() {
        return new QFilter("bank.bank_cate.number", "!=", "BC-9999");
    }
}
