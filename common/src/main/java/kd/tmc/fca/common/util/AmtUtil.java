/*
 * Formats an amount for display, with a currency sign and thousands separators.
 */
package kd.tmc.fca.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class AmtUtil {

    /**
     * 币别符号 + 按精度四舍五入、带千分位的金额，如 ¥1,234.50。
     */
    public static String getFormatAmt(BigDecimal amount, String sign, int precision) {
        // A null sign adds no prefix. Locale.ROOT fixes "," and "." whatever the user's locale.
        // With precision 0, 1234.5 rounds HALF_UP to "1,235".
        return StringUtils.defaultString(sign) + String.format(Locale.ROOT, "%,." + precision + "f", amount.setScale(precision, RoundingMode.HALF_UP));
    }
}
