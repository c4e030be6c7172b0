// Stand-in for the host's data service: new objects with metadata defaults, loads (copies of stored
// records, references resolved on read; selectors are accepted and whole objects returned), save.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Meta;
import kd.bos.standin.Store;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(Meta.type(entityName));
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> l = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject o = Store.find(type.getName(), pk);
            if (o != null) {
                l.add(o);
            }
        }
        return l.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityName, String selector, QFilter[] filters) {
        return load(entityName, selector, filters, null, -1);
    }

    public static DynamicObject[] load(String entityName, String selector, QFilter[] filters, String orderBy) {
        return load(entityName, selector, filters, orderBy, -1);
    }

    public static DynamicObject[] load(String entityName, String selector, QFilter[] filters, String orderBy, int top) {
        return Store.select(entityName, filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return Store.find(type.getName(), pk);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.find(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selector) {
        return Store.find(entityName, pk);
    }

    public static DynamicObject loadSingle(String entityName, String selector, QFilter[] filters) {
        DynamicObject[] l = load(entityName, selector, filters, null, 1);
        return l.length == 0 ? null : l[0];
    }

    /**
     * Unlike the host, which reads through a cache, this stub's cache loads (loadSingleFromCache
     * and loadFromCache) read the store directly, exactly as the plain loads do.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return Store.find(entityName, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selector) {
        return Store.find(entityName, pk);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        return byPk(load(pks, Meta.type(entityName)));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selector, QFilter[] filters) {
        return byPk(load(entityName, selector, filters));
    }

    private static Map<Object, DynamicObject> byPk(DynamicObject[] objs) {
        Map<Object, DynamicObject> m = new LinkedHashMap<>();
        for (DynamicObject o : objs) {
            m.put(o.getPkValue(), o);
        }
        return m;
    }

    public static DynamicObject[] save(DynamicObject[] objs) {
        return Store.save(objs);
    }

    public static DynamicObject[] save(IDataEntityType type, Object[] objs) {
        DynamicObject[] l = new DynamicObject[objs.length];
        for (int i = 0; i < objs.length; i++) {
            l[i] = (DynamicObject) objs[i];
        }
        return Store.save(l);
    }
}
