/*
 * Checks transfer bills before submit and reports each problem through addErrorMessage instead of
 * throwing. Entry-rule results for the whole batch are worked out once by validateEntryRule, and
 * each bill then looks up its own result. A bill is checked in this order: it must be in saved
 * status, its parent account must not be closed or frozen, its entry rules and amounts must pass,
 * and then the bill's company and each entry's sub-account company must have finished
 * cash-management initialisation. The first failed initialisation check ends all checking for that
 * bill.
 */
package kd.tmc.fca.business.validate.transbill;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.helper.VoucherCheckHepler;

import org.apache.commons.lang3.tuple.Pair;

public class TransBillSubmitValidator extends AbsTransBillValidator {

    @Override
    public List<String> getSelector() {
        return super.getSelector();
    }


    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {

        // Worked out once for all bills before the loop. Each value's left side says whether the
        // bill's entry rules passed, and its right side holds the message to show when they did
        // not.
        Map<ExtendedDataEntity, Pair<Boolean, String>> validateEntryRule = validateEntryRule(dataEntity);

        // The label lets the inner entry loop drop the rest of a bill as soon as one sub-account
        // company fails its initialisation check.
        bills:
        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            DynamicObject data = extendedDataEntity.getDataEntity();

            Object billStatus = data.get("billstatus");
            // Any status other than saved gets this single message, and the bill is skipped
            // without running the other checks.
            if (!BillStatusEnum.SAVE.getValue().equals(billStatus)) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("只有暂存状态单据才能提交。", "TransBillSubmitValidator_0", "tmc-fca-business", new Object[0]));
                continue;
            }

            DynamicObject company = data.getDynamicObject("company");
            Long companyId =(Long) company.getPkValue();
            DynamicObject accountBank = data.getDynamicObject("accountbank");
            // 校验母账户是否有效
            validateAccountStatus(extendedDataEntity, accountBank,null);
            //校验款项信息明细页签填报规则
            boolean isValid = validateEntryRule.get(extendedDataEntity).getLeft();
            // The amount check only runs when the entry rules pass. Otherwise the stored rule
            // message is reported instead, so a bill never gets both kinds of error.
            if ( isValid ){
                //校验不能有空金额
                validAmt(extendedDataEntity,false,null);
            }else{
                Pair<Boolean, String> pair = validateEntryRule.get(extendedDataEntity);
                if (!pair.getLeft()){
                    addErrorMessage(extendedDataEntity, pair.getRight());
                }
            }

            //校验账簿是否初始化完成
            if (VoucherCheckHepler.isBillBookJournal(companyId)){
                // This runs only when isBillBookJournal is true for the company. A row with
                // isfinishinit "1" for this org counts as finished, and a null or empty result
                // means initialisation is still open.
                DynamicObjectCollection coll = QueryServiceHelper.query("cas_cashmgtinit", "org as id",
                        new QFilter[]{new QFilter("org", "=",companyId),new QFilter("isfinishinit","=","1")});
                if (coll == null || coll.size() == 0){
                    addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("请先完成【%1$s】的申请公司【%2$s】初始化。", "TransBillSubmitValidator_1", "tmc-fca-business", new Object[0]), accountBank.get("number"), company.get("name")));
                    // This skips every entry check for the bill, so the sub-account errors are not
                    // reported on top of the company error.
                    continue;
                }
            }


            DynamicObjectCollection entries = data.getDynamicObjectCollection("entrys");

            // For each entry, the sub-account status is checked first and then the initialisation
            // of the sub-account's company.
            for (DynamicObject entry : entries) {
                DynamicObject subAcct = entry.getDynamicObject("subacct");
                // 校验子账户是否有效

                validateAccountStatus(extendedDataEntity, null,subAcct);

                //校验账簿是否初始化完成

                DynamicObject subAcctCompany = entry.getDynamicObject("subacct_company");
                // An entry with no sub-account company skips only the initialisation check. The
                // loop goes on to the next entry.
                if(EmptyUtil.isEmpty(subAcctCompany)){
                    continue;
                }
                Long subAcctCompanyId =(Long) subAcctCompany.getPkValue();
                if (VoucherCheckHepler.isBillBookJournal(subAcctCompanyId)){
                    DynamicObjectCollection coll = QueryServiceHelper.query("cas_cashmgtinit", "org as id",
                            new QFilter[]{new QFilter("org", "=",subAcctCompanyId),new QFilter("isfinishinit","=","1")});
                    if (coll == null || coll.size() == 0){
                        addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("请先完成【%1$s】的申请公司【%2$s】初始化。", "TransBillSubmitValidator_1", "tmc-fca-business", new Object[0]), subAcct.get("number"), subAcctCompany.get("name")));
                        // This leaves the remaining entries of this bill unchecked and moves on to
                        // the next bill.
                        continue bills;
                    }
                }

            }
        }
    }

    /**
     * Either account may be null, and a null account is skipped. A closed account is always an
     * error. A frozen parent account is only an error on fca_transdownbill, and a frozen
     * sub-account only on fca_transupbill, judged by the entity type name of the bill. Both the
     * parent and sub-account messages can be added in one call.
     */
    protected void validateAccountStatus(ExtendedDataEntity data, DynamicObject pAccount, DynamicObject subAccount) {
        String entityName = data.getDataEntity().getDataEntityType().getName();
        if (pAccount != null) {
            String pAccountStatus = pAccount.getString("acctstatus");
            if(StringUtils.equals(pAccountStatus,BankAcctStatusEnum.CLOSED.getValue())){
                addErrorMessage(data, String.format(ResManager.loadKDString("母账户（%1s）账户状态为已销户，无法操作！", "AbsTransBillValidator_23", "tmc-fca-business", new Object[0]),pAccount.getString("bankaccountnumber")));
            }
            if(StringUtils.equals(pAccountStatus,BankAcctStatusEnum.FREEZE.getValue())
                    && StringUtils.equals("fca_transdownbill",entityName)){
                addErrorMessage(data, String.format(ResManager.loadKDString("母账户（%1s）账户状态为冻结，无法操作！", "AbsTransBillValidator_24", "tmc-fca-business", new Object[0]),pAccount.getString("bankaccountnumber")));
            }
        }
        if (subAccount != null) {
            String subAccountStatus = subAccount.getString("acctstatus");
            if(StringUtils.equals(subAccountStatus,BankAcctStatusEnum.CLOSED.getValue())){
                addErrorMessage(data, String.format(ResManager.loadKDString("子账户（%1s）账户状态为已销户，无法操作！", "AbsTransBillValidator_25", "tmc-fca-business", new Object[0]),subAccount.getString("bankaccountnumber")));
            }
            if(StringUtils.equals(subAccountStatus,BankAcctStatusEnum.FREEZE.getValue())
                && StringUtils.equals("fca_transupbill",entityName)){
                addErrorMessage(data, String.format(ResManager.loadKDString("子账户（%1s）账户状态为冻结，无法操作！", "AbsTransBillValidator_26", "tmc-fca-business", new Object[0]),subAccount.getString("bankaccountnumber")));
            }
        }

    }
}
