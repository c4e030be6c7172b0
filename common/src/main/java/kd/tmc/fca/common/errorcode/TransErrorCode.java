/*
 * Defines the error codes used when up-sweep (上划) and down-allocation (下拨) transfer strategies
 * fail to save, when a query or export permission is missing, and when a number already exists.
 * Each method returns a new ErrorCode whose message ResManager.loadKDString loads under a
 * TransErrorCode_n key in tmc-fca-common. Messages are loaded on each call, not held in fields.
 */
package kd.tmc.fca.common.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;

/**
 * Extends TmcErrorCode with codes for transfer strategies and transfer bill lists, one method per
 * code.
 */
public class TransErrorCode extends TmcErrorCode {
	//保存失败，未启用上划或下拨策略
	public ErrorCode MUSTWRITEUPANDDOWN() {
		// Raised when neither the up-sweep nor the down-allocation strategy is switched on, so at
		// least one of the two has to be enabled.
		return ErrorCodeUtils.create("MUSTWRITEUPANDDOWN", ResManager.loadKDString("保存失败,未启用上划或下拨策略", "TransErrorCode_0", "tmc-fca-common"));
	}
	
	// 保存失败,上划定额必录,且大于0
	public ErrorCode MUSTWRITEUPQUOTAAMT() {
		return ErrorCodeUtils.create("MUSTWRITEUPQUOTAAMT", ResManager.loadKDString("保存失败,上划定额必录,且大于0", "TransErrorCode_1", "tmc-fca-common"));
	}
	
	// 保存失败,上划比例必录,且大于0
	public ErrorCode MUSTWRITETRANSUPSCALE() {
		return ErrorCodeUtils.create("MUSTWRITETRANSUPSCALE", ResManager.loadKDString("保存失败,上划比例必录,且大于0", "TransErrorCode_2", "tmc-fca-common"));
	}
	
	// 保存失败,留存金额必录,且大于0
	public ErrorCode MUSTWRITESAFETYAMT() {
		return ErrorCodeUtils.create("MUSTWRITESAFETYAMT", ResManager.loadKDString("保存失败,留存金额必录,且大于0", "TransErrorCode_3", "tmc-fca-common"));
	}
	
	// 保存失败,下拨定额必录,且大于0
	public ErrorCode MUSTWRITEDOWNQUOTAAMT() {
		return ErrorCodeUtils.create("MUSTWRITEDOWNQUOTAAMT ", ResManager.loadKDString("保存失败,下拨定额必录,且大于0", "TransErrorCode_4", "tmc-fca-common"));
	}
	
	// 保存失败,最小余额必录,且大于0
	public ErrorCode MUSTWRITESOLIDBALANCE() {
		return ErrorCodeUtils.create("MUSTWRITESOLIDBALANCE ", ResManager.loadKDString("保存失败,最小余额必录,且大于0", "TransErrorCode_5", "tmc-fca-common"));
	}
	
	// 保存失败,下拨方式必录
	public ErrorCode MUSTWRITEDOWNWAY() {
		return ErrorCodeUtils.create("MUSTWRITEDOWNWAY ", ResManager.loadKDString("保存失败,下拨方式必录", "TransErrorCode_6", "tmc-fca-common"));
	}
	
	// 保存失败,上划方式必录
	public ErrorCode MUSTWRITEUPWAY() {
		return ErrorCodeUtils.create("MUSTWRITEUPWAY ", ResManager.loadKDString("保存失败,上划方式必录", "TransErrorCode_7", "tmc-fca-common"));
	}
	
	// 保存失败,最小上划金额必须大于等于划拨取整基数
	public ErrorCode MUSTUPCOMPARE() {
		// The rule behind this code is that the minimum up-sweep amount may not be below the
		// rounding base: a base of 1000 rejects a minimum of 500 and accepts 1000.
		return ErrorCodeUtils.create("MUSTUPCOMPARE ", ResManager.loadKDString("保存失败,最小上划金额必须大于等于划拨取整基数", "TransErrorCode_8", "tmc-fca-common"));
	}
	
	// 保存失败,最小下拨金额必须大于等于划拨取整基数
	public ErrorCode MUSTDOWNCOMPARE() {
		// The same check applies to down-allocation: a minimum of 999 against a base of 1000
		// fails, while equal values pass.
		return ErrorCodeUtils.create("MUSTDOWNCOMPARE ", ResManager.loadKDString("保存失败,最小下拨金额必须大于等于划拨取整基数", "TransErrorCode_9", "tmc-fca-common"));
	}
	
	// 您没有未处理上划申请单查询权限
	public ErrorCode MUSTUNTRANSUPQX() {
		return ErrorCodeUtils.create("MUSTUNTRANSUPQX ", ResManager.loadKDString("您没有未处理上划申请单查询权限", "TransErrorCode_10", "tmc-fca-common"));
	}
	
	// 您没有未处理请款申请单查询权限
	public ErrorCode MUSTUNTRANSDOWNQX() {
		return ErrorCodeUtils.create("MUSTUNTRANSDOWNQX ", ResManager.loadKDString("您没有未处理请款申请单查询权限", "TransErrorCode_11", "tmc-fca-common"));
	}
	
	// 没有操作权限
	public ErrorCode MUSEXPORTLIST() {
		return ErrorCodeUtils.create("MUSEXPORTLIST", ResManager.loadKDString("没有操作权限", "TransErrorCode_12", "tmc-fca-common"));
	}

	// "编码"已存在
	public ErrorCode EXISTNUMBER() {
		// The backslashes escape the quotes around 编码, so the message shows that word in quotes.
		return ErrorCodeUtils.create("EXISTNUMBER", ResManager.loadKDString("\"编码\"已存在", "TransErrorCode_13", "tmc-fca-common"));
	}
}
