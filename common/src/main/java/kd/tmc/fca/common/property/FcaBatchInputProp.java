/*
 * Holds the string keys used by the batch-entry popup for sub-account entries, including which tab
 * is selected and which field and content to fill.
 */
package kd.tmc.fca.common.property;

/**
 * 子账户中的批量录入 
 */
public class FcaBatchInputProp {
	//弹窗中的东西
	public static final String WHICHCHOOSE = "whichchoose";//当前选择的页签（针对子账户分录页签）
	public static final String RETURNBATCHFIELD  = "returnbatchfield";//字段
	public static final String RETURNBATCHCONTENT = "returnBatchContent";//收付页签中选择的批量录入字段
	public static final String BATCHFIELD = "batchfield";
	public static final String BATCHCONTENT_STRATEGY = "batchcontent_strategy";//归集下拨页签批量录入
	public static final String BATCHCONTENT_AUTOUP ="batchcontent_autoup";//归集页签批量录入
	public static final String BATCHCONTENT_AUTODOWN = "batchcontent_autodown";//下拨页签批量录入
	public static final String SELECTEDROWS = "selectedrows";
	public static final String TOTALROWS = "totalrows";
	public static final String BTNOK = "btnok";
	public static final String CURRPKVALUE = "currPkValue";
	/**
	 * Upper-case, unlike the other keys here, and matched case-sensitively, so its spelling must
	 * be kept exactly.
	 */
	public static final String CHOOSE_WHICHENTRY = "CHOOSE_WHICHENTRY";//批录时判断当前选择的哪个页签
	/**
	 * These three hold the same strings as INCOME_TABAP, EXPEND_TABAP and FILL_DOORENTRY in
	 * AcctGroupProp.
	 */
	public static final String INCOME_TABAP="incometabap";//收款
	public static final String EXPEND_TABAP="expendtabap";//付款
	public static final String FILL_DOORENTRY="filldoorentry";//双击引入事件
}
