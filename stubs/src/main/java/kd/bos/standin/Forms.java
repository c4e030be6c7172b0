// Stand-in host internals: opens forms and lists (a bill form by entity id, new or a stored bill; a plain form or
// dialog; a list of an entity), keeps the open ones with the current one (a form a plug-in opens becomes current
// until closed) and the confirms waiting for an answer; shows values as a user reads them.
package kd.bos.standin;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.ListShowParameter;
import kd.tmc.fbp.common.param.ParamMap;

public class Forms {
    private static final List<FormView> OPEN = new ArrayList<>();
    private static final Deque<ConfirmCallBackListener> CONFIRMS = new ArrayDeque<>();
    private static FormView current;

    public static FormView current() {
        if (current == null) {
            throw new IllegalStateException("no form is open");
        }
        return current;
    }

    // the show parameter of a list, of a bill (an entity with a table, or a stored bill) or of a plain form
    public static FormShowParameter param(String id, Object pk, boolean list) {
        if (list) {
            ListShowParameter p = new ListShowParameter();
            p.setFormId("bos_list");
            p.setBillFormId(id);
            return p;
        }
        FormShowParameter p = pk != null || Meta.json(id).containsKey("table") ? new BillShowParameter() : new FormShowParameter();
        if (pk != null) {
            ((BillShowParameter) p).setPkId(pk);
        }
        p.setFormId(id);
        return p;
    }

    public static FormView open(FormShowParameter p, FormView parent) {
        boolean list = p instanceof ListShowParameter;
        Object pk = p instanceof BillShowParameter ? ((BillShowParameter) p).getPkId() : null;
        if (!list && p.getStatus() == null) {
            p.setStatus(pk != null ? OperationStatus.EDIT : OperationStatus.ADDNEW);
        }
        FormView v = list ? new FormView.ListView(((ListShowParameter) p).getBillFormId(), p, parent) : new FormView(p.getFormId(), p, parent);
        OPEN.add(v);
        current = v;
        v.say((list ? "list" : "form") + " opens" + (p.getStatus() == null ? "" : ", " + p.getStatus()) + (pk == null ? "" : ", bill " + pk)
                + (p.getCaption() == null ? "" : ", caption " + p.getCaption())
                + (p.getOpenStyle().getShowType() == null ? "" : ", " + p.getOpenStyle().getShowType())
                + (p.getCustomParams().isEmpty() ? "" : ", params " + text(p.getCustomParams())));
        v.start();
        return v;
    }

    static void closed(FormView v) {
        OPEN.remove(v);
        if (current == v) {
            current = v.parent != null && OPEN.contains(v.parent) ? v.parent : OPEN.isEmpty() ? null : OPEN.get(OPEN.size() - 1);
        }
    }

    public static void back() {
        if (current().parent == null) {
            throw new IllegalStateException("no parent form");
        }
        current = current.parent;
        current.say("is current");
    }

    // each user action is a new request to the open forms
    public static void request() {
        new ArrayList<>(OPEN).forEach(FormView::request);
    }

    static void confirm(ConfirmCallBackListener listener) {
        CONFIRMS.push(listener);
    }

    public static void answer(boolean yes) {
        if (CONFIRMS.isEmpty()) {
            throw new IllegalStateException("no confirm is waiting");
        }
        ConfirmCallBackListener l = CONFIRMS.pop();
        l.getPlugin().confirmCallBack(new MessageBoxClosedEvent(l.getCallBackId(), yes ? MessageBoxResult.Yes : MessageBoxResult.No));
    }

    // a value as shown: a reference as "#id number name", a multi-reference or list as [..], dates and amounts plainly
    public static String text(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) v;
            if (o.values().containsKey("fbasedataid")) {
                return text(o.get("fbasedataid"));
            }
            StringBuilder s = new StringBuilder("#" + o.getPkValue());
            for (String k : new String[]{"number", "billno", "name"}) {
                if (o.values().get(k) != null) {
                    s.append(' ').append(o.get(k));
                }
            }
            return s.toString();
        }
        if (v instanceof ListSelectedRow) {
            return "#" + ((ListSelectedRow) v).getPrimaryKeyValue();
        }
        if (v instanceof Collection) {
            return ((Collection<?>) v).stream().map(Forms::text).collect(Collectors.joining(", ", "[", "]"));
        }
        if (v instanceof ParamMap) {
            return text(((ParamMap) v).getParams());
        }
        if (v instanceof Map) {
            return ((Map<?, ?>) v).entrySet().stream().map(e -> e.getKey() + "=" + text(e.getValue())).collect(Collectors.joining(", ", "{", "}"));
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v).replace(" 00:00:00", "");
        }
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v);
    }

    // the set values of a record, entries left out
    public static String row(DynamicObject o) {
        StringBuilder s = new StringBuilder();
        for (String k : o.values().keySet()) {
            DynamicProperty p = o.getDataEntityType().prop(k);
            Object v = o.get(k);
            if (v != null && !(v instanceof DynamicObjectCollection && (p == null || "entry".equals(p.kind)))) {
                s.append(s.length() > 0 ? ", " : "").append(k).append('=').append(text(v));
            }
        }
        return s.toString();
    }
}
