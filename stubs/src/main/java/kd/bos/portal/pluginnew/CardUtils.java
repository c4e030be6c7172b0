// Stand-in for the host platform: portal card helpers; the card's filters joined by "and" (null when none).
package kd.bos.portal.pluginnew;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class CardUtils {

    public static QFilter getQFilterFromFilters(List<QFilter> filters) {
        QFilter f = null;
        for (QFilter q : filters) {
            f = f == null ? q : f.and(q);
        }
        return f;
    }
}
