/*
 * Saves transfer bills and fills in their account data first. For bills pushed from a transaction
 * detail (source type paypassive or recinitiative), fillByWork sets the first entry's sub account,
 * the sub account's company, the remark and the bill's account group. It reads these from a JSON
 * manual-match payload when one is given, and otherwise from a remote rule-match call; either way
 * it then reports how the detail was matched through a remote service. process then looks up, for
 * each entry, the internal account for the chosen sub account and the bill currency, and stores
 * that account's number and bank account on the entry. When the byAutoTrans variable is "true",
 * createtime is also set to modifytime.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.helper.TransBillHelper;

public class TransBillSaveService extends AbstractTmcBizOppService {

	private static final Log logger = LogFactory.getLog(TransBillSaveService.class);
	@Override
	public List<String> getSelector() {
		// Starts from the parent's field list and adds the bill and entry fields that process and
		// fillByWork read or set.
		List<String> selector = super.getSelector();
		selector.add("entrys");
		selector.add("currency");
		selector.add("amount");
		selector.add("accountbank");
		selector.add("subacct");
		selector.add("transamt");
		selector.add("discard_reason");
		selector.add("discard_user");
		selector.add("discard_time");
		selector.add("discard_time_str");
		selector.add("paystatus");
		selector.add("payuser");
		selector.add("discard_user");
		selector.add("state");
		selector.add("payreturninfo");
		selector.add("paychanel");
		selector.add("acctgrpid");
		selector.add("inneracct");//内部账户
		selector.add("inneracctbank");//内部账户银行
		selector.add("subacct_company");
		selector.add("payflag");
		selector.add("sourcetype");
		selector.add("company");
		selector.add("remark");
		selector.add("entrys.remark");
		return selector;
	}

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
		for (DynamicObject data : dataEntities) {
			// A non-null id means the bill was pushed from a detail, and every entry then uses
			// that one sub account; null means each entry keeps its own subacct.
			Long acctSonId = fillByWork(data);
			//填充企业内部账户以及内部账户银行账户
			DynamicObjectCollection entryCol = data.getDynamicObjectCollection("entrys");
			DynamicObject currency = data.getDynamicObject("currency");
			for (DynamicObject entry : entryCol) {
				DynamicObject sonObj = null;
				if (null == acctSonId) {
					sonObj = entry.getDynamicObject("subacct");
				} else {
					// With three entries on a pushed bill, the same account is loaded three times
					// and all three entries get the same internal account.
					sonObj = BusinessDataServiceHelper.loadSingle(acctSonId, "bd_accountbanks");
				}
				// Entries with no sub account, or whose account has no internal account in the
				// bill currency, are left untouched.
				if (EmptyUtil.isNoEmpty(sonObj)) {
					DynamicObject innerAcct = TransBillHelper.getSubInnerAcct(sonObj, currency);
					if (EmptyUtil.isNoEmpty(innerAcct)) {
						DynamicObject bankAcctByInnerAcct = TmcAccountHelper.getBankAcctByInnerAcct(innerAcct);
						entry.set("inneracctbank", bankAcctByInnerAcct);
						// The entry keeps the internal account's number as a value, while the bank
						// account is stored as an object.
						entry.set("inneracct", innerAcct.get("number"));
					}
				}
			}
			
	    }
		
		// The variable is compared as the string "true", and this step runs only after the
		// internal accounts are filled.
		if("true".equals(this.operationVariable.get("byAutoTrans"))) {
			//自动下推时createtime=modifytime
			for (DynamicObject data : dataEntities) {
				data.set("createtime",data.get("modifytime"));
			}
			return;
		}
    }

    /**
	 * 交易明细下推并保存划拨单, 返回选择或填充的子账户ID, 若返回null, 则选择明细分录中录入的子账户
	 *
	 * @param data 划拨单
	 */
	private Long fillByWork(DynamicObject data) {
    	String msg = null;
		String source = data.getString("sourcetype");
		// Any other source type, including null, returns null right away, so process falls back to
		// each entry's own subacct.
		boolean isPush = "paypassive".equals(source) || "recinitiative".equals(source);
    	if (!isPush) {
    		return null;
		}
		Long sourceId = data.getLong("sourcebillid");
		// Only the first entry is matched against the source detail.
		DynamicObject detail = data.getDynamicObjectCollection("entrys").get(0);
		Long sonAccId = null;
		// The entry's current sub account is the default, and the manual payload may replace it.
		if (detail.getDynamicObject("subacct") != null) {
			sonAccId = detail.getDynamicObject("subacct").getLong("id");
		}
		Long group = null;
		if(getOperationVariable().containsKey("returnDataByOpHand")) {
			//手动匹配
			String remark = null;
			String returnDataByOpHand = getOperationVariable().get("returnDataByOpHand");
			// The payload may carry e_remark, sonacct and group, and each key is read only when
			// present.
			HashMap<String, Object> map = (HashMap) SerializationUtils.fromJsonString(returnDataByOpHand,Map.class);
			if(map.containsKey("e_remark")) {
				remark = (String) map.get("e_remark");
			}
			if(map.containsKey("sonacct")) {
				//trans_dailybill_e 银行账户
				Long id = (Long) map.get("sonacct");
				// An absent, null or zero sonacct keeps the entry's existing account; for example,
				// sonacct 0 leaves sonAccId unchanged.
				if(id != null && id != 0L) {
					sonAccId = id;
				}
			}
			DynamicObject sonAcct = BusinessDataServiceHelper.loadSingle(sonAccId, "bd_accountbanks");
			detail.set("subacct", sonAcct);
			if(sonAcct != null){
				detail.set("subacct_company", sonAcct.getDynamicObject("company").getLong("id"));
			}
			// This is set even when the payload has no e_remark, in which case the entry remark
			// becomes null.
			detail.set("remark", remark);
			if(map.containsKey("group")) {
				//trans_dailybill 账户组
				group = (Long) map.get("group");
				// The group id from the payload is loaded, and the first match becomes the bill's
				// account group.
				DynamicObject[] acctGroup = BusinessDataServiceHelper.load("fca_acctgroup", "id", new QFilter[] {new QFilter("id", "=",group)});
				data.set("acctgrpid", acctGroup[0]);
			}
			//若手动匹配没有返回账户组, 则用明细银行账户反写
			if(group == null) {
				// Looks up the account group whose entries list this bank account, and its id also
				// fills group.
				DynamicObject[] acctGroup = BusinessDataServiceHelper.load("fca_acctgroup", "id", new QFilter[] {new QFilter("entrys.bankacct", "=",sonAccId)});
				group = acctGroup[0].getLong("id");
				data.set("acctgrpid", acctGroup[0]);
			}
			//保存交易明细表
			DispatchServiceHelper.invokeBizService("tmc", "bei", "smartRecPayHelperService", "saveDetailReceredWayAndRuleNameApi", new Object[]{sourceId,"hand",null});
		}else {
			// Writes the current sub account id back to the entry, so the entry's account is
			// unchanged on this path.
			detail.set("subacct", sonAccId);
			DynamicObject sonAcct = BusinessDataServiceHelper.loadSingle(sonAccId, "bd_accountbanks");
			if(sonAcct!=null){
				detail.set("subacct_company", sonAcct.getDynamicObject("company").getLong("id"));
			}
			//获取账户组
			DynamicObject[] acctGroup = BusinessDataServiceHelper.load("fca_acctgroup", "id", new QFilter[] {new QFilter("entrys.bankacct", "=",sonAccId)});
			// If no group lists the account, acctgrpid keeps its previous value.
			if(acctGroup != null && acctGroup.length!=0){
				data.set("acctgrpid", acctGroup[0]);
			}
			String entityName = data.getDataEntityType().getName();
			String type = "pay";
			// fca_transupbill bills are matched as "rec" and every other entity as "pay".
			if(StringUtils.equals(entityName, "fca_transupbill")) {
				type = "rec";
			}
			//获取填充的数据
			HashMap<String, Object> map = (HashMap<String, Object>) DispatchServiceHelper.invokeBizService("fi", "cas", "RecPayRuleHelper", "getInfoByMatchRule", new Object[]{data,type});
			// A non-empty map means a rule matched, so the remark and rule name are taken from it
			// and the detail is reported as matched by "rule"; otherwise only a localized failure
			// message is logged.
			if(map != null && map.size() > 0) {
				logger.info("交易明细下推并保存划拨单,返回信息returnRec:" + map);
				String e_rulesname = (String) map.get("e_rulesname");
				if(map.containsKey("e_remark")) {
					detail.set("remark", (String) map.get("e_remark"));
				}
				DispatchServiceHelper.invokeBizService("tmc", "bei", "smartRecPayHelperService", "saveDetailReceredWayAndRuleNameApi", new Object[]{sourceId,"rule",e_rulesname});
			}else {
				msg = ResManager.loadKDString("远程调用银企反写交易明细失败", "TransBillSaveService_1", "tmc-fca-business", new Object[0]);
				logger.info(msg);
			}
		}
		// This may be null when the first entry had no sub account and no manual account was
		// given.
		return sonAccId;
	}

}
