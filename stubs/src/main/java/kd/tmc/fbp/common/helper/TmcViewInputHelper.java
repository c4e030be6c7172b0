// Stand-in for the host platform (fbp): form input helpers acting on the view and model: F7 filters (added to the
// F7 list's filters when it opens), enabled/visible states by a field's value (applied now), values set without
// the changed flag or without change events, entry rows filled in one go.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class TmcViewInputHelper {

    public static void setValWithoutDataChanged(IDataModel model, String key, Object value, int row) {
        boolean changed = model.getDataChanged();
        model.setValue(key, value, row);
        model.setDataChanged(changed);
    }

    public static void addF7Filter(IFormView view, String key, Function<BeforeF7SelectEvent, QFilter> filter) {
        BasedataEdit edit = view.getControl(key);
        edit.addBeforeF7SelectListener(evt -> {
            QFilter f = filter.apply(evt);
            if (f != null) {
                ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters().add(f);
            }
        });
    }

    public static void registerVisibleStatus(IFormView view, String[] keys, boolean visible) {
        view.setVisible(visible, keys);
    }

    public static void registerDisableStatus(IFormView view, String[] keys) {
        view.setEnable(false, keys);
    }

    public static void registerDisableStatus(IFormView view, IDataModel model, String[] keys, String field, String[] values) {
        view.setEnable(!Arrays.asList(values).contains(String.valueOf(model.getValue(field))), keys);
    }

    public static void registerShowingStatus(IFormView view, IDataModel model, String[] keys, String field, String[] values) {
        view.setVisible(Arrays.asList(values).contains(String.valueOf(model.getValue(field))), keys);
    }

    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, Map<String, Object> values) {
        model.beginInit();
        values.forEach(model::setValue);
        model.endInit();
    }

    public static void batchFillEntity(String entryKey, AbstractFormDataModel model, List<Map<String, Object>> rows) {
        model.deleteEntryData(entryKey);
        if (rows.isEmpty()) {
            return;
        }
        TableValueSetter setter = new TableValueSetter();
        List<String> fields = new ArrayList<>(rows.get(0).keySet());
        setter.addField(fields.toArray(new String[0]));
        for (Map<String, Object> row : rows) {
            setter.addRow(fields.stream().map(row::get).toArray());
        }
        model.batchCreateNewEntryRow(entryKey, setter);
    }
}
