// Stand-in for the host platform (fbp): form input helpers. Declaration-only for now, except addF7Filter and
// registerVisibleStatus.
package kd.tmc.fbp.common.helper;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class TmcViewInputHelper {

    public static void setValWithoutDataChanged(IDataModel model, String key, Object value, int row) {
        throw new UnsupportedOperationException("stand-in: not yet");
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
    }

    public static void registerDisableStatus(IFormView view, IDataModel model, String[] keys, String field, String[] values) {
    }

    public static void registerShowingStatus(IFormView view, IDataModel model, String[] keys, String field, String[] values) {
    }

    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, Map<String, Object> values) {
    }

    public static void batchFillEntity(String entryKey, AbstractFormDataModel model, List<Map<String, Object>> rows) {
    }
}
