/*
 * Completes each receipt bill created from an inner-account transfer-out bill after field mapping,
 * in the same way as the transfer-in conversion but on the payee side. It reloads the source bill,
 * finds the entry given by sourcebillentryid, and uses that entry's sub-account together with the
 * receipt currency to find inner accounts. The first match supplies the payee bank account and the
 * payee financial organization. Independently, the payer bank account is looked up by the payer
 * account number that the mapping produced, and the bill is then marked audited.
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
 * 内部账户转出单转收款单插件
 *
 */
public class TransIfmBillUPConvertPlugin extends AbstractConvertPlugIn {
    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        String targetEntityNumber = getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        for (ExtendedDataEntity entity : billDataEntities) {
            DynamicObject recBill = entity.getDataEntity();
            Long entryId = recBill.getLong("sourcebillentryid");// 内部账户转出单分录id
            // The source bill is loaded again for each receipt bill, even when several bills come
            // from the same source.
            DynamicObject sourceBill = BusinessDataServiceHelper.loadSingle(recBill.getLong("sourcebillid"), "fca_transupbill");//内部账户转出单
            DynamicObjectCollection sourceEntries = sourceBill.getDynamicObjectCollection("entrys");//内部账户转出单分录
            DynamicObject subAcct = new DynamicObject();
            // The loop keeps scanning after a match, so with duplicate entry ids the last matching
            // entry's sub-account wins.
            for (DynamicObject entry : sourceEntries) {
                if (entryId.compareTo((Long) entry.getPkValue()) == 0) {
                    subAcct = entry.getDynamicObject("subacct");//内部账户转出单子账户
                }
            }
            // This number is read from the already-mapped receipt bill, so the lookup depends on
            // the mapping having filled payeracctbanknum before this event.
            Object bankAccountNumber = recBill.get("payeracctbanknum");
            // 按付款方银行账号查找银行账户
            DynamicObject[] bankAccounts = BusinessDataServiceHelper.load("am_accountbank", "id",
                    new QFilter[]{new QFilter("bankaccountnumber", "in", bankAccountNumber)});
            // An inner account qualifies only if its relation accounts include the sub-account and
            // its currencies include the receipt bill's currency.
            QFilter filter = new QFilter("relationacc.fbasedataid.id", "in", subAcct.get("id"));
            filter.and("currency.fbasedataid.id", "in", recBill.get("currency.id"));
            DynamicObject[] innerAccounts = BusinessDataServiceHelper.load("ifm_inneracct",
                    "id,relationacc,finorg,company,currency,number", new QFilter[]{filter});
            // When nothing matches, the payee bank account and payee bank stay as mapped. When
            // several match, only the first one found is used.
            if (EmptyUtil.isNoEmpty(innerAccounts)) {
                DynamicObject orgInfo = BusinessDataServiceHelper.loadSingle(innerAccounts[0].get("finorg.id"), "bd_finorginfo");
                DynamicObject bankAcctByInnerAcct = TmcAccountHelper.getBankAcctByInnerAcct(innerAccounts[0]);
                recBill.set("payeeaccountbank", bankAcctByInnerAcct);//收款单"收款方银行账号"
                recBill.set("payeebank", orgInfo);//收款人，就是内部账户转出单分录里的子账户对应的内部账户的金融组织
            }
            // This runs whether or not an inner account matched, and it takes the first bank
            // account found by number; without one the mapped payer account stays.
            if (EmptyUtil.isNoEmpty(bankAccounts)) {
                recBill.set("payeracctbank", bankAccounts[0].get("id"));//收款单"付款方银行账号"
            }
            // Audit status is set on every receipt bill, whatever the two lookups returned.
            recBill.set("billstatus", BillStatusEnum.AUDIT.getValue()); //设置单据状态为已审核
        }
    }
}
