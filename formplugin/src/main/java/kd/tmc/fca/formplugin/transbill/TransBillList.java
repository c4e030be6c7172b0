/*
 * List plugin for fund transfer bills that steers users toward pending application tasks and
 * drives the pay confirm and pay cancel flows. Before the new button runs, beforeItemClick counts
 * audited applications from the user's authorized orgs whose entries have not generated a bill
 * yet; if any exist, it cancels the click and asks the user. confirmCallBack then opens the
 * matching application list on Yes or runs "new" on No. Pay confirm opens a modal date dialog, and
 * closedCallBack runs barpayconfirm with the returned date. Pay cancel first warns about bills
 * that already have vouchers.
 */
package kd.tmc.fca.formplugin.transbill;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.param.ParamMap;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.business.service.ViewReceiptService;
import kd.tmc.fca.common.errorcode.TransErrorCode;
import kd.tmc.fca.common.exception.FcaException;

public class TransBillList extends AbstractListPlugin {

    /**
     * Callback id for the confirm shown when up-transfer application tasks are pending;
     * confirmCallBack matches it to choose between opening the application list and continuing
     * with "new".
     */
    public static final String CONFIRM_ADD_UP_CALLBACK = "CONFIRM_ADD_UP_CALLBACK";
    /**
     * Down-transfer counterpart of CONFIRM_ADD_UP_CALLBACK, handled the same way in
     * confirmCallBack.
     */
    public static final String CONFIRM_ADD_DOWN_CALLBACK = "CONFIRM_ADD_DOWN_CALLBACK";
    /**
     * Action id given to the pay-date dialog's close callback, so closedCallBack only reacts to
     * that dialog.
     */
    public static final String PAY_CALLBACK = "PAY_CALLBACK";


    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        String opKey = evt.getOperationKey();
        // 点击列表上的新增按钮, 需要判断是否存在未处理完的申请任务
        if (StringUtils.equals("tblnew", itemKey)) {
            BillList billList = this.getControl("billlistap");
            String entityId = billList.getEntityId();
            // The list's own entity picks which applications to check: an up-transfer list checks
            // up-transfer applications, and any other entity checks down-transfer applications.
            String applyEntityId = "fca_transupbill".equals(entityId) ? "fca_applytransupbill" : "fca_applytransdownbill";
            Long userId = Long.valueOf(RequestContext.get().getUserId());
            String appId = getView().getFormShowParameter().getAppId();
            // Restricts the count to the bank orgs this user may access for the application entity
            // in the current app.
            List<Long> authIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(userId, appId, applyEntityId, "47150e89000000ac");
            QFilter statusFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
            QFilter companyFilter = new QFilter("parentorg.id", "in", authIdList);
            // A bill counts as pending when it is audited, its parent org is authorized, and it
            // has an entry with isgeneratebill false.
            QFilter genStateFilter = new QFilter("entrys.isgeneratebill", "=", false);
            int count = TmcDataServiceHelper.count(applyEntityId, new QFilter[]{statusFilter, companyFilter, genStateFilter});
            // Any positive count interrupts the click, and the count appears in the message, so 3
            // pending bills show 3.
            if (count > 0) {
                if ("fca_applytransupbill".equals(applyEntityId)) {
                    getView().showConfirm(ResManager.loadKDString("存在未处理的上划申请任务，立即前往处理？", "TransBillList_0", "tmc-fca-formplugin", new Object[0]),
                            String.format(ResManager.loadKDString("您名下有%d个未处理的上划申请任务，请及时在调度中心处理，点击“是”将立即打开该任务列表。如需继续手工创建上划单，请点击“否”。", "TransBillList_1", "tmc-fca-formplugin", new Object[0]), count),
                            MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener(CONFIRM_ADD_UP_CALLBACK, this));
                } else {
                    getView().showConfirm(ResManager.loadKDString("存在未处理的请款申请任务，立即前往处理？", "TransBillList_2", "tmc-fca-formplugin", new Object[0]),
                            String.format(ResManager.loadKDString("您名下有%d个未处理的请款申请任务，请及时在调度中心处理，点击“是”将立即打开该任务列表。如需继续手工创建下拨单，请点击“否”。", "TransBillList_3", "tmc-fca-formplugin", new Object[0]), count),
                            MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener(CONFIRM_ADD_DOWN_CALLBACK, this));
                }
                // Cancelling stops the standard new action here, so a bill is only created if the
                // user answers No and confirmCallBack invokes "new".
                evt.setCancel(true);
            }
        } else if (StringUtils.equals(opKey, "unsubmit")) {
        }

        // Opens the pay-date dialog as a modal; the date it returns is what closedCallBack passes
        // to the barpayconfirm operation.
        if (StringUtils.equals(itemKey, "barpayconfirm")) {
            FormShowParameter para = new FormShowParameter();
            para.setFormId("fca_transpaydlg");
            para.setCloseCallBack(new CloseCallBack(this, PAY_CALLBACK));
            para.getOpenStyle().setShowType(ShowType.Modal);
            getView().showForm(para);
        }
    }

    /**
     * Opens the up-transfer application list in a new main tab, filtered to the given bill status.
     * If the user lacks the required permission on the control index, it throws FcaException and
     * no list opens.
     */
    private void goApplyTransupList(String status) {
        String appId = getView().getFormShowParameter().getAppId();
        RequestContext context = RequestContext.get();
        boolean isperm = TmcOrgDataHelper.hasPermission(appId,
                Long.parseLong(context.getUserId()),
                context.getOrgId(),
                "fca_control_index", "04PGH52CSKRY");
        if (!isperm) {
            throw new FcaException(new TransErrorCode().MUSTUNTRANSUPQX());
        }

        ListShowParameter para = new ListShowParameter();
        para.setBillFormId("fca_applytransupbill");
        para.setFormId("bos_list");
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.getOpenStyle().setTargetKey("_submaintab_");
        QFilter filter = new QFilter("billstatus", "=", status);
        // The filter travels to the opened list as a serialized string custom parameter.
        para.setCustomParam("filter", filter.toSerializedString());
        para.setCustomParam("ismergerows", Boolean.FALSE);
        para.setCustomParam("isUnTreated", Boolean.TRUE);
        para.setCaption(ResManager.loadKDString("未处理上划申请单", "TransBillList_4", "tmc-fca-formplugin", new Object[0]));
        getView().showForm(para);
    }

    /**
     * Down-transfer version of goApplyTransupList, with its own permission item, error code and
     * caption.
     */
    private void goApplyTransdownList(String status) {
        String appId = getView().getFormShowParameter().getAppId();
        RequestContext context = RequestContext.get();
        boolean isperm = TmcOrgDataHelper.hasPermission(appId, Long.parseLong(context.getUserId()), context.getOrgId(), "fca_control_index", "04PGNGN13ZLV");
        if (!isperm) {
            throw new FcaException(new TransErrorCode().MUSTUNTRANSDOWNQX());
        }

        ListShowParameter para = new ListShowParameter();
        para.setBillFormId("fca_applytransdownbill");
        para.setFormId("bos_list");
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.getOpenStyle().setTargetKey("_submaintab_");
        QFilter filter = new QFilter("billstatus", "=", status);
        para.setCustomParam("filter", filter.toSerializedString());
        para.setCustomParam("ismergerows", Boolean.FALSE);
        para.setCustomParam("isUnTreated", Boolean.TRUE);
        para.setCaption(ResManager.loadKDString("未处理请款申请单", "TransBillList_5", "tmc-fca-formplugin", new Object[0]));
        getView().showForm(para);
    }

    /**
     * Routes answers by callback id. On Yes, "unsubmit" runs the unsubmit operation, the two add
     * callbacks open the matching application list with submit status, and the cancel-pay id runs
     * paycancel. No is acted on only for the add callbacks, where it runs "new" so manual creation
     * continues. All other answers do nothing.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String id = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult res = messageBoxClosedEvent.getResult();
        if (MessageBoxResult.Yes == res) {
            if (id.equals("unsubmit")) {
                getView().invokeOperation("unsubmit");
            } else if (StringUtils.equals(id, CONFIRM_ADD_UP_CALLBACK)) {
                this.goApplyTransupList(BillStatusEnum.SUBMIT.getValue());
            } else if (StringUtils.equals(id, CONFIRM_ADD_DOWN_CALLBACK)) {
                this.goApplyTransdownList(BillStatusEnum.SUBMIT.getValue());
            } else if (StringUtils.equals(id, "CONFIRM_CANCELPAY_CALLBACK")) {
                getView().invokeOperation("paycancel");
            }
        } else if (MessageBoxResult.No == res && (StringUtils.equals(id, CONFIRM_ADD_UP_CALLBACK) || StringUtils.equals(id, CONFIRM_ADD_DOWN_CALLBACK))) {
            this.getView().invokeOperation("new");
        }

    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Object param = formShowParameter.getCustomParam("filter");
        if (null != param) {
            // The parameter is read as "field:values", so "billstatus:A,B" gives field billstatus
            // and default values A and B. Any text that does not split into exactly two parts
            // returns here, which also skips the isshowfilterbarap step below.
            String[] filterElements = param.toString().split(":");
            if (filterElements.length != 2) {
                return;
            }
            String property = filterElements[0];
            String value = filterElements[1];
            for (FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
                CommonFilterColumn commonFilter = (CommonFilterColumn) filterColumn;
                if (null != value && commonFilter.getFieldName().equals(property)) {
                    if (!EmptyUtil.isEmpty(value)) {
                        List defaultValues = Arrays.asList(value.split(","));
                        commonFilter.setDefaultValues(defaultValues);
                    }
                } else {
                    // Every common filter column other than the named field loses its default
                    // value.
                    commonFilter.setDefaultValue(null);
                }
            }
        }
        String isshowfilterbarap = (String) formShowParameter.getCustomParam("isshowfilterbarap");
        // The value "no" blanks the default of every common filter column.
        if (null != isshowfilterbarap && isshowfilterbarap.equals("no")) {
            for (FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
                CommonFilterColumn commonFilter = (CommonFilterColumn) filterColumn;
                commonFilter.setDefaultValue("");
            }

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // The key is read before the superclass handler runs; the checks that follow use this
        // value.
        String opKey = afterDoOperationEventArgs.getOperateKey();

        super.afterDoOperation(afterDoOperationEventArgs);
        // The receipt is shown only when the receipt operation reported success.
        if ("receipt".equalsIgnoreCase(opKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            ViewReceiptService.viewReceipt(this.getView(), "entrys.bankcheckflag");
        }

        //刷新按钮
        Map<String, Void> refButtons = new HashMap<>();
        refButtons.put("barpayconfirm", null);
        refButtons.put("barpaybei", null);
        refButtons.put("barpaycancel", null);
        refButtons.put("paycancel", null);
        if (refButtons.containsKey(opKey)) {
            // The refresh only runs when validation passed, so a rejected operation leaves the
            // list as it was.
            if (afterDoOperationEventArgs.getOperationResult().getValidateResult().isSuccess()) {
                getView().invokeOperation("refresh");
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String action = closedCallBackEvent.getActionId();
        if (StringUtils.equals(action, PAY_CALLBACK)) {
            ParamMap data = (ParamMap) closedCallBackEvent.getReturnData();
            // Null return data means the dialog closed without returning anything, so no pay
            // operation runs.
            if (data != null) {
                Date payDate = (Date) data.get("payDate");
                OperateOption op = OperateOption.create();
                // Only payDate is used. It is passed as a compact text of four-digit year,
                // two-digit month and two-digit day, for example 20240305.
                op.setVariableValue("paydate", DateUtils.formatString(payDate, "yyyyMMdd"));

                this.getView().invokeOperation("barpayconfirm", op);
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();

        // The paycancel item only raises a confirm here; the paycancel operation itself runs from
        // confirmCallBack on Yes.
        if ("paycancel".equalsIgnoreCase(itemKey)) {
            cancelPay();
        }
    }

    private void cancelPay() {
        BillList billList = getView().getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        // With no selected rows, the user gets a tip and nothing is loaded.
        if (selectedRows.size() <= 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据!", "ExchangeBillList_0", "tmc-fca-formplugin", new Object[0]));
        } else {
            List<Long> paymentBillPks = new LinkedList<>();
            for (ListSelectedRow selectedRow : selectedRows) {
                paymentBillPks.add((Long) selectedRow.getPrimaryKeyValue());
            }

            // The entity name comes from the hosting list's bill form, so the same code serves
            // whichever transfer list opens it.
            String entityName = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
            QFilter payPidFilter = new QFilter("id", "in", paymentBillPks);
            // Loads only the fields needed for the voucher check.
            DynamicObject[] payobjs = BusinessDataServiceHelper.load(entityName, "id,billno,isvoucher,billstatus", new QFilter[]{payPidFilter});

            StringBuilder sb = new StringBuilder();
            int voucherBillCount = 0;

            // Each bill with a voucher adds one to the count and one line naming its bill number.
            for (DynamicObject obj : payobjs) {
                if (obj.getBoolean("isvoucher")) {
                    ++voucherBillCount;
                    String billno = obj.getString("billno");
                    sb.append(String.format(ResManager.loadKDString("(%s)单据已经生成凭证\r\n", "TransBillList_7", "tmc-fca-formplugin", new Object[0]), billno));
                }
            }

            // With exactly one voucher bill, its line goes into the title with the last character
            // trimmed. With several, the title gives the count and the lines become the detail.
            // With none, a plain confirm is shown. All three branches use the same cancel-pay
            // callback id.
            if (voucherBillCount == 1) {
                getView().showConfirm(String.format(ResManager.loadKDString("%s,是否继续取消付款？", "TransBillList_8", "tmc-fca-formplugin", new Object[0]), sb.substring(0, sb.length() - 1)), MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("CONFIRM_CANCELPAY_CALLBACK", this));
            } else if (voucherBillCount > 0) {
                getView().showConfirm(String.format(ResManager.loadKDString("存在%d个已生成凭证的单据，是否继续取消付款？", "TransBillList_9", "tmc-fca-formplugin", new Object[0]), voucherBillCount), sb.toString(), MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("CONFIRM_CANCELPAY_CALLBACK", this));
            } else {
                getView().showConfirm(String.format(ResManager.loadKDString("是否确定取消付款？", "TransBillList_10", "tmc-fca-formplugin", new Object[0]), voucherBillCount), sb.toString(), MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("CONFIRM_CANCELPAY_CALLBACK", this));
            }
        }
    }
}
