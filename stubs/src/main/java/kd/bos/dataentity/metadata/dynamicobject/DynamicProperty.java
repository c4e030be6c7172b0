// Stand-in for the host's dynamic property: a field with its kind word (text, long, int, decimal,
// boolean, date, basedata, mulbasedata, entry), referenced entity, default and row type; converts set values.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.standin.Store;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private String alias;
    public String kind;
    public String ref;
    public Object dflt;
    public DynamicObjectType itemType;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, String kind, String ref) {
        this.name = name;
        this.kind = kind;
        this.ref = ref;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Object getValue(DynamicObject obj) {
        return obj.get(name);
    }

    public void setValue(DynamicObject obj, Object value) {
        obj.set(name, value);
    }

    public Object convert(Object v) {
        if (v == null || kind == null) {
            return v;
        }
        switch (kind) {
            case "long":
                return Store.lng(v);
            case "int":
                return (int) Store.lng(v);
            case "decimal":
                return Store.dec(v);
            case "boolean":
                return Store.bool(v);
            case "text":
                return v instanceof String || v instanceof LocaleString ? v : v.toString();
            case "date":
                return v instanceof Number ? new Date(((Number) v).longValue()) : v instanceof String ? date((String) v) : v;
            case "basedata":
                // a text key stays (the host's text ids, such as an entity object's number)
                return v instanceof DynamicObject || v instanceof String && !((String) v).matches("\\s*-?\\d*\\s*") ? v : Store.lng(v);
            default:
                return v;
        }
    }

    private static Date date(String s) {
        try {
            return s.trim().isEmpty() ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss".substring(0, Math.min(s.trim().length(), 19))).parse(s.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException(s, e);
        }
    }

    public Object zero() {
        return kind == null ? null : "long".equals(kind) ? (Object) 0L : "int".equals(kind) ? (Object) 0
                : "decimal".equals(kind) ? BigDecimal.ZERO : "boolean".equals(kind) ? Boolean.FALSE : null;
    }
}
