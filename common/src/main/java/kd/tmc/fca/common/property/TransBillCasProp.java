/*
 * Holds the operation keys for pushing a fund transfer bill to cas pay and receipt bills: pay,
 * receive and their cancels.
 */
package kd.tmc.fca.common.property;

import kd.tmc.fbp.common.property.TmcBaseDataProp;

/**
 * @Description 资金划拨单推送至cas常量
 */
public class TransBillCasProp extends TmcBaseDataProp {

    //推送至出纳单据
    public static final String CAS_PAYBILL_PAY = "pay";//付款
    public static final String CAS_RECBILL_RECEIVINGREC = "receivingrec";//收款
    public static final String CAS_PAYBILL_CANCELPAY = "cancelpay";//取消付款
    public static final String CAS_RECBILL_CANCELREC = "cancelrec";//取消收款
}
