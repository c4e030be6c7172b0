// Stand-in host internals: the data model of an open form (IDataModel / IBillModel): the form's data entity, entry
// rows with a current row each, the changed flag, init mode (no change events). A changed value fires the plug-ins'
// propertyChanged (one ChangeData with row, old and new value); added and deleted rows fire afterAddRow/afterDeleteRow.
package kd.bos.standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;

public class FormModel extends AbstractFormDataModel implements IBillModel {
    private final FormView view;
    private final MainEntityType type;
    private DynamicObject data;
    private boolean changed;
    private int init;
    private final Map<String, Integer> current = new HashMap<>();

    public FormModel(FormView view, MainEntityType type, DynamicObject data) {
        this.view = view;
        this.type = type;
        load(data);
    }

    public void load(DynamicObject data) {
        this.data = data;
        changed = false;
        current.clear();
    }

    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean getDataChanged() {
        return changed;
    }

    public DynamicObject getDataEntity() {
        return data;
    }

    public DynamicObject getDataEntity(boolean includeEntries) {
        // includeEntries is ignored: this stub returns the same object, entry rows included,
        // whichever way it is called, whereas the platform's model uses the flag to decide whether
        // the entry rows come with the bill.
        return data;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public void beginInit() {
        init++;
    }

    public void endInit() {
        init = Math.max(0, init - 1);
    }

    public IDataEntityProperty getProperty(String key) {
        IDataEntityProperty p = type.getProperties().get(key);
        return p != null ? p : type.getAllFields().get(key);
    }

    // the entry holding a field, or null for a header field ("id" is the bill's)
    public String entryOf(String key) {
        for (IDataEntityProperty p : type.getProperties().values()) {
            if (p instanceof EntryProp && !"id".equals(key) && ((EntryProp) p).itemType.getProperty(key) != null) {
                return p.getName();
            }
        }
        return null;
    }

    private DynamicObject target(String entry, int row) {
        DynamicObjectCollection rows = entry == null ? null : getEntryEntity(entry);
        return entry == null ? data : row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    public Object getValue(String key) {
        return getValue(key, -1);
    }

    public Object getValue(String key, int row) {
        String entry = entryOf(key);
        DynamicObject t = target(entry, entry != null && row < 0 ? getEntryCurrentRowIndex(entry) : row);
        return t == null ? null : t.get(key);
    }

    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    public void setValue(String key, Object value, int row) {
        String entry = entryOf(key);
        int r = entry == null ? -1 : row < 0 ? getEntryCurrentRowIndex(entry) : row;
        DynamicObject t = target(entry, r);
        if (t == null) {
            throw new IllegalArgumentException("no row " + r + " in " + entry);
        }
        Object old = t.get(key);
        put(t, key, value);
        Object now = t.get(key);
        if (old instanceof List || now instanceof List ? Forms.text(old).equals(Forms.text(now)) : Store.eq(old, now)) {
            return;
        }
        changed = true;
        view.changed(key, r, now);
        if (init == 0) {
            IDataEntityProperty p = getProperty(key);
            PropertyChangedArgs e = new PropertyChangedArgs(p != null ? p : new DynamicProperty(key, null, null),
                    new ChangeData[]{new ChangeData(Math.max(r, 0), t, old, now)});
            view.fire(pl -> pl.propertyChanged(e));
        }
    }

    // a multi-reference takes a collection or ids; everything else is set as given
    static void put(DynamicObject t, String key, Object value) {
        DynamicProperty p = t.getDataEntityType().prop(key);
        if (p != null && "mulbasedata".equals(p.kind) && !(value instanceof DynamicObjectCollection)) {
            DynamicObjectCollection c = new DynamicObjectCollection(p.itemType);
            for (Object id : value == null ? new Object[0] : Store.list(value).toArray()) {
                c.addNew().set("fbasedataid", id);
            }
            value = c;
        }
        t.set(key, value);
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        int size = getEntryEntity(entryKey).size();
        int r = current.getOrDefault(entryKey, 0);
        return r < size ? r : size - 1;
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        current.put(entryKey, row);
    }

    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        current.put(entryKey, rows.size() - 1);
        changed = true;
        view.say(entryKey + ": row " + (rows.size() - 1) + " added");
        EntryProp ep = type.getProperty(entryKey) instanceof EntryProp ? (EntryProp) type.getProperty(entryKey) : new EntryProp();
        ep.setName(entryKey);
        AfterAddRowEventArgs e = new AfterAddRowEventArgs(ep);
        view.fire(p -> p.afterAddRow(e));
        return rows.size() - 1;
    }

    public void deleteEntryRow(String entryKey, int row) {
        getEntryEntity(entryKey).remove(row);
        changed = true;
        view.say(entryKey + ": row " + row + " deleted");
        // The args are built empty, so a plug-in's afterDeleteRow cannot learn which entry or
        // which row went; the platform's AfterDeleteRowEventArgs carries the entry property and
        // the deleted row indexes.
        AfterDeleteRowEventArgs e = new AfterDeleteRowEventArgs();
        view.fire(p -> p.afterDeleteRow(e));
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        current.remove(entryKey);
    }

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        for (Object[] values : setter.getRows()) {
            DynamicObject row = getEntryEntity(entryKey).addNew();
            for (int i = 0; i < values.length; i++) {
                put(row, setter.getFields().get(i), values[i]);
            }
        }
        changed = true;
    }
}
