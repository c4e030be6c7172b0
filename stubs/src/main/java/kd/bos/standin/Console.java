// Stand-in host internals: the console that plays the user. Reads one action a line from a script file (args[0])
// or stdin ('#' starts a comment), echoes it and runs it on the current form; an error prints and the console goes on.
//   data <file>                 load records: {"entity": [{"id": 1, "ref": 2, "mulref": [1, 2], "entry": [{..}]}]}
//   param <app> <org> <key> <true|false>    param <app> <view> <org> <key> <value> (a system parameter)    user <id> <org>
//   open <formId> [<bill id or number>] [<custom params JSON>]    list <entityId>    records <entity> [<entry>..]
//   back    confirm yes|no
//   set <field> <value> [row] (on a list: filter values)   f7 <field> [row]   addrow <entry>   delrow <entry> <row>
//   click <key> [tab]           op <key> [<options JSON>]           close [<return data JSON>]
//   select [<control>] <rows>   link <field> <row> [<control>] (a list row by index or id)   show [<field>]
//   call <service> <method> [<class> <JSON>] (a project service by its ServiceFactory name, a method without arguments,
//                               or (an argument of that class read from the JSON, null); prints the result)
//   tick [<progress bar>] (one poll of the form's progress bar)   card <cardId> (shows a portal card's count)
//   sign <entity> <bankBillAudit true|false> <bill id or number>.. (the sign framework runs the project's signed
//                               commit of the bills to the bank as its caller hands it over: prepare, sign, success or failure)
package kd.bos.standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.ProgressBar;
import kd.bos.portal.plugin.BillStatsCardCustomFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.sign.ISignExecutor;

public class Console {

    public static void main(String[] args) throws IOException {
        InputStream in = args.length > 0 ? new FileInputStream(args[0]) : System.in;
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            run(line);
        }
    }

    // one line of a script
    public static void run(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        System.out.println("> " + line);
        try {
            Forms.request();
            run(line, line.split("\\s+"));
        } catch (Exception e) {
            Throwable t = e;
            while (t.getCause() != null) {
                t = t.getCause();
            }
            System.out.println("  error: " + t + (t.getStackTrace().length > 0 ? " at " + t.getStackTrace()[0] : ""));
        }
    }

    private static void run(String line, String[] w) throws IOException, ReflectiveOperationException {
        switch (w[0]) {
            case "data":
                data(new String(Files.readAllBytes(Paths.get(w[1])), StandardCharsets.UTF_8));
                return;
            case "param":
                if (w.length > 5) {
                    SystemParamServiceHelper.setAppParameter(w[1], w[2], Long.parseLong(w[3]), w[4], w[5]);
                    return;
                }
                TmcParameterHelper.setAppParameter(w[1], Long.parseLong(w[2]), w[3], Boolean.parseBoolean(w[4]));
                return;
            case "user":
                RequestContext.get().setUserId(w[1]);
                RequestContext.get().setOrgId(Long.parseLong(w[2]));
                return;
            case "open":
                FormShowParameter fp = Forms.param(w[1], w.length > 2 && !w[2].startsWith("{") ? ref(w[1], w[2]) : null, false);
                if (line.contains("{")) {
                    fp.getCustomParams().putAll(JSON.parseObject(line.substring(line.indexOf('{'))));
                }
                Forms.open(fp, null);
                return;
            case "list":
                FormShowParameter lp = Forms.param(w[1], null, true);
                if (w.length > 2 && "f7".equals(w[2])) {
                    lp.setFormId("bos_listf7");
                }
                Forms.open(lp, null);
                return;
            case "records":
                Store.table(w[1]).keySet().forEach(id -> {
                    DynamicObject o = Store.find(w[1], id);
                    System.out.println("  " + Forms.row(o));
                    for (int i = 2; i < w.length; i++) {
                        String e = w[i];
                        o.getDynamicObjectCollection(e).forEach(r -> System.out.println("    " + e + ": " + Forms.row(r)));
                    }
                });
                return;
            case "confirm":
                Forms.answer("yes".equalsIgnoreCase(w[1]));
                return;
            case "back":
                Forms.back();
                return;
            case "call":
                Object s = Operations.projectService(w[1]);
                System.out.println("  " + (w.length < 5 ? s.getClass().getMethod(w[2]).invoke(s) : s.getClass().getMethod(w[2], Object.class,
                        Object.class).invoke(s, JSON.parseObject(line.substring(line.indexOf(w[4])), Class.forName(w[3])), null)));
                return;
            case "card":
                BillStatsCardCustomFilter.show(w[1]);
                return;
            case "sign":
                sign(w);
                return;
            default:
        }
        FormView v = Forms.current();
        switch (w[0]) {
            case "set":
                set(v, w);
                break;
            case "f7":
                v.f7(w[1], w.length > 2 ? Integer.parseInt(w[2]) : -1);
                break;
            case "addrow":
                v.getModel().createNewEntryRow(w[1]);
                break;
            case "delrow":
                v.getModel().deleteEntryRow(w[1], Integer.parseInt(w[2]));
                break;
            case "click":
                v.click(w[1], w.length > 2 ? w[2] : null);
                break;
            case "op":
                OperateOption o = OperateOption.create();
                if (w.length > 2) {
                    JSON.parseObject(line.substring(line.indexOf('{'))).forEach((k, x) -> o.setVariableValue(k, String.valueOf(x)));
                }
                v.invokeOperation(w[1], o);
                break;
            case "close":
                if (w.length > 1) {
                    Object data = JSON.parse(line.substring(line.indexOf(w[1])));
                    v.returnDataToParent(data instanceof JSONArray ? rows((JSONArray) data) : new HashMap<>((JSONObject) data));
                }
                v.close();
                break;
            case "select":
                boolean named = !w[1].matches("\\d+");
                v.select(named ? w[1] : null, Arrays.asList(w).subList(named ? 2 : 1, w.length));
                break;
            case "link":
                v.link(w[1], Integer.parseInt(w[2]), w.length > 3 ? w[3] : null);
                break;
            case "show":
                v.show(w.length > 1 ? w[1] : null);
                break;
            case "tick":
                v.<ProgressBar>getControl(w.length > 1 ? w[1] : "progressbarap").start();
                break;
            default:
                throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    private static void sign(String[] w) throws ReflectiveOperationException {
        List<DynamicObject> bills = new ArrayList<>();
        Set<Object> ids = new HashSet<>();
        for (String b : Arrays.asList(w).subList(3, w.length)) {
            bills.add(BusinessDataServiceHelper.loadSingle(ref(w[1], b), w[1]));
            ids.add(bills.get(bills.size() - 1).getPkValue());
        }
        ISignExecutor s = (ISignExecutor) Class.forName("kd.tmc.fca.business.executor.TransBillCommitBeSignExecutor")
                .getConstructor(List.class, String.class, Set.class, boolean.class).newInstance(bills, w[1], ids, Boolean.parseBoolean(w[2]));
        try {
            List<Object> bankIds = s.prepareSignData();
            OperationResult r = s.doSignOperation(bankIds, OperateOption.create());
            System.out.println("  signed " + bankIds + ": " + (r.isSuccess() ? "done " + r.getSuccessPkIds() : "failed: " + r.getMessage()));
            s.doSignOperateSuccess(r.getSuccessPkIds());
        } catch (RuntimeException e) {
            s.doSignOperateFailed(e);
            throw e;
        }
        System.out.println("  sign message: " + s.getErrorMessage());
    }

    private static ListSelectedRowCollection rows(JSONArray ids) {
        ListSelectedRowCollection c = new ListSelectedRowCollection();
        ids.forEach(id -> c.add(new ListSelectedRow(Store.lng(id))));
        return c;
    }

    // set <field> <value...> [row]: a reference is an id, number or name of the referenced entity; "null" clears;
    // on a list: the values (comma list) of a filter column, then a search
    private static void set(FormView v, String[] w) {
        List<String> t = new ArrayList<>(Arrays.asList(w).subList(2, w.length));
        int row = -1;
        if (((FormModel) v.getModel()).entryOf(w[1]) != null && t.size() > 1 && t.get(t.size() - 1).matches("\\d+")) {
            row = Integer.parseInt(t.remove(t.size() - 1));
        }
        String text = String.join(" ", t);
        DynamicProperty p = v.prop(w[1]);
        Object value = text;
        if ("null".equals(text)) {
            value = null;
        } else if (p != null && "basedata".equals(p.kind) && !v.list) {
            value = ref(p.ref, text);
        } else if (p != null && "mulbasedata".equals(p.kind) || v.list) {
            value = Arrays.stream(text.split(",")).map(s -> p != null && p.ref != null ? ref(p.ref, s.trim()) : s.trim()).collect(Collectors.toList());
        }
        v.set(w[1], value, row);
    }

    private static Object ref(String entity, String text) {
        for (DynamicObject o : Store.table(entity).values()) {
            for (String k : new String[]{"id", "number", "billno", "name"}) {
                if (text.equals(String.valueOf(o.values().get(k)))) {
                    return o.getPkValue();
                }
            }
        }
        throw new IllegalArgumentException("no " + entity + " " + text);
    }

    // records by entity; ids given are kept, references by id, a multi-reference by a list of ids, entries as lists
    private static void data(String text) {
        JSONObject j = JSON.parseObject(text, Feature.OrderedField);
        for (String entity : j.keySet()) {
            List<DynamicObject> objs = new ArrayList<>();
            for (Object r : j.getJSONArray(entity)) {
                objs.add(record(Meta.type(entity), (JSONObject) r));
            }
            Store.save(objs.toArray(new DynamicObject[0]));
            System.out.println("  " + entity + ": " + objs.size() + " records");
        }
    }

    private static DynamicObject record(DynamicObjectType t, JSONObject r) {
        DynamicObject o = new DynamicObject(t);
        for (String k : r.keySet()) {
            DynamicProperty p = t.prop(k);
            if (p != null && "entry".equals(p.kind)) {
                for (Object x : r.getJSONArray(k)) {
                    o.getDynamicObjectCollection(k).add(record(p.itemType, (JSONObject) x));
                }
            } else {
                FormModel.put(o, k, r.get(k));
            }
        }
        return o;
    }
}
