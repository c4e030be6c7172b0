// Stand-in for the host platform (fbp): data access over the store, delegating to BusinessDataServiceHelper.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcDataServiceHelper {

    public static DynamicObject[] load(String entity, String selector, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entity, selector, filters);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return BusinessDataServiceHelper.loadSingle(pk, entity);
    }

    public static DynamicObject loadSingle(String entity, String selector, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entity, selector, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return BusinessDataServiceHelper.loadSingleFromCache(pk, entity);
    }
}
