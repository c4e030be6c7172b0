// Stand-in for the cashier application (fi/cas RecPayRuleHelper): matches a transfer bill against the stored receipt
// and payment rules (cas_recpayrule of the type "rec" or "pay" for the first entry's sub-account) and gives the matched
// rule's name and remark; an empty map when no rule matches.
package kd.bos.standin.apps;

import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CasRecPayRuleHelper {

    public HashMap<String, Object> getInfoByMatchRule(DynamicObject bill, String type) {
        HashMap<String, Object> info = new HashMap<>();
        long acctId = bill.getDynamicObjectCollection("entrys").get(0).getLong("subacct.id");
        DynamicObject rule = QueryServiceHelper.queryOne("cas_recpayrule", "name,remark",
                new QFilter[]{new QFilter("type", "=", type), new QFilter("accountbank", "=", acctId)});
        if (rule != null) {
            info.put("e_rulesname", rule.getString("name"));
            info.put("e_remark", rule.getString("remark"));
        }
        return info;
    }
}
