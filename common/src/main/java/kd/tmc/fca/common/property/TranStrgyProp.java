/*
 * Holds the string keys for transfer strategy data: the enable flag, paired settings for the up
 * and down directions, further parameters, and sub-account list controls. It adds these to the
 * keys inherited from TmcBaseDataProp.
 */
package kd.tmc.fca.common.property;

import kd.tmc.fbp.common.property.TmcBaseDataProp;

/**
 * @Description 转账策略参数常量
 */
public class TranStrgyProp extends TmcBaseDataProp{

	public static final String ENABLE = "enable";//是否启用
	//信息面板
	public static final String CURRENCY = "currency";//币种
	/**
	 * The up and down keys come in matching triples of an on/off flag, a quota amount and a
	 * minimum amount, so code that handles one direction has a parallel key for the other.
	 */
	public static final String ISTRANSUP = "istransup";//归集
	public static final String UPQUOTAAMT = "upquotaamt";//归集额度
	public static final String MINUPAMT = "minupamt";//归集最小金额
	public static final String ISTRANSDOWN = "istransdown";//下拨
	public static final String DOWNQUOTAAMT = "downquotaamt";//下拨额度
	public static final String MINDOWNAMT = "mindownamt";//下拨最小金额
	//参数设置
	public static final String UPWAY="upway";
	public static final String DOWNWAY="downway";
	public static final String TRANSUPSCALE="transupscale";
	public static final String SAFETYAMT="safetyamt";
	public static final String SOLIDBAL="solidbal";
	public static final String TRANSINT="transint";

	//子账户属性
	public static final String ACCTSTATUS = "acctstatus";
	public static final String ACCTGROUP = "acctgroup";
	public static final String BANK = "bank";
	public static final String APPLIST = "applist";
	public static final String FS_BASEINFO = "fs_baseinfo";//基本信息页签
	public static final String ACCTGROUPBILLLIST = "acctgroupbilllist";//子账户管理-列表
	public static final String BILLLISTAP = "billlistap";//列表面板
	public static final String SPLITCONTAINERAP = "splitcontainerap";
	public static final String COUNT = "count";


}
