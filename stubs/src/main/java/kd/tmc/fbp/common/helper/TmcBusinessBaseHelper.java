// Stand-in for the host platform (fbp): small business helpers.
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class TmcBusinessBaseHelper {

    public static String idListToString(Collection<?> ids) {
        return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    public static String formatDecimal(BigDecimal value, int precision) {
        return value == null ? null : value.setScale(precision, RoundingMode.HALF_UP).toPlainString();
    }

    // the org's "currency" when its record has one, else the first stored currency
    public static DynamicObject getBaseCurrency(long orgId) {
        DynamicObject org = Store.find("bos_org", orgId);
        Object id = org == null ? null : org.values().get("currency");
        return id != null ? Store.find("bd_currency", id) : Store.table("bd_currency").values().stream().findFirst().map(Store::copy).orElse(null);
    }
}
