/*
 * Maps between transfer bill entities and bank transaction bill entities, and checks whether a
 * transfer bill involves an inner account. Each entity mapping depends on a single name
 * comparison: the up name maps to up, and any other name maps to down. The inner-account test
 * loads ifm_inneracct records whose related account and currency match the first entry's
 * sub-account and the bill currency.
 */
package kd.tmc.fca.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang.StringUtils;

public class TransBillHelper {

    /**
     * 通过单据实体获取银行交易报单实体名
     */
    public static String getBankTransBillEntity(DynamicObject transBill) {
        String transBillName = transBill.getDataEntityType().getName();

        // Any entity other than fca_transupbill, including unrelated ones, yields
        // bei_banktransdownbill.
        return StringUtils.equals("fca_transupbill", transBillName) ? "bei_banktransupbill" : "bei_banktransdownbill";
    }

    /**
     * 通过银行交易报单实体获取单据实体名
     */
    public static String getTransBillEntity(DynamicObject bankTransBill) {
        String bankTransBillName = bankTransBill.getDataEntityType().getName();

        return "bei_banktransupbill".equals(bankTransBillName) ? "fca_transupbill" : "fca_transdownbill";
    }

    /**
     * 获取对应子账户的账户组分录对应的内部账户
     */
    public static DynamicObject getSubInnerAcct(DynamicObject subAcct, DynamicObject currency){
        DynamicObject acctgroupEntry = AmtValidateHelper.getAcctgroupEntryBySubAcct(subAcct, currency);
        DynamicObject innerAcct = null;
        // Any exception, including one from a null group entry, is swallowed and yields null, so
        // callers must handle a null account.
        try {
            innerAcct = acctgroupEntry.getDynamicObject("inneracct");
        } catch (Exception e) {

        }
        return innerAcct;
    }


    /**
     * 判断内转交易
     */
    public static boolean isInnerAcctTrans(DynamicObject tranBill){
        DynamicObject currency = (DynamicObject) tranBill.get("currency");
        // A bill with ispushifm false returns false before its entries are read.
        if(!tranBill.getBoolean("ispushifm")){
            return false;
        }

        DynamicObjectCollection entrys = (DynamicObjectCollection) tranBill.get("entrys");


        // Only the first entry's sub-account is checked. The bill needs at least one entry, or
        // get(0) throws.
        DynamicObject[] innerAccounts = innerAcct(entrys.get(0).get("subacct.id"),currency.getPkValue());
        if(innerAccounts.length > 0){
            return true;
        }
        return false;
    }

    public static DynamicObject[] innerAcct(Object accId,Object currencyId){
        QFilter filter = new QFilter("relationacc.fbasedataid.id", "in",accId);
        filter.and("currency.fbasedataid.id", "in",currencyId);
        return BusinessDataServiceHelper.load("ifm_inneracct",
                "id,relationacc,finorg,company,currency,number",
                new QFilter[]{filter});
    }

}
