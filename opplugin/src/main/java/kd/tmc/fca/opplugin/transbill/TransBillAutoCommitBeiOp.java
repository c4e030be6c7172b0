/*
 * Concrete commit-to-bank operation serving both upward and downward transfer bills; it picks the
 * table, the bank entity and the validator direction from the bill entity name. After the
 * transaction it publishes the business-bill/bank-bill id pairs as success pk ids. It then calls
 * CommitToBeFactory.autoCommitToBe with the entity name and that result.
 */
package kd.tmc.fca.opplugin.transbill;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.ext.tmc.utils.commitToBe.CommitToBeFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fca.business.validate.transbill.TransBillPayValidator;
import kd.tmc.fca.common.enums.FcaTransTypeEnum;

public class TransBillAutoCommitBeiOp extends AbstractTransBillCommitBeOp{

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // Runs first, so operationResult already holds the id pairs when it is handed to
        // autoCommitToBe.
        initOperationResult();
        CommitToBeFactory.autoCommitToBe(getEntityName(), operationResult);
    }
    public void initOperationResult() {
        List<Object> successPair = billIdsToPayBills.entrySet().stream().map(o -> {
            JSONObject result = new JSONObject();
            result.put("payBillId", o.getKey());
            result.put("bankBillId", o.getValue());
            return result;
        }).collect(Collectors.toList());
        operationResult.setSuccessPkIds(successPair);
    }



    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // Example: entity fca_transupbill gives TRANSUP; any other entity name, not only the
        // downward one, gives TRANSDOWN. The Boolean.TRUE flag is passed to the validator
        // unchanged.
        boolean isUp = this.billEntityType.getName().equals("fca_transupbill");
        return new TransBillPayValidator(Boolean.TRUE, isUp ? FcaTransTypeEnum.TRANSUP : FcaTransTypeEnum.TRANSDOWN);
    }

    @Override
    public String getEntityName() {
        return this.billEntityType.getName();
    }

    @Override
    public String getEntityTable() {
        boolean isUp = this.billEntityType.getName().equals("fca_transupbill");
        // Same rule as the validator: only fca_transupbill maps to the upward table and bank
        // entity, and every other name maps to the downward ones.
        return isUp?"T_FCA_TRANSUPBILL":"T_FCA_TRANSDOWNBILL";
    }

    @Override
    public String getBankEntityName() {
        boolean isUp = this.billEntityType.getName().equals("fca_transupbill");
        return isUp?"bei_banktransupbill":"bei_banktransdownbill";
    }

}
