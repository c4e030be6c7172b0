// Stand-in for the host platform (fbp): small business helpers.
package kd.tmc.fbp.common.helper;

import java.util.Collection;
import java.util.stream.Collectors;

public class TmcBusinessBaseHelper {

    public static String idListToString(Collection<?> ids) {
        return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
