/*
 * Fills in the payer side of each pay bill created from an inner-account transfer-in bill, once
 * the standard field mapping has run. For each target bill it reloads the source bill and finds
 * the entry named by sourcebillentryid. It then takes that entry's sub-account and looks up inner
 * accounts linked to it in the pay bill's currency. The first match supplies the payer bank
 * account and the payer financial organization, and every bill gets fixed payee form ids and an
 * audited status.
 */
package kd.tmc.fca.formplugin.transbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 内部账户转入单转支付单插件
 *
 */
public class TransIfmBillDownConvertPlugin extends AbstractConvertPlugIn {
    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        String targetEntityNumber = getTgtMainType().getName();
        // Only bills of the main target type are handled, and one conversion can produce several
        // of them, each treated on its own.
        ExtendedDataEntity[] billDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        for (ExtendedDataEntity entity : billDataEntities) {
            DynamicObject payBill = entity.getDataEntity();
            Long entryId = payBill.getLong("sourcebillentryid");// 内部账户转入单分录id
            // The source bill is loaded again for each target bill, so several pay bills from one
            // source bill mean several loads of it.
            DynamicObject sourceBill = BusinessDataServiceHelper.loadSingle(payBill.getLong("sourcebillid"), "fca_transdownbill");//内部账户转入单
            DynamicObjectCollection sourceEntries = sourceBill.getDynamicObjectCollection("entrys");//内部账户转入单分录
            DynamicObject subAcct = new DynamicObject();
            // The loop does not stop at a match, so if two entries shared the id, the later one's
            // sub-account would be used.
            for (DynamicObject entry : sourceEntries) {
                if (entryId.compareTo((Long) entry.getPkValue()) == 0) {
                    subAcct = entry.getDynamicObject("subacct");//内部账户转入单子账户
                }
            }
            // Both conditions must hold: the inner account's multi-valued relation accounts
            // contain the sub-account, and its multi-valued currency contains the pay bill's
            // currency.
            QFilter filter = new QFilter("relationacc.fbasedataid.id", "in", subAcct.get("id"));
            filter.and("currency.fbasedataid.id", "in", payBill.get("currency.id"));
            DynamicObject[] innerAccounts = BusinessDataServiceHelper.load("ifm_inneracct",
                    "id,relationacc,finorg,company,currency,number", new QFilter[]{filter});
            // With no matching inner account, the payer fields keep what the mapping gave them.
            // With several matches, only the first is used.
            if (EmptyUtil.isNoEmpty(innerAccounts)) {
                DynamicObject orgInfo = BusinessDataServiceHelper.loadSingle(innerAccounts[0].get("finorg.id"), "bd_finorginfo");
                DynamicObject bankAcctByInnerAcct = TmcAccountHelper.getBankAcctByInnerAcct(innerAccounts[0]);
                payBill.set("payeracctbank", bankAcctByInnerAcct);//付款单"付款账户"
                payBill.set("payerbank", orgInfo);//付款人，就是内部账户转入单分录里的子账户对应的内部账户的金融组织
            }
            //收款人表单id是bos_org，收款账户表单id是bd_accountbanks
            payBill.set("payeeformid", "bos_org");
            payBill.set("payeeaccformid", "bd_accountbanks");
            payBill.set("billstatus", BillStatusEnum.AUDIT.getValue()); //设置单据状态为已审核
        }
    }
}
