// Stand-in for the host's raw SQL access: runs the statement shapes the code writes ("select c from t
// where ...", "update t set c = ? where ..."; conditions "col = x" / "col in (...)" joined by and) on
// the in-memory store. Tables are the metadata's table names (main or entry); fid/fentryid are the
// keys, f<field> a field, f<field>id a reference's id (an entry table's "fentry" prefix is optional).
package kd.bos.db;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.standin.Meta;
import kd.bos.standin.Store;

public class DB {
    private static final Pattern SELECT = Pattern.compile("(?is)\\s*select\\s+(.+?)\\s+from\\s+(\\S+)\\s*(?:where\\s+(.*?))?\\s*");
    private static final Pattern UPDATE = Pattern.compile("(?is)\\s*update\\s+(\\S+)\\s+set\\s+(.+?)\\s+where\\s+(.*?)\\s*");
    private static final Pattern COND = Pattern.compile("(?is)\\s*(\\w+)\\s*(=|in)\\s*(.+?)\\s*");

    private interface Action {
        void run(DynamicObjectType t, DynamicObject d, DynamicObject parent);
    }

    public static long genLongId(String table) {
        return Store.nextId();
    }

    /**
     * Only a select from one table with and-joined = or in conditions is understood, and the route
     * is ignored; other SQL throws IllegalArgumentException, whereas the host runs the statement
     * on its database.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        Matcher m = match(SELECT, sql);
        String[] cols = m.group(1).split(",");
        List<Object[]> rows = new ArrayList<>();
        run(m.group(2), m.group(3), Arrays.asList(params == null ? new Object[0] : params).iterator(), (t, d, parent) -> {
            Object[] r = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                r[i] = read(t, d, parent, cols[i].trim());
            }
            rows.add(r);
        });
        try {
            return handler.handle(resultSet(rows));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only update statements run here, once per parameter row, each count being the stored rows
     * matched; the host's executeBatch runs any statement on its database.
     */
    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        Matcher m = match(UPDATE, sql);
        int[] result = new int[params.size()];
        for (int k = 0; k < result.length; k++) {
            Iterator<Object> ps = Arrays.asList(params.get(k)).iterator();
            List<Object[]> sets = new ArrayList<>();
            for (String s : m.group(2).split(",")) {
                String[] w = s.split("=", 2);
                sets.add(new Object[]{w[0].trim(), literal(w[1].trim(), ps)});
            }
            result[k] = run(m.group(1), m.group(3), ps, (t, d, parent) -> {
                for (Object[] s : sets) {
                    d.set(field(t, (String) s[0], parent != null), s[1]);
                }
            });
        }
        return result;
    }

    private static Matcher match(Pattern p, String sql) {
        Matcher m = p.matcher(sql);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported SQL: " + sql);
        }
        return m;
    }

    private static Object literal(String x, Iterator<Object> ps) {
        return "?".equals(x) ? ps.next() : x.startsWith("'") ? x.substring(1, x.length() - 1) : x;
    }

    // applies the action to each stored record or entry row of the table that meets the conditions
    private static int run(String table, String where, Iterator<Object> ps, Action action) {
        List<Object[]> conds = new ArrayList<>();
        for (String c : where == null ? new String[0] : where.split("(?i)\\s+and\\s+")) {
            Matcher m = match(COND, c);
            String v = m.group(3);
            List<Object> vs = new ArrayList<>();
            for (String x : (v.startsWith("(") ? v.substring(1, v.length() - 1) : v).split(",")) {
                if (!x.trim().isEmpty()) {
                    vs.add(literal(x.trim(), ps));
                }
            }
            conds.add(new Object[]{m.group(1), vs});
        }
        int n = 0;
        for (String e : Store.entities()) {
            MainEntityType t = Meta.type(e);
            for (DynamicObject o : Store.table(e).values()) {
                if (t.getAlias().equalsIgnoreCase(table)) {
                    n += apply(t, o, null, conds, action);
                }
                for (IDataEntityProperty p : t.getProperties().values()) {
                    if (p instanceof EntryProp && ((EntryProp) p).itemType.getAlias().equalsIgnoreCase(table)) {
                        for (DynamicObject r : o.getDynamicObjectCollection(p.getName())) {
                            n += apply(((EntryProp) p).itemType, r, o, conds, action);
                        }
                    }
                }
            }
        }
        return n;
    }

    private static int apply(DynamicObjectType t, DynamicObject d, DynamicObject parent, List<Object[]> conds, Action action) {
        for (Object[] c : conds) {
            Object v = read(t, d, parent, (String) c[0]);
            if (((List<?>) c[1]).stream().noneMatch(x -> Store.eq(v, x))) {
                return 0;
            }
        }
        action.run(t, d, parent);
        return 1;
    }

    private static Object read(DynamicObjectType t, DynamicObject d, DynamicObject parent, String col) {
        String f = field(t, col, parent != null);
        return "@parent".equals(f) ? parent.getPkValue() : d.get(f);
    }

    private static String field(DynamicObjectType t, String col, boolean entry) {
        String c = col.toLowerCase();
        if ("fid".equals(c)) {
            return entry ? "@parent" : "id";
        }
        if (entry && "fentryid".equals(c)) {
            return "id";
        }
        c = c.startsWith("f") ? c.substring(1) : c;
        for (String n : new String[]{c, entry && c.startsWith("entry") ? c.substring(5) : c}) {
            DynamicProperty p = t.prop(n) != null ? t.prop(n) : n.endsWith("id") ? t.prop(n.substring(0, n.length() - 2)) : null;
            if (p != null) {
                return "basedata".equals(p.kind) ? p.getName() + "_id" : p.getName();
            }
        }
        return c;
    }

    /**
     * Unlike a JDBC result set, this proxy serves only next, getRow and the column-index forms of
     * getString, getLong and getObject; every other method gives null, which becomes a
     * NullPointerException where the method returns a primitive, such as getInt.
     */
    private static ResultSet resultSet(List<Object[]> rows) {
        int[] pos = {0};
        return (ResultSet) Proxy.newProxyInstance(DB.class.getClassLoader(), new Class<?>[]{ResultSet.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "next":
                    return ++pos[0] <= rows.size();
                case "getRow":
                    return pos[0] <= rows.size() ? pos[0] : 0;
                case "getString":
                case "getLong":
                case "getObject":
                    Object v = rows.get(pos[0] - 1)[(Integer) a[0] - 1];
                    return "getObject".equals(m.getName()) ? v : "getLong".equals(m.getName()) ? (Object) Store.lng(v) : v == null ? null : v.toString();
                default:
                    return null;
            }
        });
    }
}
