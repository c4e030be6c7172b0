// Stand-in for the host platform (fbp): data access over the store, delegating to BusinessDataServiceHelper and QueryServiceHelper.
package kd.tmc.fbp.common.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcDataServiceHelper {

    public static DynamicObject[] load(String entity, String selector, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entity, selector, filters);
    }

    public static DynamicObject[] load(String entity, String selector, QFilter[] filters, String orderBy) {
        return BusinessDataServiceHelper.load(entity, selector, filters, orderBy);
    }

    public static DynamicObject[] load(Object[] pks, MainEntityType type) {
        return BusinessDataServiceHelper.load(pks, type);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return QueryServiceHelper.exists(entity, filters);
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

    public static DynamicObject[] load(String entity, String selector, QFilter[] filters, String orderBy, int top) {
        return BusinessDataServiceHelper.load(entity, selector, filters, orderBy, top);
    }

    public static DynamicObject loadSingle(Object pk, String entity, String selector) {
        return BusinessDataServiceHelper.loadSingle(pk, entity, selector);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selector, QFilter[] filters) {
        return BusinessDataServiceHelper.loadFromCache(entity, selector, filters);
    }

    public static DynamicObject[] save(DynamicObject[] objs) {
        return BusinessDataServiceHelper.save(objs);
    }

    public static int count(String entity, QFilter[] filters) {
        return QueryServiceHelper.query(entity, "id", filters).size();
    }
}
