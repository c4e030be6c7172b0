/*
 * Edit-form plugin for transitional-account application bills, shared by the upward and downward
 * bill types (fca_applytransupbill and fca_applytransdownbill), which differ here only in tip
 * messages and account-status filters. A new bill first gets its company. A cascade then runs:
 * companyChange picks the review org (parentorg) from enabled account groups, parentOrgChange
 * picks the currency, and loadTransDetl fills the entrys grid with the company's sub-accounts in
 * matching groups and re-totals the amount. A company, review org or currency chosen in its F7
 * picker needs a Yes/No confirmation first; the pending and previous pks wait in the page cache,
 * keyed by the callback ids, between the picker close, the property event and the confirm
 * callback. Entry edits and row deletions keep the header totals amount and transamount in step.
 */
package kd.tmc.fca.formplugin.applytransbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.param.ParamMap;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.helper.AcctGroupRelInnerAcctHelper;
import kd.tmc.fca.common.resource.FcaBizResource;

/**
 * 过渡户申请编辑插件
 */
public class ApplyTransBillEdit extends AbstractBillPlugIn {

    /**
     * Each callback id is used three ways: as the F7 close-callback id, as the confirm-dialog
     * callback id, and as the page-cache key under which the picked pk waits until the user
     * answers.
     */
    public static final String CHANGE_PARENTORG_CALLBACK = "CHANGE_PARENTORG_CALLBACK";
    public static final String CHANGE_CURRENCY_CALLBACK = "CHANGE_CURRENCY_CALLBACK";
    public static final String CHANGE_COMPANY_CALLBACK="CHANGE_COMPANY_CALLBACK";
    /**
     * On a No answer to a company change, confirmCallBack restores the company from this key
     * without firing propertyChanged.
     */
    public static final String CHANGE_COMPANY_OLD = "change_company_old"; // 切换组织之前的组织

    /**
     * initControlEvi builds the F7 filter lists from the company and review org the bill holds at
     * registration time, and the picker listeners keep using those lists.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addItemClickListeners("tbmain");
        initControlEvi();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IBillModel model = (IBillModel) getModel();
        RequestContext reqContext = RequestContext.get();
        model.setValue("createuser", reqContext.getUserId());
        // initCompany sets the company and runs the whole cascade down to the entry rows and the
        // amount total, so transdate is defaulted only after it.
        initCompany();
        //交易日期为空时默认业务日期
        if (null == this.getModel().getValue("transdate")) {
            // If bizdate is also empty, transdate stays empty.
            getModel().setValue("transdate", getModel().getValue("bizdate"));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        String key = op.getOperateKey();
        // On submit, every row's transamt is overwritten with its applyamt. For example, a row
        // with applyamt 300 and transamt 0 goes in with 300. An empty grid is left untouched.
        if ("submit".equals(key)) {
            DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("entrys");
            if (dynamicObjects != null && dynamicObjects.size() > 0) {
                dynamicObjects.forEach((v) -> {
                    v.set("transamt", v.get("applyamt"));
                });
            }
        }

    }
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Field visibility and must-input flags are set before loadFields, which can add the
        // applyamt must-input flag and fill transamt values.
        initFieldStatus();
        loadFields();
    }

    /**
     * 初始化界面数据
     */
    protected void loadFields() {
        // Only the custom show parameter SCENE equal to "AUDITFLOW" changes anything here.
        Object scene = this.getView().getFormShowParameter().getCustomParam("SCENE");
        // 场景值，审批流时如果分录转入金额为空，则默认为分录申请金额
        DynamicObject appTransBill = this.getModel().getDataEntity();
        if("AUDITFLOW".equals(scene)){
            //审批流单据金额是必录字段
            AmountEdit amtControl =  this.getControl("applyamt");
            amtControl.setMustInput(true);
            DynamicObjectCollection entrys = appTransBill.getDynamicObjectCollection("entrys");
            int len = entrys.size();
            for(int i=0; i<len; i++){
                BigDecimal transAmt = entrys.get(i).getBigDecimal("transamt");
                // Rows whose transamt is null or zero take their applyamt, and non-zero values are
                // kept. For example, transamt 0 with applyamt 500 becomes 500, while transamt 200
                // stays 200.
                if (null == transAmt || transAmt.compareTo(Constants.ZERO) == 0) {
                    this.getModel().setValue("transamt", entrys.get(i).getBigDecimal("applyamt"), i);
                }
            }
        }
    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // A copied bill gets the current user as creator, the same as a new bill, so later lookups
        // of this user's latest bill can find it.
        getModel().setValue("createuser", RequestContext.get().getUserId());
    }
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valSet = e.getChangeSet();
        // Only the first change-set entry is read. Its row index matters only for entry fields
        // such as subacct.
        Object propValue = valSet[0].getNewValue();
        Object oldValue =  valSet[0].getOldValue();
        IDataModel model = this.getModel();
        Date currentDate = DateUtils.getCurrentDate(); //获取当前日期
        int rowIndex = valSet[0].getRowIndex();
        switch(propName) {
            case "bizdate":
                if (!EmptyUtil.isEmpty(propValue)){
                    Date bizDate = (Date)propValue;
                    // A business date later than the current date is rejected with a tip and
                    // cleared. The transdate default below still runs either way.
                    if (bizDate.after(currentDate)) {//当录入的业务日期大于当前日期
                        getView().showTipNotification(new FcaBizResource().getTipBizdate());
                        model.setValue("bizdate",null);
                    }
                }
                // transdate copies bizdate only while it is empty. If bizdate was just cleared,
                // null is copied.
                if(null == model.getValue("transdate")){
                    model.setValue("transdate",model.getValue("bizdate"));
                }
                break;
            case "transdate":
                if (!EmptyUtil.isEmpty(propValue)){
                    Date transDate = (Date)propValue;
                    // A transaction date before the current date is cleared. The tip text depends
                    // on the bill type, and any other entity name gets no tip, though the date is
                    // still cleared.
                    if (transDate.before(currentDate)){
                        String entityName = model.getDataEntityType().getName();
                        if ("fca_applytransupbill".equals(entityName)){
                            getView().showTipNotification(new FcaBizResource().getTipTransupDate());
                        } else if ("fca_applytransdownbill".equals(entityName)) {
                            getView().showTipNotification(new FcaBizResource().getTipTransdownDate());
                        }
                        model.setValue("transdate",null);
                        break;
                    }
                }
                break;
            case "applyamt":
                // Editing a row's applyamt re-sums the header amount, and editing transamt re-sums
                // transamount.
                this.calApplySumAmt();
                break;
            case "transamt":
                this.calTransSumAmt();
                break;
            case "subacct":
                // A new sub-account refills that row's pbankacct, inneracct and acctgrp from its
                // account group.
                this.subAcctChange(propValue, rowIndex);
                break;
            case "company":
                // The previous company pk is cached so that a No answer can put it back. A null
                // old value caches null, so nothing is restored.
                if (oldValue==null){
                    this.getPageCache().put(CHANGE_COMPANY_OLD, null);
                }else{
                    this.getPageCache().put(CHANGE_COMPANY_OLD, ((DynamicObject) oldValue).getPkValue().toString());
                }
                // Clearing the company shows no confirmation and runs no cascade, so review org,
                // currency and entries keep their values.
                if (propValue==null){
                    this.getPageCache().put(CHANGE_COMPANY_CALLBACK,null);
                    return;
                }

                this.getPageCache().put(CHANGE_COMPANY_CALLBACK,((DynamicObject) propValue).getPkValue().toString());
                // The new pk is cached first, because the confirm callback reads it from the page
                // cache and not from the model.
                this.showChangeConfirmDialog(CHANGE_COMPANY_CALLBACK);
                break;

        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        IPageCache pageCache = getPageCache();
        // A Yes answer applies the cached pk and restarts the cascade at the level that changed.
        // Company runs companyChange, which covers review org, currency and entries. Review org
        // runs parentOrgChange, which covers currency and entries. Currency runs only
        // loadTransDetl, which covers the entries.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            if (callBackId.equals(CHANGE_COMPANY_CALLBACK)){
                String pk  = this.getPageCache().get(CHANGE_COMPANY_CALLBACK);
                this.getPageCache().remove(CHANGE_COMPANY_CALLBACK);
                this.getPageCache().remove(CHANGE_COMPANY_OLD);
                // The company is written with setValWithoutPropChgEvt so that propertyChanged does
                // not run again and open a second confirmation.
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(),
                        new ParamMap().put("company", Long.valueOf(pk)).getParams());
                companyChange();
            }
            if (callBackId.equals(CHANGE_PARENTORG_CALLBACK)){
                String pk  = this.getPageCache().get(CHANGE_PARENTORG_CALLBACK);
                this.getPageCache().remove(CHANGE_PARENTORG_CALLBACK);
                // propertyChanged has no parentorg or currency branch, so the follow-up step is
                // called here explicitly.
                getModel().setValue("parentorg", pk);
                this.parentOrgChange();
            }
            if (callBackId.equals(CHANGE_CURRENCY_CALLBACK)){
                String pk  = this.getPageCache().get(CHANGE_CURRENCY_CALLBACK);
                this.getPageCache().remove(CHANGE_CURRENCY_CALLBACK);
                getModel().setValue("currency", pk);
                this.loadTransDetl();
            }

        } else {
            // On No, the old company is written back without a property event. When no old pk was
            // cached, the field keeps the value the user entered.
            if (callBackId.equals(CHANGE_COMPANY_CALLBACK)){
                String oldData = this.getPageCache().get(CHANGE_COMPANY_OLD);
                if(oldData != null && !oldData.isEmpty()){
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(),
                            new ParamMap().put("company", Long.valueOf(oldData)).getParams());
                }
                pageCache.remove(CHANGE_COMPANY_OLD);
                pageCache.remove(CHANGE_COMPANY_CALLBACK);
            }
            if (callBackId.equals(CHANGE_PARENTORG_CALLBACK)){
                pageCache.remove(CHANGE_PARENTORG_CALLBACK);
            }

            if (callBackId.equals(CHANGE_CURRENCY_CALLBACK)){
                getPageCache().remove(CHANGE_CURRENCY_CALLBACK);
            }
        }

    }
    private void showChangeConfirmDialog(String key){
        // Every confirmation uses the same message with Yes/No buttons. The key becomes the
        // callback id that confirmCallBack switches on.
        ConfirmCallBackListener listener = new ConfirmCallBackListener(key, this);
        this.getView().showConfirm(new FcaBizResource().getTipConfirm(), MessageBoxOptions.YesNo, ConfirmTypes.Default,listener);
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The action ids come from the close callbacks set on the company, review org and currency
        // pickers in initControlEvi.
        String actionId = closedCallBackEvent.getActionId();
        if (StringUtils.equals(actionId,CHANGE_COMPANY_CALLBACK)){
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            DynamicObject company = (DynamicObject)getModel().getValue("company");

            // A picker closed without a selection returns no rows and changes nothing. Otherwise
            // the first selected row is used.
            if(EmptyUtil.isNoEmpty(returnData)){
                ListSelectedRow selectedRow = returnData.get(0);
                Object pk = selectedRow.getPrimaryKeyValue();
                // Picking the company already on the bill ends here with no dialog. A different pk
                // is cached and confirmation is asked.
                if(null!=company && pk.equals(company.getPkValue())){
                    return;
                }
                this.getPageCache().put(CHANGE_COMPANY_CALLBACK,pk.toString());
                this.showChangeConfirmDialog(CHANGE_COMPANY_CALLBACK);
            }
        }
        if (StringUtils.equals(actionId,CHANGE_PARENTORG_CALLBACK)){
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            DynamicObject parentOrg = (DynamicObject)getModel().getValue("parentorg");

            if(EmptyUtil.isNoEmpty(returnData)){
                ListSelectedRow selectedRow = returnData.get(0);
                Object pk = selectedRow.getPrimaryKeyValue();
                // Review org works like company: the same value is ignored, and a different one
                // waits in the cache for Yes.
                if(null != parentOrg && pk.equals(parentOrg.getPkValue())){
                    return;
                }
                this.getPageCache().put(CHANGE_PARENTORG_CALLBACK,pk.toString());
                this.showChangeConfirmDialog(CHANGE_PARENTORG_CALLBACK);
            }
        }
        if (StringUtils.equals(actionId,CHANGE_CURRENCY_CALLBACK)){
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            DynamicObject currency = (DynamicObject)getModel().getValue("currency");

            if(EmptyUtil.isNoEmpty(returnData)){
                ListSelectedRow selectedRow = returnData.get(0);
                Object pk = selectedRow.getPrimaryKeyValue();
                // Currency works the same way. After Yes, only the entries are reloaded.
                if(null !=currency && pk.equals(currency.getPkValue())){
                    return;
                }
                this.getPageCache().put(CHANGE_CURRENCY_CALLBACK,pk.toString());
                this.showChangeConfirmDialog(CHANGE_CURRENCY_CALLBACK);
            }
        }

    }
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        // Deleting rows changes both sums, so both totals are recomputed.
        this.calApplySumAmt();
        this.calTransSumAmt();
    }

    /**
     * 设置账户组织默认值：默认为当前用户的权限组织；
     * 若登录组织与之不一致，则取当前用户最近一张同类单据的账户组织。
     */
    private void initCompany(){
        String appId=this.getView().getFormShowParameter().getAppId();
        IDataModel model=this.getModel();
        String entityName=model.getDataEntityType().getName();
        //获取当前用户组织
        DynamicObject currentOrg= TmcOrgDataHelper.getCurrentPermOrg(appId,entityName, "47156aff000000ac");
        // Login org id of the request, compared with the default permission org below.
        Long loginOrgId= RequestContext.get().getOrgId();
        DynamicObject companyObj=model.getDataEntity().getDynamicObject("company");

        if (EmptyUtil.isEmpty(companyObj)) {
            // The default applies only when the bill has no company. If the login org differs from
            // the permission org, the company of this user's latest bill of the same type is taken
            // when one exists; otherwise the permission org remains.
            if (loginOrgId != currentOrg.getLong("id")) {
                //若登录用户与默认组织不相等，则默认获取上一条记录组织
                DynamicObject transApplyBill = this.getRecTransApplyBill("company");
                if(null!=transApplyBill) currentOrg = transApplyBill.getDynamicObject("company");
            }
            model.setValue("company",currentOrg.getPkValue());
        }
        // The cascade runs even when the bill arrived with a company already set.
        companyChange();

    }
    /**
     * 根据账户组织(子账户)所在的账户组确定复审组织：
     * 只有一个时直接赋值；有多个时取当前用户最近一张单据的复审组织，没有则取第一个；没有时清空。
     */
    private void companyChange(){
        IDataModel model=this.getModel();
        DynamicObject transApplyBill =model.getDataEntity();
        DynamicObject company = transApplyBill.getDynamicObject("company");
        if (EmptyUtil.isEmpty(company)) {
            return;
        }
        // Loads enabled account groups (enable "1") that have an entry whose bank account belongs
        // to the bill's company.
        DynamicObject[] acctGroups = TmcDataServiceHelper.load("fca_acctgroup",
                "currency,company,bankacct",
                new QFilter[]{new QFilter("entrys.bankacct.company", "in", company.getLong("id")), new QFilter("enable", "in", "1")});

        // Each group's owning company is a review-org candidate, with repeats collapsed by
        // DynamicObject equality. For example, groups owned by X, X and Y give two candidates, X
        // and Y.
        List<DynamicObject> parentOrg = Arrays.stream(acctGroups).map(o -> o.getDynamicObject("company")).distinct().collect(Collectors.toList());
        if (parentOrg.size() == 1) {
            model.setValue("parentorg", parentOrg.get(0).getPkValue());
        }else if(parentOrg.size() >1){
            QFilter companyFilter = new QFilter("company", "=",company.getLong("id"));

            // With several candidates, this user's latest bill for the same company decides.
            // Without such a bill, the first candidate in load order is used.
            DynamicObject applyTransBill = this.getRecTransApplyBill("parentorg", companyFilter);
            if (null != applyTransBill){
                model.setValue("parentorg", applyTransBill.getDynamicObject("parentorg").getPkValue());
            }else {
                model.setValue("parentorg", parentOrg.get(0).getPkValue());
            }
        }else{
            // With no matching group, the review org is cleared, and parentOrgChange then clears
            // the currency.
            model.setValue("parentorg", null);
        }
        parentOrgChange();
    }


    /**
     * 根据账户组织(子账户)及复审组织确定币别：
     * 只有一个时直接赋值；有多个时取当前用户最近一张单据的币别，没有则取第一个；没有时清空。
     */
    private void parentOrgChange(){
        IDataModel model = this.getModel();
        DynamicObject transApplyBill =model.getDataEntity();
        DynamicObject company = transApplyBill.getDynamicObject("company");
        DynamicObject parentOrg = transApplyBill.getDynamicObject("parentorg");
        // A missing company or review org clears the currency. loadTransDetl still runs, with an
        // empty account list.
        if(EmptyUtil.isEmpty(company) || EmptyUtil.isEmpty(parentOrg)){
            model.setValue("currency", null);
        }else{

            // Groups must be enabled, hold a bank account of the company and be owned by the
            // review org. Their currencies are the candidates.
            DynamicObject[] acctGroups = TmcDataServiceHelper.load("fca_acctgroup",
                    "currency,company,bankacct",
                    new QFilter[]{
                            new QFilter("enable", "in", "1"),
                            new QFilter("entrys.bankacct.company", "in", company.getLong("id")),
                            new QFilter("company", "in", parentOrg.getLong("id")),

                    });

            List<DynamicObject> currencys = Arrays.stream(acctGroups).map(o -> o.getDynamicObject("currency")).distinct().collect(Collectors.toList());
            if (currencys.size() == 1) {
                model.setValue("currency", currencys.get(0).getPkValue());
            }else if(currencys.size() > 1){

                String selectProps = "company,currency,parentorg";
                QFilter companyFilter = new QFilter("company", "=", company.getLong("id"));
                QFilter parentOrgFilter = new QFilter("parentorg", "=", parentOrg.getLong("id"));

                // With several currencies, this user's latest bill with the same company and
                // review org supplies the currency. Without such a bill, the first candidate is
                // used.
                DynamicObject recTransApplyBill = getRecTransApplyBill(selectProps, companyFilter,parentOrgFilter);
                if (null != recTransApplyBill){
                    model.setValue("currency", recTransApplyBill.getDynamicObject("currency").getPkValue());
                }else {
                    model.setValue("currency", currencys.get(0).getPkValue());
                }

            }else{
                model.setValue("currency", null);
            }
        }
        loadTransDetl();
    }
    /**
     * 按条件查询当前用户最近创建的一张单据
     */
    private DynamicObject getRecTransApplyBill(String selectProperties, QFilter... filters){
        DynamicObject transApplyBill = null;
        // The caller's filters are narrowed to bills created by the current user. The load is
        // sorted by createtime descending and limited to one row.
        QFilter userFilter = new QFilter("createuser","=",RequestContext.get().getCurrUserId());
        List<QFilter> filterList = new ArrayList<>(Arrays.asList(filters));
        filterList.add(userFilter);

        DynamicObject[] transApplyBills = TmcDataServiceHelper.load(this.getModel().getDataEntityType().getName(),
                selectProperties,
                filterList.toArray(new QFilter[]{}),
                "createtime desc",1);
        // Returns null when the user has no matching bill, and every caller then falls back to a
        // default.
        if(transApplyBills.length==1)transApplyBill=transApplyBills[0];
        return transApplyBill;
    }




    /**
     * 根据状态控制转入金额字段可见性
     */
    protected void initFieldStatus(){
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        DynamicObject applyTransBill = model.getDataEntity();
        String billStatus = applyTransBill.getString("billstatus");
        // The transamt column and the transamount total are visible only in submitted or audited
        // status and hidden in every other status.
        if (BillStatusEnum.SUBMIT.getValue().equals(billStatus)
                || BillStatusEnum.AUDIT.getValue().equals(billStatus)){
            view.setVisible(true, new String[]{"transamt", "transamount"});
        }else {
            view.setVisible(false, new String[]{"transamt", "transamount"});
        }

        Object scene = this.getView().getFormShowParameter().getCustomParam("SCENE");
        AmountEdit transAmtEdit =  this.getControl("transamt");
        // transamt is must-input only in the AUDITFLOW scene. In every other scene the flag is
        // switched off again.
        if (null != scene && scene.equals("AUDITFLOW")) {
            transAmtEdit.setMustInput(true);
        } else {
            transAmtEdit.setMustInput(false);
        }
    }

    /**
     * 控制值选择化，过滤值设置 及 界面值初始化
     */
    protected void initControlEvi() {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        String appId = this.getView().getFormShowParameter().getAppId();
        String name = this.getModel().getDataEntity().getDataEntityType().getName();

        // 账户组织过滤
        TmcViewInputHelper.addF7Filter(view, "company", evt -> {
            List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId,
                    model.getDataEntityType().getName(), "47156aff000000ac");
            FormShowParameter formShowParam = evt.getFormShowParameter();
            formShowParam.setCloseCallBack(new CloseCallBack(this,
                    CHANGE_COMPANY_CALLBACK));
            return new QFilter("id", "in", authOrgIds);

        });

        // 复审组织过滤：1、账户组织(子账户)、2、币别
        DynamicObject org = model.getDataEntity().getDynamicObject("company");
        DynamicObject parentOrg = model.getDataEntity().getDynamicObject("parentorg");
        DynamicObject[] acctGroups = null;
        // Account groups are loaded only if the bill already has a company. Otherwise both id
        // lists stay empty and the review-org and currency pickers get empty ranges.
        if (!EmptyUtil.isEmpty(org)) {

            acctGroups = TmcDataServiceHelper.load("fca_acctgroup",
                    "currency,company,bankacct",
                    new QFilter[]{
                            new QFilter("enable", "in", "1"),
                            new QFilter("entrys.bankacct.company", "in", org.getLong("id"))
                    });
        }
        List<Long> companyIds = new ArrayList();
        List<Long> currencyIds = new ArrayList();
        if(!EmptyUtil.isEmpty(acctGroups)){
            for(DynamicObject acctGroup:acctGroups){
                // companyIds gathers the owner of every group holding a bank account of the
                // company. currencyIds keeps only currencies of groups owned by the current review
                // org. For example, with owners X and Y and review org X, companyIds holds X and Y
                // and currencyIds holds only X's currencies.
                companyIds.add(acctGroup.getLong("company.id"));
                if (!EmptyUtil.isEmpty(parentOrg) && parentOrg.getLong("id") == acctGroup.getLong("company.id")){
                    currencyIds.add(acctGroup.getLong("currency.id"));
                }
            }
        }
        // 过滤复审组织 账户组织(子账户)、
        BasedataEdit parentOrgF7 = this.getControl("parentorg");
        parentOrgF7.addBeforeF7SelectListener(evt -> {
            ListShowParameter param = (ListShowParameter)evt.getFormShowParameter();
            param.setCloseCallBack(new CloseCallBack(this, CHANGE_PARENTORG_CALLBACK));
            // The review-org picker gets companyIds as its custom parameter "range" and routes its
            // close to closedCallBack.
            param.setCustomParam("range", companyIds);
        });

        // 过滤币别 账户组织(子账户)、复审组织
        TmcViewInputHelper.addF7Filter(view, "currency", evt -> {
            FormShowParameter formShowParam = evt.getFormShowParameter();
            formShowParam.setCloseCallBack(new CloseCallBack(this,
                    CHANGE_CURRENCY_CALLBACK));
            return new QFilter("id", "in", currencyIds);
        });

        // 过滤过渡户
        List<Map<String, Object>> transBillDetls = this.loadAcctGroup();
        List<Long> subAcctIds = new ArrayList<>();
        for(Map<String, Object> map:transBillDetls){
            for(Map.Entry<String, Object> data:map.entrySet()){
                if(data.getKey().equals("subacct")){
                    subAcctIds.add((Long)data.getValue());
                }
            }
        }
        BasedataEdit subAcctF7 = this.getControl("subacct");
        subAcctF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            List<QFilter> qFilters = new ArrayList<>();
            QFilter idFilter = new QFilter("id", "in",subAcctIds);

            // fca_applytransupbill：账户状态不选已冻结或已销户账户
            if("fca_applytransupbill".equals(name)){
                qFilters.add(new QFilter("acctstatus", "not in",
                        new String[]{BankAcctStatusEnum.CLOSED.getValue(), BankAcctStatusEnum.FREEZE.getValue()}));
            } else if("fca_applytransdownbill".equals(name)){
                // fca_applytransdownbill：账户状态不选已销户账户
                qFilters.add(new QFilter("acctstatus", "<>",
                        BankAcctStatusEnum.CLOSED.getValue()));
            }
            qFilters.add(idFilter);
            // The built list replaces the list's QFilters, combining the status filter with the id
            // filter.
            showParameter.getListFilterParameter().setQFilters(qFilters);
        });

    }

    /**
     * 填充银行账户
     */
    protected void loadTransDetl() {
        List<Map<String, Object>> transBillDetls = loadAcctGroup();

        // The grid is filled from the maps, one row per map, and then the amount total is
        // recomputed. transamount is not recomputed here.
        TmcViewInputHelper.batchFillEntity("entrys",(AbstractFormDataModel)this.getModel(),transBillDetls);
        this.calApplySumAmt();
    }
    /**
     * 根据币别、组织（或复审组织）及是否启用查询账户组
     * @return 一级账户+二级账户
     */
    protected List<Map<String, Object>> loadAcctGroup() {
        List<Map<String, Object>> transBillDetls = new ArrayList<>();
        IDataModel model = this.getModel();
        String name = this.getModel().getDataEntity().getDataEntityType().getName();

        DynamicObject transBill =  model.getDataEntity();
        DynamicObject org = transBill.getDynamicObject("company");
        DynamicObject parentOrg = transBill.getDynamicObject("parentorg");
        DynamicObject currency = transBill.getDynamicObject("currency");

        // All three of company, review org and currency are required; otherwise an empty list is
        // returned.
        if(!(EmptyUtil.isEmpty(org) || EmptyUtil.isEmpty(parentOrg)|| EmptyUtil.isEmpty(currency))){
            //账户组过滤
            QFilter compFilter = new QFilter("company","in",parentOrg.getPkValue());
            QFilter currFilter = new QFilter("currency","in",currency.getPkValue());
            QFilter enableFilter = new QFilter("enable","in", "1");
            DynamicObject[] acctGroups =
                    TmcDataServiceHelper.load("fca_acctgroup", "accountbank,bankacct,inneracct", new QFilter[]{compFilter, currFilter, enableFilter});
            //根据组织过滤账户组二级子表
            List<DynamicObject> sonGroupList = new ArrayList<>();
            for(DynamicObject acctGroup :acctGroups){
                DynamicObjectCollection sonGroups = acctGroup.getDynamicObjectCollection("entrys");
                // Called on the entries before inneracct is read from them below.
                AcctGroupRelInnerAcctHelper.fillInnerAccounts(sonGroups);
                // Reset for each group so that a group contributes only its own matching entries.
                sonGroupList = new ArrayList<>();
                if(!EmptyUtil.isEmpty(org)){
                    for (DynamicObject obj :sonGroups){
                        // Entries without a bank account, or with a bank account of another
                        // company, are skipped.
                        if(obj.getDynamicObject("bankacct")!=null &&
                                obj.getDynamicObject("bankacct").getLong("company.id")==org.getLong("id")){
                            sonGroupList.add(obj);
                        }
                    }
                }
                for (DynamicObject sonGroup : sonGroupList){
                    String acctStatus = sonGroup.getString("bankacct.acctstatus");
                    // 过滤账户状态：已销户账户不选，fca_applytransupbill 另外不选冻结账户
                    if (!(BankAcctStatusEnum.CLOSED.getValue().equals(acctStatus) ||
                            ("fca_applytransupbill".equals(name) && BankAcctStatusEnum.FREEZE.getValue().equals(acctStatus)))){
                        // Each map becomes one entry row: the sub-account, the group's accountbank
                        // as pbankacct, the entry's inner account and the group id.
                        Map<String, Object> dataMap = new HashMap<>();
                        dataMap.put("subacct", sonGroup.getLong("bankacct.id"));
                        dataMap.put("pbankacct", acctGroup.getLong("accountbank.id"));
                        dataMap.put("inneracct", sonGroup.getLong("inneracct.id"));
                        dataMap.put("acctgrp", acctGroup.getLong("id"));
                        transBillDetls.add(dataMap);
                    }
                }

            }

        }
        return transBillDetls;
    }
    /**
     * 重新计算申请总金额
     */
    protected void calApplySumAmt() {
        IDataModel model = this.getModel();
        DynamicObjectCollection entityList = model.getEntryEntity("entrys");
        // Null rows are skipped and the sum starts from zero, so an empty grid gives 0. For
        // example, rows of 100 and 250.50 give an amount of 350.50.
        BigDecimal transApplySumAmt  = entityList.stream().filter(Objects::nonNull)
                .map(o -> o.getBigDecimal("applyamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
        model.setValue("amount", transApplySumAmt);
    }

    /**
     * 重新计算转入总金额
     */
    protected void calTransSumAmt() {
        IDataModel model = this.getModel();
        DynamicObjectCollection entityList = model.getEntryEntity("entrys");
        // Same summation over transamt into transamount. For example, rows of 100 and 0 give 100.
        BigDecimal transSumAmt  = entityList.stream().filter(Objects::nonNull)
                .map(o -> o.getBigDecimal("transamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
        model.setValue("transamount", transSumAmt);
    }

    /**
     * 根据过渡户，重新赋值一级账户和内部账户
     */
    private void subAcctChange(Object propValue,int rowIndex){
        IDataModel model = this.getModel();
        // When the sub-account is cleared, the row's other account fields keep their values.
        if(EmptyUtil.isEmpty(propValue)){
            return;
        }
        DynamicObject subAcct = (DynamicObject)propValue;
        // Looks for enabled groups that contain this bank account and have the header currency.
        // Only the first group found is used.
        DynamicObject[] acctGroup = TmcDataServiceHelper.load("fca_acctgroup",
                "accountbank,bankacct,inneracct",
                new QFilter[]{
                        new QFilter("entrys.bankacct.id", "=",subAcct.getLong("id")),
                        new QFilter("currency.id", "=",model.getDataEntity().getLong("currency.id")),
                        new QFilter("enable","in","1")});
        // With no such group, the method returns before touching pbankacct, inneracct or acctgrp.
        if(!EmptyUtil.isEmpty(acctGroup)&&acctGroup.length>0){
            model.setValue("pbankacct",acctGroup[0].getDynamicObject("accountbank").getLong("id"),rowIndex);
        } else {
            return;
        }
        DynamicObjectCollection sonGroups = acctGroup[0].getDynamicObjectCollection("entrys");
        AcctGroupRelInnerAcctHelper.fillInnerAccounts(sonGroups);
        for (int i = 0;i<sonGroups.size();i++){
            DynamicObject sonGroup = sonGroups.get(i);
            // Entries are matched by comparing pks as strings. A matching entry without an inner
            // account is skipped, so a later match may supply one. If none does, inneracct stays
            // as it was.
            if(sonGroup.getDynamicObject("bankacct").getPkValue().toString().equals(subAcct.getPkValue().toString())){
                if(EmptyUtil.isEmpty(sonGroup.getDynamicObject("inneracct"))){
                    continue;
                }
                model.setValue("inneracct", sonGroup.getDynamicObject("inneracct").getPkValue(),rowIndex);
                break;
            }
        }
        // acctgrp is set to the group found, whether or not an inner account was set.
        model.setValue("acctgrp",acctGroup[0].getLong("id"),rowIndex);
    }
}
