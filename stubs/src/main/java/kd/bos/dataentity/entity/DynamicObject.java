// Stand-in for the host's data entity: values by property name, typed getters converting as typed
// fields do, dotted paths through references and entries, `x_id` for a reference's id; a reference
// held as an id is resolved from the store when read. values() is the stand-in's raw map.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.context.RequestContext;
import kd.bos.standin.Store;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType(null) : type;
        for (IDataEntityProperty p : this.type.getProperties().values()) {
            if (p instanceof DynamicProperty && ((DynamicProperty) p).dflt != null) {
                Object dflt = ((DynamicProperty) p).dflt;
                // the host's "current" defaults: now, the current org, the current user
                values.put(p.getName(), "@now".equals(dflt) ? new java.util.Date() : "@org".equals(dflt) ? (Object) RequestContext.get().getOrgId()
                        : "@user".equals(dflt) ? RequestContext.get().getUserId() : dflt);
            }
        }
    }

    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        set("id", pk);
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Map<String, Object> values() {
        return values;
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object get(String name) {
        int i = name.indexOf('.');
        if (i < 0 || values.containsKey(name) || type.prop(name) != null) {
            return getOne(name);
        }
        String head = name.substring(0, i);
        String rest = name.substring(i + 1);
        if ("id".equals(rest) && refProp(head) != null) {
            return getOne(head + "_id");
        }
        Object v = getOne(head);
        if (v instanceof List) {
            v = ((List<?>) v).isEmpty() ? null : ((List<?>) v).get(0);
        }
        return v instanceof DynamicObject ? ((DynamicObject) v).get(rest) : null;
    }

    private DynamicProperty refProp(String name) {
        DynamicProperty p = type.prop(name);
        return p != null && "basedata".equals(p.kind) ? p : null;
    }

    // the reference field whose id `name` (x_id) stands for, or null
    private String idOf(String name) {
        String b = name.endsWith("_id") && !values.containsKey(name) ? name.substring(0, name.length() - 3) : null;
        return b != null && (refProp(b) != null || values.get(b) instanceof DynamicObject) ? b : null;
    }

    /**
     * A name the type does not declare gives its stored value, or null, here, whereas the host's
     * DynamicObject throws for a property its type does not declare.
     */
    private Object getOne(String name) {
        Object v = values.get(name);
        DynamicProperty p = type.prop(name);
        if (p == null) {
            String b = idOf(name);
            if (b == null) {
                return v;
            }
            Object r = values.get(b);
            return r instanceof DynamicObject ? ((DynamicObject) r).getPkValue() : r;
        }
        if (p.itemType != null && v == null) {
            v = new DynamicObjectCollection(p.itemType);
            values.put(name, v);
        }
        if ("basedata".equals(p.kind) && v != null && !(v instanceof DynamicObject)) {
            DynamicObject o = Store.find(p.ref, v);
            if (o != null) {
                values.put(name, o);
            }
            return o;
        }
        return v == null ? p.zero() : v;
    }

    /**
     * Setting an undeclared name stores the value without complaint, unlike the host, which
     * rejects a property missing from the type.
     */
    public void set(String name, Object value) {
        DynamicProperty p = type.prop(name);
        if (p == null && !values.containsKey(name)) {
            String b = idOf(name);
            if (b != null) {
                values.put(b, refProp(b) == null ? value : refProp(b).convert(value));
                return;
            }
            int i = name.indexOf('.');
            Object o = i > 0 ? get(name.substring(0, i)) : null;
            if (o instanceof DynamicObject) {
                ((DynamicObject) o).set(name.substring(i + 1), value);
                return;
            }
        }
        values.put(name, p == null ? value : p.convert(value));
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    public long getLong(String name) {
        return Store.lng(get(name));
    }

    public int getInt(String name) {
        return (int) Store.lng(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return Store.dec(get(name));
    }

    public boolean getBoolean(String name) {
        return Store.bool(get(name));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v == null || v instanceof LocaleString ? (LocaleString) v : new LocaleString(v.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        DynamicProperty p = type.prop(name);
        if (v != null && !(v instanceof DynamicObject) && p != null && p.ref != null) {
            return Store.find(p.ref, v);
        }
        return (DynamicObject) v;
    }

    /**
     * An undeclared name gets a new empty collection, stored under that name, instead of the
     * host's error for an unknown property.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v == null) {
            v = new DynamicObjectCollection(new DynamicObjectType(name));
            values.put(name, v);
        }
        return (DynamicObjectCollection) v;
    }

    public String toString() {
        return type.getName() + values;
    }
}
