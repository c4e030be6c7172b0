/*
 * List plugin that fills in the voucher numbers of each listed bill. It installs an inner data
 * provider whose getData runs after the standard page load. That method finds ai_daptracker rows
 * whose sourcebillid is on the page and reads those vouchers' billno from gl_voucher. It then
 * writes the comma-joined numbers into vouchernum, with isvoucher set to 1 or 0. When at least one
 * row received numbers, setVoucheNumToDb writes the same values to the stored bills on a
 * background thread that carries the request context.
 */
package kd.tmc.fca.formplugin.transbill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;

import org.apache.commons.lang.StringUtils;

public class GenerateVoucherPlugin extends AbstractListPlugin {

    private static final String VOUCHERNUM = "vouchernum";
    private static final String ISVOUCHER = "isvoucher";

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new GetListDataProvider());
    }

    class GetListDataProvider extends ListDataProvider {
        @Override
        public DynamicObjectCollection getData(int startRow, int pageSize) {
            DynamicObjectCollection rows = super.getData(startRow, pageSize);
            if(rows.isEmpty()){
                return rows;
            }
            // A list whose row type has no vouchernum property is returned unchanged, since the
            // row.set calls below need that property.
            if(!rows.get(0).getDataEntityType().getProperties().containsKey("vouchernum")){
                return rows;
            }
            // 批量查询
            List<Long> ids = new ArrayList<>();
            // Each row's id string is parsed to a Long for the in filter.
            rows.forEach(row -> ids.add(Long.valueOf(row.getString("id"))));
            if(ids.size() == 0){
                return rows;
            }

            // 查外围凭证
            QFilter filter = new QFilter("sourcebillid", "in", ids);
            DynamicObjectCollection vouchersDaps = QueryServiceHelper.query( "ai_daptracker", "sourcebillid,voucherid", new QFilter[]{filter});

            Map<String, List<String>> sourceIdVoucherIdMap = new HashMap<>();
            List<Long> voucherIds = new ArrayList<>();
            for(DynamicObject dap : vouchersDaps){
                // A source bill keeps the ids of all its vouchers.
                sourceIdVoucherIdMap.computeIfAbsent(dap.getString("sourcebillid"), k -> new ArrayList<>()).add(dap.getString("voucherid"));
                // A voucher tied to several source bills is added once per tracker row, so
                // voucherIds may hold repeats.
                voucherIds.add(Long.valueOf(dap.getString("voucherid")));
            }

            // 批量查凭证编号
            QFilter voucherFilter = new QFilter("id", "in", voucherIds);
            DynamicObjectCollection vouchers = QueryServiceHelper.query("gl_voucher", "id,sourcebill,billno,sourcebilltype", new QFilter[]{voucherFilter});
            Map<String, String> voucherMap = new HashMap<>();
            String entityName = "";
            for(DynamicObject voucher : vouchers){
                // entityName ends up as the sourcebilltype of the last voucher read, and that
                // single type is used to write back every row.
                entityName = voucher.getString("sourcebilltype");
                String vid = voucher.getString("id");
                String voucherStr = voucherMap.get(vid);
                // The joining branch applies only when the query returns the same voucher id more
                // than once; otherwise each voucher id maps to its own billno.
                if(StringUtils.isNotBlank(voucherStr)){
                    voucherMap.put(vid, voucherStr + "," + voucher.getString("billno"));
                }else{
                    voucherMap.put(vid, voucher.getString("billno"));
                }
            }

            // 为列表行赋凭证号
            Map<String, String> billNoMap = new HashMap<>();
            for(DynamicObject row : rows){
                List<String> rowVoucherIds = sourceIdVoucherIdMap.get(String.valueOf(row.getPkValue()));
                // Example: tracker rows link bill 7 to vouchers 101 and 102, whose billnos are V1
                // and V2, giving "V1,V2". A voucher id missing from gl_voucher maps to null and is
                // dropped by the blank filter.
                String voucherStr = rowVoucherIds == null ? null : rowVoucherIds.stream().map(voucherMap::get)
                        .filter(StringUtils::isNotBlank).collect(Collectors.joining(","));
                if(StringUtils.isNotBlank(voucherStr)){
                    row.set(VOUCHERNUM, voucherStr);
                    row.set(ISVOUCHER, "1");
                    billNoMap.put(String.valueOf(row.getPkValue()), voucherStr);
                }else{
                    // Rows with no tracker entry, or whose vouchers have no number, are cleared,
                    // so an earlier value shown on the row is overwritten.
                    row.set(VOUCHERNUM, "");
                    row.set(ISVOUCHER, "0");
                }
            }
            // 冗余更新数据库中的字段
            if(billNoMap.size() > 0 && StringUtils.isNotBlank(entityName)){
                setVoucheNumToDb(ids, billNoMap, entityName);
            }
            return rows;
        }
    }

    /**
     * Loads the page's bills, sets vouchernum and isvoucher from billNoMap, and clears both on
     * bills missing from the map, then saves them. This runs asynchronously under the name
     * GenerateVoucherUpdate, so getData returns without waiting for the save.
     */
    public void setVoucheNumToDb(List<Long> ids, Map<String,String> billNoMap, String entityName){
        ThreadPools.executeOnceIncludeRequestContext("GenerateVoucherUpdate", () -> {
            QFilter filter = new QFilter("id", "in", ids);
            // The bills are loaded from entityName, which is the source bill type taken from the
            // vouchers.
            DynamicObject[] bills = BusinessDataServiceHelper.load(entityName, "id,"+VOUCHERNUM +","+ISVOUCHER, new QFilter[]{filter});
            for (DynamicObject bill: bills){
                String billId = String.valueOf(bill.getPkValue());
                String voucherNum = billNoMap.get(billId);
                if (StringUtils.isNotBlank(voucherNum)){
                    bill.set(VOUCHERNUM, voucherNum);
                    bill.set(ISVOUCHER, "1");
                }else{
                    // A bill on the page without numbers is cleared in the database just as its
                    // list row was.
                    bill.set(VOUCHERNUM,  "");
                    bill.set(ISVOUCHER, "0");
                }
            }
            SaveServiceHelper.update(bills);
        });
    }
}
