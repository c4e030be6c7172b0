/*
 * Drives the edit form of a fund account group. The header holds a company, a bank account and a
 * currency. Child-account rows live in one grid ("entrys") in portal_acct mode, or are split into
 * income and expenditure grids ("tbl_in", "tbl_out") in income_twoline mode. registerListener
 * builds F7 filters from the header values present when it runs. Header changes pass through a
 * Yes/No confirm: the pending key waits in the page cache until confirmCallBack applies it and
 * clears every grid. Batch fill operations open a modal form, and closedCallBack hands its result
 * to batchFillEntry. On bind, dataReplay splits the stored rows into the two grids; on save,
 * entryDeal merges them back into "entrys".
 */
package kd.tmc.fca.formplugin.acctgroup;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.fbp.common.enums.AcctTypeEnum;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.helper.VisibleVirtualAcctHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.constant.FcaBizConstant;
import kd.tmc.fca.common.enums.FcaAcctControlModelEnum;
import kd.tmc.fca.common.enums.FcaOperNameEnum;
import kd.tmc.fca.common.enums.FcaTransTypeEnum;
import kd.tmc.fca.common.helper.AcctGroupRelInnerAcctHelper;

/**
 * @description 资金账户组-单据插件
 */
public class AcctGroupEdit extends AbstractBasePlugIn implements RowClickEventListener {

	/**
	 * Each of these callback ids is also the page-cache key under which the primary key of a
	 * header change is held until the user answers the confirm.
	 */
	public static final String CHANGE_COMPANY_CALLBACK = "CHANGE_COMPANY_CALLBACK";
	public static final String CHANGE_ACCOUNTBANK_CALLBACK = "CHANGE_ACCOUNTBANK_CALLBACK";
	public static final String CHANGE_CURRENCY_CALLBACK = "CHANGE_CURRENCY_CALLBACK";
	public static final String CONFIRM_CLEAN_CALLBACK = "CONFIRM_CLEAN_CALLBACK";
	/**
	 * Custom-parameter key that tells the batch input form which grid it is filling.
	 */
	public static final String CHOOSE_WHICHENTRY = "CHOOSE_WHICHENTRY";
	/**
	 * Page-cache flag set by dataReplay before each row it inserts; afterAddRow removes it and
	 * skips its cell locking for that one insert.
	 */
	public static final String ISAUTOADDROW = "isautoaddrow";

	/**
	 * Substrings matched, in this order, against the field name returned by the batch input form;
	 * batchFillEntry matches AUTO to spot transfer-setting fields, whose content carries an
	 * opername.
	 */
	public static final String STRATEGY = "strategy";
	public static final String AUTOUP = "autoup";
	public static final String AUTODOWN = "autodown";
	public static final String AUTO = "auto";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		//资金组织过滤逻辑
		List<Object> acctcompanyIdList = getAuthAcctList("company").stream().map(o -> o.getDynamicObject("company").getPkValue()).distinct().collect(Collectors.toList());
		// These header values are read once here, and every filter lambda below closes over them,
		// so the filters follow the header as it stood when the listeners were registered.
		DynamicObject bankacct = (DynamicObject) this.getModel().getValue("accountbank");
		DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
		DynamicObject company = (DynamicObject) this.getModel().getValue("company");
		// The company picker offers only authorized companies; the close callback is attached only
		// when a company is already set, so closedCallBack can ask before replacing it.
		TmcViewInputHelper.addF7Filter(this.getView(), "company", evt -> {
			if(EmptyUtil.isNoEmpty(company)){
				FormShowParameter sp = evt.getFormShowParameter();
				sp.setCloseCallBack(new CloseCallBack(this, CHANGE_COMPANY_CALLBACK));
			}
			return new QFilter("id", "in", acctcompanyIdList);

		});
		// 公司选择变化时，提示确认
		BasedataEdit companyF7 = this.getView().getControl("company");
		companyF7.addAfterF7SelectListener(afterF7SelectEvent -> {
			Object returnData = afterF7SelectEvent.getInputValue();
			// A change needs a non-empty input that differs from the current key as a string, e.g.
			// current company 100 and input "200" give true; with no current company nothing is
			// prompted.
			boolean isChange = EmptyUtil.isNoEmpty(returnData) && EmptyUtil.isNoEmpty(company)
					&& !returnData.equals(company.getPkValue().toString());
			if (isChange) {
				// The new key is cached under the callback id and read back in confirmCallBack
				// when the user answers Yes.
				this.getPageCache().put(CHANGE_COMPANY_CALLBACK, returnData.toString());
				showChangeConfirmDialog(CHANGE_COMPANY_CALLBACK);
			}
		});

		//账户过滤逻辑
		if(!EmptyUtil.isEmpty(company)){
			TmcViewInputHelper.addF7Filter(this.getView(), "accountbank", evt -> {
				if(EmptyUtil.isNoEmpty(bankacct)){
					FormShowParameter sp = evt.getFormShowParameter();
					sp.setCloseCallBack(new CloseCallBack(this, CHANGE_ACCOUNTBANK_CALLBACK));
				}
				return new QFilter("company", "=", company.getLong("id")).and("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue()).and("finorgtype", "=", FinOrgTypeEnum.BANK.getValue())
						.and(VisibleVirtualAcctHelper.notVirtualAcctQf());
			});
		}else{
			TmcViewInputHelper.addF7Filter(this.getView(), "accountbank", evt -> {
				// Without a company, the change callback is attached only when both the account
				// and the currency are already set.
				if(EmptyUtil.isNoEmpty(bankacct) && EmptyUtil.isNoEmpty(currency)){
					FormShowParameter sp = evt.getFormShowParameter();
					sp.setCloseCallBack(new CloseCallBack(this, CHANGE_ACCOUNTBANK_CALLBACK));
				}
				return new QFilter("company", "in", acctcompanyIdList).and("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue()).and("finorgtype", "=", FinOrgTypeEnum.BANK.getValue())
						.and(VisibleVirtualAcctHelper.notVirtualAcctQf());
			});
		}

		// 账户选择变化时，提示确认
		BasedataEdit accountBankF7 = this.getView().getControl("accountbank");
		accountBankF7.addAfterF7SelectListener(afterF7SelectEvent -> {
			Object returnData = afterF7SelectEvent.getInputValue();
			boolean isChange = EmptyUtil.isNoEmpty(returnData) && EmptyUtil.isNoEmpty(bankacct)
					&& !returnData.equals(bankacct.getPkValue().toString());
			if (isChange) {
				this.getPageCache().put(CHANGE_ACCOUNTBANK_CALLBACK, returnData.toString());
				showChangeConfirmDialog(CHANGE_ACCOUNTBANK_CALLBACK);
			}
		});

		// 币别过滤，复合型币别可能出现多个币别
		if(EmptyUtil.isNoEmpty(bankacct)){
			// An account may hold several currencies; each entry of the multi-value field keeps
			// its id under fbasedataid.id, and only those ids are offered in the currency picker.
			DynamicObjectCollection currencys = (DynamicObjectCollection) bankacct.get("currency");
			List<Long> currencyId = new ArrayList<>();
			for(DynamicObject curr : currencys){
				currencyId.add(curr.getLong("fbasedataid.id"));
			}
			TmcViewInputHelper.addF7Filter(this.getView(), "currency", evt -> {
				if(EmptyUtil.isNoEmpty(currency)){
					FormShowParameter sp = evt.getFormShowParameter();
					sp.setCloseCallBack(new CloseCallBack(this, CHANGE_CURRENCY_CALLBACK));
				}
				return new QFilter("id", "in", currencyId);
			});
		}

		// 币别选择变化时，提示确认
		BasedataEdit currencyF7 = this.getView().getControl("currency");
		currencyF7.addAfterF7SelectListener(afterF7SelectEvent -> {
			Object returnData = afterF7SelectEvent.getInputValue();
			boolean isChange = EmptyUtil.isNoEmpty(returnData) && EmptyUtil.isNoEmpty(currency)
					&& !returnData.equals(currency.getPkValue().toString());
			if (isChange) {
				this.getPageCache().put(CHANGE_CURRENCY_CALLBACK, returnData.toString());
				showChangeConfirmDialog(CHANGE_CURRENCY_CALLBACK);
			}
		});

		// The child-account grids are editable only once currency, company and header account are
		// all set; otherwise all three are disabled further down.
		if (EmptyUtil.isNoEmpty(currency) && EmptyUtil.isNoEmpty(company) && !EmptyUtil.isEmpty(bankacct)) {
				this.getView().setEnable(true, "entrys");
				this.getView().setEnable(true, "tbl_in");
				this.getView().setEnable(true, "tbl_out");
				//币别的过滤根据币别-组织-查询的账户
				Long currId = (Long) currency.getPkValue();
				Long nowacctId = (Long) bankacct.getPkValue();
				// Accounts of the authorized companies that hold the header currency.
				List<Long> acctId = acctCurrency(acctcompanyIdList,currId);
				// Child accounts must hold the header currency, be normal bank accounts and differ
				// from the header account itself; the income and expenditure pickers further
				// narrow this by account type IN or OUT.
				QFilter acctfilter = new QFilter("company", "in", acctcompanyIdList).and(new QFilter("id", "in", acctId)).and(new QFilter("id", "!=", nowacctId)).and(new QFilter("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue()))
						.and(new QFilter("finorgtype", "=", FinOrgTypeEnum.BANK.getValue()));
				TmcViewInputHelper.addF7Filter(this.getView(), "bankacct", evt -> acctfilter.and(VisibleVirtualAcctHelper.notVirtualAcctQf()));
				TmcViewInputHelper.addF7Filter(this.getView(), "bankacct_in", evt -> acctfilter.and(new QFilter("accttype", "=", AcctTypeEnum.IN.getValue())).and(VisibleVirtualAcctHelper.notVirtualAcctQf()));
				TmcViewInputHelper.addF7Filter(this.getView(), "bankacct_out", evt -> acctfilter.and(new QFilter("accttype", "=", AcctTypeEnum.OUT.getValue())).and(VisibleVirtualAcctHelper.notVirtualAcctQf()));

				//动帐策略的过滤依赖于币别。
				QFilter strafilter = new QFilter("currency", "=", currency.getLong("id")).and("enable", "=", BaseEnableEnum.ENABLE.getValue());
				TmcViewInputHelper.addF7Filter(this.getView(), "transtrategy",evt -> strafilter);
				TmcViewInputHelper.addF7Filter(this.getView(), "transtrategy_in",evt -> strafilter);
				TmcViewInputHelper.addF7Filter(this.getView(), "transtrategy_out",evt -> strafilter);

				//自动归集与自动下拨的动态过滤
				QFilter autoTransUpFilter = new QFilter("type","=",FcaTransTypeEnum.TRANSUP.getValue()).and("enable","=", BaseEnableEnum.ENABLE.getValue());
				QFilter autoTransDownFilter = new QFilter("type","=",FcaTransTypeEnum.TRANSDOWN.getValue()).and("enable","=", BaseEnableEnum.ENABLE.getValue());

				TmcViewInputHelper.addF7Filter(this.getView(), "autotransup",evt -> {
					DynamicObject accountbank = (DynamicObject) this.getModel().getValue("bankacct");
					// Without a child account in the row, an error is shown but the base filter is
					// still returned.
					if (EmptyUtil.isEmpty(accountbank)){
						this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
					}else{
						// For a child account without bank interface, a condition excluding the
						// DOSUBMITBEI operation is and-ed onto the shared filter.
						boolean issetbankinterface = accountbank.getBoolean("issetbankinterface");
						if (!issetbankinterface){
							autoTransUpFilter.and("opername","!=",FcaOperNameEnum.DOSUBMITBEI.getValue());
						}
					}
					return autoTransUpFilter;
				});

				TmcViewInputHelper.addF7Filter(this.getView(), "autotransdown",evt -> {
					DynamicObject accountbank = (DynamicObject) this.getModel().getValue("bankacct");
					if (EmptyUtil.isEmpty(accountbank)){
						this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
					}else{
						boolean issetbankinterface = accountbank.getBoolean("issetbankinterface");
						if (!issetbankinterface){
							autoTransDownFilter.and("opername","!=",FcaOperNameEnum.DOSUBMITBEI.getValue());
						}
					}
					return autoTransDownFilter;
				});

				// The income grid uses the same up-transfer filter object as the single grid,
				// checked against bankacct_in.
				TmcViewInputHelper.addF7Filter(this.getView(), "autotransup_in",evt -> {
					DynamicObject accountbank_in = (DynamicObject) this.getModel().getValue("bankacct_in");
					if (EmptyUtil.isEmpty(accountbank_in)){
						this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
					}else{
						boolean issetbankinterface = accountbank_in.getBoolean("issetbankinterface");
						if (!issetbankinterface){
							autoTransUpFilter.and("opername","!=",FcaOperNameEnum.DOSUBMITBEI.getValue());
						}
					}
					return autoTransUpFilter;
				});

				// The expenditure grid uses the same down-transfer filter object, checked against
				// bankacct_out.
				TmcViewInputHelper.addF7Filter(this.getView(), "autotransdown_out",evt -> {
					DynamicObject accountbank_out = (DynamicObject) this.getModel().getValue("bankacct_out");
					if (EmptyUtil.isEmpty(accountbank_out)){
						this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
					}else{
						boolean issetbankinterface = accountbank_out.getBoolean("issetbankinterface");
						if (!issetbankinterface){
							autoTransDownFilter.and("opername","!=",FcaOperNameEnum.DOSUBMITBEI.getValue());
						}
					}
					return autoTransDownFilter;
				});

				DynamicObject son_bank_acct = (DynamicObject)this.getModel().getValue("bankacct");

				List<Long> innerId = InnerCurrency(acctcompanyIdList, currId);

				// Inner accounts must belong to the header company's finance org and hold the
				// header currency; when the current entrys row already has a child account, that
				// row's inner-account cell is enabled and further limited to the account's
				// company.
				QFilter innerFilter = new QFilter("finorg.org","=",company.getPkValue());
				innerFilter = innerFilter.and(new QFilter("id", "in", innerId));

				// Only the current row is enabled here; other rows keep the state afterAddRow or
				// propertyChanged gave them.
				int entryson = this.getModel().getEntryCurrentRowIndex("entrys");
				if(!EmptyUtil.isEmpty(son_bank_acct)){
					this.getView().setEnable(true, entryson, "inneracct");
					DynamicObject company_son = (DynamicObject) son_bank_acct.get("company");
					QFilter innerFilter_door = innerFilter.and(new QFilter("company", "=", company_son.getLong("id")));
					TmcViewInputHelper.addF7Filter(this.getView(), "inneracct", evt -> innerFilter_door );
				}

		}else {
			this.getView().setEnable(false, "entrys");
			this.getView().setEnable(false, "tbl_in");
			this.getView().setEnable(false, "tbl_out");
		}

		// Registers the tab listener that swaps the add/delete buttons of the income and
		// expenditure grids.
		tabChange();

	}

	private void tabChange(){
		Tab tab = this.getControl("sonaccttabap");
		tab.addTabSelectListener(tabSelectEvent -> {
			String tabKey = tabSelectEvent.getTabKey();
			setBotnVisiable(tabKey);
		});
	}

	/**
	 * Shows the add/delete buttons of the selected grid and hides the other pair; any other tab
	 * key changes nothing.
	 */
	void setBotnVisiable(String tabKey){
		if("incometabap".equals(tabKey)){
			this.getView().setVisible(true,"newentry_in","deleteentry_in");
			this.getView().setVisible(false,"newentry_out","deleteentry_out");
		}else if("expendtabap".equals(tabKey)){
			this.getView().setVisible(true,"newentry_out","deleteentry_out");
			this.getView().setVisible(false,"newentry_in","deleteentry_in");
		}
	}

	//查询授权的账户集合
	private List<DynamicObject> getAuthAcctList(String selectProperties) {
		// Loads enabled bank accounts of the organizations the current user is authorized for in
		// this app and form, fetching only the given properties; a fixed permission item id is
		// passed to the authorization lookup.
		String appId = this.getView().getFormShowParameter().getAppId();
		List<Long> authOrgList = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()), appId,
				this.getModel().getDataEntityType().getName(), "47150e89000000ac");
		QFilter companyIdFilter = new QFilter("company", "in", authOrgList);
		QFilter enableFilter = new QFilter("enable", "=", true);
		return Stream
				.of(TmcDataServiceHelper.load("bd_accountbanks",
						selectProperties, new QFilter[] { companyIdFilter, enableFilter }))
				.collect(Collectors.toList());
	}

	/**
	 * Returns ids of the given companies' bank accounts whose currency set contains currId, e.g.
	 * account A {1,2} and account B {3} with currId 2 give [A]; an empty cache result gives an
	 * empty list.
	 */
	private List<Long> acctCurrency(List<Object> companyIdList,Long currId){
		List<Long> acctCurrId = new ArrayList<>();
		Map<Object, DynamicObject> acctmaps = TmcDataServiceHelper.loadFromCache("bd_accountbanks", "currency", new QFilter[] { new QFilter("company", "in", companyIdList) });
		if(!CollectionUtils.isEmpty(acctmaps)){
			DynamicObjectCollection currys;
			List<Long> currIdList = new ArrayList<>();
			for(Map.Entry<Object, DynamicObject> acct : acctmaps.entrySet()){
				DynamicObject value = acct.getValue();
				currys = (DynamicObjectCollection) value.get("currency");
				// The list is rebuilt for each account, so one account's currencies never count
				// toward the next.
				currIdList = new ArrayList<>();
				for(DynamicObject curr : currys){
					currIdList.add(curr.getLong("fbasedataid.id"));
				}
				if(currIdList.contains(currId)){
					acctCurrId.add((Long) value.getPkValue());
				}
			}
		}
		return acctCurrId;
	}

	/**
	 * Same currency match as acctCurrency, run over inner accounts instead of bank accounts.
	 */
	private List<Long> InnerCurrency(List<Object> companyIdList,Long currId){
		List<Long> innerCurrId = new ArrayList<>();
		Map<Object, DynamicObject> innermaps = TmcDataServiceHelper.loadFromCache("ifm_inneracct", "currency", new QFilter[] { new QFilter("company", "in", companyIdList) });
		if(!CollectionUtils.isEmpty(innermaps)){
			DynamicObjectCollection currys;
			List<Long> currIdList = new ArrayList<>();
			for(Map.Entry<Object, DynamicObject> inner : innermaps.entrySet()){
				DynamicObject value = inner.getValue();
				currys = (DynamicObjectCollection) value.get("currency");
				currIdList = new ArrayList<>();
				for(DynamicObject curr : currys){
					currIdList.add(curr.getLong("fbasedataid.id"));
				}
				if(currIdList.contains(currId)){
					innerCurrId.add((Long) value.getPkValue());
				}
			}
		}
		return innerCurrId;
	}


	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		// The isFirst page-cache flag makes this reset run once per page: it empties enable,
		// clears all three grids and derives the control mode from managemode.
		if(getPageCache().get("isFirst") == null) {
			getPageCache().put("isFirst", "true");
			this.getModel().setValue("enable", null);
			clearEntry();
			setAcctControlModel();
		}

	}

	/**
	 * portal_acct maps to the PORTAL_ACCT control mode; any other value, null included, maps to
	 * INCOME_TWOLINE.
	 */
	void setAcctControlModel(){
		Object value = this.getModel().getValue("managemode");
		if ("portal_acct".equals(value)){
			this.getModel().setValue("acctctlmode",FcaAcctControlModelEnum.PORTAL_ACCT.getName());
		}else {
			this.getModel().setValue("acctctlmode",FcaAcctControlModelEnum.INCOME_TWOLINE.getName());
		}
		this.getView().updateView("acctctlmode");
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);

		// Only the first change in the set is examined; the return below skips only when old and
		// new are the same reference or both null.
		String fieldKey = e.getProperty().getName();
		ChangeData[] changeData = e.getChangeSet();
		Object newValue = changeData[0].getNewValue();
		Object oldValue = changeData[0].getOldValue();
		if (newValue == oldValue) return;
        // 获取组织
        DynamicObject company = (DynamicObject) this.getModel().getValue("company");

        switch (fieldKey) {
		case "managemode": {
			//管理模式改变，提示清空分录
			setAcctControlModel();
			// The control mode follows the new manage mode at once; the clean prompt is answered
			// in confirmCallBack, where No restores the previous mode.
			this.getView().showConfirm(new FcaBizConstant().getTipForclean(),MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener(CONFIRM_CLEAN_CALLBACK, this));
			break;
		}
		case "accountbank":{
			//根据所选择的账户自动带出币别，如果币别是复合性则不会带出
			DynamicObject accountbanks = (DynamicObject)e.getChangeSet()[0].getNewValue();
			if(EmptyUtil.isNoEmpty(accountbanks)){
				DynamicObjectCollection currencys = (DynamicObjectCollection) accountbanks.get("currency");
				if(EmptyUtil.isEmpty(company)){
					this.getModel().setValue("company",accountbanks.getDynamicObject("company").getPkValue());
				}
				if(currencys.size() == 1){
					this.getModel().setValue("currency",currencys.get(0).get("fbasedataid.id"));
				}else {
					this.getModel().setValue("currency",null);
				}
			}
			break;
		}
		case "bankacct":{
			// Changing a child account in entrys empties that row's strategy, inner account and
			// both transfer settings, whose filters depend on the account, then enables or
			// disables those cells in portal mode.
			DynamicObject acctbanks_door = (DynamicObject)(e.getChangeSet()[0].getNewValue());
			int rowIndex_door = e.getChangeSet()[0].getRowIndex();
			this.getModel().setValue("transtrategy",null,rowIndex_door);
			this.getModel().setValue("inneracct",null,rowIndex_door);
			this.getModel().setValue("autotransup", null,rowIndex_door);
			this.getModel().setValue("autotransdown", null, rowIndex_door);

			setEnableAutotransAndInner(acctbanks_door, rowIndex_door);
			break;
		}

		case "bankacct_in":{
			// Income rows clear only strategy, inner account and up-transfer, and their enable
			// state is left as is.
			int rowIndex_in = e.getChangeSet()[0].getRowIndex();
			this.getModel().setValue("transtrategy_in",null,rowIndex_in);
			this.getModel().setValue("inneracct_in",null,rowIndex_in);
			this.getModel().setValue("autotransup_in", null,rowIndex_in);
			break;
		}

		case "bankacct_out":{
			// Expenditure rows clear only strategy, inner account and down-transfer.
			int rowIndex_out = e.getChangeSet()[0].getRowIndex();
			this.getModel().setValue("transtrategy_out",null,rowIndex_out);
			this.getModel().setValue("inneracct_out",null,rowIndex_out);
			this.getModel().setValue("autotransdown_out", null,rowIndex_out);
			break;
		}

		default:
			break;
		}

	}

	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		super.afterAddRow(e);
		EntryProp entryProp = e.getEntryProp();
		String entryName = entryProp.getName();
		// Rows inserted by dataReplay carry the ISAUTOADDROW flag; it is removed here so it covers
		// exactly one insert.
		if (getPageCache().getAll().containsKey(ISAUTOADDROW)) {
			this.getPageCache().remove(ISAUTOADDROW);
			return;
		}

		//单据模式孩子账户逻辑
		if ("entrys".equals(entryName)) {
			DynamicObjectCollection entry = this.getModel().getEntryEntity("entrys");
			// A new row is the last one; its transfer and inner-account cells stay locked until a
			// child account is chosen, which re-enables them in portal mode.
			int length = entry.size();
			if (length > 0) {
				this.getView().setEnable(false, length - 1, "autotransup", "autotransdown", "inneracct");
			}
		}

		//收入模式孩子账户逻辑
		if ("tbl_in".equals(entryName)) {
			DynamicObjectCollection entry_in = this.getModel().getEntryEntity("tbl_in");
			// The income grid locks its new row's up-transfer and inner-account cells the same
			// way.
			int length = entry_in.size();
			if (length > 0) {
				this.getView().setEnable(false, length - 1, "autotransup_in","inneracct_in");
			}
		}

		//支出模式孩子账户逻辑
		if ("tbl_out".equals(entryName)) {
			DynamicObjectCollection entry_out = this.getModel().getEntryEntity("tbl_out");
			int length = entry_out.size();
			if (length > 0) {
				this.getView().setEnable(false, length - 1, "autotransdown_out", "inneracct_out");
			}
		}

	}

	private void setEnableAutotransAndInner(DynamicObject newValue, int selectRow) {
		// A cleared account disables the row's dependent cells; any account enables them.
		if (EmptyUtil.isEmpty(newValue)) {
			setEnableAutoTransAndInnerDetail(false, selectRow);
		} else {
			setEnableAutoTransAndInnerDetail(true, selectRow);
		}
	}

	private void setEnableAutoTransAndInnerDetail(boolean isEnable, int selectRow) {
		DynamicObject dataEntity = this.getModel().getDataEntity();
		String managemode = dataEntity.getString("managemode");
		// Only portal_acct mode touches the cells; in income_twoline mode the call does nothing.
		if ("portal_acct".equals(managemode)){
			this.getView().setEnable(isEnable, selectRow, "autotransup", "autotransdown", "inneracct");
		}
	}

	private void showChangeConfirmDialog(String key) {
		// The listener's callback id equals the key, so confirmCallBack knows which cached value
		// to apply or drop.
		ConfirmCallBackListener listener = new ConfirmCallBackListener(key, this);
		this.getView().showConfirm(new FcaBizConstant().getTipForupdate(), MessageBoxOptions.YesNo, ConfirmTypes.Default, listener);
	}

	private void clearEntry() {
		// Empties all three grids, whichever mode is active.
		this.getModel().deleteEntryData("entrys");
		this.getModel().deleteEntryData("tbl_in");
		this.getModel().deleteEntryData("tbl_out");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		EntryGrid doorEntrys = this.getControl("entrys");
		EntryGrid incomeEntrys = this.getControl("tbl_in");
		EntryGrid expendEntrys = this.getControl("tbl_out");
		DynamicObjectCollection doorDatas = this.getModel().getEntryEntity("entrys");
		DynamicObjectCollection incomeDatas = this.getModel().getEntryEntity("tbl_in");
		DynamicObjectCollection expendDatas = this.getModel().getEntryEntity("tbl_out");
		// Header currency key, or null when none is set, passed on to the batch input form.
		Object currPkValue = null;
		DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
		if (EmptyUtil.isNoEmpty(currency)){
			currPkValue = currency.getPkValue();
		}

		FormOperate formOperate = (FormOperate)args.getSource();
		String operateKey = formOperate.getOperateKey();

		Tab tab = this.getControl("sonaccttabap");


		// filldoorentry and fillentry open the batch input form and cancel the operation itself,
		// because the fill happens in closedCallBack; save merges the two-line grids into entrys
		// first.
		switch(operateKey){
			case "filldoorentry":{
				// A row without an account stops the batch fill. That row is
				// deleted, and the method returns before the operation is cancelled.
				for(DynamicObject doorData:doorDatas){
					DynamicObject entrbankacct = (DynamicObject)doorData.get("bankacct");
						if(EmptyUtil.isEmpty(entrbankacct)){
							this.getView().showTipNotification(new FcaBizConstant().getIfacctnullcannotdo(),2000);
							int entryIndex = doorDatas.indexOf(doorData);
							this.getModel().deleteEntryRow("entrys",entryIndex);
							return;
						}
				}
				// The batch form opens only when every row has an account and at least one row is
				// selected, which batchFillEntry relies on when it reads each row's account.
				int[] selectDoorRows = doorEntrys.getSelectRows();
				if (selectDoorRows.length <= 0){
					this.getView().showErrorNotification(new FcaBizConstant().getChoosemoreData());
					return;
				}
				showForm("fca_batch_input", "filldoorentry", currPkValue);
				args.setCancel(true);
				break;
			}
			case "fillentry": {
				// fillentry acts on the grid of the visible tab; with neither tab current nothing
				// happens and the operation is not cancelled.
				if ("incometabap".equals(tab.getCurrentTab())) {//收入模式
					for(DynamicObject incomeData:incomeDatas){
						DynamicObject entrbankacct = (DynamicObject)incomeData.get("bankacct_in");
						if(EmptyUtil.isEmpty(entrbankacct)){
							this.getView().showTipNotification(new FcaBizConstant().getIfacctnullcannotdo(), 2000);
							int entryIndex = incomeDatas.indexOf(incomeData);
							this.getModel().deleteEntryRow("tbl_in",entryIndex);
							return;
						}
					}
					int[] selectInRows = incomeEntrys.getSelectRows();
					if (selectInRows.length <= 0){
						this.getView().showErrorNotification(new FcaBizConstant().getChoosemoreData());
						return;
					}
					// incometabap serves both as the close-callback action id and as the grid
					// marker checked in closedCallBack.
					showForm("fca_batch_input", "incometabap", currPkValue);
					args.setCancel(true);

					break;
				} else if ("expendtabap".equals(tab.getCurrentTab())) {//支出模式
					for(DynamicObject expendData:expendDatas){
						DynamicObject entrbankacct = (DynamicObject)expendData.get("bankacct_out");
						if(EmptyUtil.isEmpty(entrbankacct)){
							this.getView().showTipNotification(new FcaBizConstant().getIfacctnullcannotdo(), 2000);
							int entryIndex = expendDatas.indexOf(expendData);
							this.getModel().deleteEntryRow("tbl_out",entryIndex);
							return;
						}
					}
					int[] selectOutRows = expendEntrys.getSelectRows();
					if (selectOutRows.length <= 0){
						this.getView().showErrorNotification(new FcaBizConstant().getChoosemoreData());
						return;
					}
					showForm("fca_batch_input", "expendtabap", currPkValue);
					args.setCancel(true);
					break;
				}
				break;
			}
			case "save": {
				entryDeal();
				break;
			}
			default:break;
		}
	}

	public void showForm(String formId, String callBackBtn,Object currPkValue) {
		FormShowParameter fsp = new FormShowParameter();
		fsp.setFormId(formId);
		// callBackBtn is sent both as the CHOOSE_WHICHENTRY parameter and as the close-callback
		// action id that closedCallBack dispatches on.
		fsp.getCustomParams().put(CHOOSE_WHICHENTRY, callBackBtn);
		fsp.getCustomParams().put("currPkValue", currPkValue);
		CloseCallBack callBack = new CloseCallBack(this, callBackBtn);
		fsp.setCloseCallBack(callBack);
		fsp.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(fsp);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		// The whole view is refreshed only after a successful save.
		if (StringUtils.equals("save", args.getOperateKey())) {
			if (args.getOperationResult().isSuccess()){
				this.getView().updateView();
			}
		}
	}

	private void entryDeal(){
		// Only income_twoline mode merges; in portal mode entrys is saved as edited.
		if("income_twoline".equals(this.getModel().getValue("managemode"))){
			DynamicObjectCollection incomeEntrys = this.getModel().getEntryEntity("tbl_in");
			DynamicObjectCollection expendEntrys = this.getModel().getEntryEntity("tbl_out");
			// entrys is rebuilt from scratch, income rows first and then expenditure rows, each
			// copying its own seq, so tbl_in seqs 1,2 and tbl_out seq 1 become 1,2,1.
			this.getModel().deleteEntryData("entrys");
			// beginInit and endInit bracket the batch insert, so the copied values are written as
			// model initialization rather than as user edits.
			this.getModel().beginInit();
			TableValueSetter vs = new TableValueSetter();
			vs.addField("seq");
			vs.addField("bankacct");
			vs.addField("transtrategy");
			vs.addField("autotransup");
			vs.addField("autotransdown");
			vs.addField("inneracct");
			for(DynamicObject incomeEntry : incomeEntrys){
				// Reference fields are copied as ids through their .id subfield.
				vs.addRow(new Object[]{incomeEntry.get("seq"),incomeEntry.get("bankacct_in.id"),incomeEntry.get("transtrategy_in.id"),incomeEntry.get("autotransup_in.id"),incomeEntry.get("autotransdown_in.id"),incomeEntry.get("inneracct_in.id")});
			}
			for(DynamicObject expendEntry : expendEntrys){
				vs.addRow(new Object[]{expendEntry.get("seq"),expendEntry.get("bankacct_out.id"),expendEntry.get("transtrategy_out.id"),expendEntry.get("autotransup_out.id"),expendEntry.get("autotransdown_out.id"),expendEntry.get("inneracct_out.id")});
			}
			AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
			model.batchCreateNewEntryRow("entrys", vs);
			model.endInit();
			this.getView().updateView("entrys");
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);

		// The single-grid panel shows in portal_acct mode; any other mode shows the
		// income/expenditure panel.
		Object value = this.getModel().getValue("managemode");
		if ("portal_acct".equals(value)){
			this.getView().setVisible(true, new String[]{"advconap"});
			this.getView().setVisible(false, new String[]{"advconapinout"});
		}else{
			this.getView().setVisible(false, new String[]{"advconap"});
			this.getView().setVisible(true, new String[]{"advconapinout"});
		}

		// dataReplay runs before binding, so the split grids already hold their rows when the view
		// binds.
		dataReplay();
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);


		SplitContainer control = this.getControl("splitcontainerap");

		//设置右侧面板默认为收起状态
		control.hidePanel(SplitDirection.right, true);

		// New bills hide print, enable and modifier; bills in edit status show them and lock the
		// number.
		if("ADDNEW".equals(this.getView().getFormShowParameter().getStatus().toString())){
			this.getView().setVisible(false, new String[]{"bar_print"});
			this.getView().setVisible(false, new String[]{"enable"});
			this.getView().setVisible(false, new String[]{"modifier"});
		}
		if("EDIT".equals(this.getView().getFormShowParameter().getStatus().toString())){
			this.getView().setVisible(true, new String[]{"bar_print"});
			this.getView().setVisible(true, new String[]{"enable"});
			this.getView().setVisible(true, new String[]{"modifier"});
			this.getView().setEnable(false,"number");
		}

		// Syncs the add/delete buttons to the tab shown at bind time, since the tab listener fires
		// only on later switches.
		Tab tab = this.getControl("sonaccttabap");
		String tabKey = tab.getCurrentTab();
		setBotnVisiable(tabKey);

		// Marks the data unchanged, so rows built by dataReplay and the other setup are not
		// reported as unsaved edits.
		this.getModel().setDataChanged(false);
	}

	void dataReplay(){
		DynamicObject dataEntity = this.getModel().getDataEntity();
		String managemode = dataEntity.getString("managemode");

		DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");

		// Inner accounts are filled into entrys first, so the split copies carry them.
		AcctGroupRelInnerAcctHelper.fillInnerAccounts(this.getModel(), entrys);

		//数据回显逻辑
		if ("income_twoline".equals(managemode)){
			// In income_twoline mode the two grids are rebuilt from entrys on every bind; rows go
			// by their account's type, and rows typed neither IN nor OUT are not copied. Each row
			// is expected to have an account, whose type is read directly.
			this.getModel().deleteEntryData("tbl_in");
			this.getModel().deleteEntryData("tbl_out");
			//首先遍历数据将收支账户的分录数据分开

			for (DynamicObject entry : entrys){
				DynamicObject entrbankacct = (DynamicObject) entry.get("bankacct");
				DynamicObject transtrategy = (DynamicObject) entry.get("transtrategy");
				DynamicObject autotransup = (DynamicObject) entry.get("autotransup");
				DynamicObject autotransdown = (DynamicObject) entry.get("autotransdown");
				DynamicObject entrinnacct = (DynamicObject) entry.get("inneracct");
				String accttype = entrbankacct.getString("accttype");
				if(AcctTypeEnum.IN.getValue().equals(accttype)){
					DynamicObjectCollection incomeEntrys = this.getModel().getEntryEntity("tbl_in");
					// The flag keeps afterAddRow from locking this replayed row's cells.
					this.getPageCache().put(ISAUTOADDROW, "true");
					int newEntryRow = this.getModel().createNewEntryRow("tbl_in");
					incomeEntrys.get(newEntryRow).set("bankacct_in",entrbankacct);
					incomeEntrys.get(newEntryRow).set("transtrategy_in",transtrategy);
					incomeEntrys.get(newEntryRow).set("autotransup_in",autotransup);
					incomeEntrys.get(newEntryRow).set("autotransdown_in",autotransdown);
					incomeEntrys.get(newEntryRow).set("inneracct_in",entrinnacct);

				}else if(AcctTypeEnum.OUT.getValue().equals(accttype)){
					this.getPageCache().put(ISAUTOADDROW, "true");
					int newEntryRow = this.getModel().createNewEntryRow("tbl_out");
					DynamicObjectCollection expendEntrys = this.getModel().getEntryEntity("tbl_out");
					expendEntrys.get(newEntryRow).set("bankacct_out",entrbankacct);
					expendEntrys.get(newEntryRow).set("transtrategy_out",transtrategy);
					expendEntrys.get(newEntryRow).set("autotransup_out",autotransup);
					expendEntrys.get(newEntryRow).set("autotransdown_out",autotransdown);
					expendEntrys.get(newEntryRow).set("inneracct_out",entrinnacct);
				}

			}

		}

	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);

		// The action ids are distinct, so at most one branch below does any work.
		String actionId = closedCallBackEvent.getActionId();

		if(StringUtils.equals(actionId,"filldoorentry")) {
			HashMap<Object, Object> returnData = (HashMap<Object, Object>) closedCallBackEvent.getReturnData();
			if (EmptyUtil.isNoEmpty(returnData)) {
				// whichchoose "selectedrows" means the selected rows and any other value means all
				// rows; the returned field name is mapped by substring, strategy first, e.g. a
				// name containing "autoup" becomes autotransup, and a name matching none is used
				// unchanged.
				Object whichchoose = returnData.get("whichchoose");
				String returnbatchfield = (String) returnData.get("returnbatchfield");
				Object returnBatchContent = returnData.get("returnBatchContent");

				String acctBankField = "bankacct";

				if (EmptyUtil.isNoEmpty(returnbatchfield)) {
					if(returnbatchfield.contains(STRATEGY)){
						returnbatchfield = "transtrategy";
					}else if(returnbatchfield.contains(AUTOUP)){
						returnbatchfield = "autotransup";
					}else if(returnbatchfield.contains(AUTODOWN)){
						returnbatchfield = "autotransdown";
					}

					batchFillEntry("entrys", whichchoose, returnbatchfield, returnBatchContent,acctBankField);
				}
			}
		}


		if(StringUtils.equals(actionId,"incometabap")) {
			HashMap<Object, Object> returnData = (HashMap<Object, Object>) closedCallBackEvent.getReturnData();
			if (EmptyUtil.isNoEmpty(returnData)) {
				Object whichchoose = returnData.get("whichchoose");
				String returnbatchfield = (String) returnData.get("returnbatchfield");
				Object returnBatchContent = returnData.get("returnBatchContent");

				String acctBankField = "bankacct_in";

				if (EmptyUtil.isNoEmpty(returnbatchfield)) {
					if(returnbatchfield.contains(STRATEGY)){
						// Same mapping with the _in suffix for the income grid.
						returnbatchfield = "transtrategy_in";
					}else if(returnbatchfield.contains(AUTOUP)){
						returnbatchfield = "autotransup_in";
					}else if(returnbatchfield.contains(AUTODOWN)){
						returnbatchfield = "autotransdown_in";
					}

					batchFillEntry("tbl_in", whichchoose, returnbatchfield, returnBatchContent,acctBankField);
				}
			}
		}

		if(StringUtils.equals(actionId,"expendtabap")) {
			HashMap<Object, Object> returnData = (HashMap<Object, Object>) closedCallBackEvent.getReturnData();
			if (EmptyUtil.isNoEmpty(returnData)) {
				Object whichchoose = returnData.get("whichchoose");
				String returnbatchfield = (String) returnData.get("returnbatchfield");
				Object returnBatchContent = returnData.get("returnBatchContent");

				String acctBankField = "bankacct_out";

				if (EmptyUtil.isNoEmpty(returnbatchfield)) {
					if(returnbatchfield.contains(STRATEGY)){
						// Same mapping with the _out suffix for the expenditure grid.
						returnbatchfield = "transtrategy_out";
					}else if(returnbatchfield.contains(AUTOUP)){
						returnbatchfield = "autotransup_out";
					}else if(returnbatchfield.contains(AUTODOWN)){
						returnbatchfield = "autotransdown_out";
					}

					batchFillEntry("tbl_out", whichchoose, returnbatchfield, returnBatchContent,acctBankField);
				}
			}
		}

		// 公司组织回调，判断是否需要弹窗提示切换公司
		if (StringUtils.equals(actionId, CHANGE_COMPANY_CALLBACK)) {
			// Reached when the company picker closes while a company is set; the first selected
			// row is compared with the current company, and only a different key is cached and
			// confirmed.
			ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
			DynamicObject company = (DynamicObject) this.getModel().getValue("company");
			if (EmptyUtil.isNoEmpty(returnData)) {
				ListSelectedRow selectedRow = returnData.get(0);
				Object pk = selectedRow.getPrimaryKeyValue();
				// Returning here ends the whole method; no later branch shares this action id.
				if (EmptyUtil.isNoEmpty(company) && pk.equals(company.getPkValue())) return;
					// 更换组织界面刷新
					this.getPageCache().put(CHANGE_COMPANY_CALLBACK, pk.toString());
					showChangeConfirmDialog(CHANGE_COMPANY_CALLBACK);

			}
		}

		if(StringUtils.equals(actionId,CHANGE_ACCOUNTBANK_CALLBACK)){
			// The header account gets the same compare-then-confirm check.
			ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
			DynamicObject bank_acct = (DynamicObject) this.getModel().getValue("accountbank");
			if (EmptyUtil.isNoEmpty(returnData)) {
				ListSelectedRow selectedRow = returnData.get(0);
				Object pk = selectedRow.getPrimaryKeyValue();
				if (EmptyUtil.isNoEmpty(bank_acct) && pk.equals(bank_acct.getPkValue())) return;

				this.getPageCache().put(CHANGE_ACCOUNTBANK_CALLBACK, pk.toString());
				showChangeConfirmDialog(CHANGE_ACCOUNTBANK_CALLBACK);

			}
		}

		if(StringUtils.equals(actionId,CHANGE_CURRENCY_CALLBACK)){
			// The header currency gets the same compare-then-confirm check.
			ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
			DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
			if (EmptyUtil.isNoEmpty(returnData)) {
				ListSelectedRow selectedRow = returnData.get(0);
				Object pk = selectedRow.getPrimaryKeyValue();
				if (EmptyUtil.isNoEmpty(currency) && pk.equals(currency.getPkValue())) return;

					this.getPageCache().put(CHANGE_CURRENCY_CALLBACK, pk.toString());
					showChangeConfirmDialog(CHANGE_CURRENCY_CALLBACK);

			}
		}


	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// Only delegates to the base class.
		super.beforeClosed(e);
	}

	/**
	 * Writes returnBatchContent into returnbatchfield of the selected rows or of all rows. For a
	 * transfer field whose operation is DOSUBMITBEI, only rows whose child account has bank
	 * interface are set, and the rest are listed as failures, e.g. 5 selected rows with 2 lacking
	 * interface report 5 operated, 3 succeeded, 2 failed.
	 */
	private void batchFillEntry(String anyentry, Object whichchoose, String returnbatchfield, Object returnBatchContent, String acctBankField) {
		EntryGrid entrys = this.getControl(anyentry);
		DynamicObjectCollection chooseEntrys = this.getModel().getEntryEntity(anyentry);
		String opername = "";
		int opRows = 0;
		// Any field name containing "auto" makes the content a transfer-setting object whose
		// opername decides whether the interface check applies.
		if(returnbatchfield.contains(AUTO)){
			opername = ((DynamicObject) returnBatchContent).getString("opername");
		}
		List<Integer> failRowDetail = new ArrayList<>();
		if ("selectedrows".equals(whichchoose)){
			int[] selectRows = entrys.getSelectRows();
			opRows = selectRows.length;

			for (int i = 0; i < selectRows.length; i++) {
				if(FcaOperNameEnum.DOSUBMITBEI.getValue().equals(opername)){
					if(chooseEntrys.get(selectRows[i]).getDynamicObject(acctBankField).getBoolean("issetbankinterface")){
						chooseEntrys.get(selectRows[i]).set(returnbatchfield, returnBatchContent);
					}else {
						failRowDetail.add(selectRows[i]);
					}
				}else{
					chooseEntrys.get(selectRows[i]).set(returnbatchfield, returnBatchContent);
				}

			}
		}else {
			for (int i = 0; i < chooseEntrys.size(); i++) {
				// opRows is set inside the loop, so an empty grid leaves it at 0 and reports 0/0/0
				// as a success.
				opRows = chooseEntrys.size();
				if(FcaOperNameEnum.DOSUBMITBEI.getValue().equals(opername)) {
					if (chooseEntrys.get(i).getDynamicObject(acctBankField).getBoolean("issetbankinterface")) {
						chooseEntrys.get(i).set(returnbatchfield, returnBatchContent);
					}else {
						failRowDetail.add(i);
					}
				}else{
					chooseEntrys.get(i).set(returnbatchfield, returnBatchContent);
				}
			}
		}
		StringBuilder sbt = new StringBuilder();
		StringBuilder sbc = new StringBuilder();
		String total = String.format(ResManager.loadKDString("共操作分录%1$d行，成功%2$d行，失败%3$d行", "AcctGroupEdit_0", "tmc-fca-formplugin", new Object[0]), opRows, opRows - failRowDetail.size(), failRowDetail.size());
		sbt.append(total);
		if (failRowDetail.size() > 0) {
			for (int i = 0; i < failRowDetail.size(); ++i) {
				int failrow = failRowDetail.get(i);
				// Row numbers are shown 1-based, so index 0 is reported as row 1; lines are joined
				// with </br> for the HTML result form.
				String content = String.format(ResManager.loadKDString("第%d行，设置失败，子账户必须是开通银企的，才能选择“执行操作”为提交银企的自动划拨设置", "AcctGroupEdit_1", "tmc-fca-formplugin", new Object[0]), failrow + 1);
				sbc.append(content).append("</br>");
			}
			// Failures open the result dialog; otherwise a two-second success toast is shown; the
			// grid is refreshed either way.
			this.batchInputTip(sbt.toString(), sbc.toString());
			this.getView().updateView(anyentry);
		} else {
			this.getView().showSuccessNotification(sbt.toString(), 2000);
			this.getView().updateView(anyentry);
		}
	}


	/**
	 * Opens the platform operation-result form modally, passing the title and the detail lines
	 * placed after an opening scrollable, word-wrapping div.
	 */
	void batchInputTip(String title, String content) {
		FormShowParameter parameters = new FormShowParameter();
		parameters.getOpenStyle().setShowType(ShowType.Modal);
		parameters.setFormId("bos_operationresult");
		parameters.setShowTitle(false);
		parameters.setCustomParam("title", title);
		StringBuilder buf = new StringBuilder();
		buf.append("<div style='overflow:auto;word-wrap:break-word;word-break:break-all;width:100%'>");
		parameters.setCustomParam("errorMsg", buf.append(content));
		this.getView().showForm(parameters);
	}


	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// Yes applies the cached key, removes it and clears all grids; No only removes it, leaving
		// the header as it was.
		if(messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
			if(callBackId.equals(CHANGE_COMPANY_CALLBACK)){
				String pk = this.getPageCache().get(CHANGE_COMPANY_CALLBACK);
				this.getPageCache().remove(CHANGE_COMPANY_CALLBACK);
				//更新公司并清空账户、币别
				this.getModel().setValue("company", pk);
				this.getModel().setValue("accountbank", null);
				this.getModel().setValue("currency", null);
				//清空孩子账户分录数据
				clearEntry();
			}
			if(callBackId.equals(CHANGE_ACCOUNTBANK_CALLBACK)){
				String pk = this.getPageCache().get(CHANGE_ACCOUNTBANK_CALLBACK);
				this.getPageCache().remove(CHANGE_ACCOUNTBANK_CALLBACK);
				this.getModel().setValue("accountbank", pk);
				clearEntry();
			}

			if(callBackId.equals(CHANGE_CURRENCY_CALLBACK)){
				String pk = this.getPageCache().get(CHANGE_CURRENCY_CALLBACK);
				this.getPageCache().remove(CHANGE_CURRENCY_CALLBACK);
				this.getModel().setValue("currency", pk);
				clearEntry();
			}

			if(callBackId.equals(CONFIRM_CLEAN_CALLBACK)){

				Object value = this.getModel().getValue("managemode");
				if ("income_twoline".equals(value)){
					this.getView().setVisible(false, new String[]{"advconap"});
					this.getView().setVisible(true, new String[]{"advconapinout"});
				}else{
					this.getView().setVisible(true, new String[]{"advconap"});
					this.getView().setVisible(false, new String[]{"advconapinout"});
				}

				clearEntry();

			}
		}else{
			if(callBackId.equals(CHANGE_COMPANY_CALLBACK)){
				//清除缓存的ID
				this.getPageCache().remove(CHANGE_COMPANY_CALLBACK);
			}
			if(callBackId.equals(CHANGE_ACCOUNTBANK_CALLBACK)){
				//清除缓存的ID
				this.getPageCache().remove(CHANGE_ACCOUNTBANK_CALLBACK);
			}
			if(callBackId.equals(CHANGE_CURRENCY_CALLBACK)){
				//清除缓存的ID
				this.getPageCache().remove(CHANGE_CURRENCY_CALLBACK);
			}
			if(callBackId.equals(CONFIRM_CLEAN_CALLBACK)){
				// No restores the previous mode, e.g. after a switch from portal_acct to
				// income_twoline the value read here is income_twoline, so portal_acct is set
				// back; beginInit and endInit wrap this as model initialization, and updateView
				// refreshes the field on screen.
				Object value = this.getModel().getValue("managemode");
				this.getModel().beginInit();
				if ("income_twoline".equals(value)){
					this.getModel().setValue("managemode","portal_acct");
					setAcctControlModel();
					this.getView().setVisible(true, new String[]{"advconap"});
					this.getView().setVisible(false, new String[]{"advconapinout"});
				}else{
					this.getModel().setValue("managemode","income_twoline");
					setAcctControlModel();
					this.getView().setVisible(false, new String[]{"advconap"});
					this.getView().setVisible(true, new String[]{"advconapinout"});
				}
				this.getModel().endInit();
				this.getView().updateView("managemode");

			}
		}
	}
}
