// Stand-in host internals: bill conversion (push) and write-back by the rules in metadata/rule_<ruleId>.json
// (the default rule of a pair has the id <source>_<target>): {"source", "target", "split": source entry giving one
// target per row, "filter": [[path, op, value], ...] on the source rows, "fields": {target field: source path or 'text'},
// "entries": {target entry: {"source": source entry or none (one row from the bill or split row), "fields"}},
// "sums": {target field: "<target entry>.<field>" summed over the target's rows}, "plugins": convert plug-ins,
// "writeback": {source field: value}, "writebackplugins"}. Same-named fields are copied too, but not the number or
// status. Targets get their ids at conversion and are not saved; the links (botp_link, with the split row or each row
// a target entry is made from, and the rule) are saved at once. Write-back sets its values on the linked source rows
// (split rows or those rows, else the bills).
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.AbstractWriteBackPlugIn;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.query.QFilter;

public class Convert {

    public static ConvertOperationResult push(String src, String tgt, String ruleId, List<ListSelectedRow> selected) {
        String id = ruleId == null || ruleId.isEmpty() ? src + "_" + tgt : ruleId;
        JSONObject rule = Meta.json("rule_" + id);
        if (rule.isEmpty()) {
            return new ConvertOperationResult(false, "no conversion rule " + id, null);
        }
        Map<Long, Set<Long>> sel = new LinkedHashMap<>();
        for (ListSelectedRow r : selected) {
            Set<Long> s = sel.computeIfAbsent(Store.lng(r.getPrimaryKeyValue()), k -> new HashSet<>());
            if (r.getEntryPrimaryKeyValue() != null) {
                s.add(Store.lng(r.getEntryPrimaryKeyValue()));
            }
        }
        MainEntityType tt = Meta.type(rule.getString("target"));
        QFilter[] filter = filter(rule.getJSONArray("filter"));
        String split = rule.getString("split");
        JSONObject fields = rule.getJSONObject("fields");
        JSONObject entries = rule.getJSONObject("entries");
        List<ExtendedDataEntity> exts = new ArrayList<>();
        List<DynamicObject> links = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> e : sel.entrySet()) {
            DynamicObject bill = Store.find(src, e.getKey());
            for (DynamicObject row : rows(bill, split, e.getValue(), filter)) {
                DynamicObject t = new DynamicObject(tt, Store.nextId());
                List<DynamicObject> from = new ArrayList<>();
                same(bill, t);
                for (String te : entries == null ? Collections.<String>emptySet() : entries.keySet()) {
                    JSONObject m = entries.getJSONObject(te);
                    String se = m.getString("source");
                    for (DynamicObject r : se == null || se.equals(split) ? Collections.singletonList(row) : rows(bill, se, e.getValue(), filter)) {
                        DynamicObject tr = t.getDynamicObjectCollection(te).addNew();
                        tr.set("id", Store.nextId());
                        same(r == null ? bill : r, tr);
                        map(m.getJSONObject("fields"), bill, se == null ? split : se, r, tr);
                        if (split == null && r != null) {
                            from.add(r);
                        }
                    }
                }
                if (from.isEmpty() && split == null && linked(rule) != null) {
                    continue;
                }
                map(fields, bill, from.isEmpty() ? split : linked(rule), from.isEmpty() ? row : from.get(0), t);
                JSONObject sums = rule.getJSONObject("sums");
                for (String f : sums == null ? Collections.<String>emptySet() : sums.keySet()) {
                    String[] p = sums.getString(f).split("\\.");
                    t.set(f, t.getDynamicObjectCollection(p[0]).stream().map(r -> r.getBigDecimal(p[1])).reduce(BigDecimal.ZERO, BigDecimal::add));
                }
                ExtendedDataEntity x = new ExtendedDataEntity(t, exts.size());
                x.setValue("ConvertSource", Collections.singletonList(bill));
                exts.add(x);
                for (DynamicObject f : from.isEmpty() ? Collections.singletonList(row) : from) {
                    DynamicObject link = new DynamicObject(Meta.type("botp_link"));
                    link.set("srcentity", src);
                    link.set("srcid", bill.getPkValue());
                    link.set("srcentryid", f == null ? 0L : f.getPkValue());
                    link.set("tgtentity", tt.getName());
                    link.set("tgtid", t.getPkValue());
                    link.set("ruleid", id);
                    links.add(link);
                }
            }
        }
        ExtendedDataEntitySet set = new ExtendedDataEntitySet();
        set.put(tt.getName(), exts.toArray(new ExtendedDataEntity[0]));
        List<AbstractConvertPlugIn> plugins = new ArrayList<>();
        for (Object name : plugins(rule, "plugins")) {
            AbstractConvertPlugIn p = TypesContainer.createInstance((String) name);
            p.setTgtMainType(tt);
            plugins.add(p);
        }
        AfterFieldMappingEventArgs mapped = new AfterFieldMappingEventArgs(set);
        plugins.forEach(p -> p.afterFieldMapping(mapped));
        AfterConvertEventArgs converted = new AfterConvertEventArgs(set);
        converted.getFldProperties().putAll(Meta.type(src).getProperties());
        plugins.forEach(p -> p.afterConvert(converted));
        Store.save(links.toArray(new DynamicObject[0]));
        List<DynamicObject> targets = new ArrayList<>();
        exts.forEach(x -> targets.add(x.getDataEntity()));
        return new ConvertOperationResult(true, null, targets);
    }

    // when a target's operation commits: the write-back of the rules that made the bills (delete writes nothing back)
    public static void writeBack(String entity, String type, DynamicObject[] bills) {
        if ("donothing".equals(type) || "delete".equals(type)) {
            return;
        }
        List<Object> ids = new ArrayList<>();
        for (DynamicObject b : bills) {
            ids.add(b.getPkValue());
        }
        Map<String, List<DynamicObject>> byRule = new LinkedHashMap<>();
        for (DynamicObject l : Store.select("botp_link", new QFilter("tgtentity", "=", entity).and("tgtid", "in", ids).toArray(), null, -1)) {
            byRule.computeIfAbsent(l.getString("ruleid"), k -> new ArrayList<>()).add(l);
        }
        for (Map.Entry<String, List<DynamicObject>> e : byRule.entrySet()) {
            JSONObject rule = Meta.json("rule_" + e.getKey());
            if (rule.isEmpty()) {
                continue;
            }
            List<AbstractWriteBackPlugIn> plugins = new ArrayList<>();
            for (Object name : plugins(rule, "writebackplugins")) {
                plugins.add(TypesContainer.createInstance((String) name));
            }
            PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
            plugins.forEach(p -> p.preparePropertys(prepare));
            BeforeReadSourceBillEventArgs read = new BeforeReadSourceBillEventArgs(Meta.type(rule.getString("source")));
            plugins.forEach(p -> p.beforeReadSourceBill(read));
            JSONObject values = rule.getJSONObject("writeback");
            Map<Long, DynamicObject> sources = new LinkedHashMap<>();
            for (DynamicObject l : e.getValue()) {
                DynamicObject src = sources.computeIfAbsent(l.getLong("srcid"), k -> Store.find(l.getString("srcentity"), k));
                DynamicObject row = src;
                String le = linked(rule);
                for (DynamicObject r : le == null ? new ArrayList<DynamicObject>() : src.getDynamicObjectCollection(le)) {
                    row = Store.eq(r.getPkValue(), l.get("srcentryid")) ? r : row;
                }
                for (String f : values == null ? Collections.<String>emptySet() : values.keySet()) {
                    row.set(f, values.get(f));
                }
            }
            Store.save(sources.values().toArray(new DynamicObject[0]));
            AfterCommitAmountEventArgs committed = new AfterCommitAmountEventArgs(e.getKey());
            plugins.forEach(p -> p.afterCommitAmount(committed));
            AfterExcessCheckEventArgs checked = new AfterExcessCheckEventArgs();
            plugins.forEach(p -> p.afterExcessCheck(checked));
        }
    }

    private static JSONArray plugins(JSONObject rule, String key) {
        return rule.containsKey(key) ? rule.getJSONArray(key) : new JSONArray();
    }

    private static QFilter[] filter(JSONArray conditions) {
        List<QFilter> out = new ArrayList<>();
        for (int i = 0; conditions != null && i < conditions.size(); i++) {
            JSONArray c = conditions.getJSONArray(i);
            out.add(new QFilter(c.getString(0), c.getString(1), c.get(2)));
        }
        return out.toArray(new QFilter[0]);
    }

    // the source entry whose rows a rule links: its split entry, else the entry its target entries are made from
    private static String linked(JSONObject rule) {
        String se = rule.getString("split");
        JSONObject es = rule.getJSONObject("entries");
        for (String k : se != null || es == null ? Collections.<String>emptySet() : es.keySet()) {
            se = se != null ? se : es.getJSONObject(k).getString("source");
        }
        return se;
    }

    // the rows of a source entry that are selected (none named: all) and pass the rule's filter; no entry: the bill
    private static List<DynamicObject> rows(DynamicObject bill, String entry, Set<Long> selected, QFilter[] filter) {
        List<DynamicObject> out = new ArrayList<>();
        if (entry == null) {
            if (Store.test(filter, bill, null, null)) {
                out.add(null);
            }
            return out;
        }
        for (DynamicObject r : bill.getDynamicObjectCollection(entry)) {
            if ((selected.isEmpty() || selected.contains(Store.lng(r.getPkValue()))) && Store.test(filter, bill, entry, r)) {
                out.add(r);
            }
        }
        return out;
    }

    private static void same(DynamicObject from, DynamicObject to) {
        for (IDataEntityProperty p : to.getDataEntityType().getProperties().values()) {
            DynamicProperty f = from.getDataEntityType().prop(p.getName());
            if (f != null && f.itemType == null && ((DynamicProperty) p).itemType == null && !Arrays.asList("id", "seq", "billno", "billstatus").contains(p.getName())) {
                to.set(p.getName(), from.get(p.getName()));
            }
        }
    }

    // source paths: "<entry>.<field>" reads the current row of that entry (for the header: the split row, else the
    // first row its target entries are made from), 'text' is that text, any other path the bill
    private static void map(JSONObject fields, DynamicObject bill, String entry, DynamicObject row, DynamicObject to) {
        for (String f : fields == null ? Collections.<String>emptySet() : fields.keySet()) {
            String path = fields.getString(f);
            boolean pin = entry != null && row != null && path.startsWith(entry + ".");
            to.set(f, path.startsWith("'") ? path.substring(1, path.length() - 1) : pin ? row.get(path.substring(entry.length() + 1)) : bill.get(path));
        }
    }
}
