// Stand-in host internals: an open form or list as the plug-ins see it (IFormView / IListView), made by Forms.open.
// The plug-ins registered in the form's metadata ("form", or "list" for a list) get the view; the host's events fire
// in order; user actions (set, f7, click, op, select, link) fire theirs; what a user would see is printed (say).
// Controls are made on first use, typed by the metadata's "controls" {key: simple class name}, else by the field's
// kind, else by the key; a BillList shows the entity and columns of "billlists" {key: {"entity", "fields"}} (on a list only those of its own entity);
// a list's filter panel has the common "filtercolumns" and the quick "fastfiltercolumns" of the metadata.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class FormView implements IFormView {
    private static int pages;
    final String id;
    final FormShowParameter param;
    final FormView parent;
    final boolean list;
    private final JSONObject meta;
    private final MainEntityType type;
    /**
     * Plug-ins are made once in start and kept for the whole life of the view, so their fields
     * keep values from one user action to the next; the platform makes plug-in instances anew for
     * each request, which is why state there has to go through the page cache.
     */
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final String pageId = "page" + ++pages;
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private FormModel model;
    private Object returnData;
    private boolean bound;
    private boolean binding;
    private boolean closed;
    private boolean quiet;
    private Object[] f7;

    private final IPageCache pageCache = new IPageCache() {
        public String get(String key) {
            return cache.get(key);
        }

        public Map<String, String> getAll() {
            return cache;
        }

        public void put(String key, String value) {
            cache.put(key, value);
        }

        public void remove(String key) {
            cache.remove(key);
        }
    };

    // an open list: the only kind of view that is an IListView
    static class ListView extends FormView implements IListView {
        ListView(String id, FormShowParameter param, FormView parent) {
            super(id, param, parent);
        }
    }

    FormView(String id, FormShowParameter param, FormView parent) {
        this.id = id;
        this.param = param;
        this.parent = parent;
        list = param instanceof ListShowParameter;
        meta = Meta.json(id);
        type = Meta.type(id);
    }

    void start() {
        Object pk = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
        DynamicObject data = pk == null ? null : Store.find(id, pk);
        if (pk != null && data == null) {
            say("bill " + pk + " not found, a new one opens");
            param.setStatus(OperationStatus.ADDNEW);
        }
        model = new FormModel(this, type, data == null ? new DynamicObject(type) : data);
        // an F7 list (bos_listf7) runs the plug-ins under "f7" where the entity has them
        JSONArray names = meta.getJSONArray(!list ? "form" : "bos_listf7".equals(param.getFormId()) && meta.containsKey("f7") ? "f7" : "list");
        for (Object n : names == null ? new JSONArray() : names) {
            AbstractFormPlugin p = TypesContainer.createInstance((String) n);
            p.setView(this);
            plugins.add(p);
        }
        EventObject e = new EventObject(this);
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(e));
        if (list) {
            startList();
            return;
        }
        if (data == null) {
            fire(p -> p.afterCreateNewData(e));
        }
        bind();
    }

    private void bind() {
        EventObject e = new EventObject(this);
        binding = true;
        try {
            fire(p -> p.beforeBindData(e));
            fire(p -> p.afterBindData(e));
        } finally {
            binding = false;
        }
        bound = true;
        show(null);
    }

    // a new request: a form whose metadata has "perrequest" registers its listeners again, with the values as they are now
    void request() {
        if (!list && bound && meta.getBooleanValue("perrequest")) {
            controls.values().forEach(Control::clearListeners);
            EventObject e = new EventObject(this);
            quiet = true;
            try {
                fire(p -> p.registerListener(e));
            } finally {
                quiet = false;
            }
        }
    }

    private void startList() {
        FilterContainerInitArgs fa = new FilterContainerInitArgs();
        for (String k : new String[]{"filtercolumns", "fastfiltercolumns"}) {
            JSONArray fcs = meta.getJSONArray(k);
            for (Object f : fcs == null ? new JSONArray() : fcs) {
                CommonFilterColumn c = new CommonFilterColumn();
                c.setFieldName((String) f);
                (k.startsWith("fast") ? fa.getFastFilterColumns() : fa.getCommonFilterColumns()).add(c);
            }
        }
        listFire(p -> p.filterContainerInit(fa));
        filterColumns.addAll(fa.getCommonFilterColumns());
        filterColumns.addAll(fa.getFastFilterColumns());
        for (FilterColumn c : fa.getCommonFilterColumns()) {
            SetFilterEvent e = new SetFilterEvent(c);
            listFire(p -> p.filterColumnSetFilter(e));
            if (!filterValues(c.getFieldName()).isEmpty() || !e.getQFilters().isEmpty()) {
                say("filter " + c.getFieldName() + " = " + Forms.text(filterValues(c.getFieldName())) + ", choices " + e.getQFilters());
            }
        }
        BillList bl = main();
        List<IListColumn> cols = new ArrayList<>();
        // a column of an entry's field goes by the field's key, without the entry
        Map<String, String> paths = new HashMap<>();
        bl.getFields().stream().filter(f -> !f.endsWith(".id")).forEach(f -> {
            String k = type.getProperty(f.split("\\.")[0]) instanceof EntryProp ? f.substring(f.indexOf('.') + 1) : f;
            paths.put(k, f);
            cols.add(column(k));
        });
        BeforeCreateListColumnsArgs ca = new BeforeCreateListColumnsArgs();
        ca.setListColumns(cols);
        listFire(p -> p.beforeCreateListColumns(ca));
        List<String> fields = new ArrayList<>();
        ca.getListColumns().forEach(c -> fields.add(paths.get(c.getListFieldKey())));
        bl.getFields().stream().filter(f -> f.endsWith(".id")).forEach(fields::add);
        bl.setup(bl.getEntityId(), fields);
        BeforeCreateListDataProviderArgs da = new BeforeCreateListDataProviderArgs();
        listFire(p -> p.beforeCreateListDataProvider(da));
        if (da.getListDataProvider() != null) {
            bl.setProvider(da.getListDataProvider());
        }
        bl.refresh();
        bound = true;
        EventObject e = new EventObject(bl);
        fire(p -> p.afterBindData(e));
    }

    private IListColumn column(String key) {
        return new IListColumn() {
            public String getListFieldKey() {
                return key;
            }

            public void setCaption(LocaleString caption) {
                say("column " + key + " caption " + caption);
            }

            public void setVisible(int visible) {
            }
        };
    }

    public void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    private void listFire(Consumer<AbstractListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    public void say(String text) {
        if (quiet) {
            return;
        }
        System.out.println("  [" + id + "] " + text);
    }

    void changed(String key, int row, Object value) {
        if (bound && !binding) {
            say(key + (row >= 0 ? "[" + row + "]" : "") + " = " + Forms.text(value));
        }
    }

    public void show(String field) {
        if (list) {
            main().refresh();
            return;
        }
        DynamicObject d = model.getDataEntity();
        String entry = field == null ? null : model.entryOf(field);
        if (field != null && entry == null) {
            say(field + " = " + Forms.text(d.get(field)));
            return;
        }
        if (field == null) {
            say("fields: " + Forms.row(d));
        }
        for (IDataEntityProperty p : type.getProperties().values()) {
            if (p instanceof EntryProp && (field == null || p.getName().equals(entry))) {
                List<DynamicObject> rows = d.getDynamicObjectCollection(p.getName());
                for (int i = 0; i < rows.size(); i++) {
                    say(p.getName() + "[" + i + "]: " + (field == null ? Forms.row(rows.get(i)) : field + " = " + Forms.text(rows.get(i).get(field))));
                }
            }
        }
    }

    private BillList main() {
        return getControl("billlistap");
    }

    private JSONObject ops() {
        JSONObject o = meta.getJSONObject("operations");
        return o == null ? new JSONObject() : o;
    }

    private String firstEntry() {
        return type.getProperties().values().stream().filter(p -> p instanceof EntryProp).map(IDataEntityProperty::getName).findFirst().orElse(null);
    }

    DynamicProperty prop(String key) {
        IDataEntityProperty p = list ? type.getProperty(key.split("\\.")[0]) : model.getProperty(key);
        return p instanceof DynamicProperty ? (DynamicProperty) p : null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null) {
            c = TypesContainer.createInstance(controlClass(key));
            c.bind(key, this);
            if (c instanceof BillList) {
                JSONObject bl = meta.getJSONObject("billlists");
                JSONObject s = bl == null || bl.getJSONObject(key) == null || list && !id.equals(bl.getJSONObject(key).getOrDefault("entity", id))
                        ? new JSONObject() : bl.getJSONObject(key);
                String entity = s.containsKey("entity") ? s.getString("entity") : id;
                ((BillList) c).setup(entity, listFields(entity, s.containsKey("fields") ? s.getString("fields")
                        : "billno, number, name, billstatus, enable, company.name, currency.number, amount", s.containsKey("fields")));
            }
            controls.put(key, c);
        }
        return (T) c;
    }

    private String controlClass(String key) {
        JSONObject cs = meta.getJSONObject("controls");
        String t = cs == null ? null : cs.getString(key);
        IDataEntityProperty p = type.getProperties().get(key);
        p = p != null ? p : type.getAllFields().get(key);
        String kind = p instanceof DynamicProperty ? ((DynamicProperty) p).kind : null;
        if (t == null && p != null) {
            t = "entry".equals(kind) ? "EntryGrid" : "basedata".equals(kind) || "mulbasedata".equals(kind) ? "BasedataEdit"
                    : "decimal".equals(kind) ? "AmountEdit" : "date".equals(kind) ? "DateEdit" : "TextEdit";
        }
        if (t == null) {
            t = key.contains("billlist") ? "BillList" : key.endsWith("tabap") ? "Tab" : key.startsWith("splitcontainer") ? "SplitContainer"
                    : key.startsWith("progressbar") ? "ProgressBar" : key.startsWith("btn") ? "Button" : key.startsWith("fs_") ? "Container" : "Label";
        }
        for (String pkg : new String[]{"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.form.container.", "kd.bos.list."}) {
            try {
                return Class.forName(pkg + t).getName();
            } catch (ClassNotFoundException e) {
                continue;
            }
        }
        throw new IllegalArgumentException("control type " + t);
    }

    // the list's columns; an entry's id joins when one of its fields is listed (one row per entry row)
    private List<String> listFields(String entity, String fields, boolean given) {
        MainEntityType t = Meta.type(entity);
        List<String> out = new ArrayList<>();
        for (String f : fields.split(",")) {
            String h = f.trim().split("\\.")[0];
            if ((given || t.prop(h) != null) && !out.contains(f.trim())) {
                out.add(f.trim());
            }
            if (t.getProperty(h) instanceof EntryProp && !out.contains(h + ".id")) {
                out.add(h + ".id");
            }
        }
        return out;
    }

    public List<Object> filterValues(String key) {
        for (FilterColumn c : filterColumns) {
            if (key.equals(c.getFieldName())) {
                List<Object> v = new ArrayList<>();
                if (c instanceof CommonFilterColumn && ((CommonFilterColumn) c).getDefaultValues() != null) {
                    v.addAll(((CommonFilterColumn) c).getDefaultValues());
                } else if (c.getDefaultValue() != null && !c.getDefaultValue().isEmpty()) {
                    v.add(c.getDefaultValue());
                }
                return v;
            }
        }
        return null;
    }

    // a list's own filters: the show parameter's, the filter columns' values, the plug-ins' setFilter
    public void setFilter(BillList bl, SetFilterEvent e) {
        if (!list || bl != controls.get("billlistap")) {
            return;
        }
        FilterParameter fp = ((ListShowParameter) param).getListFilterParameter();
        if (fp.getFilter() != null) {
            e.getQFilters().add(fp.getFilter());
        }
        e.getQFilters().addAll(fp.getQFilters());
        for (FilterColumn c : filterColumns) {
            List<Object> v = filterValues(c.getFieldName());
            if (!v.isEmpty()) {
                e.getQFilters().add(new QFilter(c.getFieldName().replaceAll("\\.(name|number)$", ""), "in", v));
            }
        }
        listFire(p -> p.setFilter(e));
    }

    // user actions

    public void set(String field, Object value, int row) {
        if (list) {
            CommonFilterColumn fc = (CommonFilterColumn) filterColumns.stream().filter(c -> c instanceof CommonFilterColumn && c.getFieldName().equals(field))
                    .findFirst().orElseGet(CommonFilterColumn::new);
            if (fc.getFieldName() == null) {
                fc.setFieldName(field);
                filterColumns.add(fc);
            }
            fc.setDefaultValues(Store.list(value));
            say("filter " + field + " = " + Forms.text(value));
            FilterContainerSearchClickArgs a = new FilterContainerSearchClickArgs();
            listFire(p -> p.filterContainerSearchClick(a));
            main().refresh();
            return;
        }
        Object[] pick = f7 != null && field.equals(f7[0]) ? f7 : null;
        f7 = null;
        row = row < 0 && pick != null ? (Integer) pick[1] : row;
        String entry = model.entryOf(field);
        if (entry != null && row >= 0) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        CloseCallBack cb = pick == null ? null : ((FormShowParameter) pick[2]).getCloseCallBack();
        if (cb != null) {
            ListSelectedRowCollection rows = new ListSelectedRowCollection();
            Store.list(value).forEach(v -> rows.add(new ListSelectedRow(v)));
            say("F7 " + field + " returns " + Forms.text(rows));
            cb.getPlugin().closedCallBack(new ClosedCallBackEvent(cb.getActionId(), rows));
        } else {
            model.setValue(field, value, row);
        }
        if (pick != null && cb == null) {
            BasedataEdit c = getControl(field);
            AfterF7SelectEvent e = new AfterF7SelectEvent(c, value instanceof List ? value : String.valueOf(value));
            c.listeners(AfterF7SelectListener.class).forEach(l -> l.afterF7Select(e));
        }
    }

    public void f7(String field, int row) {
        DynamicProperty p = prop(field);
        String ref = p == null ? null : p.ref;
        List<QFilter> fs = new ArrayList<>();
        if (list) {
            BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(field);
            listFire(pl -> pl.filterContainerBeforeF7Select(e));
            fs.addAll(e.getQfilters());
        } else {
            String entry = model.entryOf(field);
            if (entry != null && row >= 0) {
                model.setEntryCurrentRowIndex(entry, row);
            }
            BasedataEdit c = getControl(field);
            ListShowParameter lp = new ListShowParameter();
            lp.setFormId("bos_listf7");
            lp.setBillFormId(ref);
            BeforeF7SelectEvent e = new BeforeF7SelectEvent(c, lp);
            c.listeners(BeforeF7SelectListener.class).forEach(l -> l.beforeF7Select(e));
            if (e.isCancel()) {
                say("F7 " + field + " cancelled");
                return;
            }
            f7 = new Object[]{field, row, lp};
            if (lp.getListFilterParameter().getFilter() != null) {
                fs.add(lp.getListFilterParameter().getFilter());
            }
            fs.addAll(lp.getListFilterParameter().getQFilters());
        }
        say("F7 " + field + " lists " + ref + " filters " + fs + (f7 == null || ((FormShowParameter) f7[2]).getCustomParams().isEmpty() ? ""
                : ", params " + Forms.text(((FormShowParameter) f7[2]).getCustomParams())));
        for (DynamicObject o : ref == null ? new ArrayList<DynamicObject>() : Store.select(ref, fs.toArray(new QFilter[0]), null, -1)) {
            say("  " + Forms.text(o));
        }
    }

    public void click(String key, String arg) {
        Control c = getControl(key);
        if (c instanceof Tab) {
            ((Tab) c).select(arg);
            return;
        }
        List<ClickListener> ls = c.listeners(ClickListener.class);
        if (!ls.isEmpty()) {
            EventObject e = new EventObject(c);
            ls.forEach(l -> l.click(e));
            return;
        }
        JSONObject items = meta.getJSONObject("items");
        String op = items != null && items.containsKey(key) ? items.getString(key) : "";
        BeforeItemClickEvent b = new BeforeItemClickEvent(c, key, op);
        fire(p -> p.beforeItemClick(b));
        if (b.isCancel()) {
            say(key + " cancelled");
            return;
        }
        ItemClickEvent e = new ItemClickEvent(c, key);
        fire(p -> p.itemClick(e));
        if (!op.isEmpty()) {
            invokeOperation(op);
        }
    }

    public void select(String key, List<String> rows) {
        Control c = getControl(key != null ? key : "billlistap");
        if (c instanceof EntryGrid) {
            int[] r = rows.stream().mapToInt(Integer::parseInt).toArray();
            ((EntryGrid) c).select(r);
            if (r.length > 0) {
                model.setEntryCurrentRowIndex(key, r[0]);
            }
            say(key + ": rows " + rows + " selected");
            return;
        }
        BillList bl = (BillList) c;
        bl.clearSelection();
        rows.forEach(t -> bl.selectRows(bl.index(t)));
        say(bl.getKey() + ": selected " + Forms.text(bl.getSelectedRows()));
        ListRowClickEvent e = new ListRowClickEvent(bl, bl.getCurrentSelectedRowInfo());
        bl.listeners(ListRowClickListener.class).forEach(l -> l.listRowClick(e));
    }

    public void link(String field, int row, String key) {
        String entry = list ? null : model.entryOf(field);
        Control c = getControl(key != null ? key : entry != null ? entry : "billlistap");
        if (c instanceof BillList) {
            ((BillList) c).clearSelection();
            ((BillList) c).selectRows(((BillList) c).index(String.valueOf(row)));
        } else if (entry != null) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        HyperLinkClickEvent e = new HyperLinkClickEvent(c, field, row);
        c.listeners(HyperLinkClickListener.class).forEach(l -> l.hyperLinkClick(e));
        if (list && c == main()) {
            HyperLinkClickArgs a = new HyperLinkClickArgs(e);
            listFire(p -> p.billListHyperLinkClick(a));
            if (!a.isCancel()) {
                Forms.open(Forms.param(id, main().getFocusRowPkId(), false), this);
            }
        }
    }

    // IFormView / IListView

    public IDataModel getModel() {
        return model;
    }

    public String getPageId() {
        return pageId;
    }

    public IFormView getMainView() {
        return parent == null ? this : parent.getMainView();
    }

    // a top-level form stands for the main page too
    public IFormView getParentView() {
        return parent == null ? this : parent;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public FormShowParameter getFormShowParameter() {
        return param;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return main().getSelectedRows();
    }

    public void showForm(FormShowParameter parameter) {
        Forms.open(parameter, this);
    }

    /**
     * Does nothing in this stub; on the platform it sends the given view's pending client actions,
     * such as a parent form's updates, to the client.
     */
    public void sendFormAction(IFormView view) {
    }

    /**
     * Only prints the URL; the platform opens it in the user's browser.
     */
    public void openUrl(String url) {
        say("opens url " + url);
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        BeforeClosedEvent e = new BeforeClosedEvent();
        fire(p -> p.beforeClosed(e));
        Forms.closed(this);
        say("closed" + (returnData == null ? "" : ", returns " + Forms.text(returnData)));
        CloseCallBack cb = param.getCloseCallBack();
        if (cb != null) {
            cb.getPlugin().closedCallBack(new ClosedCallBackEvent(cb.getActionId(), returnData));
        }
    }

    public void returnDataToParent(Object data) {
        returnData = data;
    }

    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        FormOperate op = new FormOperate();
        op.setOperateKey(operateKey);
        BeforeDoOperationEventArgs b = new BeforeDoOperationEventArgs(op);
        fire(p -> p.beforeDoOperation(b));
        if (b.isCancel()) {
            say("operation " + operateKey + " cancelled");
            return new OperationResult();
        }
        OperationResult r = operate(operateKey, option);
        AfterDoOperationEventArgs a = new AfterDoOperationEventArgs(op, operateKey, r);
        fire(p -> p.afterDoOperation(a));
        return r;
    }

    // the view's own operations, or the entity's operation on the bill (on a list: on the selected bills)
    private OperationResult operate(String key, OperateOption option) {
        OperationResult r = new OperationResult();
        r.setSuccess(true);
        JSONObject op = ops().getJSONObject(key);
        String entry = op != null && op.containsKey("entry") ? op.getString("entry") : firstEntry();
        switch (key) {
            case "new":
                if (list) {
                    Forms.open(Forms.param(id, null, false), this);
                } else {
                    model.load(new DynamicObject(type));
                    param.setStatus(OperationStatus.ADDNEW);
                    EventObject e = new EventObject(this);
                    fire(p -> p.afterCreateNewData(e));
                    bind();
                }
                return r;
            case "refresh":
                refresh();
                return r;
            case "newentry":
                model.createNewEntryRow(entry);
                return r;
            case "deleteentry":
                int[] rows = this.<EntryGrid>getControl(entry).getSelectRows();
                rows = rows.length > 0 ? rows : new int[]{model.getEntryCurrentRowIndex(entry)};
                for (int i = rows.length - 1; i >= 0; i--) {
                    model.deleteEntryRow(entry, rows[i]);
                }
                return r;
            case "close":
                close();
                return r;
            default:
        }
        // a list's operation acts once on each selected bill
        Object[] bills = list ? Arrays.stream(getSelectedRows().getPrimaryKeyValues()).distinct().toArray()
                : new DynamicObject[]{model.getDataEntity()};
        r = op != null && "push".equals(op.getString("type")) ? push(op.getString("target"), option) : Operations.run(key, id, bills, option);
        StringBuilder ids = new StringBuilder();
        for (Object pk : r.getSuccessPkIds()) {
            ids.append(' ').append(pk).append(r.getBillNos().get(pk) == null ? "" : " " + r.getBillNos().get(pk));
        }
        say("operation " + key + (r.isSuccess() ? " done:" + ids : " failed: " + r.getMessage() + (ids.length() > 0 ? "; done:" + ids : "")));
        r.getAllErrorInfo().stream().filter(e -> e.getLevel() == ErrorLevel.Warning).forEach(e -> say("warning: " + e.getMessage()));
        // a form's own operation (does nothing, no plug-ins) changes no stored bill: the form keeps its edits
        boolean own = op != null && "donothing".equals(op.getString("type")) && op.getJSONArray("plugins").isEmpty();
        if (!own && (r.isSuccess() || !r.getSuccessPkIds().isEmpty())) {
            refresh();
        }
        return r;
    }

    // the host's push (type "push", "target"): converts the selected bills or rows by the pair's rule and saves the
    // targets through their save operation; the result shows the targets
    private OperationResult push(String target, OperateOption option) {
        ConvertOperationResult c = Convert.push(id, target, null, list ? getSelectedRows()
                : Arrays.asList(new ListSelectedRow(model.getDataEntity().getPkValue())));
        OperationResult r = Operations.run("save", target, c.loadTargetDataObjects((o, t) -> { }, null).toArray(new DynamicObject[0]), option);
        r.setSuccess(c.isSuccess() && r.isSuccess());
        r.setMessage(c.isSuccess() ? r.getMessage() : c.getMessage());
        return r;
    }

    private void refresh() {
        if (list) {
            main().refresh();
            return;
        }
        DynamicObject d = Store.find(id, model.getDataEntity().getPkValue());
        if (d != null) {
            model.load(d);
            if (param instanceof BillShowParameter) {
                ((BillShowParameter) param).setPkId(d.getPkValue());
            }
            if (param.getStatus() == OperationStatus.ADDNEW) {
                param.setStatus(OperationStatus.EDIT);
            }
            bind();
        }
    }

    /**
     * Only prints, and prints nothing when no keys are given; no control is locked, so a later
     * setValue on a field reported as disabled still goes through, unlike on the platform, where
     * this locks or unlocks the controls on the client.
     */
    public void setEnable(Boolean value, String... keys) {
        if (keys.length > 0) {
            say((value ? "enabled " : "disabled ") + String.join(", ", keys));
        }
    }

    /**
     * Only prints the keys and row; no cell is locked, as it would be on the platform.
     */
    public void setEnable(Boolean value, int row, String... keys) {
        say((value ? "enabled " : "disabled ") + String.join(", ", keys) + " on row " + row);
    }

    /**
     * Only prints; nothing is hidden or shown, so a plug-in that reads visibility learns nothing,
     * while on the platform this hides or shows the controls on the client.
     */
    public void setVisible(Boolean value, String... keys) {
        if (keys.length > 0) {
            say((value ? "shown " : "hidden ") + String.join(", ", keys));
        }
    }

    public void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(msg, null, options, type, listener);
    }

    /**
     * The question is printed rather than shown in a message box; options and type are ignored
     * here, whereas on the platform they choose the box's icon and buttons.
     */
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        say("confirm: " + msg + (detail == null || detail.isEmpty() ? "" : " (" + detail + ")") + " -- waiting for yes/no");
        Forms.confirm(listener);
    }

    public void showErrorNotification(String msg) {
        say("error: " + msg);
    }

    public void showSuccessNotification(String msg) {
        say("success: " + msg);
    }

    /**
     * duration is ignored; the platform keeps the notification on screen for that long.
     */
    public void showSuccessNotification(String msg, int duration) {
        say("success: " + msg);
    }

    public void showTipNotification(String msg) {
        say("tip: " + msg);
    }

    /**
     * duration is ignored here too, unlike the platform, which shows the tip for that time.
     */
    public void showTipNotification(String msg, int duration) {
        say("tip: " + msg);
    }

    /**
     * Only prints the URLs and ignores index; the platform opens a picture viewer at that picture.
     */
    public void showPictureView(String[] urls, int index) {
        say("shows pictures " + Arrays.toString(urls));
    }

    /**
     * The three updateView methods do nothing in this stub, since changed() already prints model
     * values as they are set; on the platform they push the model's current values to the client
     * controls, which matters after the data entity was changed directly.
     */
    public void updateView() {
    }

    public void updateView(String key) {
    }

    public void updateView(String key, int row) {
    }
}
