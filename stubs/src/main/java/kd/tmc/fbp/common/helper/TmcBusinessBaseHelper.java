// Stand-in for the host platform (fbp): small business helpers.
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class TmcBusinessBaseHelper {

    public static String idListToString(Collection<?> ids) {
        return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    public static String formatDecimal(BigDecimal value, int precision) {
        return value == null ? null : value.setScale(precision, RoundingMode.HALF_UP).toPlainString();
    }

    // Declaration-only for now.
    public static DynamicObject getBaseCurrency(long orgId) {
        return null;
    }
}
