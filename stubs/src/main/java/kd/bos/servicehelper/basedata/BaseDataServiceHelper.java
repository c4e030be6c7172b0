// Stand-in for the host's base data service: every org sees all base data (the filter keeps every record).
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return QFilter.isNotNull("id");
    }
}
