/*
 * Checks transfer bills on save, skipping auto-transfer and discard runs. It applies the inherited
 * entry rules only when the first bill's pay flag has type "0". When the operation carries
 * returnDataByOpHand, it passes the resolved sub-account, the bill's parent account and company,
 * and any pushed group to checkAcc. checkAcc requires the parent account to belong to the bill's
 * company and to be the matched account group's parent account, unless the company parameter
 * allows otherwise.
 */
package kd.tmc.fca.business.validate.transbill;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fca.common.util.SysParameterHelp;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 保存操作校验器
 * 校验明细规则，以及下推时子账户、母账户与母子账户组的匹配关系
 */
public class TransBillSaveValidator extends AbsTransBillValidator {


    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        if ("true".equals(this.getOption().getVariableValue("byAutoTrans", "false"))) {
            return;
        }
        if (this.getOption().getVariables().get("discardFlag") != null) {
            return;
        }
        // The first bill's pay flag alone decides whether entry rules run for the whole batch, so
        // an empty array fails here.
        DynamicObject payFlag = dataEntities[0].getDataEntity().getDynamicObject("payflag");

        Map<ExtendedDataEntity, Pair<Boolean, String>> validateEntryRule = null;

        if (payFlag != null && "0".equals(payFlag.getString("type"))) {
            validateEntryRule = this.validateEntryRule(dataEntities);
        }
        Pair<Boolean, String> ruleResult = null;
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            if (validateEntryRule != null) {
                ruleResult = validateEntryRule.get(extendedDataEntity);
                if (!ruleResult.getLeft()) {
                    this.addErrorMessage(extendedDataEntity, ruleResult.getRight());
                }
            }
            // Push checks run even when the entry rule already failed, so one bill can receive
            // both messages.
            Pair<Boolean, String> pairPush = checkPush(extendedDataEntity.getDataEntity());
            if (!pairPush.getLeft()) {
                this.addErrorMessage(extendedDataEntity, pairPush.getRight());
            }
        }
    }

    private Pair<Boolean, String> checkPush(DynamicObject transBill) {
        //下推传来的
        HashMap<String, Object> map = new HashMap<>(6);
        Long sonAccId = null, group = null;


        if (this.getOption().containsVariable("returnDataByOpHand")) {
            String returnDataByOpHand = this.getOption().getVariableValue("returnDataByOpHand");
            // The pushed data is a JSON map whose sonacct and group values, when present, take
            // priority over the bill's first-entry sub-account and over the group lookup in
            // checkAcc.
            map = (HashMap) SerializationUtils.fromJsonString(returnDataByOpHand, Map.class);
            if (map.containsKey("sonacct")) {
                sonAccId = (Long) map.get("sonacct");
            }

            DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
            // Reads the first entry, so a bill carrying this option needs at least one entry.
            DynamicObject sonAcc = entries.get(0).getDynamicObject("subacct");

            Long endSon = null;
            if (sonAccId != null) {
                endSon = sonAccId;
            } else {
                endSon = sonAcc == null ? null : sonAcc.getLong("id");
            }
            if (endSon == null) {
                return Pair.of(false, ResManager.loadKDString("划拨明细子账号不能为空", "AbsTransBillValidator_19", "tmc-fca-business"));
            }
            Long acct = transBill.getDynamicObject("accountbank").getLong("id");
            Long company = transBill.getDynamicObject("company").getLong("id");


            if (map.containsKey("group")) {
                group = (Long) map.get("group");
            }
            String check = checkAcc(endSon, acct, company, group);
            if (StringUtils.isNotBlank(check)) {
                return Pair.of(false, check);
            }
            return Pair.of(true, "");
        }
        return Pair.of(true, "");
    }

    private String checkAcc(Long endSon, Long acct, Long company, Long group) {
        // A missing account skips the company check; otherwise the account's funds organization
        // must equal the bill's company.
        DynamicObject account = BusinessDataServiceHelper.loadSingle(acct,"bd_accountbanks");
        if (account!=null){
            Long pOrg = account.getDynamicObject("company").getLong("id");
            if (pOrg.compareTo(company)!=0){
                return ResManager.loadKDString(" 入账失败，交易明细资金组织和母账户资金组织不匹配", "AbsTransBillValidator_22", "tmc-fca-business");
        }}

        // Read per company: when true, a bill account that is not the group's parent account is
        // still accepted.
        boolean isUnAcctGroup = SysParameterHelp.getFcaParameterBoolean(company, "isunacctgroup");
        // With no group pushed, the first account group listing the sub-account is used. The
        // group must exist, since its accountbank is read below.
        if (group == null) {
            DynamicObject[] acctGroup = BusinessDataServiceHelper.load("fca_acctgroup", "id,company", new QFilter[]{new QFilter("entrys.bankacct", "=", endSon)});
            if (acctGroup == null || acctGroup.length == 0) {
                return ResManager.loadKDString("入账失败，需指定子账户", "AbsTransBillValidator_20", "tmc-fca-business");
            } else {
                group = acctGroup[0].getLong("id");
            }
        }
        DynamicObject groupE = BusinessDataServiceHelper.loadSingle(group, EntityMetadataCache.getDataEntityType("fca_acctgroup"));

        // A null return means no error for checkPush. For example, bill account 100 with group
        // parent 100 passes, while account 200 fails when isunacctgroup is false and passes when
        // it is true.
        if (acct.compareTo(groupE.getDynamicObject("accountbank").getLong("id")) == 0) {
            return null;
        } else if (!isUnAcctGroup){
            return ResManager.loadKDString(" 入账失败，入账账号不是母账户；请检查是否为资金划拨业务，如明确是划拨业务，请维护母子账户组信息或联系系统管理员打开资金调度应用【允许非母子账户组进行上划下拨】参数", "AbsTransBillValidator_21", "tmc-fca-business");
        }
        return null;
    }

}
