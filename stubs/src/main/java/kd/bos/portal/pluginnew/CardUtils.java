// Stand-in for the host platform: portal card helpers. Declaration-only for now.
package kd.bos.portal.pluginnew;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class CardUtils {

    public static QFilter getQFilterFromFilters(List<QFilter> filters) {
        return null;
    }
}
