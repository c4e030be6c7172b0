/*
 * Gathers the string keys that account group code uses to reach fields, entries, tabs, buttons and
 * operations, on top of the keys inherited from TmcBaseDataProp. Each constant is only a name, and
 * a lookup must match it exactly, case included. Many fields come as a plain key, an _in key for
 * the receiving side and an _out key for the paying side. Some also have a .id form that is a
 * dotted path to the id inside that field.
 */
package kd.tmc.fca.common.property;

import kd.tmc.fbp.common.property.TmcBaseDataProp;

/**
 * @Description 账户组常量
 */
public class AcctGroupProp extends TmcBaseDataProp{

	public static final String SAVE = "save";//保存
	public static final String DISABLE = "disable";//禁用
	public static final String DELETE = "delete";//删除
	public static final String REFRESH = "refresh";//刷新
	public static final String STATUS = "status";//状态
	public static final String SON_BANK_ACCT_NUM = "bankaccountnumber";//子账户号码
	public static final String PORTAL_ACCT = "portal_acct";//母账户
	public static final String MANAGEMODE = "managemode";//管理方式
	public static final String INCOME_TWOLINE = "income_twoline";//归集两路
	public static final String BANK_ACCT = "accountbank";//银行账户
	public static final String BANK = "bank";//开户银行
	public static final String COMPANY = "company";//公司
	/**
	 * The trailing dot makes this a prefix for building sub-property paths by concatenation; for
	 * example, COMPANYPOINT + "id" gives "company.id", the same string as COMPANYID.
	 */
	public static final String COMPANYPOINT = "company.";
	public static final String COMPANYID = "company.id";

	public static final String SEQ = "seq";//账户序号
	public static final String SON_BANK_ACCT = "bankacct";//关联子银行账户
	/**
	 * The _in and _out keys are the receiving and paying versions of one field, matching the
	 * INCOME_TABAP and EXPEND_TABAP tabs below; code that handles one side must use the same
	 * suffix throughout.
	 */
	public static final String SON_BANK_ACCT_IN = "bankacct_in";//收款子银行账户
	/**
	 * This reads the id property of the bankacct_in field rather than the field itself; the other
	 * .id constants follow the same pattern for their base field.
	 */
	public static final String SON_BANK_ACCT_IN_ID = "bankacct_in.id";//收款子银行账户
	public static final String SON_BANK_ACCT_OUT = "bankacct_out";//付款子银行账户
	public static final String SON_BANK_ACCT_OUT_ID = "bankacct_out.id";
	public static final String CURRENCY = "currency";//币种
	public static final String CURRENCYID = "currency.id";//币种
	public static final String JUDGE = "judge";//判断标准-是否二分之一
	public static final String SON_INNER_ACCT = "inneracct";//关联内部账户
	public static final String SON_INNER_ACCT_IN = "inneracct_in";//收款内部账户
	public static final String SON_INNER_ACCT_IN_ID = "inneracct_in.id";//收款内部账户
	public static final String SON_INNER_ACCT_OUT = "inneracct_out";//付款内部账户
	public static final String SON_INNER_ACCT_OUT_ID = "inneracct_out.id";//付款内部账户

	public static final String INFO_PANEL = "fs_moninfo";//资金监控
	/**
	 * Holds the same string as ADVCONAP further down, so the two names reach the same key;
	 * changing one value without the other would make them point at different keys.
	 */
	public static final String SON_INFO_PANEL = "advconap";//子账户信息面板

	public static final String ACCTSTATUS = "acctstatus";
	public static final String NORMAL = "normal";
	public static final String FINORGTYPE = "finorgtype";
	public static final String BANKTYPE = "0";

	public static final String TRANSTRATEGY = "transtrategy";//转账策略


	public static final String TRANSTRATEGY_IN = "transtrategy_in";//收款转账策略
	public static final String TRANSTRATEGY_IN_ID = "transtrategy_in.id";//收款转账策略
	public static final String TRANSTRATEGY_OUT = "transtrategy_out";//付款转账策略
	public static final String TRANSTRATEGY_OUT_ID = "transtrategy_out.id";

	public static final String DEl_ENTRY ="deleteentry";    //删除行
	public static final String FILL_ENTRY="fillentry";      //引入行
	public static final String FILL_DOORENTRY="filldoorentry";
	public static final String SONACCT_TABAP="sonaccttabap";//子账户分录页签
	public static final String INCOME_TABAP="incometabap";//收款
	public static final String EXPEND_TABAP="expendtabap";//付款
	public static final String ENTRYS = "entrys";
	public static final String TBL_IN = "tbl_in";
	public static final String TBL_OUT = "tbl_out";
	public static final String ACCT_TYPE = "accttype";
	/**
	 * Despite its name, this path goes through "fbasedataid", not "currency", so it is not
	 * interchangeable with CURRENCYID.
	 */
	public static final String CURRENCY_ID = "fbasedataid.id";
	public static final String BAR_PRINT = "bar_print";
	public static final String SPLITCONTAINERAP = "splitcontainerap";
	public static final String CARDBILLLIST = "cardbilllist";//卡片视图
	public static final String BILLLISTAP = "billlistap";//列表视图
	public static final String NAME = "name";
	/**
	 * ENTITYID and ISFIRST are mixed-case, unlike most keys here, and string matching is
	 * case-sensitive, so their spelling must be kept exactly.
	 */
	public static final String ENTITYID = "entityId";
	public static final String DELETECARD = "deletecard";//删除卡片
	public static final String DISABLECARD = "disablecard";//禁用卡片
	public static final String ENABLECARD = "enablecard";//启用卡片
	public static final String ISFIRST = "isFirst";//是否单行批录
	public static final String WHICHCHOOSE = "whichchoose";
	public static final String BATCHCONTENT = "batchcontent";
	public static final String ADVCONAP = "advconap";//子账户分录
	public static final String ADVCONAPINOUT = "advconapinout";//子账户分录收付分页签
	public static final String AUTOTRANSUP = "autotransup";//自动归集
	public static final String AUTOTRANSDOWN = "autotransdown";//自动下拨
	public static final String AUTOTRANSUP_IN = "autotransup_in";//收款自动归集
	public static final String AUTOTRANSDOWN_IN = "autotransdown_in";//收款自动下拨
	public static final String AUTOTRANSUP_IN_ID = "autotransup_in.id";//收款自动归集
	public static final String AUTOTRANSDOWN_IN_ID = "autotransdown_in.id";//收款自动下拨
	public static final String AUTOTRANSUP_OUT = "autotransup_out";//付款自动归集
	public static final String AUTOTRANSDOWN_OUT = "autotransdown_out";//付款自动下拨
	public static final String AUTOTRANSUP_OUT_ID = "autotransup_out.id";//付款自动归集
	public static final String AUTOTRANSDOWN_OUT_ID = "autotransdown_out.id";//付款自动下拨


	public static final String ISSETBANKINTERFACE = "issetbankinterface";//是否维护了银企直联服务
	public static final String ISSETBANKINTERFACE_IN = "issetbankinterface_in";//收款子账户是否维护
	public static final String ISSETBANKINTERFACE_OUT = "issetbankinterface_out";//付款子账户是否维护

	public static final String NEWENTRY_IN = "newentry_in"; //收款新增行
	public static final String DELETEENTRY_IN = "deleteentry_in"; //收款删除行

	public static final String NEWENTRY_OUT = "newentry_out"; //付款新增行
	public static final String DELETEENTRY_OUT = "deleteentry_out"; //付款删除行

	public static final String ACCTCTLMODE = "acctctlmode";    //会计处理方式(收)

	public static final String BILLSTATUS = "billstatus";
	public static final String TRANSSUCAMT = "transsucamt";
	/**
	 * A dotted path to the paydate field inside the entry named by ENTRYS ("entrys"); if the entry
	 * key changes, this path must change with it.
	 */
	public static final String ENTRYSPAYDATE = "entrys.paydate";
	public static final String FCAGROUP= "fcagroup";
	public static final String TRANSUPIDS="transupids";
	public static final String TRANSDOWNIDS="transdownids";
	public static final String ENTRYENTITY ="entryentity";
	public static final String BANKLOGO ="banklogo";//banklogo属性
	public static final String AMOUNT = "amount";//币种账户集合中的属性
	public static final String AMOUNTALL = "amountall";
	public static final String TRANSUPAMOUNT = "transupamount";//归集金额
	public static final String TRANSDOWNAMOUNT = "transdownamount";//下拨金额


	//子账户卡片中的参照属性
	public static final String HEAD_ACCTGROUP = "acctgrpid";//账户组



}
