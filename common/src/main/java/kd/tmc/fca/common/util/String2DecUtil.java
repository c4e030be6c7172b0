package kd.tmc.fca.common.util;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class String2DecUtil {

    /**
     * Empty, unparsable or numerically zero text gives the BigDecimal.ZERO constant itself:
     * callers test the result against it by reference before dividing.
     */
    public static BigDecimal string2Dec(String s) {
        if (StringUtils.isBlank(s)) {
            return BigDecimal.ZERO;
        }
        try {
            BigDecimal dec = new BigDecimal(s.trim());
            return dec.signum() == 0 ? BigDecimal.ZERO : dec;
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
