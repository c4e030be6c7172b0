/*
 * Links a main account-group list to a card list of the same records and limits the company and
 * currency filter choices. After each data bind the card list is filtered to the ids loaded in the
 * main list, and its selection is restored. Clicking a card narrows the main list to that record.
 * Clicking a card's name opens the fca_acctgroup form in edit mode in a new tab. The company and
 * currency filters offer only values used by account groups whose company is among the user's
 * authorized orgs.
 */
package kd.tmc.fca.formplugin.acctgroup;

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
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.mvc.list.ListModel;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcDataBaseList;

public class AcctGroupListF7 extends AbstractTmcDataBaseList {

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        // The super call runs first so the base list's own filters stay, and the extra filters are
        // appended after them.
        super.filterColumnSetFilter(args);
        CommonFilterColumn filterCol = (CommonFilterColumn) args.getSource();
        // Company options are limited to companies that own at least one account group among the
        // user's authorized orgs, and currency options likewise. filterContainerBeforeF7Select
        // adds the same filters, so the column and its F7 lookup offer the same choices.
        if (StringUtils.startsWith(filterCol.getFieldName(), "company.")) {
            args.getQFilters().addAll(Arrays.asList(getparentcompFilter()));
        }
        if (StringUtils.startsWith(filterCol.getFieldName(), "currency")) {
            args.getQFilters().addAll(Arrays.asList(getgoupcurrFilter()));
        }

    }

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


    @SuppressWarnings("unchecked")
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Both the main list and the card list must be present; if either control is absent,
        // nothing is synchronized.
        BillList billlistap = this.getControl("billlistap");
        BillList cardbilllist = this.getControl("cardbilllist");
        if (EmptyUtil.isEmpty(cardbilllist)) {
            return;
        }
        if (EmptyUtil.isEmpty(billlistap)) {
            return;
        }
        // The card list follows the rows currently loaded in the main list, not the selected ones.
        ListSelectedRowCollection currentListAllRowCollection = billlistap.getCurrentListAllRowCollection();
        int size = currentListAllRowCollection.size();
        List<Object> pkIds = null;
        if (size > 0) {
            Object[] primaryKeyValues = currentListAllRowCollection.getPrimaryKeyValues();
            // Each primary key is turned into its string form and parsed as a Long, so keys must
            // be numeric; keys 101 and 102 give the card filter id in [101, 102].
            pkIds = Arrays.stream(primaryKeyValues).map(Object::toString)
                    .map(pk -> Long.valueOf(pk))
                    .collect(Collectors.toList());
            if (pkIds.size() == 1) {
                List<Object> filterArg = getFilterArg(e);
                // the list is already filtered by a card row click, keep the card list as it is
                if (filterArg.contains("id")) {
                    return;
                }
            }
            // The card rows are read before the new filter is applied, so cardsize below is the
            // count from the previous load.
            ListSelectedRowCollection currentListAllRows = cardbilllist.getCurrentListAllRowCollection();
            cardbilllist.setFilter(new QFilter("id", "in", pkIds));
            if (currentListAllRows != null) {
                int cardsize = currentListAllRows.size();
                // With one previous card row, the first row is selected after the refresh.
                // Otherwise the previously selected row key, or 0 when nothing was selected, is
                // passed to selectRows again.
                if (cardsize == 1) {
                    cardbilllist.refresh();
                    cardbilllist.clearSelection();
                    cardbilllist.selectRows(0);
                } else {
                    int rowKey = 0;
                    ListSelectedRow currentSelectedRowInfo = cardbilllist.getCurrentSelectedRowInfo();
                    if (currentSelectedRowInfo != null) {
                        rowKey = currentSelectedRowInfo.getRowKey();
                    }
                    cardbilllist.clearSelection();
                    // remember the selected row, then refresh and select it again
                    cardbilllist.refresh();
                    cardbilllist.selectRows(rowKey);
                }
            }
        } else {
            // An empty main list also empties the card list, so no cards from an earlier load
            // remain.
            cardbilllist.clearData();
            cardbilllist.refresh();
        }
    }

    /**
     * Collects the property names of the QFilters in the source list's filter parameter, for
     * example ["id"] after a card click. Returns an empty list when the source is not a BillList
     * or has no filter parameter.
     */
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
        if (EmptyUtil.isEmpty(cardbilllist)) {
            return;
        }
        if (EmptyUtil.isEmpty(billlistap)) {
            return;
        }
        // Clicking a card narrows the main list to that single record. The resulting one-row list
        // with an id filter is the case afterBindData leaves alone, so the card list keeps all its
        // cards.
        cardbilllist.addListRowClickListener(new ListRowClickListener() {
            @Override
            public void listRowClick(ListRowClickEvent evt) {
                ListSelectedRow clickedRow = evt.getCurrentListSelectedRow();
                if (clickedRow != null) {
                    Object primaryKey = clickedRow.getPrimaryKeyValue();
                    billlistap.setFilter(new QFilter("id", "=", primaryKey));
                    billlistap.refresh();
                }
            }
        });
        cardbilllist.addHyperClickListener(new HyperLinkClickListener() {

            @Override
            public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
                String fieldName = hyperLinkClickEvent.getFieldName();
                BaseShowParameter showParameter = new BaseShowParameter();
                // The record to open is the card list's focused row.
                Object focusRowPkId = ((BillList) hyperLinkClickEvent.getSource()).getFocusRowPkId();
                // set the parameter of showform
                switch (fieldName) {
                    // Only the name column opens a form; other hyperlink fields fall through and
                    // do nothing.
                    case "name":
                        // open the card bill in a new tab
                        showParameter.setFormId("fca_acctgroup");
                        showParameter.setPkId(focusRowPkId);
                        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                        showParameter.setStatus(OperationStatus.EDIT);
                        getView().showForm(showParameter);
                        break;
                    default:
                        break;
                }
            }
        });


    }

    /**
     * Returns the org ids the current user is authorized for in this app and list entity. The
     * entity id is stored in the page cache whenever the list reports one, and the cached value is
     * used when it reports none.
     */
    List<Long> getAuthOrgId() {
        String appId = this.getView().getFormShowParameter().getAppId();
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        String entityId = this.<BillList>getControl("billlistap").getEntityId();
        if (null != entityId) {
            this.getPageCache().put("entityId", entityId);
        } else {
            entityId = this.getPageCache().get("entityId");
        }
        return TmcOrgDataHelper.getAuthorizedBankOrgId(userId, appId, entityId, "47150e89000000ac");
    }

    private QFilter[] getparentcompFilter() {
        List<Long> authIdList = getAuthOrgId();
        Set<Long> parentcompIds = new HashSet<>();
        // Loads only the company field of account groups whose company is authorized, and the set
        // drops duplicates. For example, groups for companies 10, 10 and 20 give the filter id in
        // {10, 20}.
        DynamicObject[] acctGroups = TmcDataServiceHelper.load("fca_acctgroup", "company", new QFilter[]{new QFilter("company.id", "in", authIdList)});
        Arrays.stream(acctGroups).forEach(v -> {
            parentcompIds.add(v.getLong("company.id"));
        });
        QFilter parentcompFilter = new QFilter("id", "in", parentcompIds);
        return new QFilter[]{parentcompFilter};
    }

    private QFilter[] getgoupcurrFilter() {
        List<Long> authIdList = getAuthOrgId();
        Set<Long> currIds = new HashSet<>();
        // Uses the same approach as the company filter: the currencies of account groups belonging
        // to authorized companies become the allowed ids.
        DynamicObject[] acctGroups = TmcDataServiceHelper.load("fca_acctgroup", "currency", new QFilter[]{new QFilter("company.id", "in", authIdList)});
        Arrays.stream(acctGroups).forEach(v -> {
            currIds.add(v.getLong("currency.id"));
        });
        QFilter currFilter = new QFilter("id", "in", currIds);
        return new QFilter[]{currFilter};
    }


}
