/*
 * Customizes the transfer application bill list in two modes, chosen by the isUnTreated custom
 * show parameter. initialize reads that parameter once into a field, and every later hook (query
 * filter, filter panel, toolbar, columns, operations) branches on it. In pending mode the list
 * shows only audited bills whose entries have not generated a bill and whose parent org the user
 * is authorized for, with a fixed column set and extra buttons hidden. Otherwise the list sorts by
 * business date. Before a push, the selected bills are loaded to block closed or frozen accounts
 * and to require a single parent bank account across the selected entries.
 */
package kd.tmc.fca.formplugin.applytransbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;
import kd.tmc.fca.common.errorcode.TransErrorCode;
import kd.tmc.fca.common.exception.FcaException;
import kd.tmc.fca.common.resource.FcaBizResource;

/**
 * 上划/请款申请单 单据列表
 */
public class ApplyTransBillList extends AbstractTmcBillBaseList {

	/**
	 * Assigned in initialize from the show parameter; the filter, column, toolbar and operation
	 * hooks all read it, so it has to be set before they run.
	 */
	private boolean isUnTreated = false;
	/**
	 * Toolbar keys hidden by initToolButtonStatus in pending mode.
	 */
	private static final String[] hideBtnsField = { 
			"tblnew", "tbldel", "tblsubmit", "btlcheck", 
		 	"barviewflow", "tblprint", "baritemap","tblcheck"
	};
	/**
	 * List field keys kept, in this order, by beforeCreateListColumns in pending mode; a key with
	 * no matching column is skipped.
	 */
	private static final String[] staticFields = { 
			"fseq","company.name", "subacct.bankaccountnumber", "subacct.bank.name", 
			"transamt", "parentorg.name", "pbankacct.bankaccountnumber",
			"billno", "createtime", 
		 	"transdate","auditdate", "remark", "description"
	};

	@Override
	public void initialize() {
		super.initialize();
		isUnTreated = isFromControlCenter();
		// Only pending mode touches the user's list option; the normal list keeps its merge-row
		// setting.
		if (isUnTreated) {
			ListShowParameter showParameter = (ListShowParameter) this.getView().getFormShowParameter();
			ListUserOption listUserOption = showParameter.getListUserOption();
			listUserOption.setMergeRow(false);
		}
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		if (isUnTreated) {
			// Pending mode adds three conditions to the platform's filters: entry not generated,
			// bill status C, and parent org within the user's authorized orgs.
			List<QFilter> qFilters = e.getQFilters();
			qFilters.add(new QFilter("entrys.isgeneratebill", QCP.equals, '0'));//未生成
			qFilters.add(new QFilter("billstatus", QCP.equals, "C"));//已审核
			Long userId = Long.valueOf(RequestContext.get().getUserId());
			String entityId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
			// The permission item depends on the bill form: one item for the up bill, another for
			// the down bill, and an empty string for any other form.
			String permItem = entityId.equals("fca_applytransupbill")?"04PGH52CSKRY":
				entityId.equals("fca_applytransdownbill")?"04PGNGN13ZLV":"";// 按单据类型取权限项
			String appId = getView().getFormShowParameter().getAppId();
			// Authorized bank orgs for this user under the control-index entity and that
			// permission item; parentorg must be one of them.
			List<Long> authIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(userId, appId, "fca_control_index", permItem);
			qFilters.add(new QFilter("parentorg", QCP.in, authIdList));
			//默认排序
			e.setOrderBy("parentorg.number,entrys.pbankacct.bankaccountnumber asc,createtime desc,transdate desc" );
		} else {
			// Normal mode shows the newest business date first.
			e.setOrderBy("bizdate desc");
		}

	}


	/**
	 * 初始化公共过滤条件和快速过滤条件
	 */
	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
		List<FilterColumn> filterColumns = new ArrayList<>();
		// The fields to keep are comma-joined strings matched with String.contains, so a column
		// survives when its field name appears anywhere inside the string.
		String commFilterFields = "";
		String fastFilterFields = "";
		if (isUnTreated) {
			commFilterFields = "parentorg.name,company.name,createtime";
			fastFilterFields = "company.name,transbill";
		} else {
			commFilterFields = "company.name,billstatus,bizdate";
			fastFilterFields = "billno,description";
		}

		for (int i = 0, len = commonFilterColumns.size(); i < len; i++) {
			FilterColumn filterColumn = commonFilterColumns.get(i);
			String fieldName = filterColumn.getFieldName();
			// 待处理模式下清空公司过滤的默认值
			if (isUnTreated && StringUtils.startsWith(fieldName, "company.")) {
				filterColumn.setDefaultValue("");
			}

			if (commFilterFields.contains(fieldName)) {
				filterColumns.add(filterColumn);
			}
		}
		// Replaces the platform's common columns in place with the kept ones in their original
		// order; filterColumns is then cleared so it can be reused for the fast filters.
		commonFilterColumns.clear();
		commonFilterColumns.addAll(filterColumns);
		filterColumns.clear();

		// Fast filter columns are trimmed the same way against fastFilterFields.
		List<FilterColumn> fastFilterColumns = args.getFastFilterColumns();
		for (int i = 0, len = fastFilterColumns.size(); i < len; i++) {
			FilterColumn filterColumn = fastFilterColumns.get(i);
			String fieldName = filterColumn.getFieldName();
			if (fastFilterFields.contains(fieldName)) {
				filterColumns.add(filterColumn);
			}
		}
		fastFilterColumns.clear();
		fastFilterColumns.addAll(filterColumns);
	}

	@Override
	public void filterColumnSetFilter(SetFilterEvent args) {
		super.filterColumnSetFilter(args);
		CommonFilterColumn filterCol = (CommonFilterColumn) args.getSource();
		List<QFilter> qFilters = args.getQFilters();
		// When a parentorg filter column is queried, its options are limited to the orgs from
		// getParentOrgFilter; other columns are left to the base class.
		if (StringUtils.startsWith(filterCol.getFieldName(), "parentorg.")) {
			qFilters.add(getParentOrgFilter());
		}
	}

	@Override
	public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
		super.filterContainerBeforeF7Select(args);
		String fieldName = args.getFieldName();
		// The F7 lookup for a parentorg filter field gets the same restriction as
		// filterColumnSetFilter, so both pickers offer the same orgs.
		if (StringUtils.startsWith(fieldName, "parentorg.")) {
			args.getQfilters().add(getParentOrgFilter());
		}
	}

	/**
	 * Returns extra filters for a filter column's options, or null for none; in normal mode always
	 * null, and in pending mode only company.name gets filters, built by getCompanyOrgFilter.
	 */
	protected List<QFilter> addCustomFilterForFilterCol(String fieldName) {
		if (!isUnTreated) {
			return null;
		}
		switch (fieldName) {
		case "company.name": // 过滤出（已审核）待签收
			return getCompanyOrgFilter();
		default:
			return null;
		}
	}

	/**
	 * 获取公司相关过滤
	 */
	private List<QFilter> getCompanyOrgFilter() {
		List<QFilter> filters = new ArrayList<>();
		// 通过收款组织条件，再过滤一把公司。
		List<Object> authOrgIds = this.getPageFilterColumnCache("parentorg.name");
		// Empty strings in the cached parentorg.name selection are removed back to front, so a
		// removal does not shift the indexes still to visit; the rest are parsed as Long ids.
		// Example: a cache of "", "101", "205" gives parentorg.id in 101 and 205, while a cache
		// holding only "" adds no org condition.
		if (!EmptyUtil.isEmpty(authOrgIds)) {
			for (int i = authOrgIds.size() - 1; i >= 0; i--) {
				Object authOrgId = authOrgIds.get(i);
				if(authOrgId.toString().equals("")) {
					authOrgIds.remove(i);
				}
			}
			if(authOrgIds.size()>0) {
				List<Long> authOrgPks = authOrgIds.stream().map(s -> Long.parseLong((String) s)).collect(Collectors.toList());
				filters.add(new QFilter("parentorg.id", QCP.in, authOrgPks));
			}
		}
		// 再通过 已审核的待签收 单据，过滤出这些单据下的公司。
		String entityId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
		// Together with any org condition, the load returns only audited bills that have an entry
		// not yet generated.
		filters.add(new QFilter("entrys.isgeneratebill", QCP.equals, "0"));
		filters.add(new QFilter("billstatus", QCP.equals, "C"));
		DynamicObject[] bills = TmcDataServiceHelper.load(entityId, "company", filters.toArray(new QFilter[filters.size()]));
		Set<Long> parentOrgIds = new HashSet<>();
		// The query filters are cleared and the list reused for one result condition: id in the
		// set of companies on those bills, so a company on several bills appears once; if no bill
		// matches, the set is empty.
		filters.clear();
		Arrays.asList(bills).forEach(v -> parentOrgIds.add(v.getDynamicObject("company").getLong("id")));
		filters.add(new QFilter("id",QCP.in,parentOrgIds));
		return filters;
	}

	/**
	 * 获取所属资金（库存）组织过滤条件
	 */
	private QFilter getParentOrgFilter() {
		// Authorized orgs use the same permission item choice as setFilter, then are narrowed to
		// companies that have an fca_acctgroup record.
		String appId = getView().getFormShowParameter().getAppId();
		Long userId = Long.valueOf(RequestContext.get().getUserId());
		String entityId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
		String permItem = entityId.equals("fca_applytransupbill")?"04PGH52CSKRY":
			entityId.equals("fca_applytransdownbill")?"04PGNGN13ZLV":"";// 按单据类型取权限项
		List<Long> authIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(userId, appId, "fca_control_index", permItem);
		Set<Long> parentOrgIds = new HashSet<>();
		DynamicObject[] acctGroups = TmcDataServiceHelper.load("fca_acctgroup", "company",
				new QFilter[] { new QFilter("company.id", QCP.in, authIdList) });
		// A null load result leaves the set empty, so the filter becomes id in an empty set.
		if(null != acctGroups) {
			Arrays.asList(acctGroups).stream().forEach(v -> parentOrgIds.add(v.getLong("company.id")));
		}
		return new QFilter("id", QCP.in, parentOrgIds);
	}

	@Override
	protected void initToolButtonStatus() {
		super.initToolButtonStatus();

		// Pending mode hides the keys in hideBtnsField; normal mode hides only trackdown and
		// bar_export.
		String[] hideBtns = null;
		if (isUnTreated) {
			hideBtns = hideBtnsField;
		} else {
			hideBtns = new String[] {"trackdown","bar_export"};
		}
		getView().setVisible(false, hideBtns);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate op = (AbstractOperate) args.getSource();
		String operateKey = op.getOperateKey();
		String entityId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
		// Export by selected fields checks a permission item for the bill form in the current org,
		// in normal mode only; a missing permission throws FcaException instead of cancelling the
		// operation.
		if ("exportlistbyselectfields".equals(operateKey)) {
			if (!isUnTreated) {
				String appId = getView().getFormShowParameter().getAppId();
				RequestContext context = RequestContext.get() ;  
				boolean hasPerm = TmcOrgDataHelper.hasPermission(appId, Long.parseLong(context.getUserId()), context.getOrgId(),
						entityId, "4730fc9f000004ae") ;
				if(!hasPerm) {
					throw new FcaException(new TransErrorCode().MUSEXPORTLIST());
				}
			}
		} else if ("push".equals(operateKey)) {
			// Status checks cover every entry of each selected bill, while only entries whose ids
			// are selected add their parent bank account to ids.
			List<Long> selectedEntryIdList = getSelectedEntryIdList();
			List<Long> selectedIdList = getSelectedIdList();
			Set<Long> ids = new HashSet<>();
			DynamicObject[] selectedObj = TmcDataServiceHelper.load(entityId, "entrys.pbankacct,entrys.subacct",
					new QFilter[] { new QFilter("id", QCP.in, selectedIdList) });
			for (DynamicObject data : selectedObj) {
				DynamicObjectCollection entrys = data.getDynamicObjectCollection("entrys");
				for (DynamicObject obj : entrys) {
					DynamicObject pAccount = obj.getDynamicObject("pbankacct");
					// A missing account leaves its status empty, which matches neither the closed
					// nor the frozen value.
					String pAccountStatus = "";
					if (pAccount != null) {
						pAccountStatus = pAccount.getString("acctstatus");
					}
					String subAccountStatus = "";
					DynamicObject subAccount = obj.getDynamicObject("subacct");
					if (subAccount != null) {
						subAccountStatus = subAccount.getString("acctstatus");
					}
					String dataEntityName = getDataEntityName();
					// 如果银行账户状态为已销户或者冻结，操作失败；
					if (StringUtils.equals(pAccountStatus, BankAcctStatusEnum.CLOSED.getValue())) {
						if (StringUtils.equals("fca_applytransupbill", dataEntityName)) {
							getView().showTipNotification(String.format(
									ResManager.loadKDString("\u6bcd\u8d26\u6237%s\u5f53\u524d\u8d26\u6237\u72b6\u6001\u4e3a\u5df2\u9500\u6237\uff0c\u65e0\u6cd5\u53d1\u8d77\u4e0a\u5212\u5904\u7406\uff0c\u8bf7\u786e\u8ba4\u540e\u518d\u64cd\u4f5c!",
											"ApplyTransBillList_2", "tmc-fca-formplugin", new Object[] {}), pAccount == null ?
											"" : pAccount.getString("bankaccountnumber")));
						}
						if (StringUtils.equals("fca_applytransdownbill", dataEntityName)) {
							getView().showTipNotification(String.format(
									ResManager.loadKDString("\u6bcd\u8d26\u6237%s\u5f53\u524d\u8d26\u6237\u72b6\u6001\u4e3a\u5df2\u9500\u6237\uff0c\u65e0\u6cd5\u53d1\u8d77\u4e0b\u62e8\u5904\u7406\uff0c\u8bf7\u786e\u8ba4\u540e\u518d\u64cd\u4f5c!",
											"ApplyTransBillList_3", "tmc-fca-formplugin", new Object[] {}), pAccount == null ?
											"" : pAccount.getString("bankaccountnumber")));
						}
						// A closed parent account cancels the push for any form, with a tip only
						// for the up or down bill; the loop keeps going, so each failing entry
						// shows its own tip.
						args.setCancel(true);
					}
					// A frozen parent account blocks only the down bill; the up bill passes this
					// check.
					if (StringUtils.equals(pAccountStatus, BankAcctStatusEnum.FREEZE.getValue())) {
						if (StringUtils.equals("fca_applytransdownbill", dataEntityName)) {
							getView().showTipNotification(String.format(
									ResManager.loadKDString("\u6bcd\u8d26\u6237%s\u5f53\u524d\u8d26\u6237\u72b6\u6001\u51bb\u7ed3\uff0c\u65e0\u6cd5\u53d1\u8d77\u4e0b\u62e8\u5904\u7406\uff0c\u8bf7\u786e\u8ba4\u540e\u518d\u64cd\u4f5c!", "ApplyTransBillList_6",
											"tmc-fca-formplugin", new Object[] {}), pAccount == null ? "" : pAccount.getString("bankaccountnumber")));
							args.setCancel(true);
						}
					}
					// A closed sub account cancels for any form, with a tip for the up or down
					// bill.
					if (StringUtils.equals(subAccountStatus, BankAcctStatusEnum.CLOSED.getValue())) {
						if (StringUtils.equals("fca_applytransupbill", dataEntityName)) {
							getView().showTipNotification(String.format(ResManager.loadKDString("\u5b50\u8d26\u6237%s\u5f53\u524d\u8d26\u6237\u72b6\u6001\u4e3a\u5df2\u9500\u6237\uff0c\u65e0\u6cd5\u53d1\u8d77\u4e0a\u5212\u5904\u7406\uff0c\u8bf7\u786e\u8ba4\u540e\u518d\u64cd\u4f5c!",
							"ApplyTransBillList_4", "tmc-fca-formplugin", new Object[] {}), subAccount == null ? ""
							: subAccount.getString("bankaccountnumber")));
						}
						if (StringUtils.equals("fca_applytransdownbill", dataEntityName)) {
							getView().showTipNotification(String.format(ResManager.loadKDString("\u5b50\u8d26\u6237%s\u5f53\u524d\u8d26\u6237\u72b6\u6001\u4e3a\u5df2\u9500\u6237\uff0c\u65e0\u6cd5\u53d1\u8d77\u4e0b\u62e8\u5904\u7406\uff0c\u8bf7\u786e\u8ba4\u540e\u518d\u64cd\u4f5c!",
									"ApplyTransBillList_5", "tmc-fca-formplugin", new Object[] {}), subAccount == null ? ""
									: subAccount.getString("bankaccountnumber")));
						}
						args.setCancel(true);
					}
					// A frozen sub account blocks only the up bill.
					if (StringUtils.equals(subAccountStatus, BankAcctStatusEnum.FREEZE.getValue())) {
						if (StringUtils.equals("fca_applytransupbill", dataEntityName)) {
							getView().showTipNotification(String.format(ResManager.loadKDString("\u5b50\u8d26\u6237%s\u5f53\u524d\u8d26\u6237\u72b6\u6001\u4e3a\u51bb\u7ed3\uff0c\u65e0\u6cd5\u53d1\u8d77\u4e0a\u5212\u5904\u7406\uff0c\u8bf7\u786e\u8ba4\u540e\u518d\u64cd\u4f5c!",
							"ApplyTransBillList_7", "tmc-fca-formplugin", new Object[] {}), subAccount == null ? ""
							: subAccount.getString("bankaccountnumber")));
							args.setCancel(true);
						}

					}
					// An entry counts only when its primary key is among the selected entry ids;
					// an entry with no parent account adds nothing.
					for (Long id : selectedEntryIdList) {
						if (obj.getPkValue().equals(id)) {
							DynamicObject pBankAcct = obj.getDynamicObject("pbankacct");
							if (EmptyUtil.isNoEmpty(pBankAcct)) {
								ids.add(pBankAcct.getLong("id"));
							}
						}
					}
				}
			}
			// Example: selected entries with parent accounts 11 and 12 give ids {11, 12}, size 2,
			// so the push is cancelled; entries that all use account 11 give size 1 and pass.
			if (ids.size() > 1) {
				getView().showTipNotification(new FcaBizResource().getErrorSameacct());
				args.setCancel(true);
			}
		}
	}

	@Override
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
		super.beforeCreateListColumns(args);
		// In pending mode the column list is rebuilt from staticFields: for each key the first
		// column with that list field key is kept, in staticFields order, and every unlisted
		// column is dropped.
		if (isUnTreated) {
			List<IListColumn> listColumns = args.getListColumns();
			List<IListColumn> columns = new ArrayList<>();
			List<IListColumn> hideColumns = new ArrayList<>();
			String[] fields = staticFields;
			String entityId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
			// The billno caption is a localized label chosen by form type; any other form gets an
			// empty caption.
			String caption = entityId.equals("fca_applytransupbill")?ResManager.loadKDString("\u4e0a\u5212\u7533\u8bf7\u5355", "ApplyTransBillList_0", "tmc-fca-formplugin", new Object[] {}):
				entityId.equals("fca_applytransdownbill")?ResManager.loadKDString("\u8bf7\u6b3e\u7533\u8bf7\u5355", "ApplyTransBillList_1", "tmc-fca-formplugin", new Object[] {}):"";
			for (int i = 0, fieldLen = fields.length; i < fieldLen; i++) {
				String field = fields[i];
				for (int j = 0, columnLen = listColumns.size(); j < columnLen; j++) {
					IListColumn column = listColumns.get(j);
					if (field.equals(column.getListFieldKey())) {
						if(field.equals("billno")) {
							column.setCaption(new LocaleString(caption));
						}
						column.setVisible(11);
						columns.add(column);
						break;
					}
				}
			}
			columns.addAll(hideColumns);
			args.setListColumns(columns);
		}
	}

	/**
	 * An absent or empty isUnTreated parameter means false; any other value must be a Boolean,
	 * because it is cast directly.
	 */
	public boolean isFromControlCenter() {
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		Object isUnTreated = formShowParameter.getCustomParam("isUnTreated");
		return EmptyUtil.isEmpty(isUnTreated) ? false : (boolean) isUnTreated;
	}
}
