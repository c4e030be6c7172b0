/*
 * Validates transfer bills before payment, and before submission to the bank-enterprise channel
 * when the commit flag is set. validate computes the inherited entry-rule results for the whole
 * batch once, then checks each bill in turn. For up-transfers it checks the parent account's bank
 * data, and when committing it checks the sub-account bank data. It then checks the stored bill's
 * status and channel-change flag. Only if those pass does it run the entry rules, pay channel,
 * amount, passive-payment flag and account statuses. The commit flag and transfer type are fixed
 * at construction and decide which checks run.
 */
package kd.tmc.fca.business.validate.transbill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.business.ca.VerifySignHelper;
import kd.tmc.fca.common.enums.FcaTransTypeEnum;
import kd.tmc.fca.common.helper.TransBillPushHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 划拨记录单据付款提交操作检验：校验开户行信息、单据状态、支付渠道、金额及账户状态
 */
public class TransBillPayValidator extends AbsTransBillValidator {
    //是否提交银企标记
    private boolean isCommitbei = false;
    //划拨类型
    private FcaTransTypeEnum transType;

    /**
     * The commit flag stays false and the transfer type null, so the up- and down-transfer bank
     * checks never run and the bank-info check passes without loading anything.
     */
    public TransBillPayValidator() {
        super();
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public TransBillPayValidator(Boolean isCommitbei) {
        super();
        this.isCommitbei = isCommitbei;
    }

    public TransBillPayValidator(Boolean isCommitbei, FcaTransTypeEnum fcaTransType) {
        super();
        this.isCommitbei = isCommitbei;
        this.transType = fcaTransType;
    }

    @Override
    public List<String> getSelector() {
        return TransBillPushHelper.buildSelectors();
    }

    /**
     * 是否已配置CA
     */
    private boolean isConfigCA(String entityName, Long orgId) {
        // When the bill is not being submitted to the bank-enterprise channel, CA configuration
        // does not matter and the check passes without a lookup.
        if (!this.isCommitbei) {
            return true;
        }
        return VerifySignHelper.isConfigCA(entityKey, orgId);
    }

    /**
     * 是否配置了校验签名的操作
     */
    private boolean isVerifySignOpreate(String entityName, Long orgId) {
        // Uses the same short-circuit as isConfigCA; otherwise it asks whether the commitbei
        // operation is set to verify signatures for this entity and organization.
        if (!this.isCommitbei) {
            return true;
        }
        return VerifySignHelper.isVerifySignOpreate(entityName, "commitbei", orgId);
    }

    /**
     * <p>Description: 校验子账户开户行信息</p>
     *
     * @param transBill 划拨记录单据
     */
    private Pair<Boolean, String> verrifyFinOrg(DynamicObject transBill) {
        // Starts as a pass with an empty message and is replaced only when some account's bank
        // lacks required data; it also passes outright when not committing or when the bill has no
        // entries.
        Pair<Boolean, String> pair = Pair.of(Boolean.TRUE, "");
        if (!this.isCommitbei) {
            return pair;
        }
        DynamicObjectCollection entrys = transBill.getDynamicObjectCollection("entrys");
        if (!EmptyUtil.isEmpty(entrys)) {
            List<Object> ids = new ArrayList<>();
            entrys.stream().forEach(v -> {
                ids.add(v.getDynamicObject("subacct").getPkValue());
            });
            // Loads all entry sub-accounts in one query by id, reading only the account number and
            // its bank for the field checks below.
            DynamicObject[] accts = BusinessDataServiceHelper.load("bd_accountbanks", "number,bank", new QFilter[]{new QFilter("id", "in", ids)});
            StringBuilder sb = new StringBuilder();
            // Keyed by account number; as a HashMap, the messages built from it come out in no
            // fixed order.
            Map<String, String> errMap = new HashMap<>(accts.length);
            for (DynamicObject acct : accts) {
                DynamicObject finOrg = acct.getDynamicObject("bank");
                List<String> errMsgs = new ArrayList<>();
                // Union number, country, province and bank name are demanded only for
                // down-transfers, while city is required for every type. For example, a
                // down-transfer account whose bank lacks both union number and city gets the two
                // labels joined by 、 into one message for that account.
                if (FcaTransTypeEnum.TRANSDOWN == this.transType) {
                    checkSubBankAccount(finOrg, errMsgs);
                }
                if (finOrg.get("city") == null) {
                    errMsgs.add(ResManager.loadKDString("城市信息", "TransBillPayValidator_8", "tmc-fca-business"));
                }
                if (!errMsgs.isEmpty()) {
                    errMap.put(acct.getString("number"), String.join("、", errMsgs));
                }
            }
            for (Map.Entry<String, String> entry : errMap.entrySet()) {
                sb.append(String.format(ResManager.loadKDString("银行账户【%1$s】的开户行缺少【%2$s】，请先完善“合作金融机构”基础资料。", "TransBillPayValidator_4", "tmc-fca-business"), entry.getKey(), entry.getValue()));
            }
            // Any text means at least one account failed; all failing accounts are reported
            // together in one message for the bill.
            if (sb.length() > 0) {
                pair = Pair.of(Boolean.FALSE, sb.toString());
            }
        }
        return pair;

    }

    /**
     * 对下拨的子账户进行校验
     */
    private void checkSubBankAccount(DynamicObject finOrg, List<String> errMsgs) {
        // Appends a label for each missing field instead of stopping at the first, so the caller
        // can list every gap at once.
        if (StringUtils.isEmpty(finOrg.getString("union_number"))) {
            errMsgs.add(ResManager.loadKDString("联行号", "TransBillPayValidator_5", "tmc-fca-business"));
        }
        if (finOrg.get("country") == null) {
            errMsgs.add(ResManager.loadKDString("国家地区信息", "TransBillPayValidator_6", "tmc-fca-business"));
        }
        if (finOrg.get("province") == null) {
            errMsgs.add(ResManager.loadKDString("省份信息", "TransBillPayValidator_7", "tmc-fca-business"));
        }
        if (finOrg.get("bebank") == null) {
            errMsgs.add(ResManager.loadKDString("行名行号", "TransBillPayValidator_9", "tmc-fca-business"));
        }
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // When the option variable byAutoTrans is "true", no bill in the batch is checked.
        if ("true".equals(this.getOption().getVariableValue("byAutoTrans", "false"))) {
            return;
        }
        // The entry rules run once for the whole batch, and each bill's result is looked up by its
        // entity inside the loop.
        Map<ExtendedDataEntity, Pair<Boolean, String>> validateEntryRule = validateEntryRule(dataEntity);
        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            DynamicObject transBill = extendedDataEntity.getDataEntity();
            //对母账户划款时的账户信息进行校验
            if (FcaTransTypeEnum.TRANSUP == this.transType) {
                //对上划的母账户进行校验
                checkMonBankAccount(extendedDataEntity, transBill);
            }
            // Parent-account errors above do not stop further checks, but a sub-account bank
            // failure does: its message is added and the rest of this bill is skipped.
            Pair<Boolean, String> pair = verrifyFinOrg(transBill);
            if (!pair.getLeft()) {
                addErrorMessage(extendedDataEntity, pair.getRight());
                continue;
            }
            // Status and channel-change flag are read from the stored bill rather than the
            // in-memory copy.
            DynamicObject dbTransBill = TmcDataServiceHelper.loadSingle(transBill.getPkValue(), transBill.getDataEntityType().getName());

            Object billStatus = dbTransBill.get("billstatus");
            // Only audited bills may be paid; any other stored status adds an error and skips the
            // remaining checks for this bill.
            if (!BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("单据状态不是已审核，无法付款。", "TransBillPayValidator_2", "tmc-fca-business"));

            } else {
                String ischangepaych = dbTransBill.getString("ischangepaych");
                if ("true".equals(ischangepaych)) {
                    addErrorMessage(extendedDataEntity, ResManager.loadKDString("单据正在变更支付渠道，无法付款。", "TransBillPayValidator_3", "tmc-fca-business"));
                } else {

                    // A failed entry rule adds no message of its own here; it only skips the
                    // channel, amount and status checks below.
                    Pair<Boolean, String> ruleResult = validateEntryRule.get(extendedDataEntity);
                    boolean isValid = ruleResult.getLeft();
                    if (isValid) {
                        // The amount is checked only after the pay channel is valid. When
                        // committing to the bank, the amount check runs under the "barpaybei" key
                        // instead of the current operation key.
                        isValid = validPayChanel(extendedDataEntity, this.getOperateKey());
                        if (isValid) {
                            validAmt(extendedDataEntity, true, this.isCommitbei ? "barpaybei" : this.getOperateKey());
                            //验证被动付款不能提交银企
                            DynamicObject payFlag = extendedDataEntity.getDataEntity().getDynamicObject("payflag");
                            // A pay flag of type "1" is accepted for ordinary payment but rejected
                            // when submitting to the bank-enterprise channel.
                            if (this.isCommitbei && payFlag != null && "1".equals(payFlag.getString("type"))) {
                                addErrorMessage(extendedDataEntity, ResManager.loadKDString("被动付款不能提交银企", "TransBillPayValidator_15", "tmc-fca-business"));
                            }
                            //账户状态
                            DynamicObject accountBank = transBill.getDynamicObject("accountbank");
                            // The parent account is checked once with the sub-account argument
                            // null, then each entry's sub-account with the parent argument null,
                            // so each call applies one side's rules.
                            this.validateAccountStatus(extendedDataEntity, accountBank, null);

                            DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
                            for (int i = 0; i < entries.size(); i++) {

                                DynamicObject entry = entries.get(i);
                                DynamicObject subAcct = entry.getDynamicObject("subacct");
                                this.validateAccountStatus(extendedDataEntity, null, subAcct);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Runs for up-transfers only, whatever the commit flag. It reloads the parent account's bank
     * from bd_finorginfo, and each missing field adds its own error; a bill with no parent account
     * passes.
     */
    private void checkMonBankAccount(ExtendedDataEntity extendedDataEntity, DynamicObject transBill) {
        DynamicObject accountBank = transBill.getDynamicObject("accountbank");
        if (!Objects.isNull(accountBank)) {
            DynamicObject bank = accountBank.getDynamicObject("bank");
            DynamicObject finOrg = BusinessDataServiceHelper.loadSingle("bd_finorginfo", String.join(",", "union_number", "country", "province", "city", "bebank"), new QFilter("id", "=", bank.getPkValue()).toArray());
            if (finOrg.getDynamicObject("bebank") == null) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("母账户开户行行名行号为空，不能提交银企。", "TransBillPayValidator_10", "tmc-fca-business"));
            }
            if (StringUtils.isEmpty(finOrg.getString("union_number"))) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("母账户开户行联行号为空，不能提交银企。", "TransBillPayValidator_11", "tmc-fca-business"));
            }
            if (finOrg.getDynamicObject("country") == null) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("母账户开户行国家地区为空，不能提交银企。", "TransBillPayValidator_12", "tmc-fca-business"));
            }
            if (finOrg.getDynamicObject("province") == null) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("母账户开户行省份为空，不能提交银企。", "TransBillPayValidator_13", "tmc-fca-business"));
            }
            if (finOrg.getString("city") == null) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("母账户开户行城市为空，不能提交银企。", "TransBillPayValidator_14", "tmc-fca-business"));
            }
        }
    }

    /**
     * validate acctStatus.
     *
     * @param subAccount:only one not  null
     */
    private void validateAccountStatus(ExtendedDataEntity data, DynamicObject pAccount, DynamicObject subAccount) {
        // The entity name decides the freeze rules: a closed account always fails, a frozen parent
        // only on fca_transdownbill, and a frozen sub-account only on fca_transupbill. For
        // example, a frozen sub-account on a down-transfer bill adds nothing.
        String entityName = data.getDataEntity().getDataEntityType().getName();
        if (pAccount != null) {
            String pAccountStatus = pAccount.getString("acctstatus");
            if (StringUtils.equals(pAccountStatus, BankAcctStatusEnum.CLOSED.getValue())) {
                addErrorMessage(data, String.format(ResManager.loadKDString("母账户（%1s）账户状态为已销户，无法操作！", "AbsTransBillValidator_23", "tmc-fca-business"), pAccount.getString("bankaccountnumber")));
            }
            if (StringUtils.equals(pAccountStatus, BankAcctStatusEnum.FREEZE.getValue()) && StringUtils.equals("fca_transdownbill", entityName)) {
                addErrorMessage(data, String.format(ResManager.loadKDString("母账户（%1s）账户状态为冻结，无法操作！", "AbsTransBillValidator_24", "tmc-fca-business"), pAccount.getString("bankaccountnumber")));
            }
        }

        if (subAccount != null) {
            String subAccountStatus = subAccount.getString("acctstatus");
            if (StringUtils.equals(subAccountStatus, BankAcctStatusEnum.CLOSED.getValue())) {
                addErrorMessage(data, String.format(ResManager.loadKDString("子账户（%1s）账户状态为已销户，无法操作！", "AbsTransBillValidator_25", "tmc-fca-business"), subAccount.getString("bankaccountnumber")));
            }
            if (StringUtils.equals(subAccountStatus, BankAcctStatusEnum.FREEZE.getValue()) && StringUtils.equals("fca_transupbill", entityName)) {
                addErrorMessage(data, String.format(ResManager.loadKDString("子账户（%1s）账户状态为冻结，无法操作！", "AbsTransBillValidator_26", "tmc-fca-business"), subAccount.getString("bankaccountnumber")));
            }
        }
    }
}
