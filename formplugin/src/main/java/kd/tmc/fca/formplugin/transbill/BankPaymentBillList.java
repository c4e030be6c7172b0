/*
 * List plugin that traces the selected bills to the bank transfer bills generated from them. The
 * toolbar items tracebankupbill and tracebankdownbill pick the target bill type. traceBankbill
 * then loads the target bills whose sourcebillid is one of the selected ids. A single result opens
 * as a read-only bill in a new tab, and several open as a read-only list filtered to their ids.
 * Each opened form receives isshowtoolbarap=no, the same parameter initialize reads to hide the
 * filter panel and toolbar.
 */
package kd.tmc.fca.formplugin.transbill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BankPaymentBillList  extends AbstractListPlugin {

    @Override
    public void initialize() {
        super.initialize();
        //按参数隐藏过滤面板和工具栏
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String isshowtoolbarap = (String)formShowParameter.getCustomParam("isshowtoolbarap");
        // Any other value, or a missing parameter, leaves both visible; the comparison is
        // case-sensitive.
        if (null != isshowtoolbarap && isshowtoolbarap.equals("no")) {
            this.getView().setVisible(false, new String[]{"filtercontainerap"});
            this.getView().setVisible(false, new String[]{"toolbarap"});
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // The key is lower-cased with a fixed locale, so matching does not vary with the user's
        // locale; all other keys reach the empty default branch.
        switch(key.toLowerCase(Locale.ENGLISH)) {
            case "tracebankupbill":
            case "tracebankdownbill":
                traceBankbill(key);
                break;
            default:
        }
    }

    private void traceBankbill(String itemKey) {
        String targetBillType = null;
        // Any key other than tracebankupbill, compared case-insensitively, selects the down bill
        // type.
        if(itemKey.equalsIgnoreCase("tracebankupbill")) {
            targetBillType = "bei_banktransupbill";
        } else {
            targetBillType = "bei_banktransdownbill";
        }

        HashSet<Long> billIds = this.getSelectedBillIds();
        DynamicObject[] targetBills = new DynamicObject[0];
        // Stops with a tip when nothing is selected or no selected row has a Long key.
        if (EmptyUtil.isEmpty(billIds)){
            this.getView().showTipNotification(ResManager.loadKDString("数据不存在", "BankPaymentBillList_0", "tmc-fca-formplugin", new Object[0]));
            return;
        }
        // A single selected bill uses an equality filter sorted by createtime descending, so the
        // newest target comes first; several bills use an in filter with no order.
        if(billIds.size() == 1) {
            targetBills = BusinessDataServiceHelper.load(targetBillType, "id", new QFilter[]{new QFilter("sourcebillid", "=", billIds.iterator().next())}, "createtime desc");
            if(null == targetBills || targetBills.length == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("没有生成对应的下游单据", "BankPaymentBillList_1", "tmc-fca-formplugin", new Object[0]));
                return;
            }
        } else if(billIds.size() > 1) {
            targetBills = BusinessDataServiceHelper.load(targetBillType, "id", new QFilter[]{new QFilter("sourcebillid", "in", billIds)});
            if(targetBills == null || targetBills.length == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("没有生成对应的下游单据", "BankPaymentBillList_1", "tmc-fca-formplugin", new Object[0]));
                return;
            }
        }

        // Example: one target bill opens that bill's form by id, while three target bills open a
        // list filtered to those three ids.
        if(targetBills.length == 1) {
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setPkId(targetBills[0].get("id"));
            showParameter.setFormId(targetBillType);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setCustomParam("isshowtoolbarap", "no");
            this.getView().showForm(showParameter);
        } else {
            ListShowParameter showParameter = new ListShowParameter();
            // With org isolation off, the listed rows are bounded by the id filter built below.
            showParameter.setIsolationOrg(false);
            showParameter.setBillFormId(targetBillType);
            List<QFilter> qFilters = new ArrayList<>();
            Set<Object> pks = new HashSet<>(targetBills.length);

            for(DynamicObject targetBill : targetBills) {
                pks.add(targetBill.get("id"));
            }

            qFilters.add(new QFilter("id", "in", pks));
            showParameter.getListFilterParameter().setQFilters(qFilters);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.VIEW);
            // Filter panels are hidden, so the id filter alone decides which rows appear.
            showParameter.setShowFilter(false);
            showParameter.setShowQuickFilter(false);
            showParameter.setCustomParam("isshowtoolbarap", "no");
            this.getView().showForm(showParameter);
        }

    }

    /**
     * Collects the primary keys of the selected rows into a set. Keys that are not Long are
     * skipped, and a key selected more than once appears once.
     */
    protected HashSet<Long> getSelectedBillIds() {
        HashSet<Long> billIds = new HashSet<>();
        IListView listView = (IListView)this.getView();
        for (ListSelectedRow row : listView.getSelectedRows()) {
            if (row.getPrimaryKeyValue() instanceof Long) {
                Long billId = (Long) row.getPrimaryKeyValue();
                if (!billIds.contains(billId)) {
                    billIds.add(billId);
                }
            }
        }
        return billIds;
    }
}
