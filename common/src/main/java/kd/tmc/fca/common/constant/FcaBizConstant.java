/*
 * Supplies the localized prompts, confirmations and error texts for account group maintenance,
 * batch entry and strategy minimum-amount checks. Each getter loads its text from the
 * tmc-fca-common bundle under a FcaBizConstant_n key, with the Chinese text as the default.
 * Nothing is cached or stored, so an instance has no state and can be created wherever a message
 * is needed.
 */
package kd.tmc.fca.common.constant;

import kd.bos.dataentity.resource.ResManager;

public class FcaBizConstant {

	public String getChooseAcctFirst() {
		return ResManager.loadKDString("请先选择银行账户", "FcaBizConstant_0", "tmc-fca-common");
	}

	public String getTipForclean() {
		// Confirmation text only; clearing the detail rows when the management mode changes is
		// left to the caller.
		return ResManager.loadKDString("修改管理方式将清空已有明细信息，是否继续？", "FcaBizConstant_1", "tmc-fca-common");
	}

	public String getTipForupdate() {
		return ResManager.loadKDString("修改后将清空并刷新已有数据，是否继续？", "FcaBizConstant_2", "tmc-fca-common");
	}

	/**
	 * Error text for batch entry when a row has no bank account; the check for such rows is not
	 * made here.
	 */
	public String getIfacctnullcannotdo() {
		return ResManager.loadKDString("存在银行账户为空的行，无法批量录入", "FcaBizConstant_3", "tmc-fca-common");
	}

	public String getChoosemoreData() {
		return ResManager.loadKDString("请至少选择一行数据", "FcaBizConstant_4", "tmc-fca-common");
	}

	public String getChoosecardData() {
		return ResManager.loadKDString("请先选择一个账户组", "FcaBizConstant_5", "tmc-fca-common");
	}

	public String getTipForDelete() {
		return ResManager.loadKDString("确定删除所选账户组吗？", "FcaBizConstant_6", "tmc-fca-common");
	}

	public String getChooselistData() {
		return ResManager.loadKDString("请在卡片中选择要删除的账户组", "FcaBizConstant_7", "tmc-fca-common");
	}

	/**
	 * The %s takes the account group name.
	 */
	public String getTipsfordisable() {
		// The returned text still contains the literal %s, so the caller must format it, for
		// example with String.format, before it is shown.
		return ResManager.loadKDString("确定停用账户组 %s 吗？", "FcaBizConstant_8", "tmc-fca-common");
	}

	public String getSuccessFordisable() {
		return ResManager.loadKDString("停用成功", "FcaBizConstant_9", "tmc-fca-common");
	}

	/**
	 * The %s takes the account group name.
	 */
	public String getTipsforenable() {
		return ResManager.loadKDString("确定启用账户组 %s 吗？", "FcaBizConstant_10", "tmc-fca-common");
	}

	/**
	 * Despite the show prefix, this only returns the text; displaying it is up to the caller.
	 */
	public String showErrorEable() {
		return ResManager.loadKDString("已存在母账户和币别相同的启用账户组，不能启用", "FcaBizConstant_11", "tmc-fca-common");
	}

	public String getSuccessForenable() {
		return ResManager.loadKDString("启用成功", "FcaBizConstant_12", "tmc-fca-common");
	}

	public String getSuccessFordelete() {
		return ResManager.loadKDString("删除成功", "FcaBizConstant_13", "tmc-fca-common");
	}

	/**
	 * Text for the rule that the minimum up amount is at least the interest deduction amount; the
	 * comparison itself is made by the caller.
	 */
	public String getUpamtatleastminupamt() {
		return ResManager.loadKDString("上行最小金额必须大于等于计息内扣金额", "FcaBizConstant_14", "tmc-fca-common");
	}

	/**
	 * Counterpart of the previous text for the minimum down amount.
	 */
	public String getDownamtatleastmindownamt() {
		return ResManager.loadKDString("下行最小金额必须大于等于计息内扣金额", "FcaBizConstant_15", "tmc-fca-common");
	}
}
