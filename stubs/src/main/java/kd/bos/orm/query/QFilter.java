// Stand-in for the host's query filter: "property op value" with and/or chains (left to right),
// evaluated in memory; a path through an entry matches when any row matches.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    public QFilter and(QFilter f) {
        nests.add(new Object[]{Boolean.TRUE, f});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter f) {
        nests.add(new Object[]{Boolean.FALSE, f});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String toSerializedString() {
        return toString();
    }

    public String toString() {
        Object v = value instanceof Collection || value != null && value.getClass().isArray() ? Store.list(value) : value;
        String s = property + " " + cp + (v == null ? "" : " " + v);
        for (Object[] n : nests) {
            s = "(" + s + ") " + ((Boolean) n[0] ? "and" : "or") + " (" + n[1] + ")";
        }
        return s;
    }

    // ek/er: an entry whose row is fixed (a query giving one row per entry row), or null
    public boolean test(DynamicObject o, String ek, DynamicObject er) {
        boolean pin = ek != null && property.startsWith(ek + ".");
        List<Object> vs = new ArrayList<>();
        Store.values(pin ? er : o, pin ? property.substring(ek.length() + 1) : property, vs);
        boolean r = false;
        for (Object v : vs) {
            r = r || Store.test(v, cp, value);
        }
        for (Object[] n : nests) {
            boolean x = ((QFilter) n[1]).test(o, ek, er);
            r = (Boolean) n[0] ? r && x : r || x;
        }
        return r;
    }
}
