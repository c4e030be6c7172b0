/*
 * Extends the list data provider so that each page of rows carries an inner account found through
 * the row's bank account. After the standard page load, getData adds an inner-account basedata
 * property and its id property to the rows' type. It then binds that property to list fields keyed
 * inneracct that have no property yet. Finally, fillEntries loads the inner accounts whose
 * relationacc entries reference the page's bank accounts and writes the matching one into each
 * row.
 */
package kd.tmc.fca.formplugin.provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class GetListDataProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int startRow, int pageSize) {
        DynamicObjectCollection rows = super.getData(startRow, pageSize);
        // An empty page returns before the row type is changed.
        if(rows.isEmpty()){
            return rows;
        }

        // 收集List所有字段
        List<ListField> fields = this.getListFields();

        // 构建明细银行/内部账号基础资料字段，并为字段赋值
        LongProp idProp = new LongProp();
        idProp.setAlias("finneracctid");
        idProp.setName("inneracct_id");
        BasedataProp basedataProp = createBaseDataProp(idProp);

        // fillEntries sets entrys.inneracct by name, so both properties must be on the row type
        // before any row is written.
        rows.getDynamicObjectType().addProperty(basedataProp);
        rows.getDynamicObjectType().addProperty(idProp);

        for(ListField f : fields){
            // Only fields whose key starts with inneracct and that have no property are bound;
            // fields already bound keep their own property.
            if(f.getKey().startsWith("inneracct") && null == f.getFieldProp()){
                f.setFieldProp(basedataProp);
            }
        }

        // 填充数据
        fillEntries(rows);
        return rows;
    }

    private BasedataProp createBaseDataProp(LongProp idProp){
        BasedataProp basedataProp = new BasedataProp();
        basedataProp.setComplexType(EntityMetadataCache.getDataEntityType("ifm_inneracct"));
        basedataProp.setName("entrys.inneracct");
        basedataProp.setDisplayProp("name");
        basedataProp.setNumberProp("number");
        basedataProp.setRefIdProp(idProp);
        basedataProp.setRefIdPropName(idProp.getName());
        return basedataProp;
    }

    private void fillEntries(final DynamicObjectCollection rows){
        if(rows==null || rows.size()<=0){
            return;
        }
        //获取银行账号ID
        List<Long> bankAccountIds = new ArrayList<>(rows.size());
        // Rows without a bank account add no id, and a bank account shared by several rows is
        // listed once per row.
        for(DynamicObject row : rows){
            DynamicObject bankacct = row.getDynamicObject("entrys.bankacct");
            if(bankacct!=null){
                bankAccountIds.add(bankacct.getLong("id"));
            }
        }
        //根据银行账号ID获取内部账号
        DynamicObject[] innerAccounts = BusinessDataServiceHelper.load("ifm_inneracct","relationacc",new QFilter("relationacc.fbasedataid.id","in",bankAccountIds).toArray());
        Map<Long,DynamicObject> innerAcctByBankAcctId = new HashMap<>();
        for(DynamicObject innerAccount : innerAccounts){
            DynamicObjectCollection relationAccts = innerAccount.getDynamicObjectCollection("relationacc");
            for(DynamicObject relationAcct : relationAccts){
                // If two inner accounts relate to the same bank account, the one loaded later
                // replaces the earlier one in the map.
                innerAcctByBankAcctId.put((Long) relationAcct.getDynamicObject("fbasedataid").getPkValue(), innerAccount);
            }
        }

        // With no inner accounts found, the clearing below is skipped, so rows keep whatever
        // inneracct value they already had.
        if(innerAccounts.length<=0){
            return;
        }
        //为银行流水记录表赋内部账号
        for(DynamicObject row : rows){
            DynamicObject bankacct = row.getDynamicObject("entrys.bankacct");
            // Cleared first, so a row whose bank account has no match ends with null rather than a
            // leftover value.
            row.set("entrys.inneracct",null);
            for(Map.Entry<Long,DynamicObject> entry : innerAcctByBankAcctId.entrySet()){
                if(bankacct == null){
                    continue;
                }

                // Example: a row with bank account 1001 and a map of {1001: A, 1002: B} gets A.
                // Map keys are unique, so at most one entry matches per row.
                if(Objects.equals(bankacct.getPkValue(),entry.getKey())){
                    row.set("entrys.inneracct", entry.getValue());
                }
            }
        }
    }
}
