// Stand-in host internals: the in-memory store (records by entity and id, one id sequence; saved and
// loaded as copies, references kept as ids), the query engine, and value conversion and comparison.
package kd.bos.standin;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class Store {
    private static final Map<String, Map<Long, DynamicObject>> DATA = new LinkedHashMap<>();
    private static long seq = 100000L;

    public static synchronized long nextId() {
        return ++seq;
    }

    // the stored records of an entity (stored form: references as ids); am_accountbank names the bd_accountbanks records
    public static Map<Long, DynamicObject> table(String entity) {
        return DATA.computeIfAbsent("am_accountbank".equals(entity) ? "bd_accountbanks" : entity, k -> new LinkedHashMap<>());
    }

    public static Collection<String> entities() {
        return new ArrayList<>(DATA.keySet());
    }

    public static DynamicObject[] save(DynamicObject[] objs) {
        for (DynamicObject o : objs) {
            ids(o);
            table(o.getDataEntityType().getName()).put(lng(o.getPkValue()), copy(o));
        }
        return objs;
    }

    private static void ids(DynamicObject o) {
        long id = lng(o.getPkValue());
        if (id == 0) {
            o.set("id", nextId());
        } else {
            seq = Math.max(seq, id);
        }
        for (IDataEntityProperty p : o.getDataEntityType().getProperties().values()) {
            if (p instanceof DynamicProperty && ((DynamicProperty) p).itemType != null) {
                int i = 0;
                for (DynamicObject r : o.getDynamicObjectCollection(p.getName())) {
                    ids(r);
                    if ("entry".equals(((DynamicProperty) p).kind)) {
                        r.set("seq", ++i);
                    }
                }
            }
        }
    }

    public static int delete(String entity, Object[] pks) {
        int n = 0;
        for (Object pk : pks) {
            n += table(entity).remove(key(pk)) == null ? 0 : 1;
        }
        return n;
    }

    public static DynamicObject copy(DynamicObject o) {
        DynamicObject c = new DynamicObject(o.getDataEntityType());
        for (Map.Entry<String, Object> e : o.values().entrySet()) {
            Object v = e.getValue();
            DynamicProperty p = o.getDataEntityType().prop(e.getKey());
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection l = new DynamicObjectCollection(((DynamicObjectCollection) v).getDynamicObjectType());
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    l.add(copy(r));
                }
                v = l;
            } else if (v instanceof DynamicObject) {
                v = p != null && "basedata".equals(p.kind) ? ((DynamicObject) v).getPkValue() : copy((DynamicObject) v);
            }
            c.values().put(e.getKey(), v);
        }
        return c;
    }

    // a text key (the host's text ids, such as an entity object's number) finds the record of that number, with that id
    public static DynamicObject find(String entity, Object pk) {
        if (key(pk) == null) {
            DynamicObject t = table(entity).values().stream().filter(r -> pk.equals(r.values().get("number"))).findFirst().map(Store::copy).orElse(null);
            if (t != null) {
                t.values().put("id", pk);
            }
            return t;
        }
        DynamicObject o = table(entity).get(key(pk));
        return o == null ? null : copy(o);
    }

    private static Long key(Object pk) {
        try {
            return lng(pk);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // copies of the records matching all filters, ordered ("f1 desc, f2"), at most top (top < 0: all)
    public static List<DynamicObject> select(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject o : new ArrayList<>(table(entity).values())) {
            DynamicObject c = copy(o);
            if (test(filters, c, null, null)) {
                out.add(c);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] parts = orderBy.trim().split("\\s*,\\s*");
            out.sort((a, b) -> {
                for (String s : parts) {
                    String[] w = s.split("\\s+");
                    int r = cmp(a.get(w[0]), b.get(w[0]));
                    if (r != 0) {
                        return w.length > 1 && "desc".equalsIgnoreCase(w[1]) ? -r : r;
                    }
                }
                return 0;
            });
        }
        return top >= 0 && out.size() > top ? new ArrayList<>(out.subList(0, top)) : out;
    }

    public static boolean test(QFilter[] filters, DynamicObject o, String ek, DynamicObject er) {
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            if (f != null && !f.test(o, ek, er)) {
                return false;
            }
        }
        return true;
    }

    // flat rows of the select list ("a, b.c as x"); one row per row of the entry the list names
    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters, String orderBy, int top) {
        MainEntityType t = Meta.type(entity);
        DynamicObjectType rt = new DynamicObjectType(entity);
        List<String[]> cols = new ArrayList<>();
        String ek = null;
        for (String s : select.split(",")) {
            if (s.trim().isEmpty()) {
                continue;
            }
            String[] w = s.trim().split("(?i)\\s+as\\s+");
            int i = w[0].indexOf('.');
            DynamicProperty h = t.prop(i < 0 ? w[0] : w[0].substring(0, i));
            if (ek == null && i > 0 && h != null && "entry".equals(h.kind)) {
                ek = h.getName();
            }
            DynamicProperty src = Meta.propAt(t, w[0]);
            String col = w.length > 1 ? w[1].trim() : w[0];
            rt.addProperty(src == null ? new DynamicProperty(col, null, null)
                    : new DynamicProperty(col, "basedata".equals(src.kind) ? "long" : src.kind, src.ref));
            cols.add(new String[]{w[0], col});
        }
        DynamicObjectCollection out = new DynamicObjectCollection(rt);
        for (DynamicObject o : select(entity, null, orderBy, -1)) {
            List<DynamicObject> rows = ek == null ? null : o.getDynamicObjectCollection(ek);
            for (DynamicObject er : rows == null || rows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : rows) {
                if (top >= 0 && out.size() >= top || !test(filters, o, ek, er)) {
                    continue;
                }
                DynamicObject r = new DynamicObject(rt);
                for (String[] c : cols) {
                    boolean pin = ek != null && c[0].startsWith(ek + ".");
                    DynamicObject base = pin ? er : o;
                    r.values().put(c[1], norm(base == null ? null : base.get(pin ? c[0].substring(ek.length() + 1) : c[0])));
                }
                out.add(r);
            }
        }
        return out;
    }

    // the values at a path, one per entry row on the way
    public static void values(Object base, String path, List<Object> out) {
        if (base instanceof DynamicObjectCollection) {
            for (DynamicObject r : (DynamicObjectCollection) base) {
                values(r, path, out);
            }
            return;
        }
        DynamicObject d = (DynamicObject) base;
        int i = path.indexOf('.');
        Object h = d == null || i < 0 || d.values().containsKey(path) ? null : d.get(path.substring(0, i));
        if (h instanceof DynamicObjectCollection) {
            values(h, path.substring(i + 1), out);
        } else {
            Object v = d == null ? null : d.get(path);
            // the host stores an empty reference as id 0
            DynamicProperty ref = v == null && d != null && path.endsWith(".id") ? d.getDataEntityType().prop(path.substring(0, path.length() - 3)) : null;
            out.add(ref != null && "basedata".equals(ref.kind) ? (Object) 0L : v);
        }
    }

    public static boolean test(Object v, String op, Object value) {
        switch (op) {
            case "=":
                return eq(v, value);
            case "!=":
            case "<>":
                return !eq(v, value);
            case "in":
                return in(v, value);
            case "not in":
                return !in(v, value);
            case ">":
                return v != null && cmp(v, value) > 0;
            case ">=":
                return v != null && cmp(v, value) >= 0;
            case "<":
                return v != null && cmp(v, value) < 0;
            case "<=":
                return v != null && cmp(v, value) <= 0;
            case "like":
                return v != null && like(v.toString(), value.toString());
            case "not like":
                return v == null || !like(v.toString(), value.toString());
            case "is null":
                return norm(v) == null;
            case "is not null":
                return norm(v) != null;
            default:
                throw new IllegalArgumentException("operator " + op);
        }
    }

    private static boolean in(Object v, Object value) {
        for (Object x : list(value)) {
            if (eq(v, x)) {
                return true;
            }
        }
        return false;
    }

    public static List<Object> list(Object value) {
        List<Object> l = new ArrayList<>();
        if (value instanceof Collection) {
            l.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                l.add(Array.get(value, i));
            }
        } else {
            l.add(value);
        }
        return l;
    }

    private static boolean like(String s, String pattern) {
        StringBuilder r = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            r.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return s.matches(r.toString());
    }

    public static Object norm(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue()
                : v instanceof LocaleString || v instanceof Character ? v.toString() : v;
    }

    public static boolean eq(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b;
        }
        return a instanceof Boolean || b instanceof Boolean ? bool(a) == bool(b) : cmp(a, b) == 0;
    }

    public static int cmp(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return dec(a).compareTo(dec(b));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }

    public static long lng(Object v) {
        v = norm(v);
        return v instanceof Number ? ((Number) v).longValue() : dec(v).longValue();
    }

    public static BigDecimal dec(Object v) {
        v = norm(v);
        if (v == null || v instanceof String && ((String) v).trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
    }

    public static boolean bool(Object v) {
        v = norm(v);
        if (v instanceof Boolean || v == null) {
            return Boolean.TRUE.equals(v);
        }
        return v instanceof Number ? ((Number) v).intValue() != 0 : "1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim());
    }
}
