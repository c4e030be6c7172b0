/*
 * Checks apply-transfer bills on submit. The entity name decides which of two kinds a bill is:
 * upward bills are checked against a sub-account's bank balance, and downward bills against an
 * internal account through the overdraft validator. Each bill must be in the saved state and have
 * a positive total. Each detail row is then checked for funds and for closed or frozen accounts,
 * and at the end the rows must be either all linked or all unlinked to internal accounts. A
 * shortfall on an upward bill only adds a warning.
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
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fca.common.helper.AmtCalcHelper;
import kd.tmc.fca.common.helper.TransBillHelper;
import kd.tmc.fca.common.helper.overdraft.AcctOverDraftCommValidatorFacade;
import kd.tmc.fca.common.helper.overdraft.AcctOverDraftCommValidatorImpl;
import kd.tmc.fca.common.helper.overdraft.ValidatorResult;
import kd.tmc.fca.common.resource.FcaBizResource;
import kd.tmc.fca.common.util.AmtUtil;

public class ApplyTransBillSubmitValidator extends AbstractTmcBizOppValidator {

    /**
     * Adds the header and entry fields read in validate to the parent's field list so they are
     * loaded with the bill.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("applyamt");//申请金额
        selector.add("currency");//币种
        selector.add("transamt");//划拨金额
        selector.add("subacct");//子账户
        selector.add("pbankacct");//母账户
        selector.add("inneracct");//下拨内部账户
        selector.add("amount");//申请总金额
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        FcaBizResource fcaBizResource = new FcaBizResource();
        for (ExtendedDataEntity data : dataEntity) {
            DynamicObject applyTransBill = data.getDataEntity();
            String billStatus = applyTransBill.getString("billstatus");
            // A bill not in the saved state gets one error and skips every other check, so no
            // amount or account messages pile up on it.
            if (!billStatus.equals(BillStatusEnum.SAVE.getValue())) { // 暂存 判断
                this.addErrorMessage(data, fcaBizResource.getErrorSubstatus());
                continue;
            }
            DynamicObjectCollection applyTransBillDetl = applyTransBill.getDynamicObjectCollection("entrys");//明细分录
            BigDecimal applySumAmt = applyTransBill.getBigDecimal("amount");//申请总金额
            // A zero or negative total is reported, but checking goes on, so the same bill can
            // also collect row-level messages.
            if(applySumAmt.compareTo(Constants.ZERO) <= 0) {
                this.addErrorMessage(data, fcaBizResource.getTipApplysumamtNull());
            }
            // "fca_applytransupbill" marks an upward bill and "fca_applytransdownbill" a downward
            // one. Any other name skips the funds check and counts no internal accounts, but the
            // account status check still runs.
            String entityName = applyTransBill.getDataEntityType().getName();
            DynamicObject currency = applyTransBill.getDynamicObject("currency");//币种
            String currencySign = currency.getString("sign");//币种符号
            int amtprecision = currency.getInt("amtprecision");// 金额精度
            // Counts the rows tied to an internal account; it is compared with the row count after
            // the loop.
            int innerAcctCount = 0;
            for (DynamicObject detail : applyTransBillDetl) {
                DynamicObject subAcct  = null;
                String msg = "";
                // On an upward bill, a row counts as linked when its sub-account has at least one
                // internal account in the bill's currency.
                if ("fca_applytransupbill".equals(entityName)) {
                    subAcct = detail.getDynamicObject("subacct");//子账户
                    msg = fcaBizResource.getTipSubacctAmtunenough();
                    DynamicObject[] innerAccounts = TransBillHelper.innerAcct(subAcct.getPkValue(),currency.getPkValue());//子账户获取内部账户
                    if (innerAccounts.length > 0) ++innerAcctCount ;
                } else if ("fca_applytransdownbill".equals(entityName)) {
                    DynamicObject subInnerAcct = detail.getDynamicObject("inneracct");//内部账户
                    if (null != subInnerAcct) {
                        ++innerAcctCount;
                        subAcct = TmcAccountHelper.getBankAcctByInnerAcct(subInnerAcct);
                        msg = fcaBizResource.getTipInneracctAmtunenough();
                    }
                }

                if (null != subAcct) {
                    BigDecimal applyAmt = detail.getBigDecimal("applyamt");//申请金额
                    if ("fca_applytransupbill".equals(entityName)) {// 上拨时, 判断子账户
                        // Only element 0 decides the outcome; elements 0 to 4 are just formatted
                        // into the message. Example: 100.00 available and 150.00 applied gives
                        // -50.00, which is below zero, so a warning naming the bank account number
                        // is added. Applying exactly 100.00 gives zero and passes.
                        BigDecimal[] amtArr = AmtCalcHelper.getAM2Bank(subAcct, currency.getPkValue(), false);
                        BigDecimal availableAmt = amtArr[0];
                        if (availableAmt.subtract(applyAmt).compareTo(Constants.ZERO) < 0) {
                            String message = String.format(msg,
                                    subAcct.get("bankaccountnumber"),
                                    AmtUtil.getFormatAmt(amtArr[0], currencySign, amtprecision),
                                    AmtUtil.getFormatAmt(amtArr[1], currencySign, amtprecision),
                                    AmtUtil.getFormatAmt(amtArr[2], currencySign, amtprecision),
                                    AmtUtil.getFormatAmt(amtArr[3], currencySign, amtprecision),
                                    AmtUtil.getFormatAmt(amtArr[4], currencySign, amtprecision)
                                    );
                            this.addWarningMessage(data, message);
                        }
                    } else if ("fca_applytransdownbill".equals(entityName)) {
                        // 下拨时, 判断内部账户
                        AcctOverDraftCommValidatorFacade acctOverDraftCommValidatorFacade = new AcctOverDraftCommValidatorImpl();
                        // Checks the applied amount against the account's balance and quota. Each
                        // confirm result becomes a warning and each error result becomes an error.
                        ValidatorResult result = acctOverDraftCommValidatorFacade.availableBalanceAndQuotaValidator(
                                subAcct.getLong("id"), currency.getLong("id"), applyAmt, "C");
                        if (!result.getConfirmResults().isEmpty()) {
                            result.getConfirmResults().forEach(
                                    validatorResultInfo -> this.addWarningMessage(data, validatorResultInfo.getInfo()));

                        }
                        if (!result.getErrorResults().isEmpty()) {
                            result.getErrorResults().forEach(
                                    validatorResultInfo -> this.addErrorMessage(data, validatorResultInfo.getInfo()));
                        }
                    }
                }
                // 账户状态判断
                DynamicObject pAccount = detail.getDynamicObject("pbankacct");
                DynamicObject subAccount = detail.getDynamicObject("subacct");
                // Runs for every row, whatever the direction and whether or not a funds check was
                // done.
                this.validateAccountStatus(data, pAccount,subAccount);
            }
            // The rows must be all linked or none. With three rows, a count of 0 or 3 passes,
            // while a count of 1 or 2 adds the error.
            if (innerAcctCount != 0 && innerAcctCount != applyTransBillDetl.size()) {
                this.addErrorMessage(data,ResManager.loadKDString("划拨单内银行账户必须全部与内部账户有关或者全部无关。", "AbsTransBillValidator_18", "tmc-fca-business", new Object[0]));
            }
       }
    }

    /**
     * A closed parent account or sub-account is rejected in both directions. A frozen parent
     * account blocks only downward bills, and a frozen sub-account blocks only upward bills.
     */
    public void validateAccountStatus(ExtendedDataEntity data, DynamicObject pAccount, DynamicObject subAccount) {
        String entityName = data.getDataEntity().getDataEntityType().getName();
        if (pAccount != null) {
            String pAccountStatus = pAccount.getString("acctstatus");
            if(StringUtils.equals(pAccountStatus,BankAcctStatusEnum.CLOSED.getValue())){
                this.addErrorMessage(data, String.format(ResManager.loadKDString("母账户（%1s）账户状态为已销户，无法操作！", "AbsTransBillValidator_23", "tmc-fca-business", new Object[0]), pAccount.getString("bankaccountnumber")));
            }
            if(StringUtils.equals(pAccountStatus, BankAcctStatusEnum.FREEZE.getValue()) && StringUtils.equals("fca_applytransdownbill", entityName)){
                this.addErrorMessage(data, String.format(ResManager.loadKDString("母账户（%1s）账户状态为冻结，无法操作！", "AbsTransBillValidator_24", "tmc-fca-business", new Object[0]), pAccount.getString("bankaccountnumber")));
            }
        }
        if (subAccount != null) {
            String subAccountStatus = subAccount.getString("acctstatus");
            if(StringUtils.equals(subAccountStatus,BankAcctStatusEnum.CLOSED.getValue())){
                this.addErrorMessage(data, String.format(ResManager.loadKDString("子账户（%1s）账户状态为已销户，无法操作！", "AbsTransBillValidator_25", "tmc-fca-business", new Object[0]), subAccount.getString("bankaccountnumber")));
            }
            if(StringUtils.equals(subAccountStatus, BankAcctStatusEnum.FREEZE.getValue()) && StringUtils.equals("fca_applytransupbill", entityName)){
                this.addErrorMessage(data, String.format(ResManager.loadKDString("子账户（%1s）账户状态为冻结，无法操作！", "AbsTransBillValidator_26", "tmc-fca-business", new Object[0]), subAccount.getString("bankaccountnumber")));
            }
        }
    }

}
