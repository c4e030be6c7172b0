/*
 * Hooks the list's submit operation: before it runs, the selected bills are loaded, each entry's
 * applyamt is copied into transamt, and the bills are saved, so submit works on bills whose
 * transfer amount equals the applied amount.
 */
package kd.tmc.fca.formplugin.applytransbill;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

/**
 * 上划/下拨申请单列表：提交前将申请金额写入划拨金额
 */
public class ApplyTransDateSubBillList extends AbstractTmcBillBaseList {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String key = op.getOperateKey();
        if ("submit".equals(key)) {
            String entityId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
            // Loads full bills of the list's form by the selected rows' keys; with no bills
            // loaded, nothing is changed or saved.
            DynamicObject[] dynamicObjects = getSelectedBill(entityId);
            if (dynamicObjects != null && dynamicObjects.length > 0) {
                buildAndSave(dynamicObjects);
            }
        }
    }

    private void buildAndSave(DynamicObject[] dynamicObjects) {
        for (DynamicObject o : dynamicObjects) {
            o.getDynamicObjectCollection("entrys").forEach(v -> v.set("transamt", v.get("applyamt")));
        }
        TmcDataServiceHelper.save(dynamicObjects);
    }

    private DynamicObject[] getSelectedBill(String type) {
        ListSelectedRowCollection selectedRows = getSelectedRows();
        // Each selected row's primary key is cast straight to Long, so the keys must be Long
        // values.
        List<Long> billIdList = selectedRows.stream().map(e -> (Long) e.getPrimaryKeyValue()).collect(Collectors.toList());
        return TmcDataServiceHelper.load(billIdList.toArray(), MetadataServiceHelper.getDataEntityType(type));
    }

}
