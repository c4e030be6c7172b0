/*
 * Fills the inneracct column of account rows with the inner account whose related-account list
 * contains that row's bank account, and builds a filter that leaves out the virtual bank category.
 * Both fill methods collect the row bank account ids, load matching ifm_inneracct records with
 * their relationacc entries, and index them by related bank account id before matching each row.
 * The model-aware overload writes through TmcViewInputHelper instead of setting the row directly.
 */
package kd.tmc.fca.common.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class AcctGroupRelInnerAcctHelper {

    /**
     * Number of the bd_bankcgsetting record that marks the virtual bank category.
     */
    private static final String VIRTUAL_BANK_CATE_NUMBER = "BC-9999";

    /**
     * 填充内部账户（如果市场银行账户有关联的内部账户，自动填充这些内部银行账户）
     */
    public static void fillInnerAccounts(DynamicObjectCollection rows) {
        // A null collection is ignored here, while the model-aware overload below requires rows to
        // be non-null.
        if (rows == null) {
            return;
        }
        Long[] bankAccountIds = rows.stream().filter(r -> r.getDynamicObject("bankacct") != null)
                .map(r -> (Long) r.getDynamicObject("bankacct").getPkValue())
                .toArray(Long[]::new);

        // 筛选关联了相应银行账号的内部银行账户
        DynamicObject[] innerAccounts = BusinessDataServiceHelper.load("ifm_inneracct", "relationacc",
                new QFilter("relationacc.fbasedataid.id", "in", bankAccountIds).toArray());
        // Keys are related bank account ids. When two inner accounts list the same bank account,
        // the one loaded later overwrites the earlier one in the map.
        Map<Long, DynamicObject> map = new HashMap<>();
        for (DynamicObject innerAccount : innerAccounts) {
            DynamicObjectCollection relationAccts = innerAccount.getDynamicObjectCollection("relationacc");
            for (DynamicObject relationAcct : relationAccts) {
                map.put((Long) relationAcct.getDynamicObject("fbasedataid").getPkValue(), innerAccount);
            }
        }
        // When no inner account matches, rows keep their current inneracct values. Otherwise every
        // row is cleared first, so a row whose bank account has no match ends with null. For
        // example, with rows A and B where only A's account is related, A gets its inner account
        // and B is emptied.
        if (innerAccounts.length > 0) {
            for (DynamicObject row : rows) {
                row.set("inneracct", null);
                DynamicObject bankAcct = row.getDynamicObject("bankacct");
                if (bankAcct == null) {
                    continue;
                }
                // Matching uses equals on the primary key, so both the map key and the bank
                // account's pk have to be Long values for a match.
                for (Map.Entry<Long, DynamicObject> mapEntry : map.entrySet()) {
                    if (mapEntry.getKey().equals(bankAcct.getPkValue())) {
                        row.set("inneracct", mapEntry.getValue());
                    }
                }
            }
        }
    }

    /**
     * 填充内部账户（如果市场银行账户有关联的内部账户，自动填充这些内部银行账户）
     */
    public static void fillInnerAccounts(IDataModel model, DynamicObjectCollection rows) {
        // Rows must be non-null here, because stream() is called on the collection without a
        // check.
        Long[] bankAccountIds = rows.stream().filter(r -> r.getDynamicObject("bankacct") != null)
                .map(r -> (Long) r.getDynamicObject("bankacct").getPkValue()).toArray(Long[]::new);

        // 筛选关联了相应银行账号的内部银行账户
        DynamicObject[] innerAccounts = BusinessDataServiceHelper.load("ifm_inneracct", "relationacc",
                new QFilter("relationacc.fbasedataid.id", "in", bankAccountIds).toArray());
        Map<Long, DynamicObject> map = new HashMap<>();
        for (DynamicObject innerAccount : innerAccounts) {
            DynamicObjectCollection relationAccts = innerAccount.getDynamicObjectCollection("relationacc");
            for (DynamicObject relationAcct : relationAccts) {
                map.put((Long) relationAcct.getDynamicObject("fbasedataid").getPkValue(), innerAccount);
            }
        }
        if (innerAccounts.length > 0) {
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject row = rows.get(i);
                row.set("inneracct", null);
                if (row.getDynamicObject("bankacct") == null) {
                    continue;
                }
                for (Map.Entry<Long, DynamicObject> mapEntry : map.entrySet()) {
                    if (mapEntry.getKey().equals(row.getDynamicObject("bankacct").getPkValue())) {
                        // The fill by itself is not reported as a user edit, and keeps the
                        // user's own edits flagged.
                        TmcViewInputHelper.setValWithoutDataChanged(model, "inneracct", mapEntry.getValue(), i);
                    }
                }
            }
        }
    }

    /**
     * 过滤银行对应虚拟的银行类别
     */
    public static QFilter virtualAcctQfNew() {
        DynamicObject[] bdType = BusinessDataServiceHelper.load("bd_bankcgsetting","id", new QFilter[]{new QFilter("number","=", VIRTUAL_BANK_CATE_NUMBER)});
        if( EmptyUtil.isNoEmpty(bdType)){
            // Keeps only rows whose bank category is not the virtual one.
            return new QFilter("bank.bank_cate.id", "!=", bdType[0].getLong("id"));
        }
        // Without a virtual category record, the filter excludes only category id 0.
        return new QFilter("bank.bank_cate.id", "!=", 0L);
    }


}
