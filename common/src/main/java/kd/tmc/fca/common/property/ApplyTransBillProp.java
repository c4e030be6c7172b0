/*
 * Holds the string keys for the header and entry fields of a fund transfer application bill, on
 * top of the keys inherited from TmcBillDataProp. ENTITY names the entry that the ENTRY_ keys
 * belong to.
 */
package kd.tmc.fca.common.property;

import kd.tmc.fbp.common.property.TmcBillDataProp;

/**
 * @Description 调拨申请单常量
 */
public class ApplyTransBillProp extends TmcBillDataProp {

    //单据头UI
    public static final String HEAD_TRANSDATE = "transdate";//调拨日期
    public static final String HEAD_CREATEUSER = "createuser";//申请人
    public static final String HEAD_PARENTORG = "parentorg";//申请组织
    public static final String HEAD_AMOUNT = "amount";//申请总金额
    public static final String HEAD_TRANSUMOUNT = "transamount";//调拨总金额

    //申请分录UI
    public static final String ENTRY_APPLYAMT = "applyamt";//申请金额
    public static final String ENTRY_TRANSAMT = "transamt";//调拨金额
    public static final String ENTRY_PAYSTATUS = "paystatus";//支付状态
    public static final String ENTRY_TRANSDETAIL = "transdetail";//调拨单据
    public static final String ENTRY_SUBACCT = "subacct";//调出子账户
    public static final String ENTRY_ACCTGROUP = "acctgrp";//支出账户组
    public static final String ENTRY_PBANKACCT = "pbankacct";//调入子账户
    public static final String ENTRY_INNERACCT = "inneracct";//调入内部账户
    public static final String ENTRY_ISGENERATEBILL = "isgeneratebill";//是否生成调拨单

    //字段entity
    public static final String ENTITY = "entrys";
    /**
     * Same string as ENTRY_ISGENERATEBILL, so either name reaches the same key.
     */
    public static final String ISGENERATEBILL = "isgeneratebill";//是否生成调拨单
    public static final String ISPUSHIFM = "ispushifm";//判断是否推送cas

}
