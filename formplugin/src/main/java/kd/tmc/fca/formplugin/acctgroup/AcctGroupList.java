/*
 * Drives a two-pane account-group list page built from two list controls: "cardbilllist", with one
 * row per fca_acctgroup record, and "billlistap", with the group entry rows. Clicking a card
 * refreshes the entry list, and the entry list's set-filter listener restricts it to the selected
 * card's id. After each data bind, the card list is filtered back to the ids that the entry list
 * shows. The company and currency filter choices are narrowed to values used by account groups of
 * organizations the user is authorized for. Card delete, disable and enable run in
 * afterDoOperation, either directly or through a confirm dialog whose callback id is routed to
 * confirmCallBack, and then refreshCard reloads and reselects the card.
 */
package kd.tmc.fca.formplugin.acctgroup;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.mvc.list.ListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcDataBaseList;
import kd.tmc.fca.common.constant.FcaBizConstant;
import kd.tmc.fca.formplugin.provider.GetListDataProvider;

/**
 * Holds no per-instance fields; each handler looks up both list controls by key, and the only
 * state kept between requests is the "entityId" page-cache entry written by getAuthOrgId.
 */
public class AcctGroupList extends AbstractTmcDataBaseList {
    /** 确定删除分组CALLBACK */
    public final static String CONFIRM_DELETE_CALLBACK = "CONFIRM_DELETE_CALLBACK";
    /** 确定停用分组CALLBACK */
    public final static String CONFIRM_DISABLE_CALLBACK = "CONFIRM_DISABLE_CALLBACK";
    /** 确定启用账号分组CALLBACK */
    public final static String CONFIRM_ENABLE_CALLBACK = "CONFIRM_ENABLE_CALLBACK";

    /**
     * Narrows the values offered by a common filter column; both helper filters call getAuthOrgId
     * and load fca_acctgroup records, so each matching column costs a query.
     */
    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        CommonFilterColumn filterCol = (CommonFilterColumn) args.getSource();
        // Any field under "company." gets the company-id restriction; the "currency" prefix also
        // matches subfields such as "currency.name".
        if (StringUtils.startsWith(filterCol.getFieldName(),"company.")) {
            args.getQFilters().addAll(Arrays.asList(getparentcompFilter()));
        }
        if (StringUtils.startsWith(filterCol.getFieldName(),"currency")){
            args.getQFilters().addAll(Arrays.asList(getgoupcurrFilter()));
        }



    }
    /**
     * Applies the same company and currency restrictions to the F7 selector opened from the filter
     * container, so the pick list matches the filter column choices.
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        if (StringUtils.startsWith(fieldName, "company.")) {
            args.getQfilters().addAll(Arrays.asList(getparentcompFilter()));
        }
        if (StringUtils.startsWith(fieldName, "currency")) {
            args.getQfilters().addAll(Arrays.asList(getgoupcurrFilter()));
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        // A new search drops the card selection; otherwise the entry list's set-filter listener,
        // which reads the card selection, would keep restricting results to the previously chosen
        // card.
        super.filterContainerSearchClick(args);
        BillList cardbilllist = this.getControl("cardbilllist");
        if(cardbilllist !=null){
            cardbilllist.clearSelection();
        }
    }

    /**
     * Keeps the card list in step with the entry list: it filters the cards to the ids shown in
     * the entry rows and then re-selects a card row, or empties the cards when there are no entry
     * rows.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        BillList billlistap = this.getControl("billlistap");
        BillList cardbilllist = this.getControl("cardbilllist");
        // Both controls must exist on the form; if either is missing the method returns without
        // changing anything.
        if(EmptyUtil.isEmpty(cardbilllist)){
            return;
        }
        if(EmptyUtil.isEmpty(billlistap)){
            return;
        }
        ListSelectedRowCollection currentListAllRowCollection = billlistap.getCurrentListAllRowCollection();
        int size = currentListAllRowCollection.size();
        List<Object> pkIds =null;
       if (size>0){
           // Primary keys are converted through their string form to Long, so a key that is not
           // numeric would throw NumberFormatException here.
           Object[] primaryKeyValues = currentListAllRowCollection.getPrimaryKeyValues();
           //获取所有的id
            pkIds = Arrays.stream(primaryKeyValues).map(Object::toString).map(pk->Long.valueOf(pk)).collect(Collectors.toList());

            //用过滤条件过滤
            if(pkIds.size()==1){
                //判断下过滤条件是否有值,如果有就不自动选中第一条
                List<Object> filterArg = getFilterArg(e);
                // With exactly one entry id and a filter on "id" already in place, the card list
                // is left untouched so that the first row is not selected automatically.
                if (filterArg.contains("id")){
                    return;
                }
            }
           // The card row count is read before the new filter is set, so cardsize reflects the
           // rows shown before this rebinding.
           ListSelectedRowCollection currentListAllRows = cardbilllist.getCurrentListAllRowCollection();
           // Example: if the entry list shows rows of groups 11 and 12, the card list is limited
           // to the filter id in [11, 12].
           cardbilllist.setFilter(new QFilter("id", "in", pkIds));
           if(currentListAllRows!=null){
               int cardsize = currentListAllRows.size();
               // With a single card row, that row (key 0) is selected after the refresh; otherwise
               // the focused row key is remembered, defaulting to 0, and selected again after the
               // refresh.
               if(cardsize==1){
                   cardbilllist.refresh();
                   cardbilllist.clearSelection();
                   cardbilllist.selectRows(0);

               }else{
                   int  rowKey=0;
                   ListSelectedRow currentSelectedRowInfo = cardbilllist.getCurrentSelectedRowInfo();
                   if(currentSelectedRowInfo!=null){
                        rowKey = currentSelectedRowInfo.getRowKey();
                   }
                   cardbilllist.clearSelection();
                   cardbilllist.refresh();
                   cardbilllist.selectRows(rowKey);
               }

           }

       }else {
           // With no entry rows, the card data is cleared so that no card stays visible without
           // matching entries.
           cardbilllist.clearData();
           cardbilllist.refresh();

       }
    }

    // 获取过滤条件上的字段
    List<Object> getFilterArg(EventObject e) {
        List<Object> objects = new ArrayList<>();
        if (e.getSource() instanceof BillList) {
            IListModel listModel = ((BillList) e.getSource()).getListModel();
            FilterParameter filterParameter = ((ListModel) listModel).getFilterParameter();
            if (filterParameter != null) {
                List<QFilter> qFilters = filterParameter.getQFilters();
                for (QFilter qFilter : qFilters) {
                    objects.add(qFilter.getProperty());
                }
            }
        }
        return objects;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BillList billlistap = this.getControl("billlistap");
        BillList cardbilllist = this.getControl("cardbilllist");
        if(EmptyUtil.isEmpty(cardbilllist)){
            return;
        }
        if(EmptyUtil.isEmpty(billlistap)){
            return;
        }
        //左侧单表点击事件;
        cardbilllist.addListRowClickListener(new ListRowClickListener() {
            @Override
            public void listRowClick(ListRowClickEvent evt) {
                ListSelectedRow clickedRow = evt.getCurrentListSelectedRow();
                 if(clickedRow!=null){
                     // Refreshing the entry list lets the set-filter listener registered below
                     // apply the newly clicked card's id.
                     billlistap.refresh();
                }
            }
        });
        //分录单据上过滤
       billlistap.addSetFilterListener(setFilterEvent ->{
               // When no card is selected, no custom filter is added and the entry list shows all
               // rows that the other filters allow.
               if(cardbilllist.getSelectedRows()==null || cardbilllist.getSelectedRows().isEmpty()){
                   return;
               }
               // Only the first selected card is used, so a multi-selection still narrows the
               // entries to one group.
               Object primaryKey = cardbilllist.getSelectedRows().get(0).getPrimaryKeyValue();
               // Matching the header id keeps only the entry rows that belong to the selected
               // account group.
               setFilterEvent.addCustomQFilter(new QFilter("id", "=", primaryKey));
           }
       );

        // 账号分组
        cardbilllist.addHyperClickListener(hyperLinkClickEvent -> {
            String fieldName = hyperLinkClickEvent.getFieldName();
            BaseShowParameter showParameter = new BaseShowParameter();
            Object focusRowPkId = ((BillList) hyperLinkClickEvent.getSource()).getFocusRowPkId();
           switch (fieldName){
               case "name":
                   showParameter.setFormId("fca_acctgroup");
                   showParameter.setPkId(focusRowPkId);
                   showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                   showParameter.setStatus(OperationStatus.EDIT);
                   this.getView().showForm(showParameter);
           }


        });
    }

    // 获取授权银行组织
    List<Long> getAuthOrgId() {
        String appId = this.getView().getFormShowParameter().getAppId();
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        String entityId = this.<BillList>getControl("billlistap").getEntityId();
        // The entity id is stored in the page cache whenever the control reports it and read back
        // from there when it is null, so later calls still have a value.
        if (null != entityId) {
            this.getPageCache().put("entityId", entityId);
        } else {
            entityId = this.getPageCache().get("entityId");
        }
        return TmcOrgDataHelper.getAuthorizedBankOrgId(userId, appId, entityId, "47150e89000000ac");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new GetListDataProvider());
    }

    // 获取所属组织过滤
    private QFilter[] getparentcompFilter() {
        // 权限过滤
        List<Long> authIdList = getAuthOrgId();
        // 账户组对应组织集合
        Set<Long> parentcompIds = new HashSet<>();
        DynamicObject[] acctGroups = TmcDataServiceHelper.load("fca_acctgroup", "company", new QFilter[]{new QFilter("company.id", "in", authIdList)});
        Arrays.stream(acctGroups).forEach(v -> parentcompIds.add(v.getLong("company.id")));
        // 账户组对应组织过滤
        QFilter parentcompFilter = new QFilter("id", "in", parentcompIds);
        return new QFilter[]{parentcompFilter};
    }


    // 获取币别过滤
    private QFilter[] getgoupcurrFilter() {
        // 权限过滤
        List<Long> authIdList = getAuthOrgId();
        // 账户组对应币别集合
        Set<Long> currIds = new HashSet<>();
        DynamicObject[] acctGroups = TmcDataServiceHelper.load("fca_acctgroup", "currency", new QFilter[]{new QFilter("company.id", "in", authIdList)});
        Arrays.stream(acctGroups).forEach(v -> currIds.add(v.getLong("currency.id")));
        // 账户组对应币别过滤
        QFilter currFilter = new QFilter("id", "in", currIds);
        return new QFilter[]{currFilter};
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        BaseShowParameter showParameter = new BaseShowParameter();
        BillList billlistap = this.getView().getControl("billlistap");
        Object entryPk = billlistap.getCurrentSelectedRowInfo().getEntryPrimaryKeyValue();
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // Cancelling the default handling applies to every hyperlink field, including those
        // without a case below, which then open nothing.
        args.setCancel(true);
        switch (fieldName) {
            case "bankacct_bankaccountnumber":
                String bankacctsql = "select fentrybankacctid from t_fca_acctgroup_entrys  where fentryid=?";
                // The handler collects the first column of each result row as a string; getRow()
                // before the first next() only sets the list's initial capacity.
                List<String> bankacctid = DB.query(DBRouteConst.TMC, bankacctsql, new Object[]{entryPk}, new ResultSetHandler<List<String>>() {
                    @Override
                    public List<String> handle(ResultSet resultSet) throws Exception {
                        List<String> bankacctid = new ArrayList<String>(resultSet.getRow() + 1);
                        while (resultSet.next()) {
                            bankacctid.add(resultSet.getString(1));
                        }
                        return bankacctid;
                    }
                });
                showParameter.setPkId(bankacctid.get(0));
                showParameter.setFormId("bd_accountbanks");
                this.linkShow(showParameter);
                break;
            case "transtrategy_name":
                String transtrategysql = "select ftranstrategyid from t_fca_acctgroup_entrys where fentryid=?";

                List<String> transtrategysqlid = DB.query(DBRouteConst.TMC, transtrategysql, new Object[]{entryPk}, new ResultSetHandler<List<String>>() {
                    @Override
                    public List<String> handle(ResultSet resultSet) throws Exception {
                        List<String> transtrategysqlid = new ArrayList<String>(resultSet.getRow() + 1);
                        while (resultSet.next()) {
                            transtrategysqlid.add(resultSet.getString(1));
                        }
                        return transtrategysqlid;
                    }
                });
                // If the entry has no matching row, no form is opened.
                if (transtrategysqlid.size() > 0) {
                    showParameter.setPkId(transtrategysqlid.get(0));
                    showParameter.setFormId("fca_transtrategy");
                    this.linkShow(showParameter);
                }

                break;
            // The upward and downward auto-transfer links both open the fca_autotrans form, each
            // with its own id column.
            case "autotransup_name":
                String autotransupsql = "select fautotransupid from t_fca_acctgroup_entrys where fentryid=?";
                List<String> autotransupsqlid = DB.query(DBRouteConst.TMC, autotransupsql, new Object[]{entryPk}, new ResultSetHandler<List<String>>() {
                    @Override
                    public List<String> handle(ResultSet resultSet) throws Exception {
                        List<String> autotransupsqlid = new ArrayList<String>(resultSet.getRow() + 1);
                        while (resultSet.next()) {
                            autotransupsqlid.add(resultSet.getString(1));
                        }
                        return autotransupsqlid;
                    }
                });
                if (autotransupsqlid.size() > 0) {
                    showParameter.setPkId(autotransupsqlid.get(0));
                    showParameter.setFormId("fca_autotrans");
                    this.linkShow(showParameter);
                }
                break;
            case "autotransdown_name":
                String autotransdownsql = "select fautotransdownid from t_fca_acctgroup_entrys where fentryid=?";
                List<String> autotransdownsqlid = DB.query(DBRouteConst.TMC, autotransdownsql, new Object[]{entryPk}, new ResultSetHandler<List<String>>() {
                    @Override
                    public List<String> handle(ResultSet resultSet) throws Exception {
                        List<String> autotransdownsqlid = new ArrayList<String>(resultSet.getRow() + 1);
                        while (resultSet.next()) {
                            autotransdownsqlid.add(resultSet.getString(1));
                        }
                        return autotransdownsqlid;
                    }
                });
                if (autotransdownsqlid.size() > 0) {
                    showParameter.setPkId(autotransdownsqlid.get(0));
                    showParameter.setFormId("fca_autotrans");
                    this.linkShow(showParameter);
                }
                break;
        }
    }

    /**
     * Every linked record opens in a new main tab in view status, so it is shown read-only.
     */
    private void linkShow(BaseShowParameter showParameter){
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.VIEW);
        getView().showForm(showParameter);
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        BillList cardbilllist = this.getControl("cardbilllist");
        BillList billlistap =  this.getView().getControl("billlistap");
        if(EmptyUtil.isEmpty(cardbilllist)){
            return;
        }
        if(EmptyUtil.isEmpty(billlistap)){
            return;
        }
        ListSelectedRowCollection allRows = billlistap.getCurrentListAllRowCollection();
        if (allRows.size()<=0) {
            return;
        }
        ListSelectedRowCollection selectedBillRows = billlistap.getSelectedRows();
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // Delete needs a selected card; with no entry rows selected the user is asked to confirm,
        // otherwise an error asks for list data and the card selection is cleared.
        if (operateKey.equals("deletecard")) {
            ListSelectedRow selectedRow = cardbilllist.getCurrentSelectedRowInfo();
            if (selectedRow == null) {
                this.getView().showErrorNotification(new FcaBizConstant().getChoosecardData());
                return;
            }

            if (selectedBillRows.size() <=0) {
                this.getView().showConfirm(new FcaBizConstant().getTipForDelete(), MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener(CONFIRM_DELETE_CALLBACK, this));
            }else {
                billlistap.selectRows(100000000);
                this.getView().showErrorNotification(new FcaBizConstant().getChooselistData());
                cardbilllist.clearSelection();
            }
        }
        OperationResult operationResult = args.getOperationResult();
        // Disable and enable continue only when the operation result reports success; deletecard
        // reaches this switch too but has no case in it.
        if (operationResult != null) {
            boolean isSuccess = operationResult.isSuccess();
            if (isSuccess) {
                String successMessage = null;
                // 操作成功后需要进行提示
                switch (operateKey) {
                    case "disablecard":
                        // 停用
                        if (cardbilllist.getCurrentSelectedRowInfo() == null ) {
                            this.getView().showTipNotification(new FcaBizConstant().getChoosecardData(),2000);
                            return;
                        }
                        if(selectedBillRows.size()>0){
                            ListSelectedRow currentSelectedRowInfo = billlistap.getCurrentSelectedRowInfo();
                            if(currentSelectedRowInfo!=null){
                                String name = currentSelectedRowInfo.getName();
                                // The entry row name is inserted into the message template with
                                // String.format.
                                this.getView().showConfirm(String.format(new FcaBizConstant().getTipsfordisable(),name), MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener(CONFIRM_DISABLE_CALLBACK, this));
                            }
                        }else {
                            Object disPkId = cardbilllist.getCurrentSelectedRowInfo().getPrimaryKeyValue();
                            DynamicObject disobj = BusinessDataServiceHelper.loadSingle(disPkId, "fca_acctgroup","enable,status");
                            TmcOperateServiceHelper.execOperate("disable", "fca_acctgroup", new DynamicObject[]{disobj}, OperateOption.create(),true);
                            successMessage = new FcaBizConstant().getSuccessFordisable();

                        }
                        break;
                    case "enablecard":
                        if (cardbilllist.getCurrentSelectedRowInfo() == null) {
                            this.getView().showTipNotification(new FcaBizConstant().getChoosecardData(),2000);
                            return;
                        }
                        if(selectedBillRows.size()>0){
                            ListSelectedRow currentSelectedRowInfo = billlistap.getCurrentSelectedRowInfo();
                            String name = currentSelectedRowInfo.getName();
                            this.getView().showConfirm(String.format(new FcaBizConstant().getTipsforenable(),name), MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener(CONFIRM_ENABLE_CALLBACK, this));
                        }else {
                            //启用
                            Object eblePkId = cardbilllist.getCurrentSelectedRowInfo().getPrimaryKeyValue();
                            DynamicObject enaobj = BusinessDataServiceHelper.loadSingle(eblePkId, "fca_acctgroup", "enable,status,currency,accountbank");
                            Object currpk = enaobj.getDynamicObject("currency").getPkValue();
                            Object bank_acctmom = enaobj.getDynamicObject("accountbank").getPkValue();
                            // Enabling is refused when another enabled group has the same currency
                            // and account bank. Example: group 5 uses CNY and bank account 900
                            // while group 7 is enabled with both, so exists is true and group 5
                            // stays disabled.
                            boolean exists = TmcDataServiceHelper.exists("fca_acctgroup", new QFilter[]{new QFilter("enable", "=", BaseEnableEnum.ENABLE.getValue()).and(new QFilter("currency", "=", currpk)).and(new QFilter("id", "!=", eblePkId)).and(new QFilter("accountbank", "=", bank_acctmom))});
                            if (exists) {
                                this.getView().showErrorNotification(new FcaBizConstant().showErrorEable());
                                return;
                            }
                                TmcOperateServiceHelper.execOperate("enable", "fca_acctgroup", new DynamicObject[]{enaobj}, OperateOption.create(),true);
                                successMessage = new FcaBizConstant().getSuccessForenable();
                        }
                                break;
                        default:
                                break;
                            }
                        // 此处需要刷新
                        if (successMessage != null) {
                            refreshCard();
                            this.getView().showSuccessNotification(successMessage,2000);
                        }
                    }
                }
            }
    /**
     * Reloads the card list while keeping the same row selected: it remembers the row key and
     * primary key, clears the selection, resets the filter, refreshes and selects the remembered
     * key; with no selected card it only clears the selection.
     */
    private void refreshCard(){
        final BillList cardbilllist = this.getControl("cardbilllist");
        Object primaryKeyValue = null;
        final ListSelectedRow selectedRow = cardbilllist.getCurrentSelectedRowInfo();
        int rowKey=0;
        cardbilllist.clearSelection();
        if(selectedRow!=null){
            rowKey = selectedRow.getRowKey();
        }
        if (selectedRow != null) {
            primaryKeyValue = selectedRow.getPrimaryKeyValue();
            List<Object> company = getPageFilterColumnCache("company.name");
            // When the cached "company.name" filter column has a non-empty first value, the cards
            // are limited to the selected card's own company; otherwise they are limited to the
            // companies of groups within the authorized organizations.
            if (EmptyUtil.isNoEmpty(company) && company.size() > 0&&EmptyUtil.isNoEmpty(company.get(0))) {
                DynamicObject cardob = BusinessDataServiceHelper.loadSingle(primaryKeyValue, "fca_acctgroup");
                DynamicObject cardCompany = cardob.getDynamicObject("company");
                cardbilllist.setFilter(new QFilter("company", "=", cardCompany.getPkValue()));

            }else {
                Set<Long> parentcompIds = new HashSet<>();
                DynamicObject[] acctGroups = TmcDataServiceHelper.load("fca_acctgroup", "company",new QFilter[]{new QFilter("company.id", "in", getAuthOrgId())});
                Arrays.stream(acctGroups).forEach(v -> parentcompIds.add(v.getLong("company.id")));
                cardbilllist.setFilter(new QFilter("company", "in", parentcompIds));
            }
            cardbilllist.refresh();
            cardbilllist.selectRows(rowKey);
        }
    }
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        BillList cardbilllist = this.getControl("cardbilllist");
        String id = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult res = messageBoxClosedEvent.getResult();
        if (StringUtils.equals(id, CONFIRM_DELETE_CALLBACK) && MessageBoxResult.Yes == res) {
            Object primaryKeyValue = cardbilllist.getCurrentSelectedRowInfo().getPrimaryKeyValue();
            DynamicObject acctgroup = BusinessDataServiceHelper.loadSingle(primaryKeyValue, "fca_acctgroup");
            // The record is deleted only if it still loads; the view's "refresh" operation then
            // reloads the page and the first card row is selected.
            if (acctgroup != null) {
                DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("fca_acctgroup"), new Object[] { primaryKeyValue });
            }
            this.getView().invokeOperation("refresh");
            cardbilllist.selectRows(0);
            this.getView().showSuccessNotification(new FcaBizConstant().getSuccessFordelete());

        }

        // Runs the same "disable" operation as the direct path, then refreshCard reselects the
        // card so its new state is shown.
        if (StringUtils.equals(id, CONFIRM_DISABLE_CALLBACK) && MessageBoxResult.Yes == res) {
            Object disPkId = cardbilllist.getCurrentSelectedRowInfo().getPrimaryKeyValue();
            DynamicObject disobj = BusinessDataServiceHelper.loadSingle(disPkId, "fca_acctgroup","enable,status");
            TmcOperateServiceHelper.execOperate("disable", "fca_acctgroup", new DynamicObject[]{disobj}, OperateOption.create(),true);
            this.refreshCard();
            this.getView().showSuccessNotification(new FcaBizConstant().getSuccessFordisable());

        }

        if (StringUtils.equals(id, CONFIRM_ENABLE_CALLBACK) && MessageBoxResult.Yes == res) {
            Object eblePkId = cardbilllist.getCurrentSelectedRowInfo().getPrimaryKeyValue();
            DynamicObject enaobj = BusinessDataServiceHelper.loadSingle(eblePkId, "fca_acctgroup", "enable,status,currency,accountbank");
            Object currpk = enaobj.getDynamicObject("currency").getPkValue();
            Object bank_acctmom=enaobj.getDynamicObject("accountbank").getPkValue();
            // The confirm path skips the uniqueness check in afterDoOperation, so the same rule on
            // currency and account bank is enforced here before enabling.
            boolean exists = TmcDataServiceHelper.exists("fca_acctgroup", new QFilter[]{new QFilter("enable", "=", BaseEnableEnum.ENABLE.getValue()).and(new QFilter("currency", "=", currpk)).and(new QFilter("id", "!=", eblePkId)).and(new QFilter("accountbank","=",bank_acctmom))});
            if(exists){
                this.getView().showErrorNotification(new FcaBizConstant().showErrorEable());
                return;
            }
            TmcOperateServiceHelper.execOperate("enable", "fca_acctgroup", new DynamicObject[]{enaobj}, OperateOption.create(),true);
            this.refreshCard();
            this.getView().showSuccessNotification(new FcaBizConstant().getSuccessForenable());
        }
    }

}
