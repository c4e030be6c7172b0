/*
 * Checks apply-transfer bills at audit. For each entry it first checks the status of the parent
 * account and the sub-account, then checks that an account has enough available balance for the
 * entry's transfer amount. Up bills check the entry's sub-account with AmtCalcHelper.getAM2Bank,
 * and down bills check the bank account of the entry's inner account with getAM2. Problems are
 * added as error messages instead of thrown, so every entry of every bill is checked and one bill
 * can collect several messages.
 */
package kd.tmc.fca.business.validate.applytransbill;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.helper.AmtCalcHelper;
import kd.tmc.fca.common.resource.FcaBizResource;
import kd.tmc.fca.common.util.AmtUtil;

public class ApplyTransBillAuditValidator  extends AbstractTmcBizOppValidator {

    /**
     * Adds the fields read below to the base selector.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("applyamt");
        selector.add("currency");
        selector.add("transamt");
        selector.add("subacct");
        selector.add("pbankacct");
        selector.add("inneracct");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        String msg = "";
        FcaBizResource fcaBizResource = new FcaBizResource();
        for (ExtendedDataEntity data :dataEntity){
            DynamicObject applyTransBill = data.getDataEntity();
            DynamicObjectCollection entrys = applyTransBill.getDynamicObjectCollection("entrys");

            DynamicObject currency = applyTransBill.getDynamicObject("currency");

            // The currency's sign and amount precision format every amount in the shortage
            // message.
            String currencySign = currency.getString("sign");
            int amtprecision = currency.getInt("amtprecision");
            String entityName = applyTransBill.getDataEntityType().getName();
            for (DynamicObject entry : entrys) {
                DynamicObject pAccount = entry.getDynamicObject("pbankacct");
                DynamicObject subAccount = entry.getDynamicObject("subacct");
                //校验母子账户状态
                validateAccountStatus(data,pAccount,subAccount);
                BigDecimal transAmt = entry.getBigDecimal("transamt");

                // subAcct stays null for a down bill with no inner account and for any other
                // entity name; such entries skip the balance check but have still had their
                // account status checked.
                DynamicObject subAcct  = null;
                if ("fca_applytransupbill".equals(entityName)) {
                    subAcct = entry.getDynamicObject("subacct");
                    // msg keeps the text chosen in the branch that set subAcct, so the message
                    // matches the bill type being checked.
                    msg = fcaBizResource.getTipSubacctAmtunenough();
                }else if ("fca_applytransdownbill".equals(entityName)) {
                    if (!EmptyUtil.isEmpty(entry.getDynamicObject("inneracct"))) {
                        subAcct = TmcAccountHelper.getBankAcctByInnerAcct(entry.getDynamicObject("inneracct"));
                        msg = fcaBizResource.getTipInneracctAmtunenough();
                    }
                }
                if (null == subAcct) {
                    continue;
                }
                BigDecimal[] amtArr = new BigDecimal[0];
                if ("fca_applytransupbill".equals(entityName)) {
                    amtArr = AmtCalcHelper.getAM2Bank(subAcct, currency.getPkValue(), false);
                }else if ("fca_applytransdownbill".equals(entityName)) {
                    amtArr = AmtCalcHelper.getAM2(subAcct, currency.getPkValue(), false);
                }
                // amtArr[0] is compared with the transfer amount, and amtArr[0] to amtArr[4] fill
                // the five amount placeholders after the account number. Example: available 100.00
                // and transfer 120.00 give -20.00, which is below zero, so an error is added; a
                // transfer of 100.00 gives zero and passes.
                BigDecimal availableAmt = amtArr[0];
                if(availableAmt.subtract(transAmt).compareTo(Constants.ZERO) < 0) {
                    addErrorMessage(data, String.format(msg, subAcct.get("bankaccountnumber"),
                            AmtUtil.getFormatAmt(amtArr[0], currencySign, amtprecision),
                            AmtUtil.getFormatAmt(amtArr[1], currencySign, amtprecision),
                            AmtUtil.getFormatAmt(amtArr[2], currencySign, amtprecision),
                            AmtUtil.getFormatAmt(amtArr[3], currencySign, amtprecision),
                            AmtUtil.getFormatAmt(amtArr[4], currencySign, amtprecision)));
                }
            }
        }

    }

    //校验母子账户状态
    public void validateAccountStatus(ExtendedDataEntity data,DynamicObject pAccount,DynamicObject subAccount){
        // A closed parent account or sub-account always adds an error. A frozen parent account
        // blocks only down bills and a frozen sub-account blocks only up bills, so on the other
        // bill type a frozen account passes. Each account has one status, so one entry can add at
        // most two messages here.
        String entityName = data.getDataEntity().getDataEntityType().getName();
        if (pAccount != null) {
            // 母账户不为空时
            String pAccountStatus = pAccount.getString("acctstatus");
            if (StringUtils.equals(pAccountStatus, BankAcctStatusEnum.CLOSED.getValue())) {
                addErrorMessage(
                        data,
                        String.format(ResManager.loadKDString("母账户（%1s）账户状态为已销户，无法操作！", "AbsTransBillValidator_23",
                                "tmc-fca-business", new Object[0]), pAccount.getString("bankaccountnumber")));
            }
            if (StringUtils.equals(pAccountStatus, BankAcctStatusEnum.FREEZE.getValue()) && StringUtils.equals("fca_applytransdownbill",entityName)) {
                addErrorMessage(
                        data,
                        String.format(ResManager.loadKDString("母账户（%1s）账户状态为冻结，无法操作！", "AbsTransBillValidator_24",
                                "tmc-fca-business", new Object[0]), pAccount.getString("bankaccountnumber")));
            }
        }

        if (subAccount != null) {
            // 子账户不为空时
            String subAccountStatus = subAccount.getString("acctstatus");
            if (StringUtils.equals(subAccountStatus, BankAcctStatusEnum.CLOSED.getValue())) {
                addErrorMessage(data,
                        String.format(ResManager.loadKDString("子账户（%1s）账户状态为已销户，无法操作！", "AbsTransBillValidator_25",
                                "tmc-fca-business", new Object[0]), subAccount.getString("bankaccountnumber")));
            }
            if (StringUtils.equals(subAccountStatus, BankAcctStatusEnum.FREEZE.getValue())&& StringUtils.equals("fca_applytransupbill",entityName)) {
                addErrorMessage(data,
                        String.format(ResManager.loadKDString("子账户（%1s）账户状态为冻结，无法操作！", "AbsTransBillValidator_26",
                                "tmc-fca-business", new Object[0]), subAccount.getString("bankaccountnumber")));
            }
        }
    }

}
