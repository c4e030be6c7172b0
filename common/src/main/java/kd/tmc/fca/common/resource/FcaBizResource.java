/*
 * Supplies localized user-facing messages for account-group selection, up-transfer and
 * down-transfer applications, and automatic fund transfer. Each message comes from
 * ResManager.loadKDString, which takes a default text, a resource key and the tmc-fca-common
 * project. The class holds no state, so its instance and static getters differ only in how they
 * are called. Most getters return raw templates, and the caller must fill their %s or positional
 * placeholders with String.format. Only getAutoRefAmtZero, getAutoLogMain and
 * getAutoTransferLogMain format the text themselves.
 */
package kd.tmc.fca.common.resource;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;

public class FcaBizResource {

	/**
	 * Returns the template unformatted, so the caller must supply the sub-account bank number for
	 * %s.
	 */
	public String getCurrencyDislike() {
		return ResManager.loadKDString("所选子账户银行账号 %s 的币别与母账户不一致，请重新选择", "FcaBizResource_0", "tmc-fca-common");
	}

	public String getSelectCurrency() {
		return ResManager.loadKDString("请先选择母账户币别", "FcaBizResource_1", "tmc-fca-common");
	}

	public String getTipBizdate() {
		return ResManager.loadKDString("申请日期不能大于当前时间", "FcaBizResource_2", "tmc-fca-common");
	}

	public String getTipTransupDate() {
		return ResManager.loadKDString("期望上划日期不能小于当前时间", "FcaBizResource_3", "tmc-fca-common");
	}

	public String getTipTransdownDate() {
		return ResManager.loadKDString("期望下拨日期不能小于当前时间", "FcaBizResource_4", "tmc-fca-common");
	}
	
	public String getTipApplysumamtNull() {
		return ResManager.loadKDString("提交失败，申请总金额为0", "FcaBizResource_5", "tmc-fca-common");
	}
	
	public String getTipConfirm() {
		return ResManager.loadKDString("如果修改，会清空和刷新已有明细信息，请确认是否继续", "FcaBizResource_6", "tmc-fca-common");
	}
	
	/**
	 * Returns only a fragment. It forms one confirmation with getTipMonacctComfirm, which opens a
	 * parenthesis, and getTipMonacctComfirmRight, which closes it, once the caller joins them in
	 * that order with values in between.
	 */
	public String getTipSonacctComfirm() {
		return ResManager.loadKDString("已选子账户银行账号", "FcaBizResource_7", "tmc-fca-common");
	}
	
	public String getTipMonacctComfirm() {
		return ResManager.loadKDString("的开户行与母账户开户行(", "FcaBizResource_8", "tmc-fca-common");
	}
	
	public String getTipMonacctComfirmRight() {
		return ResManager.loadKDString(")不同，请确认是否设置为母子账户组", "FcaBizResource_9", "tmc-fca-common");
	}
	
	public String getTipCompanyConfirm() {
		return ResManager.loadKDString("组织切换，将清除单据信息，是否确认切换？", "FcaBizResource_10", "tmc-fca-common");
	}
	
	public String getTipAcctNotexist() {
		return ResManager.loadKDString("账号不存在！", "FcaBizResource_11", "tmc-fca-common");
	}
	
	/**
	 * Takes six positional placeholders: %1$s is the account, %2$s the usable amount, and %3$s to
	 * %6$s the balance, overdraft limit, in-transit payment and minimum retained amounts. The
	 * caller must pass the arguments in this order.
	 */
	public String getTipSubacctAmtunenough() {
		return ResManager.loadKDString("子账户银行账户（%1$s）可使用金额不足，是否继续提交？说明：该账户可使用金额（%2$s）=当前余额（%3$s）+透支额度（%4$s）-付款在途金额（%5$s）-最低留存金额（%6$s）", "FcaBizResource_12", "tmc-fca-common");
	}
	
	/**
	 * Uses the same six placeholders in the same order as getTipSubacctAmtunenough, but names the
	 * internal account instead of the bank account.
	 */
	public String getTipInneracctAmtunenough() {
		return ResManager.loadKDString("子账户内部账户（%1$s）可使用金额不足，是否继续提交？说明：该账户可使用金额（%2$s）=当前余额（%3$s）+透支额度（%4$s）-付款在途金额（%5$s）-最低留存金额（%6$s）", "FcaBizResource_13", "tmc-fca-common");
	}
	
	/**
	 * %s takes the row number of the transfer detail line.
	 */
	public String getTipTransamtlot() {
		return ResManager.loadKDString("请填写划拨明细第%s行核定划拨金额", "FcaBizResource_14", "tmc-fca-common");
	}
	
	public String getErrorSameacct() {
		return ResManager.loadKDString("请选择相同母账户", "FcaBizResource_15", "tmc-fca-common");
	}
	
	public String getErrorSubstatus() {
		return ResManager.loadKDString("只有暂存的数据才允许提交", "FcaBizResource_16", "tmc-fca-common");
	}
	
	public String getErrorUpbillRalbill() {
		return ResManager.loadKDString("上划申请存在下游单据，不允许反审核", "FcaBizResource_17", "tmc-fca-common");
	}
	
	public String getErrorDownbillRalbill() {
		return ResManager.loadKDString("请款申请存在下游单据，不允许反审核", "FcaBizResource_18", "tmc-fca-common");
	}
		
	public String getNoUpbillno() {
		return ResManager.loadKDString("没有配置编码规则,请配置编码规则.", "CfmBizResource_19", "tmc-fca-common");
	}
	
	public static String getAutoNoStrategy() {
		return ResManager.loadKDString("没有配置划拨策略,无法自动划拨", "CfmBizResource_20", "tmc-fca-common");
	}
	
	public static String getAutoNoBeiUp() {
		return ResManager.loadKDString("划拨设置配置的执行操作为'提交银企',该子账号未开通银企,无法自动划拨", "CfmBizResource_21", "tmc-fca-common");
	}
	
	public static String getAutoNoBeiDown() {
		return ResManager.loadKDString("划拨设置配置的执行操作为'提交银企',该母账号未开通银企,无法自动划拨", "CfmBizResource_22", "tmc-fca-common");
	}
	
	/**
	 * The text of the key is looked up first and the amount formatted into it.
	 */
	public static String getAutoRefAmtZero(BigDecimal refAmt) {
		// %s renders the BigDecimal through its string form, so 0.00 stays 0.00 and a null amount
		// prints as null.
		return String.format(ResManager.loadKDString("计算出来的自动划拨金额为%s,无法自动划拨.", "CfmBizResource_23", "tmc-fca-common"), refAmt);
	}
	
	public static String getAutoUp() {
		return ResManager.loadKDString("上划", "CfmBizResource_24", "tmc-fca-common");
	}
	
	public static String getAutoDown() {
		return ResManager.loadKDString("下拨", "CfmBizResource_25", "tmc-fca-common");
	}
	
	public static String getAutoSuccUp() {
		return ResManager.loadKDString("上划成功", "CfmBizResource_26", "tmc-fca-common");
	}
	
	public static String getAutoSuccDown() {
		return ResManager.loadKDString("下拨成功", "CfmBizResource_27", "tmc-fca-common");
	}
	
	public static String getAutoActionSave() {
		return ResManager.loadKDString("保存", "CfmBizResource_28", "tmc-fca-common");
	}
	
	public static String getAutoActionCommit() {
		return ResManager.loadKDString("提交银企", "CfmBizResource_29", "tmc-fca-common");
	}
	
	public String getAutoLogMain(int successCount, int failCount, String action) {
		// The action fills both %2$s and %4$s, so it is passed twice. For example, 3, 1 and the
		// label from getAutoUp yield a message that three sub-accounts succeeded and one failed
		// for that action.
		return String.format(ResManager.loadKDString("%1$s个子账户%2$s成功，%3$s个子账户%4$s失败。", "CfmBizResource_30", "tmc-fca-common"), successCount, action, failCount, action);
	}
	
	/**
	 * Ends with a colon so the caller can append the exception message.
	 */
	public static String getAutoException() {
		return ResManager.loadKDString("执行过程中发生异常,异常信息:", "CfmBizResource_31", "tmc-fca-common");
	}
	
	public static String getAutoMasterAcctNormal() {
		return ResManager.loadKDString("母账户不是正常状态,无法自动划拨", "CfmBizResource_32", "tmc-fca-common");
	}
	
	public static String getAutoChildAcctNormal() {
		return ResManager.loadKDString("子账户不是正常状态,无法自动划拨", "CfmBizResource_33", "tmc-fca-common");
	}
	
	public static String getAutoNoMultiple() {
		return ResManager.loadKDString("不允许多选,请选择一条记录.", "CfmBizResource_34", "tmc-fca-common");
	}
	
	/**
	 * Unlike getAutoRefAmtZero, this template is left unformatted, and the caller fills %s with
	 * the reason.
	 */
	public static String getAutoNoGen() {
		return ResManager.loadKDString("未生成划拨单。原因：%s", "CfmBizResource_35", "tmc-fca-common");
	}
	
	public String getAutoTransferLogMain(int successCount, int failCount, String action) {
		// Takes the same arguments in the same order as getAutoLogMain, but the wording counts
		// accounts rather than sub-accounts.
		return String.format(ResManager.loadKDString("%1$s个账户%2$s成功，%3$s个账户%4$s失败。", "CfmBizResource_36", "tmc-fca-common"), successCount, action, failCount, action);
	}
}
