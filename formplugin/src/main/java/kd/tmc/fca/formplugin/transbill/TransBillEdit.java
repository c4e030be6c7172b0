/*
 * Drives the edit form of a transfer bill whose entry grid "entrys" holds one row per sub-account,
 * and branches on the entity name ("fca_transupbill" or "fca_transdownbill") wherever the two bill
 * types differ. Registration installs lookup filters for company, account group, parent bank
 * account and sub-account. New-data and property-change handlers then cascade company, account
 * group, parent account, currency and bank, and recompute each row's reference amount, inner
 * account and pay channel. After each bind and each operation the toolbar, voucher buttons and
 * field locks are re-derived from "billstatus" and "sourcetype", and totals are recounted from
 * rows that are neither discarded nor deleted. Pay confirmation, row discard, pay cancel and pay
 * channel change are first checked in the before-click and before-operation handlers, then run
 * through dialogs whose callbacks invoke the matching operations.
 */
package kd.tmc.fca.formplugin.transbill;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.param.ParamMap;
import kd.tmc.fbp.common.property.FcaTransBillProp;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.business.service.ViewReceiptService;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.enums.FcaTransSourceTypeEnum;
import kd.tmc.fca.common.helper.AcctGroupRelInnerAcctHelper;
import kd.tmc.fca.common.helper.AmtCalcHelper;
import kd.tmc.fca.common.helper.TransBillHelper;
import kd.tmc.fca.common.util.SysParameterHelp;

public class TransBillEdit extends AbstractBillPlugIn {
    private static Log logger = LogFactory.getLog(TransBillEdit.class);
    /**
     * Callback key for the confirm dialog raised when an already filled account group changes;
     * confirmCallBack matches on it to clear the rows and refill the parent account and currency.
     */
    public static final String CHANGE_ACCTGROUP_CALLBACK = "CHANGE_ACCTGROUP_CALLBACK";
    /**
     * Action id of the modal discard-reason dialog; closedCallBack reads "reason" and "opUser"
     * from its return data and passes them to discardEntry.
     */
    public static final String DISCARD_PAY_CALLBACK = "DISCARD_PAY_CALLBACK";
    /**
     * Action id of the modal pay-date dialog; closedCallBack turns the returned date into the
     * "paydate" option of the barpayconfirm operation.
     */
    public static final String PAY_CALLBACK = "PAY_CALLBACK";
    /**
     * Name of the per-company FCA system parameter read by enableBankAcct; when it is true, the
     * parent bank account field is editable and its lookup is filtered.
     */
    public static final String ISUNACCTGROUP = "isunacctgroup";
    //各单据状态下保留可见的工具栏按钮
    private static final String[] SAVE_BUTTONS = new String[]{"bar_refresh", "bar_save", "bar_del",
            "bardiscard", "bar_submit", "barcopy", "barcheck",
            "tblchecksource"};
    private static final String[] SUBMIT_BUTTONS = new String[]{"bar_refresh", "bar_unsubmit", "bar_audit",
            "barcopy", "barcheck", "tblchecksource"};
    private static final String[] AUDIT_BUTTONS = new String[]{"bar_refresh", "bar_unaudit", "barpay",
            "barpaybei", "barpayconfirm", "barchange", "barchangepaytype",
            "bardiscarddetail", "barcheck", "tblchecksource"};
    private static final String[] PAYING_BUTTONS = new String[]{"bar_refresh",  "barcopy",
            "barcheck", "tblchecksource"};
    private static final String[] PAYED_BUTTONS = new String[]{"bar_refresh", "bar_refresh",
            "barpaycancel", "barcopy", "barcheck", "tblchecksource",
            "tblcheckbak"};
    /**
     * Voucher buttons are shown or hidden as one group by handleBtnShow, separately from the
     * status-based toolbar lists above.
     */
    private static final String[] VOUCHER_BUTTONS = new String[] { "generatevoucher", "deletevoucher", "previewvoucher" };
    /**
     * Most filters below are lambdas that read model values each time their lookup opens; the
     * account group filter is the exception, because its company is captured once at registration.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The entity name read here decides which account statuses the sub-account lookup
        // excludes.
        String entityName = getModel().getDataEntityType().getName();
        // 公司过滤，可过滤成有权限的
        TmcViewInputHelper.addF7Filter(this.getView(), "company", evt -> {
            // Companies offered are those owning an enabled account group in an organization
            // authorized for the current user; distinct drops repeats when one company owns
            // several groups.
            List<Object> companyIdList = getAuthAcctGroupList("company").stream()
                    .map(o -> o.getDynamicObject("company").getPkValue()).distinct().collect(Collectors.toList());
            return new QFilter("id", "in", companyIdList);
        });
        // 母子账户组按当前资金组织过滤
        DynamicObject com = (DynamicObject) this.getModel().getValue("company");
        if(com != null) {
            TmcViewInputHelper.addF7Filter(this.getView(), "acctgrpid",  evt -> new QFilter("company", "=", com.getLong("id")));
        }
        // The company parameter decides whether the parent bank account can be picked; when it
        // can, the lookup offers only the ids returned by getAcctBankIds for the current company
        // and currency.
        if (enableBankAcct()) {
            this.getView().setEnable(true, new String[]{"accountbank"});
            TmcViewInputHelper.addF7Filter(getView(), "accountbank", evt -> {
                DynamicObject company = (DynamicObject)getModel().getValue("company");
                DynamicObject currency = (DynamicObject)getModel().getValue("currency");
                if (company != null && currency != null) {
                    return new QFilter("id", "in", getAcctBankIds(company, currency));
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("请先填写资金组织,币别", "TransBillEdit_25", "fi-cas-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return null;
                }
            });
        } else {
            this.getView().setEnable(false, new String[]{"accountbank"});
        }
        // Sub-account lookup offers only the bank accounts listed in the entries of the selected
        // account group.
        TmcViewInputHelper.addF7Filter(getView(), "subacct", evt -> {
            DynamicObject acctGroup = (DynamicObject)this.getModel().getValue("acctgrpid");
            DynamicObject company = (DynamicObject)this.getModel().getValue("company");
            DynamicObject bankAcct = (DynamicObject)this.getModel().getValue("accountbank");
            if (company != null && bankAcct != null && acctGroup != null) {
                List<DynamicObject> subAcctList = acctGroup.getDynamicObjectCollection("entrys").stream().map((entry) -> {
                    return (DynamicObject) entry.get("bankacct");
                }).collect(Collectors.toList());
                // A group with no entries returns no filter at all rather than an empty in-list.
                if (subAcctList == null || subAcctList.size() == 0) {
                    return null;
                }
                QFilter bankAcctIdFilter = new QFilter("id", "in", subAcctList.stream().map((subAcct) -> {
                    return subAcct.get("id");
                }).collect(Collectors.toList()));
                // Up bills exclude closed and frozen sub-accounts, down bills exclude only closed
                // ones, and any other entity keeps only the group restriction.
                if ("fca_transupbill".equals(entityName)) {
                    bankAcctIdFilter.and(new QFilter("acctstatus", "not in", new String[]{BankAcctStatusEnum.CLOSED.getValue(), BankAcctStatusEnum.FREEZE.getValue()}));
                } else if ("fca_transdownbill".equals(entityName)) {
                    bankAcctIdFilter.and(new QFilter("acctstatus", "<>", BankAcctStatusEnum.CLOSED.getValue()));
                }
                return bankAcctIdFilter;
            } else {
                // The lookup is cancelled unless company, account group and parent bank account
                // are all set.
                this.getView().showTipNotification(ResManager.loadKDString("请填写以下信息后, 再录入明细: 母账户资金组织,母子账户组,母账户银行账号", "TransBillEdit_0", "tmc-fca-formplugin", new Object[0]));
                evt.setCancel(true);
                return null;
            }
        });
    }

    /**
     * Fills defaults on a new bill: when a company is already set, it takes that company's newest
     * enabled account group, copies the group's parent account and currency, rebuilds the rows and
     * fills the transaction date if it is empty.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        DynamicObject org = (DynamicObject) this.getModel().getValue("company");
        // Disabled first and re-enabled only when the company parameter allows, so the field state
        // follows the parameter whatever the form's initial setting.
        this.getView().setEnable(false, new String[]{"accountbank"});
        if (enableBankAcct()) {
            this.getView().setEnable(true, new String[]{"accountbank"});
        }

        if (org != null) {
            this.initAcctGroupAndBanKAndCur();
            // clearEntry runs after the group defaults are set, because it adds a fresh row only
            // when company, parent account and currency are all present.
            this.clearEntry();
            Object transbilldate = this.getModel().getValue("transbilldate");
            if (null == transbilldate) {//交易日期为空时取创建日期
                filltranbillDate();
            }
        }
    }

    /**
     * 交易日期默认取创建时间的日期部分
     */
    private void filltranbillDate() {
        // Formatting to yyyy-MM-dd and parsing back drops the time of day, so a creation time of
        // 14:35 becomes midnight of the same day; a parse failure is only logged and leaves the
        // date empty.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = sdf.parse(sdf.format(this.getModel().getValue("createtime")));
            this.getModel().setValue("transbilldate", date);
        } catch (ParseException parseException) {
            logger.error("e:",parseException);
        }
    }

    /**
     * 获取资金组织下指定币别可用的银行账户ID
     */
    private List<Long> getAcctBankIds(DynamicObject company, DynamicObject currency) {
        // Builds the bd_accountbanks filter from the helper's virtual account filter, then adds a
        // status rule by entity, excludes finorgtype "1", requires the bill currency among the
        // account's currencies and applies base data control for the company.
        String entityName = this.getModel().getDataEntity().getDataEntityType().getName();
        QFilter qFilter = AcctGroupRelInnerAcctHelper.virtualAcctQfNew();
        if ("fca_transdownbill".equals(entityName)) {
            qFilter.and(new QFilter("acctstatus", "not in", new String[]{BankAcctStatusEnum.CLOSED.getValue(), BankAcctStatusEnum.FREEZE.getValue()}));
        } else if ("fca_transupbill".equals(entityName)) {
            qFilter.and(new QFilter("acctstatus", "<>", BankAcctStatusEnum.CLOSED.getValue()));
        }
        qFilter.and(new QFilter("finorgtype", "!=", "1"));
        qFilter.and(new QFilter("currency.fbasedataid.id", "in", currency.getPkValue()));
        qFilter.and(BaseDataServiceHelper.getBaseDataFilter("bd_accountbanks", Long.valueOf(company.getLong("id"))));
        // Only ids are loaded; a null or empty result gives an empty list, which the caller uses
        // as the in-filter value.
        DynamicObject[] bankAccts = TmcDataServiceHelper.load("bd_accountbanks", "id", new QFilter[]{qFilter});
        if (bankAccts == null || bankAccts.length == 0){
            return new ArrayList<Long>();
        }
        return Arrays.stream(bankAccts).map((bankAcct) -> {
            return bankAcct.getLong("id");
        }).collect(Collectors.toList());
    }

    /**
     * False whenever no company is chosen, so the parent account stays disabled until a company
     * exists.
     */
    private boolean enableBankAcct() {
        DynamicObject org = (DynamicObject) this.getModel().getValue("company");
        if (org == null) {
            return false;
        }
        return SysParameterHelp.getFcaParameterBoolean(org.getLong("id"), ISUNACCTGROUP);
    }

    /**
     * Takes the first group returned, which is the most recently created because getAuthAcctGroup
     * sorts by createtime descending; it changes nothing when the company has no enabled group.
     */
    private void initAcctGroupAndBanKAndCur() {
        DynamicObject[] acctGroups = this.getAuthAcctGroup();
        if (acctGroups == null || acctGroups.length == 0){
            return;
        }
        this.getModel().setValue("acctgrpid", acctGroups[0].getPkValue());
        // 给账户赋初值
        this.getModel().setValue("accountbank", acctGroups[0].get("accountbank"));
        this.getModel().setValue("currency", acctGroups[0].get("currency"));
        // Keeps the bank field aligned with the parent account just written.
        updateAcctBank();
    }

    /**
     * Loads the enabled account groups of the current company, newest first, selecting only
     * accountbank and currency; returns null when no company is set.
     */
    private DynamicObject[] getAuthAcctGroup() {
        DynamicObject comp = (DynamicObject) this.getModel().getValue("company");
        Object compId = comp != null ? comp.getPkValue() : null;
        if(compId == null){
            return null;
        }
        QFilter companyFilter = new QFilter("company", "=", compId);
        QFilter enableFilter = new QFilter("enable", "=", true);
        return TmcDataServiceHelper.load("fca_acctgroup", "accountbank,currency", new QFilter[]{companyFilter, enableFilter}, "createtime desc");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The dirty flag is captured before the refresh steps because several of them write to the
        // model; restoring it at the end means that merely opening a bill does not mark it
        // changed.
        boolean isChanged = this.getModel().getDataChanged();
        handleSourceType();
        handleTbmainButton();
        setEntrtySumAmount();
        setSubInnerAcctOnLoad();
        handleBtnShow();
        this.calcRefTransAmts();
        // calcTotalAmtAndCount comes last and calls setEntrtySumAmount again with the freshly
        // written total.
        this.calcTotalAmtAndCount();
        this.getModel().setDataChanged(isChanged);
    }

    /**
     * Recomputes the reference amount row by row; a row that lacks a sub-account, or whose group
     * or strategy cannot be found, keeps its current value.
     */
    private void calcRefTransAmts() {
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");
        if (EmptyUtil.isEmpty(entrys)) {
            return;
        }
        for(int i = 0; i < entrys.size(); ++i) {
            this.calcRefTransAmt(i);
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String opKey = afterDoOperationEventArgs.getOperateKey();
        super.afterDoOperation(afterDoOperationEventArgs);
        handleSourceType();
        // Map used as a set of operation and button keys after which the toolbar is rebuilt.
        Map<String, Void> refButtons = new HashMap<>();
        refButtons.put("barpayconfirm", null);
        refButtons.put("paycancel", null);
        refButtons.put("barpaybei", null);
        refButtons.put("discard", null);
        refButtons.put("discarddetail", null);
        refButtons.put("bar_submit", null);
        refButtons.put("bar_unsubmit", null);
        refButtons.put("unsubmit", null);
        refButtons.put("bar_audit", null);
        refButtons.put("bar_unaudit", null);
        refButtons.put("unaudit", null);
        refButtons.put("change_pay", null);
        refButtons.put("bardiscarddetail", null);
        refButtons.put("save", null);
        refButtons.put("audit", null);
        refButtons.put("submit", null);
        // The refresh runs only for listed keys whose validation passed and that are neither save
        // nor submit; a successful audit reloads the bill, while save only reshapes the toolbar.
        if (refButtons.containsKey(opKey) && afterDoOperationEventArgs.getOperationResult().getValidateResult().isSuccess() && !"save".equals(opKey) && !"submit".equals(opKey)) {
            this.getView().invokeOperation("refresh");
        }
        if (refButtons.containsKey(opKey)){
            handleTbmainButton();
        }
        // Voucher buttons are re-evaluated after every operation, listed or not.
        handleBtnShow();
        // After a successful receipt operation the bank receipt view opens, keyed on the entries'
        // bankcheckflag field.
        if ("receipt".equalsIgnoreCase(opKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            ViewReceiptService.viewReceipt(this.getView(), "entrys.bankcheckflag");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        // Only the first element of the change set is read, so a batch change is handled through
        // its first row.
        Object oldValue = changeSet[0].getOldValue();
        // Changing an account group that already had a value asks for confirmation; the first
        // assignment, with no old value, does not.
        if (oldValue != null && "acctgrpid".equals(propName)) {
            this.showChangeConfirmDialog(CHANGE_ACCTGROUP_CALLBACK);
        }
        // A new parent account refreshes the bank and recomputes pay channels for all rows.
        if ("accountbank".equals(propName)) {
            this.updateAcctBank();
            this.initPayChannel();
        } else if (!"transamt".equals(propName) && !"state".equals(propName)) {
            if ("subacct".equals(propName)) {
                Object newValue = changeSet[0].getNewValue();
                if (newValue != null) {
                    DynamicObject newSubAcct = (DynamicObject)newValue;
                    // The sub-account's own company is copied to the row; clearing the sub-account
                    // skips this but still reruns the steps below.
                    this.getModel().setValue("subacct_company", newSubAcct.getDynamicObject("company").getPkValue(), changeSet[0].getRowIndex());
                }
                this.calcRefTransAmt(changeSet[0].getRowIndex());
                this.setSubInnerAcct(changeSet[0].getRowIndex());
                this.initPayChannel();
            } else if ("paychanel".equals(propName)) {
                // A pay channel chosen on one row is spread to the other eligible rows by
                // updatePayChannel.
                this.updatePayChannel(changeSet[0]);
            }
        } else {
            this.calcTotalAmtAndCount();
        }

    }

    /**
     * Fills inner account data only for rows that already have a sub-account; an empty grid does
     * nothing.
     */
    private void setSubInnerAcctOnLoad() {
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");
        if(EmptyUtil.isEmpty(entrys)){
            return;
        }
        for (int i = 0; i < entrys.size(); i++) {
            if (this.getModel().getValue("subacct", i) != null) {
                this.setSubInnerAcct(i);
            }
        }
    }

    /**
     * Finds the inner account for the row's sub-account in the bill currency, then writes its
     * linked bank account and its number into the row; when none is found, the row's existing
     * values stay.
     */
    private void setSubInnerAcct(int index) {
        DynamicObject innerAcct = TransBillHelper.getSubInnerAcct((DynamicObject)this.getModel().getValue("subacct", index), (DynamicObject)this.getModel().getValue("currency"));
        if (innerAcct == null){
            return;
        }
        DynamicObject bankAcctByInnerAcct = TmcAccountHelper.getBankAcctByInnerAcct(innerAcct);
        this.getModel().setValue("inneracctbank", bankAcctByInnerAcct, index);
        this.getModel().setValue("inneracct", innerAcct.get("number"), index);
    }

    /**
     * 点击按钮事件触发
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        Object billStatus = this.getModel().getValue("billstatus");
        // Payment confirmation needs an audited bill; the operation itself runs later from
        // PAY_CALLBACK with the date entered in the dialog.
        if (StringUtils.equals(itemKey, "barpayconfirm")) {
            if (!BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
                this.getView().showErrorNotification(ResManager.loadKDString("操作失败，只有支付渠道为网上银行、柜台，且单据状态为已审核的，才能进行确认已付款操作。", "TransBillEdit_1", "tmc-fca-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            // 弹出确认已付款界面，录入实际付款日期
            FormShowParameter para = new FormShowParameter();
            para.setFormId("fca_transpaydlg");
            para.setCloseCallBack(new CloseCallBack(this, PAY_CALLBACK));
            para.getOpenStyle().setShowType(ShowType.Modal);
            getView().showForm(para);
        } else if (StringUtils.equals(itemKey, "bardiscarddetail")) {
            // Discarding rows checks for a selection, then bill status and the change-channel
            // flag, then each selected row, and opens the reason dialog only if every check
            // passes.
            EntryGrid entryGrid = getControl("entrys");
            int[] selectRows = entryGrid.getSelectRows();
            if (selectRows == null || selectRows.length == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择划拨明细，再作废支付明细。", "TransBillEdit_2", "tmc-fca-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            // 校验单据是否已审核且不在变更支付渠道流程中
            boolean flag = this.chenkChgOrDiscard(ResManager.loadKDString("作废支付明细", "TransBillEdit_3", "tmc-fca-formplugin", new Object[0]));
            if (!flag) {
                evt.setCancel(true);
                return;
            }
            // Map used as a set of the selected row indexes.
            Map<Integer, Integer> selectRowMap = new HashMap<>(selectRows.length);
            for (int row : selectRows) {
                selectRowMap.put(row, null);
            }
            DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");
            int index = 0;
            for (DynamicObject entry : entrys) {
                // index is post-incremented here, so the messages below show 1-based numbers: the
                // first grid row is reported as 1.
                if (selectRowMap == null || selectRowMap.containsKey(index++)) {
                    String payStatus = entry.getString("paystatus");
                    String state = entry.getString("state");
                    // A selected row already discarded or deleted cancels the whole action at the
                    // first such row.
                    if (FcaTransDetailStatusEnum.DISCARD.getValue().equals(state) || FcaTransDetailStatusEnum.DELETE.getValue().equals(state)) {
                        this.getView().showErrorNotification((new StringBuilder(ResManager.loadKDString("您选择的第", "TransBillEdit_4", "tmc-fca-formplugin", new Object[0]))).append(index).append(ResManager.loadKDString("条划拨明细已经", "TransBillEdit_5", "tmc-fca-formplugin", new Object[0])).append(FcaTransDetailStatusEnum.getName(state)).append(ResManager.loadKDString("，无法作废该条明细。", "TransBillEdit_6", "tmc-fca-formplugin", new Object[0])).toString());
                        evt.setCancel(true);
                        return;
                    }
                    // Otherwise a row can be discarded only when its pay status is INIT or
                    // PAYFAIL.
                    if (!FcaTransDetailStatusEnum.DISCARD.getValue().equals(state) && !FcaTransDetailStatusEnum.DELETE.getValue().equals(state) && !FcaTransPayStatusEnum.INIT.getValue().equals(payStatus) && !FcaTransPayStatusEnum.PAYFAIL.getValue().equals(payStatus)) {
                        this.getView().showErrorNotification((new StringBuilder(ResManager.loadKDString("您选择的第", "TransBillEdit_4", "tmc-fca-formplugin", new Object[0]))).append(index).append(ResManager.loadKDString("条划拨付款状态不为交易失败或空,不能作废明细。", "TransBillEdit_8", "tmc-fca-formplugin", new Object[0])).toString());
                        evt.setCancel(true);
                        return;
                    }
                }
            }
            FormShowParameter para = new FormShowParameter();
            para.setFormId("fca_transdiscarddlg");
            para.setCloseCallBack(new CloseCallBack(this, DISCARD_PAY_CALLBACK));
            para.getOpenStyle().setShowType(ShowType.Modal);
            getView().showForm(para);
        } else if ("barchangepaytype2".equals(itemKey)) {
            boolean flag = this.chenkChgOrDiscard(ResManager.loadKDString("变更支付渠道", "TransBillEdit_9", "tmc-fca-formplugin", new Object[0]));
            if (!flag) {
                evt.setCancel(true);
                return;
            }
            DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");
            boolean hasChgpayFlag = false;
            Iterator iterator = entrys.iterator();

            // The inner break stops the scan at the first qualifying row, and the outer loop
            // always returns after one pass.
            while(true) {
                while(iterator.hasNext()) {
                    DynamicObject entry = (DynamicObject)iterator.next();
                    String payStatus = entry.getString("paystatus");
                    String state = entry.getString("state");
                    if (!FcaTransDetailStatusEnum.DISCARD.getValue().equals(state) && !FcaTransDetailStatusEnum.DELETE.getValue().equals(state)) {
                        if (FcaTransPayStatusEnum.PAYFAIL.getValue().equals(payStatus)) {
                            hasChgpayFlag = true;
                            break;
                        }

                        if (FcaTransDetailStatusEnum.NORMAL.getValue().equals(state) && FcaTransPayStatusEnum.INIT.getValue().equals(payStatus)) {
                            hasChgpayFlag = true;
                            break;
                        }
                    }
                }

                if (!hasChgpayFlag) {
                    this.getView().showErrorNotification(ResManager.loadKDString("没有满足变更支付渠道明细数据，无法变更支付渠道。", "TransBillEdit_10", "tmc-fca-formplugin", new Object[0]));
                    evt.setCancel(true);
                }

                return;
            }
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String opKey = operate.getOperateKey();
        // Adding a row needs a parent bank account, because the sub-account lookup, pay channel
        // and reference amount logic all read it.
        if (StringUtils.equals(opKey, "newentry")) {
            Object bankAcct = this.getModel().getValue("accountbank");
            if (bankAcct == null) {
                this.getView().showTipNotification(ResManager.loadKDString("添加明细前, 请先录入母账户银行账号", "TransBillEdit_11", "tmc-fca-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
        } else if (StringUtils.equals(opKey, "deleteentry")) {
            // deleteEntry checks every selected row before marking any, so one row that is not in
            // normal state cancels the whole deletion.
            EntryGrid entryGrid = this.getControl("entrys");
            int[] rows = entryGrid.getSelectRows();
            boolean flag = this.deleteEntry(rows);
            if (!flag) {
                args.setCancel(true);
                return;
            }
        } else if (StringUtils.equals(opKey, "change_pay")) {
            boolean flag = this.chenkChgOrDiscard(ResManager.loadKDString("变更支付渠道", "TransBillEdit_9", "tmc-fca-formplugin", new Object[0]));
            if (!flag) {
                args.setCancel(true);
                return;
            }

            DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");
            boolean hasChgpayFlag = false;
            Iterator iterator = entrys.iterator();

            while(true) {
                while(iterator.hasNext()) {
                    DynamicObject entry = (DynamicObject)iterator.next();
                    String payStatus = entry.getString("paystatus");
                    String state = entry.getString("state");
                    if (!FcaTransDetailStatusEnum.DISCARD.getValue().equals(state) && !FcaTransDetailStatusEnum.DELETE.getValue().equals(state)) {
                        if (FcaTransPayStatusEnum.PAYFAIL.getValue().equals(payStatus)) {
                            hasChgpayFlag = true;
                            break;
                        }

                        if (FcaTransDetailStatusEnum.NORMAL.getValue().equals(state) && FcaTransPayStatusEnum.INIT.getValue().equals(payStatus)) {
                            hasChgpayFlag = true;
                            break;
                        }
                    }
                }

                if (!hasChgpayFlag) {
                    this.getView().showErrorNotification(ResManager.loadKDString("没有满足变更支付渠道明细数据，无法变更支付渠道。", "TransBillEdit_10", "tmc-fca-formplugin", new Object[0]));
                    args.setCancel(true);
                }

                return;
            }
        }
    }

    /**
     * 作废、变更的前置条件是当前单据的单据状态已审核，并且单据没有变更支付渠道流程在执行中
     **/
    private boolean chenkChgOrDiscard(String title){
        Object billStatus = this.getModel().getValue("billstatus");
        if (!BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
            // title fills the %s placeholder, so one method serves both the discard and the pay
            // channel change messages.
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("只有已审核的单据才能%s。", "TransBillEdit_12", "tmc-fca-formplugin", new Object[0]), title));
            return false;
        }
        Boolean ischangepaych = (Boolean)this.getModel().getValue("ischangepaych");
        if (ischangepaych){
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("该单据正在变更支付渠道流程中，无法%s。", "TransBillEdit_13", "tmc-fca-formplugin", new Object[0]),title));
            return false;
        }
        return true;
    }


    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        logger.info("TransBillEdit afterDeleteRow begin.............");
        // Totals are recounted after grid rows are removed.
        this.calcTotalAmtAndCount();
    }

    /**
     * A new row gets its pay channel, and on down bills also its default pay status and detail
     * state, before totals are recounted.
     */
    public void afterAddRow(AfterAddRowEventArgs e) {
        logger.info("TransBillEdit afterAddRow begin.............");
        this.initPayChannel();
        this.calcTotalAmtAndCount();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only Yes answers act; a No answer leaves the model as it is.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            if (callBackId.equals(CHANGE_ACCTGROUP_CALLBACK)) {
                // Clears the rows, then copies the current group's parent account and currency and
                // refreshes the bank; when the group was cleared, it stops after the rows are
                // removed.
                this.clearEntry();
                DynamicObject acctGroup = (DynamicObject) this.getModel().getValue("acctgrpid");
                if (acctGroup == null) {
                    return;
                }
                this.getModel().setValue("accountbank", acctGroup.get("accountbank"));
                this.getModel().setValue("currency", acctGroup.get("currency"));
                this.updateAcctBank();
            }
            else if (callBackId.equals("bar_unaudit")) {
                this.getView().invokeOperation("unaudit");
            }
            else if (callBackId.equals("bar_unsubmit")) {
                this.getView().invokeOperation("unsubmit");
            }
            else if (callBackId.equals("barpaycancel")) {
                this.getView().invokeOperation("paycancel");// 等同于执行操作
            }
            else if ("CONFIRM_CANCELPAY_CALLBACK".equals(callBackId)) {
                this.getView().invokeOperation("paycancel");// 等同于执行操作
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String action = closedCallBackEvent.getActionId();
        if (StringUtils.equals(action, DISCARD_PAY_CALLBACK)) {
            ParamMap data = (ParamMap) closedCallBackEvent.getReturnData();
            // A null return leaves the rows unchanged.
            if (data != null) {
                String reason = (String) data.get("reason");
                DynamicObject opUser = (DynamicObject) data.get("opUser");
                this.discardEntry(this.getModel().getEntryEntity("entrys"), reason, opUser);
            }
        } else if (StringUtils.equals(action, PAY_CALLBACK)) {
            ParamMap data = (ParamMap) closedCallBackEvent.getReturnData();
            if (data != null) {
                Date payDate = (Date) data.get("payDate");
                OperateOption op = OperateOption.create();
                // The pay date is passed as a yyyyMMdd string in the operation option "paydate".
                op.setVariableValue("paydate", DateUtils.formatString(payDate, "yyyyMMdd"));
                getView().invokeOperation("barpayconfirm", op);
            }
        }
    }

    /**
     * Marks each selected row discarded with reason, operator and time, then runs discarddetail
     * with the row indexes joined by commas; selecting rows 0 and 2 gives discardIndex "0,2".
     */
    private void discardEntry(DynamicObjectCollection rows, String reason, DynamicObject opUser) {
        int[] selectRows = ((EntryGrid)this.getControl("entrys")).getSelectRows();
        Map<Integer, Integer> selectRowMap = new HashMap<>(selectRows.length);
        for (int row : selectRows) {
            selectRowMap.put(row, null);
        }
        List<String> rowIndexs = new ArrayList<>();
        for(int i = 0; i < rows.size(); ++i) {
            if (selectRowMap != null && selectRowMap.containsKey(i)) {
                Object rowInfo = rows.get(i);
                int rowIndex;
                if (rowInfo instanceof Integer) {
                    rowIndex = (Integer)rowInfo;
                } else {
                    rowIndex = i;
                }
                rowIndexs.add(String.valueOf(rowIndex));
                // The time is taken per row, and discard_time_str stores the same moment as
                // yyyyMMdd.
                Date currTime = new Date();
                this.getModel().setValue("discard_reason", reason, rowIndex);
                this.getModel().setValue("discard_user", opUser.getPkValue(), rowIndex);
                this.getModel().setValue("discard_time", currTime, rowIndex);
                this.getModel().setValue("discard_time_str", DateUtils.formatString(currTime, "yyyyMMdd"), rowIndex);
                this.getModel().setValue("state", FcaTransDetailStatusEnum.DISCARD.getValue(), rowIndex);
            }
        }
        OperateOption op = OperateOption.create();
        op.setVariableValue("discardIndex", String.join(",", rowIndexs));
        this.getView().invokeOperation("discarddetail", op);
    }

    private boolean deleteEntry(int[] rows) {
        DynamicObjectCollection entities = this.getModel().getEntryEntity("entrys");
        for(int i = 0; i < rows.length; ++i) {
            DynamicObject entry = entities.get(rows[i]);
            Object state = entry.get("state");
            if (!FcaTransDetailStatusEnum.NORMAL.getValue().equals(state)) {
                this.getView().showErrorNotification((new StringBuilder(ResManager.loadKDString("第", "TransBillEdit_14", "tmc-fca-formplugin", new Object[0]))).append(rows[i] + 1).append(ResManager.loadKDString("行不是正常状态，不允许删除。", "TransBillEdit_15", "tmc-fca-formplugin", new Object[0])).toString());
                return false;
            }
        }
        // The state writes are wrapped in beginInit and endInit, the same pattern this plugin uses
        // for its pay channel writes.
        this.getModel().beginInit();

        for(int i = 0; i < rows.length; ++i) {
            int row = rows[i];
            this.getModel().setValue("state", FcaTransDetailStatusEnum.DELETE.getValue(), row);
        }

        this.getModel().endInit();
        return true;
    }

    private void showChangeConfirmDialog(String key) {
        // The Yes/No answer reaches confirmCallBack under the given key.
        ConfirmCallBackListener listener = new ConfirmCallBackListener(key, this);
        this.getView().showConfirm(ResManager.loadKDString("如果修改，会清空和刷新已有明细信息，请确认是否继续", "TransBillEdit_16", "tmc-fca-formplugin", new Object[0]), MessageBoxOptions.YesNo, ConfirmTypes.Default, listener);
    }

    /**
     * Removes every row and, only when company, parent account and currency are all set, invokes
     * newentry and then assigns pay channels.
     */
    private void clearEntry() {
        this.getModel().deleteEntryData("entrys");
        DynamicObject accountbank = (DynamicObject)this.getModel().getValue("accountbank");
        DynamicObject company = (DynamicObject)this.getModel().getValue("company");
        DynamicObject currency = (DynamicObject)this.getModel().getValue("currency");
        if (company != null && accountbank != null && currency != null) {
            this.getView().invokeOperation("newentry");
            this.initPayChannel();
        }

    }

    /**
     * bank mirrors the bank of the parent account and is cleared when the parent account is
     * cleared.
     */
    private void updateAcctBank() {
        DynamicObject newBankAcct = (DynamicObject)this.getModel().getValue("accountbank");
        if (newBankAcct != null) {
            this.getModel().setValue("bank", newBankAcct.getDynamicObject("bank").getPkValue());
        } else {
            this.getModel().setValue("bank", null);
        }

    }

    /**
     * The changed row must have a sub-account, otherwise its channel is reset and an error is
     * shown; seq is 1-based, so seq 3 maps to row index 2.
     */
    private boolean updatePayChannel(ChangeData payChannelObj) {
        String newPayChannel = (String)payChannelObj.getNewValue();
        if (payChannelObj.getDataEntity().get("subacct") == null) {
            this.getModel().beginInit();
            this.getModel().setValue("paychanel", null, payChannelObj.getDataEntity().getInt("seq") - 1);
            this.getModel().endInit();
            this.getView().updateView("paychanel", payChannelObj.getDataEntity().getInt("seq") - 1);
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择子账户银行账号,再选择支付渠道.", "TransBillEdit_17", "tmc-fca-formplugin", new Object[0]));
            return false;
        } else {
            DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");
            int index = 0;
            Iterator iterator = entrys.iterator();

            // A valid choice is copied to every row that is not discarded and not on the BEI
            // channel, including rows whose sub-account is empty.
            while(iterator.hasNext()) {
                DynamicObject entry = (DynamicObject)iterator.next();
                String state = entry.getString("state");
                String payChanel = entry.getString("paychanel");
                if (!FcaTransDetailStatusEnum.DISCARD.getValue().equals(state) && !FcaTransPayChanEnum.BEI.getValue().equals(payChanel)) {
                    this.getModel().beginInit();
                    this.getModel().setValue("paychanel", newPayChannel, index);
                    this.getModel().endInit();
                    this.getView().updateView("paychanel", index);
                }

                ++index;
            }

            return true;
        }
    }

    /**
     * Up bills decide the channel per sub-account, and all other entities decide it from the
     * parent account.
     */
    private void initPayChannel() {
        String entityName = this.getModel().getDataEntityType().getName();
        if ("fca_transupbill".equals(entityName)) {
            this.initPayChannelUp();
        } else {
            this.initPayChannelDown();
        }

    }

    /**
     * Rows whose sub-account has a bank interface are forced to BEI; rows with a channel and no
     * interface keep it, and the last such row's channel becomes the default. For example, row 0
     * with channel X and row 1 empty without an interface leaves row 1 set to X. ONLINE is the
     * default when no such row exists, and rows without a sub-account are skipped.
     */
    private void initPayChannelUp() {
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");
        if (EmptyUtil.isEmpty(entrys)) {
            return;
        }
        List<Integer> noSetList = new ArrayList<>();
        String defaultPayChanel = FcaTransPayChanEnum.ONLINE.getValue();

        for(int i = 0; i < entrys.size(); ++i) {
            DynamicObject entry = entrys.get(i);
            if (entry.get("subacct") != null) {
                String payChanel = entry.getString("paychanel");
                DynamicObject subAcct = entry.getDynamicObject("subacct");
                boolean isOpenBei = subAcct.getBoolean("issetbankinterface");
                if (!EmptyUtil.isEmpty(payChanel)) {
                    if (!isOpenBei) {
                        defaultPayChanel = payChanel;
                        this.getView().setEnable(true, i, new String[]{"paychanel"});
                    } else {
                        this.getModel().beginInit();
                        this.getModel().setValue("paychanel", FcaTransPayChanEnum.BEI.getValue(), i);
                        this.getModel().endInit();
                        this.getView().updateView("paychanel", i);
                    }
                } else if (isOpenBei) {
                    this.getModel().beginInit();
                    this.getModel().setValue("paychanel", FcaTransPayChanEnum.BEI.getValue(), i);
                    this.getModel().endInit();
                    this.getView().updateView("paychanel", i);
                } else {
                    noSetList.add(i);
                }
            }
        }

        // Filled after the scan, so a default found on a later row also reaches earlier empty
        // rows.
        if (!EmptyUtil.isEmpty(noSetList)) {
            for(Integer i : noSetList) {
                this.getModel().beginInit();
                this.getModel().setValue("paychanel", defaultPayChanel, i);
                this.getModel().endInit();
                this.getView().updateView("paychanel", i);
            }
        }

    }

    /**
     * Every row gets one channel from the parent account, BEI when its bank interface flag is set
     * and otherwise ONLINE, overwriting earlier choices; empty pay status and state become INIT
     * and NORMAL, and each row's channel field is enabled.
     */
    private void initPayChannelDown() {
        DynamicObject acct = (DynamicObject)this.getModel().getValue("accountbank");
        if (acct == null) {
            return;
        }
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");
        if (EmptyUtil.isEmpty(entrys)) {
            return;
        }
        boolean isOpenBei = acct.getBoolean("issetbankinterface");
        String payChannel;
        if (isOpenBei) {
            payChannel = FcaTransPayChanEnum.BEI.getValue();
        } else {
            payChannel = FcaTransPayChanEnum.ONLINE.getValue();
        }

        for(int i = 0; i < entrys.size(); ++i) {
            this.getModel().beginInit();
            this.getModel().setValue("paychanel", payChannel, i);
            this.getModel().endInit();
            this.getView().updateView("paychanel", i);
            if (EmptyUtil.isEmpty(this.getModel().getValue("paystatus", i))) {
                this.getModel().setValue("paystatus", FcaTransPayStatusEnum.INIT.getValue(), i);
            }

            if (EmptyUtil.isEmpty(this.getModel().getValue("state", i))) {
                this.getModel().setValue("state", FcaTransDetailStatusEnum.NORMAL.getValue(), i);
            }

            this.getView().setEnable(true, i, new String[]{"paychanel"});
        }

    }

    /**
     * Loads the enabled account groups owned by any organization the current user is authorized
     * for in this app and entity, with the given properties selected; the company lookup draws its
     * ids from this.
     */
    private List<DynamicObject> getAuthAcctGroupList(String selectProperties) {
        List<Long> authOrgList = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()), this.getView().getFormShowParameter().getAppId(), getModel().getDataEntityType().getName(), "47150e89000000ac");
        QFilter companyIdFilter = new QFilter("company", "in", authOrgList);
        QFilter enableFilter = new QFilter("enable", "=", true);
        return Stream.of(TmcDataServiceHelper.load("fca_acctgroup", selectProperties, new QFilter[]{companyIdFilter, enableFilter})).collect(Collectors.toList());
    }

    /**
     * Sums transamt and counts rows that are neither discarded nor deleted; rows of 100, 50
     * (discarded) and 30 give an amount of 130 and a count of 2.
     */
    private void calcTotalAmtAndCount() {
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");
        BigDecimal totalAmt = BigDecimal.ZERO;
        int totalCount = 0;
        Iterator iterator = entrys.iterator();

        while(iterator.hasNext()) {
            DynamicObject entry = (DynamicObject)iterator.next();
            String state = entry.getString("state");
            logger.info(" calcTotalAmtAndCount  totalCount: " + totalCount + "  state:" + state + "  TRANSAMT:  " + entry.getBigDecimal("transamt"));
            if (!FcaTransDetailStatusEnum.DISCARD.getValue().equals(state) && !FcaTransDetailStatusEnum.DELETE.getValue().equals(state)) {
                totalAmt = totalAmt.add(entry.getBigDecimal("transamt"));
                ++totalCount;
            }
        }

        this.getModel().setValue("amount", totalAmt);
        // setEntrtySumAmount reads amount back from the model, so it must run after amount is
        // written.
        this.setEntrtySumAmount();
        this.getModel().setValue("transcount", totalCount);
    }

    private void setEntrtySumAmount() {
        Object currencyObj = this.getModel().getValue("currency");
        // Two decimals are used when no currency is set; otherwise the currency's amtprecision
        // formats the footer total.
        int amtPrecision = 2;
        if (currencyObj != null) {
            DynamicObject currency = (DynamicObject)currencyObj;
            amtPrecision = currency.getInt("amtprecision");
        }

        BigDecimal amount = (BigDecimal)this.getModel().getValue("amount");
        EntryGrid entryGrid = this.getView().getControl("entrys");
        Map<String, String> floatButtomData = new HashMap<>();
        floatButtomData.put("transamt", TmcBusinessBaseHelper.formatDecimal(amount, amtPrecision));
        entryGrid.setFloatButtomData(floatButtomData);
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");
        int index = 0;
        boolean discardFlag = false;
        Iterator iterator = entrys.iterator();

        while(iterator.hasNext()) {
            DynamicObject entry = (DynamicObject)iterator.next();
            // index is incremented first, so index - 1 is the row of the current entry.
            ++index;
            String state = entry.getString("state");
            if (FcaTransDetailStatusEnum.DISCARD.getValue().equals(state)) {
                discardFlag = true;
                // Discarded rows lock their sub-account, amount, remark and channel fields.
                this.getView().setEnable(false, index - 1, new String[]{"subacct", "transamt", "remark", "paychanel"});
            }
        }

        // A single discarded row also locks company, parent account and currency for the whole
        // bill.
        if (discardFlag) {
            TmcViewInputHelper.registerDisableStatus(this.getView(), new String[]{"company", "accountbank", "currency"});
        }

    }

    /**
     * The reference amount comes from the transfer strategy of the account group that links the
     * parent account and this sub-account, using the up or down calculation by entity; any missing
     * input or strategy leaves the row unchanged.
     */
    private void calcRefTransAmt(int rowIndex) {
        DynamicObject bankAcct = (DynamicObject)this.getModel().getValue("accountbank");
        DynamicObject subAcct = (DynamicObject)this.getModel().getValue("subacct", rowIndex);
        DynamicObject currency = (DynamicObject)this.getModel().getValue("currency");
        if (bankAcct != null && subAcct != null && currency != null) {
            DynamicObject stratg = this.getTransStratgBySubAcct(bankAcct, subAcct);
            if (stratg == null) {
                return;
            }
            String entityName = this.getModel().getDataEntityType().getName();
            BigDecimal refAmt;
            if ("fca_transupbill".equals(entityName)) {
                refAmt = AmtCalcHelper.getBillTransUpRefTransAmt(subAcct, currency.getPkValue(), stratg);
            } else {
                refAmt = AmtCalcHelper.getBillTransDownRefTransAmt(subAcct, currency.getPkValue(), stratg);
            }

            this.getModel().setValue("referamt", refAmt, rowIndex);
        }

    }

    /**
     * Loads one enabled group matching the bill currency and parent account whose entries include
     * the sub-account; the currency must be set, and calcRefTransAmt checks this before calling.
     */
    private DynamicObject getAcctGrpBySubAcct(DynamicObject bankAcct, DynamicObject subAcct) {
        DynamicObject currency = (DynamicObject)this.getModel().getValue("currency");
        QFilter acctGrpCurrencyFlt = new QFilter("currency", "=", currency.getPkValue());
        QFilter acctFlt = new QFilter("accountbank", "=", bankAcct.getPkValue());
        QFilter acctGrpSubAcctFlt = new QFilter("entrys.bankacct", "in", subAcct.getPkValue());
        QFilter enableFilter = new QFilter("enable", "=", true);
        String selectProps = "bankacct, transtrategy";
        return TmcDataServiceHelper.loadSingle("fca_acctgroup", selectProps, new QFilter[]{acctGrpCurrencyFlt, acctFlt, acctGrpSubAcctFlt, enableFilter});
    }

    /**
     * Takes transtrategy from the group entry whose bankacct matches the sub-account; the group
     * was loaded with only bankacct and transtrategy selected, so the strategy is reloaded by id
     * through the cache.
     */
    private DynamicObject getTransStratgBySubAcct(DynamicObject bankAcct, DynamicObject subAcct) {
        DynamicObject acctGrp = this.getAcctGrpBySubAcct(bankAcct, subAcct);
        if (acctGrp == null) {
            return null;
        }
        DynamicObject stratg = acctGrp.getDynamicObjectCollection("entrys").stream().filter((o) -> {
            return o.getDynamicObject("bankacct").getPkValue().equals(subAcct.getPkValue());
        }).findFirst().map((o) -> {
            return o.getDynamicObject("transtrategy");
        }).orElse(null);
        if (stratg != null) {
            stratg = TmcDataServiceHelper.loadSingleFromCache(stratg.getPkValue(), "fca_transtrategy");
        }
        return stratg;
    }

    /**
     * Generated bills lock their header fields in every status, lock subacct and transamt on each
     * existing row and register delentry as shown only while saved. Manually entered bills show
     * the row buttons only while saved and referamt while saved or submitted.
     */
    private void handleSourceType() {
        Object sourceType = this.getModel().getValue("sourcetype");
        if (FcaTransSourceTypeEnum.GENERATE.getValue().equals(sourceType)) {
            // Passing every status value makes the header lock independent of billstatus.
            String[] allStatus = Arrays.stream(BillStatusEnum.values()).map(BillStatusEnum::getValue).collect(Collectors.toList()).toArray(new String[0]);
            TmcViewInputHelper.registerDisableStatus(this.getView(), this.getModel(), new String[]{"currency", "company", "description", "accountbank", "bank", "transsucamt", "transcount", "transsuccount", "sourcetype", "sourcebillid"}, "billstatus", allStatus);
            DynamicObjectCollection entities = this.getModel().getEntryEntity("entrys");
            int index = 0;
            Iterator iterator = entities.iterator();

            while(iterator.hasNext()) {
                DynamicObject entry = (DynamicObject)iterator.next();
                this.getView().setEnable(false, index, new String[]{"subacct","transamt"});
                ++index;
            }

            TmcViewInputHelper.registerShowingStatus(this.getView(), this.getModel(), new String[]{"newentry", "copyentry", "referamt"}, "billstatus", new String[0]);
            TmcViewInputHelper.registerShowingStatus(this.getView(), this.getModel(), new String[]{"delentry"}, "billstatus", new String[]{BillStatusEnum.SAVE.getValue()});
        } else {
            TmcViewInputHelper.registerShowingStatus(this.getView(), this.getModel(), new String[]{"newentry", "copyentry", "delentry"}, "billstatus", new String[]{BillStatusEnum.SAVE.getValue()});
            TmcViewInputHelper.registerShowingStatus(this.getView(), this.getModel(), new String[]{"referamt"}, "billstatus", new String[]{BillStatusEnum.SAVE.getValue(), BillStatusEnum.SUBMIT.getValue()});
        }
        // Payment fields are registered to show only in the audited, paying and paid statuses.
        TmcViewInputHelper.registerShowingStatus(this.getView(), this.getModel(), new String[]{"paystatus", "payuser", "submitpaytime", "payreturninfo", "payreturntime", "paydate"}, "billstatus", new String[]{BillStatusEnum.AUDIT.getValue(), BillStatusEnum.PAYING.getValue(), BillStatusEnum.PAYED.getValue()});
        // The whole entry grid is locked in the discarded, submitted, audited, paying and paid
        // statuses.
        TmcViewInputHelper.registerDisableStatus(this.getView(), this.getModel(), new String[]{"entrys"}, "billstatus", new String[]{BillStatusEnum.DISCARD.getValue(), BillStatusEnum.SUBMIT.getValue(), BillStatusEnum.AUDIT.getValue(), BillStatusEnum.PAYING.getValue(), BillStatusEnum.PAYED.getValue()});
    }

    /**
     * Shows every authorized toolbar button, then hides those missing from the status list. A new
     * saved bill (id null or 0) keeps only save and submit, and a status that matches no branch
     * hides them all.
     */
    private void handleTbmainButton() {
        String billStatus = (String)this.getModel().getValue("billstatus");
        String[] propNameArr = new String[]{};
        Object id = this.getModel().getValue("id");
        if (BillStatusEnum.SAVE.getValue().equals(billStatus)) {
            if (id == null || (Long) id == 0L) {
                propNameArr = new String[]{"bar_save", "bar_submit"};
            } else {
                propNameArr = SAVE_BUTTONS;
            }
        } else if (BillStatusEnum.SUBMIT.getValue().equals(billStatus)) {
            propNameArr = SUBMIT_BUTTONS;
        } else if (BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
            propNameArr = AUDIT_BUTTONS;
        } else if (BillStatusEnum.PAYING.getValue().equals(billStatus)) {
            propNameArr = PAYING_BUTTONS;
        } else if (BillStatusEnum.PAYED.getValue().equals(billStatus)){//已支付后添加撤销支付按钮启用
            propNameArr = PAYED_BUTTONS;
        } else if (BillStatusEnum.DISCARD.getValue().equals(billStatus)) {
            propNameArr = new String[]{"bar_refresh", "barcopy"};
        }

        TmcViewInputHelper.registerVisibleStatus(this.getView(), FcaTransBillProp.TBMAIN_AUTH_BUTTONS, true);
        String[] dePropNames = this.getDePropNames(propNameArr);
        TmcViewInputHelper.registerVisibleStatus(this.getView(), dePropNames, false);
        // tbmain is redrawn so the visibility changes take effect.
        this.getView().updateView("tbmain");
    }

    /**
     * Returns TBMAIN_AUTH_BUTTONS minus the keep list, in that array's order; keeping bar_save and
     * bar_submit yields every other authorized button.
     */
    private String[] getDePropNames(String[] propNameArr) {
        List<String> propList = new ArrayList<>();
        Map<String, String> propNameMap = new HashMap<>(propNameArr.length);
        for (String propName : propNameArr) {
            propNameMap.put(propName, null);
        }

        for (String propName : FcaTransBillProp.TBMAIN_AUTH_BUTTONS){
            if (!propNameMap.containsKey(propName)) {
                propList.add(propName);
            }
        }

        String[] propArr = new String[propList.size()];
        return propList.toArray(propArr);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Keys are lowercased with the English locale so mixed-case keys still match the cases;
        // traceBankbill receives the original key and compares it ignoring case.
        switch (key.toLowerCase(Locale.ENGLISH)){
            case "tracebankupbill":
            case "tracebankdownbill":
                this.traceBankbill(key);
                break;
            case "barchangepaytype2":
                this.changepay();
                break;
            case "barpaycancel":
                this.cancelPay();
                break;
        }
    }

    /**
     * 打开新增的变更支付渠道单
     */
    private void changepay() {
        // Opens a new pay channel change bill in a tab, passing this bill's id and entity name as
        // sourceId and sourceType.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setCustomParam("sourceId", (Long)this.getModel().getValue("id"));
        showParameter.setCustomParam("sourceType", this.getModel().getDataEntityType().getName());
        showParameter.setFormId("fca_transchgbill");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.ADDNEW);
        this.getView().showForm(showParameter);
    }

    /**
     * 追踪由本单生成的银行划拨单
     */
    private void traceBankbill(String itemKey) {
        String targetBillType = null;
        // tracebankupbill targets up bank transfer bills, and the other trace key targets down
        // ones.
        if (itemKey.equalsIgnoreCase("tracebankupbill")) {
            targetBillType = "bei_banktransupbill";
        } else {
            targetBillType = "bei_banktransdownbill";
        }

        Long billId = (Long)this.getModel().getValue("id");
        // An unsaved bill (id null or 0) only shows a no-data tip.
        if (billId != null && billId != 0L) {
            DynamicObject[] targetBills = BusinessDataServiceHelper.load(targetBillType, "id", new QFilter[]{new QFilter("sourcebillid", "=", billId)}, "createtime desc");
            if (null != targetBills && targetBills.length != 0) {
                // One downstream bill opens directly in view mode; several open as a list
                // restricted to their ids, with the filter panels hidden.
                if (targetBills.length == 1) {
                    BillShowParameter showParameter = new BillShowParameter();
                    showParameter.setPkId(targetBills[0].get("id"));
                    showParameter.setFormId(targetBillType);
                    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    showParameter.setStatus(OperationStatus.VIEW);
                    showParameter.setCustomParam("isshowtoolbarap", "no");
                    this.getView().showForm(showParameter);
                } else {
                    ListShowParameter showParameter = new ListShowParameter();
                    showParameter.setIsolationOrg(false);
                    showParameter.setBillFormId(targetBillType);
                    List<QFilter> qFilters = new ArrayList<>();
                    Set<Object> pks = new HashSet<>(targetBills.length);

                    for (DynamicObject targetBill : targetBills) {
                        pks.add(targetBill.get("id"));
                    }

                    qFilters.add(new QFilter("id", "in", pks));
                    showParameter.getListFilterParameter().setQFilters(qFilters);
                    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    showParameter.setStatus(OperationStatus.VIEW);
                    showParameter.setShowFilter(false);
                    showParameter.setShowQuickFilter(false);
                    showParameter.setCustomParam("isshowtoolbarap", "no");
                    this.getView().showForm(showParameter);
                }

            } else {
                this.getView().showTipNotification(ResManager.loadKDString("没有生成对应的下游单据", "TransBillEdit_19", "tmc-fca-formplugin", new Object[0]));
            }
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("数据不存在", "TransBillEdit_18", "tmc-fca-formplugin", new Object[0]));
        }
    }
    /**
     * 凭证相关按钮的显示控制
     */
    private void handleBtnShow() {
        DynamicObject transBill = getModel().getDataEntity();
        String billstatus = transBill.getString("billstatus");
        // The buttons are visible when billstatus occurs within the string "C,P,D", so the
        // statuses C, P and D show them.
        String targetKey = "C,P,D";
        getView().setVisible(targetKey.contains(billstatus), VOUCHER_BUTTONS);
    }

    /**
     * 取消支付
     */
    private void cancelPay() {
        // The bill is reloaded by billno to read isvoucher from stored data; both branches raise a
        // confirm under CONFIRM_CANCELPAY_CALLBACK, and only the text differs.
        String billno = (String) this.getModel().getValue("billno");
        String entityName = this.getModel().getDataEntityType().getName();
        DynamicObject payObj = BusinessDataServiceHelper.loadSingle(entityName, "id,billno,isvoucher,billstatus", new QFilter[]{new QFilter("billno", "=", billno)});
        if (payObj != null ) {
            Boolean isVoucher = payObj.getBoolean("isvoucher");
            if (isVoucher){
                this.getView().showConfirm(String.format(ResManager.loadKDString("(%s)单据已经生成凭证，是否继续取消付款？", "TransBillEdit_20", "tmc-fca-formplugin", new Object[0]), billno), MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("CONFIRM_CANCELPAY_CALLBACK", this));
            } else {
                // This message has no placeholder, so billno is passed but does not appear.
                this.getView().showConfirm(String.format(ResManager.loadKDString("是否确定取消付款？", "TransBillEdit_21", "tmc-fca-formplugin", new Object[0]), billno), MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("CONFIRM_CANCELPAY_CALLBACK", this));
            }
        }
    }
}
