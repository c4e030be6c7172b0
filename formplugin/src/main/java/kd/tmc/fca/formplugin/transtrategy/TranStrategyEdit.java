/*
 * Drives the transfer strategy card form, which shows the account groups that use the strategy and
 * lets the user drill into them. On binding a saved strategy, it filters the group list and the
 * sub-account list to groups whose entries reference this strategy, and it selects the first group
 * row. loadListData then copies that group's bank data into the model and narrows the sub-account
 * list to it. Row clicks call loadListData again, and hyperlinks open the group, bank account or
 * inner account in a view tab. Edits to the minimum amounts are checked against the interest
 * amount.
 */
package kd.tmc.fca.formplugin.transtrategy;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.constant.FcaBizConstant;
import kd.tmc.fca.common.enums.FcaDownWayEnum;
import kd.tmc.fca.common.enums.FcaUpWayEnum;
import kd.tmc.fca.common.util.String2DecUtil;

/**
 * 移交策略卡片页面插件
 */
public class TranStrategyEdit extends AbstractBasePlugIn {

    /**
     * Set while propertyChanged resets an amount itself, so the change event raised by that reset
     * skips validation.
     */
    private boolean repeatFlag = false;

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // Only when the form has a currency field is it defaulted to the base currency of the
        // current organization. With no base currency it is set to null.
        IBillModel model = (IBillModel) getModel();
        long orgId = TmcOrgDataHelper.getCurrentOrgId();

        // 设置币别为本位币
        if (model.getProperty("currency") != null) {
            DynamicObject currency = TmcBusinessBaseHelper.getBaseCurrency(orgId);
            model.setValue("currency", EmptyUtil.isEmpty(currency) ? null : currency.getPkValue());
        }
    }

    // 处理新建，修改，调单后情况
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // Saved here and restored at the end, so the setValue calls made while binding (acctgroup,
        // bank, acctstatus in loadListData) do not leave the record looking edited.
        boolean dataChanged = getModel().getDataChanged();

        Container fs_baseinfo = getView().getControl("fs_baseinfo");
        // A new record has no linked groups, so the list is hidden and the base info is expanded.
        // The method returns before the data-changed flag is restored.
        if ("ADDNEW".equals(getView().getFormShowParameter().getStatus().toString())) {
            getView().setVisible(false, "applist");
            fs_baseinfo.setCollapse(false);
            return;
        } else {
            Label label = getView().getControl("count");
            BillList acctgroupbilllist = getControl("acctgroupbilllist");
            // The number can no longer be edited once the record exists.
            getView().setEnable(false, "number");

            // 设置基本信息可折叠
            fs_baseinfo.setCollapse(true);

            Object pkValue = getModel().getDataEntity().getPkValue();
            // 重置列表过滤条件，触发加载数据
            BillList billlistap = getControl("billlistap");
            // A primary key of 0 means the record is not saved yet, so there is no strategy id to
            // filter by.
            if (((Long) pkValue).longValue() != 0L) {
                QFilter transtryFilter = new QFilter("entrys.transtrategy", "=", pkValue);
                QFilter transtryEnableFilter = transtryFilter.and(new QFilter("enable", "=", BaseEnableEnum.ENABLE.getValue()));
                //查看移交策略是否在分录中存在
                boolean acctexists = TmcDataServiceHelper.exists("fca_acctgroup", new QFilter[]{transtryFilter});//判断一个单据是否满足过滤条件
                // When groups reference this strategy, the currency is locked and both lists show
                // only enabled groups. When none do, the split area and count label are hidden.
                if (acctexists) {
                    billlistap.setFilter(transtryEnableFilter);
                    getView().setVisible(true, "applist");
                    getView().setEnable(false, "currency");

                    DynamicObject[] acctGroups = BusinessDataServiceHelper.load("fca_acctgroup", "id,name",
                            new QFilter[]{transtryEnableFilter});

                    if (EmptyUtil.isNoEmpty(acctGroups)) {
                        // 子账户列表信息展示
                        acctgroupbilllist.setFilter(transtryEnableFilter);
                        acctgroupbilllist.refresh();
                        // Taken after refresh, so the row count reflects the new filter. It counts
                        // the sub-account rows shown, not the groups.
                        ListSelectedRowCollection currRows = acctgroupbilllist.getCurrentListAllRowCollection();
                        // 展示移交策略关联的母子账户组数量及子账户数量
                        String total = String.format(ResManager.loadKDString("共%1$s个母子账户组，共%2$s个子账户",
                                "TranStrategyEdit_01", "tmc-fca-formplugin", new Object[0]), acctGroups.length, currRows.size());
                        // For example, 2 enabled groups listing 5 sub-account rows give a label of
                        // 2 groups and 5 sub-accounts.
                        label.setText(total);
                    }
                } else {
                    getView().setVisible(false, "splitcontainerap");
                    getView().setVisible(false, "count");
                }
            } else {
                // An unsaved record gets a filter on a null name instead of a strategy filter.
                billlistap.setFilter(new QFilter("name", "=", null));
            }

            // 根据是否有第一行数据展示母账户联查信息
            billlistap.refresh();
            ListSelectedRowCollection allRow = billlistap.getCurrentListAllRowCollection();

            // The first group row is auto-selected and its sub-accounts loaded, so the detail side
            // is never blank when groups exist.
            if (EmptyUtil.isNoEmpty(allRow)) {
                billlistap.clearSelection();
                billlistap.selectRows(0);
                ListSelectedRow selectedRow = allRow.get(0);
                if (EmptyUtil.isNoEmpty(selectedRow)) {
                    Object primaryKey = selectedRow.getPrimaryKeyValue();
                    loadListData(primaryKey);
                }
            }
        }

        getModel().setDataChanged(dataChanged);
    }

    // 字段修改后触发事件
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String key = e.getProperty().getName();
        // All values are read before the switch, whichever field changed. The casts assume these
        // fields hold non-null Boolean and BigDecimal values.
        boolean bisuptrans = (boolean) getModel().getValue("istransup");// 是否上行转账
        boolean bisdowntrans = (boolean) getModel().getValue("istransdown");// 是否下行转账
        BigDecimal dminupamt = (BigDecimal) getModel().getValue("minupamt");// 上行最小金额
        BigDecimal dmindownamt = (BigDecimal) getModel().getValue("mindownamt");// 下行最小金额
        String dtransint = (String) getModel().getValue("transint");// 内扣计息金额
        BigDecimal transintDec = String2DecUtil.string2Dec(dtransint);

        switch (key) {
            case "istransup":
                // Unchecking up transfer leaves upway unchanged. Only checking it resets the way
                // to full amount.
                if (bisuptrans) {
                    getModel().setValue("upway", FcaUpWayEnum.ISFULLAMT.getValue());// 上行方式默认为全额
                }
                break;
            case "minupamt":
            // A change to either minimum or to the interest amount runs both checks, so editing
            // transint can zero out a minimum that was valid before.
            case "mindownamt":
            case "transint":
                if (repeatFlag) {// 重置金额后再次触发本事件时不再校验
                    repeatFlag = false;
                    break;
                }
                // The up check is skipped when the up way is quota. For example, with transint
                // "100" and minupamt 50, 50 < 100 shows the tip and resets minupamt to 0.
                if (bisuptrans && !FcaUpWayEnum.ISUPQUOTA.getValue().equals(getModel().getValue("upway")) && dminupamt.compareTo(transintDec) < 0) {// 上行最小金额
                    getView().showTipNotification(new FcaBizConstant().getUpamtatleastminupamt(), 2000);// 上行最小金额必须>=计息内扣金额
                    repeatFlag = true;
                    // This setValue raises propertyChanged again. The nested call sees repeatFlag
                    // true, clears it and breaks, and the flag is cleared here too in case no
                    // event fired.
                    getModel().setValue("minupamt", 0);
                    repeatFlag = false;
                    // Returning here means the down check waits until the next change event.
                    return;
                }
                if (bisdowntrans && !FcaDownWayEnum.ISDOWNQUOTA.getValue().equals(getModel().getValue("downway")) && dmindownamt.compareTo(transintDec) < 0) {// 下行最小金额
                    getView().showTipNotification(new FcaBizConstant().getDownamtatleastmindownamt(), 2000);// 下行最小金额必须>=计息内扣金额
                    repeatFlag = true;
                    getModel().setValue("mindownamt", 0);
                    repeatFlag = false;
                    return;
                }
                break;
            default:
                break;
        }
    }

    // 注册事件
    @Override
    public void registerListener(EventObject e) {
        // Listeners are attached only when both lists exist on the form. If either is missing,
        // none of the three listeners is registered.
        super.registerListener(e);
        // 绑定控件
        BillList cardbilllist = getControl("billlistap");
        BillList acctgroupbilllist = getControl("acctgroupbilllist");
        // 控件不存在时不注册监听
        if (EmptyUtil.isEmpty(cardbilllist)) {
            return;
        }
        if (EmptyUtil.isEmpty(acctgroupbilllist)) {
            return;
        }
        // 绑定监听
        // 监听列表点击事件
        cardbilllist.addListRowClickListener(new ListRowClickListener() {
            // 未选中行时默认选中第一行并加载子账户分录
            @Override
            public void listRowClick(ListRowClickEvent evt) {
                ListSelectedRow clickedRow = evt.getCurrentListSelectedRow();
                // A click with no current row falls back to selecting the first row, as
                // afterBindData does.
                if (clickedRow != null) {
                    Object primaryKey = clickedRow.getPrimaryKeyValue();
                    loadListData(primaryKey);
                } else {
                    ListSelectedRowCollection allRow = cardbilllist.getCurrentListAllRowCollection();
                    if (EmptyUtil.isNoEmpty(allRow)) {
                        cardbilllist.clearSelection();
                        cardbilllist.selectRows(0);
                        ListSelectedRow selectedRow = allRow.get(0);

                        if (EmptyUtil.isNoEmpty(selectedRow)) {
                            Object primaryKey = selectedRow.getPrimaryKeyValue();
                            loadListData(primaryKey);
                        }
                    }
                }
            }
        });

        // 添加超链接点击事件
        cardbilllist.addHyperClickListener(new HyperLinkClickListener() {
            @Override
            public void hyperLinkClick(HyperLinkClickEvent evt) {
                Object focusRowPkId = ((BillList) evt.getSource()).getFocusRowPkId();
                String fieldName = evt.getFieldName();

                BaseShowParameter showParameter = new BaseShowParameter();
                // Only the group number column opens a form, namely the group card for the focused
                // row in view mode.
                switch (fieldName) {
                    // 联查母子账户组
                    case "acctgroupnumber":
                        showParameter.setFormId("fca_acctgroup");
                        showParameter.setPkId(focusRowPkId);
                        linkShow(showParameter);
                        break;
                    default:
                        break;
                }
            }
        });

        // 子账户组列表超链接点击事件，按分录id联查银行账户或内部账户
        acctgroupbilllist.addHyperClickListener(new HyperLinkClickListener() {
            @Override
            public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
                String fieldName = hyperLinkClickEvent.getFieldName();
                BaseShowParameter showParameter = new BaseShowParameter();
                // The entry key of the selected sub-account row is used to read the account id
                // straight from the group entry table.
                Object entryPk =   acctgroupbilllist.getCurrentSelectedRowInfo().getEntryPrimaryKeyValue();
                switch (fieldName) {
                    case "bankacct_number":
                        String entrbankacctsql = "select fentrybankacctid from t_fca_acctgroup_entrys  where fentryid=?";
                        List<String> entrbankacctid = DB.query(DBRouteConst.TMC, entrbankacctsql, new Object[]{entryPk}, new ResultSetHandler<List<String>>() {
                            @Override
                            public List<String> handle(ResultSet resultSet) throws Exception {
                                // getRow() is 0 before the first next() call, so the list starts
                                // with a capacity of 1.
                                List<String> entrbankacctid = new ArrayList<>(resultSet.getRow() + 1);
                                while (resultSet.next()) {
                                    entrbankacctid.add(resultSet.getString(1));
                                }
                                return entrbankacctid;
                            }
                        });
                        // The first id returned is opened as a bank account in a new view tab.
                        showParameter.setPkId(entrbankacctid.get(0));
                        showParameter.setFormId("bd_accountbanks");
                        linkShow(showParameter);
                        break;
                    case "inneracct_number":
                        String entrinnacctsql = "select finneracctid from t_fca_acctgroup_entrys  where fentryid=?";
                        List<String> entrinnacctid = DB.query(DBRouteConst.TMC, entrinnacctsql, new Object[]{entryPk}, new ResultSetHandler<List<String>>() {
                            @Override
                            public List<String> handle(ResultSet resultSet) throws Exception {
                                List<String> entrinnacctid = new ArrayList<>(resultSet.getRow() + 1);
                                while (resultSet.next()) {
                                    entrinnacctid.add(resultSet.getString(1));
                                }
                                return entrinnacctid;
                            }
                        });
                        // The first id returned is opened as an inner account in a new view tab.
                        showParameter.setPkId(entrinnacctid.get(0));
                        showParameter.setFormId("ifm_inneracct");
                        linkShow(showParameter);

                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 加载母子账户组分录数据
     *
     * @param primaryKey 母子账户组主键
     */
    void loadListData(Object primaryKey) {
        // 绑定控件
        BillList acctgroupbilllist = getControl("acctgroupbilllist");
        // 设置母子账户组
        getModel().setValue("acctgroup", primaryKey);
        // 获取主账户银行
        DynamicObject accountbankDO = TmcDataServiceHelper.loadSingle(primaryKey, "fca_acctgroup",
                "accountbank.bank,accountbank.acctstatus");
        // Copies the group's main bank name and account status into the form, so both change
        // whenever a row is selected. An empty name is used when the bank has none.
        String bankname = "";
        if (accountbankDO.getLocaleString("accountbank.bank.name") != null) {
            bankname = accountbankDO.getLocaleString("accountbank.bank.name").getLocaleValue();
        }
        String acctstatus = accountbankDO.getString("accountbank.acctstatus");
        getModel().setValue("bank", bankname);
        getModel().setValue("acctstatus", acctstatus);
        // 重置acctgroupbilllist的过滤条件，触发加载数据
        QFilter acctgroupFilter = new QFilter("id", "=", primaryKey);
        Object pkValue = getModel().getDataEntity().getPkValue();
        QFilter transtryFilter = new QFilter("entrys.transtrategy", "=", pkValue);
        acctgroupFilter.and(transtryFilter);
        acctgroupbilllist.setFilter(acctgroupFilter);
        acctgroupbilllist.refresh();
    }

    private void linkShow(BaseShowParameter showParameter) {
        // Every drill-down opens in a new main tab in view status, so the linked record cannot be
        // edited from here.
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.VIEW);
        getView().showForm(showParameter);
    }
}
