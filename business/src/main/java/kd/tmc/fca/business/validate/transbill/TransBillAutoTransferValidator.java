package kd.tmc.fca.business.validate.transbill;

/**
 * 自动调拨同样只处理一个方案，校验与自动划拨相同
 */
public class TransBillAutoTransferValidator extends TransBillAutoValidator {
}
