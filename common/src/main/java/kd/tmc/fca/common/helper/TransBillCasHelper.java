/*
 * Creates and cancels cash-management bills downstream of a transfer bill. generateCasBill pushes
 * the cash bill and the inner-account bill first. It then runs the "pushtoifmbill" operation only
 * when some entry is paid and not yet flagged with an ifm bill, and the transfer is an
 * inner-account one. canclePayCasBill clears the pushed-bill flags on unpaid entries and saves the
 * transfer bill. It then finds the downstream bills through BFTracker link records and cancels
 * those whose source entry was cleared. doCasGenBankBill uses the same links to run pay or
 * receivingrec on audited cas bills. In both link-driven methods, fca_transupbill maps to
 * cas_paybill and fca_transdownbill to cas_recbill.
 */
package kd.tmc.fca.common.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

public class TransBillCasHelper {

    private static final Log logger = LogFactory.getLog(TransBillCasHelper.class);

    /**
     * Both pushes run first, whatever state the entries are in. The entry flags are read only
     * afterwards.
     */
    public static void generateCasBill(DynamicObject transBill) {
        DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
        boolean pushIfmFlag = false;

        TransBillPushHelper.pushCasBill(new DynamicObject[]{transBill});
        //卖人单据生成内部账户收款单
        TransBillPushHelper.pushCasInnerAcctBill(new DynamicObject[]{transBill});

        // The loop stops at the first entry that is PAYSUCCESS and has isifmbill "0". For entries
        // (paid, "1") then (paid, "0"), the second one sets the flag. If no entry qualifies, no
        // ifm operation runs.
        for (DynamicObject entry : entries) {
            String payStatus = (String) entry.get("paystatus");
            if(FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus) && "0".equals((String) entry.get("isifmbill"))){
                pushIfmFlag = true;
                break;
            }
        }

        if(pushIfmFlag){
            // Both conditions must hold: there is a paid, unflagged entry, and
            // TransBillHelper.isInnerAcctTrans judges the bill an inner-account transfer.
            if(TransBillHelper.isInnerAcctTrans(transBill)){
                OperationResult ifmResult = TmcOperateServiceHelper.execOperate("pushtoifmbill"
                        ,transBill.getDataEntityType().getName()
                        ,new DynamicObject[]{transBill}
                        , OperateOption.create(),true);

                // The operation result is only logged, so a failed operation neither throws nor
                // stops the caller.
                logger.info("generateIfmBill  :ifmResult: " + ifmResult.isSuccess() + " :result1: " + ifmResult.getMessage() + ": id:" +transBill.getPkValue());

            }
        }
    }

    /**
     * Runs the receive or pay operation on audited cas bills linked to the transfer bill. It logs
     * and returns early when there are no links, no linked bill of the chosen type, or no audited
     * one.
     */
    private static void doCasGenBankBill(DynamicObject transBill) {

        logger.info("doCasGenBankBill method start");

        //    查询是否做收付款
        String casBillName = "cas_recbill";
        if("fca_transupbill".equals(transBill.getDataEntityType().getName())){
            casBillName = "cas_paybill";
        }

        logger.info("doCasGenBankBill casBillName:" + casBillName);


//      查询是否做银行回执单
        Map<String, HashSet<Long>> botpMap = BFTrackerServiceHelper.findTargetBills(transBill.getDataEntityType().getName(), new Long[] { (Long) transBill.getPkValue() });

        if(botpMap == null){
            logger.info("doCasGenBankBill botpMap is null");
            return;
        }

        logger.info("doCasGenBankBill botpMap:" + botpMap.size());

        // Only bills of the chosen cas entity are taken from the link map, and links to other
        // entities are ignored.
        HashSet<Long> casPayBillIds = botpMap.get(casBillName);

        if(EmptyUtil.isEmpty(casPayBillIds)){
            logger.info("doCasGenBankBill casPayBillIds is null ");
            return;
        }

        logger.info("doCasGenBankBill casPayBillIds: " + casPayBillIds.size());

        MainEntityType type = EntityMetadataCache.getDataEntityType(casBillName);

        DynamicObject[] casPayBills = BusinessDataServiceHelper.load(casPayBillIds.toArray(), type);

        List<DynamicObject> auditCasList = new ArrayList<>();

        for(DynamicObject caspayBill : casPayBills){
            String billstatus = caspayBill.getString("billstatus");
            // Bills that are not in audit status are skipped, so only audited bills reach the
            // operation.
            if(BillStatusEnum.AUDIT.getValue().equals(billstatus)){
                auditCasList.add(caspayBill);
            }
        }

        if(EmptyUtil.isEmpty(auditCasList)){
            logger.info("doCasGenBankBill auditCasList is null ");
            return;
        }
        logger.info("doCasGenBankBill auditCasList: " + auditCasList.size());

        String opName = "receivingrec";

        if("cas_paybill".equals(casBillName)){
            opName = "pay";
        }
        // The option variables travel with the operation. Its result is not checked, so a failed
        // pay or receivingrec is silent here.
        OperateOption option = OperateOption.create();
        option.setVariableValue("byfca", "true");
        option.setVariableValue("currbizappid", "cas");
        option.setVariableValue("ishasright", "true");
        TmcOperateServiceHelper.execOperate(opName, casBillName, auditCasList.toArray(new DynamicObject[auditCasList.size()])
                , option, true);
    }


    public static void canclePayCasBill(DynamicObject transBill) {

        String casBillName = "cas_paybill";
        String ifmBillName = "ifm_rectransbill";

        DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");


        List<String> cancleEntryIds = new ArrayList<>();

        for (DynamicObject entry : entries) {

            String state = entry.get("state").toString();
            String payState = entry.get("paystatus").toString();

            logger.info("cancleCasPay  :state: " + state + " :payState: " + payState + ": id:" +entry.getPkValue());

            logger.info("afterProcess--time: "+ "  entryId:" + entry.getPkValue()+ " :casBillName" + casBillName);
            logger.info("afterProcess--time: "+ "  entryId:" + entry.getPkValue()+ " iscashbill: " + "1".equals((String)  entry.get("iscashbill")));

            // The entity check sits inside the loop but gives the same answer on each pass. Down
            // bills switch both names to the receipt side.
            if("fca_transdownbill".equals(transBill.getDataEntityType().getName())){
                casBillName = "cas_recbill";
                ifmBillName = "ifm_transhandlebill";
            }
            String payStatus = (String) entry.get("paystatus");
            // For each unpaid entry, every flag set among iscashbill, isifmbill and
            // isinneracccashbill is cleared to "0". The entry id is added once for each cleared
            // flag, so an entry with two flags set appears twice in cancleEntryIds. The duplicates
            // do no harm because the list is only used with contains.
            if(!FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus) && "1".equals((String) entry.get("iscashbill"))){
                cancleEntryIds.add(entry.getPkValue().toString());
                entry.set("iscashbill","0");
            }
            if(!FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus) && "1".equals((String) entry.get("isifmbill"))){
                cancleEntryIds.add(entry.getPkValue().toString());
                entry.set("isifmbill","0");
            }
            if(!FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus) && "1".equals((String) entry.get("isinneracccashbill"))){
                cancleEntryIds.add(entry.getPkValue().toString());
                entry.set("isinneracccashbill","0");
            }
        }

        // Saving before the link lookup keeps the cleared flags even when a later step returns
        // early.
        BusinessDataServiceHelper.save(transBill.getDataEntityType(),new Object[]{transBill});


//      查询是否做收付款
        Map<String, HashSet<Long>> botpMap = BFTrackerServiceHelper.findTargetBills(transBill.getDataEntityType().getName(), new Long[] { (Long) transBill.getPkValue() });

        // With no links the method returns here, so cancelCasInnerAcctBill below is not reached.
        if(botpMap == null || botpMap.size() == 0){
            return;
        }
        HashSet<Long> casPayBillIds = botpMap.get(casBillName);

        if(casPayBillIds != null && casPayBillIds.size() > 0){
            MainEntityType type = EntityMetadataCache.getDataEntityType(casBillName);

            DynamicObject[] casPayBills = BusinessDataServiceHelper.load(casPayBillIds.toArray(), type);

            HashSet<Long> cancelCasPayBillIds = new HashSet<>();

            // Cas bills are matched by their sourcebillnumber text against the entry id strings.
            // Entry 123 matches a bill whose sourcebillnumber is "123".
            for(DynamicObject casPayBill : casPayBills){
                String sourcebillnumber = casPayBill.getString("sourcebillnumber");
                if(cancleEntryIds.contains(sourcebillnumber)){
                    cancelCasPayBillIds.add((Long)casPayBill.getPkValue());
                }
            }
            logger.info("取消付款的分录id" + cancleEntryIds.size() + "取消付款的id" + cancelCasPayBillIds.size());
            if(cancelCasPayBillIds.size() > 0){
                TransBillPushHelper.cancelCashBills(casBillName,cancelCasPayBillIds);
            }

        }

        // This runs whenever any link exists, whether or not cas bills were cancelled above.
        TransBillPushHelper.cancelCasInnerAcctBill(new DynamicObject[]{transBill});

        HashSet<Long> ifmPayBillIds = botpMap.get(ifmBillName);
        DynamicObject[] ifmPayBills = new DynamicObject[0];
        if(ifmPayBillIds != null && ifmPayBillIds.size() > 0){
            ifmPayBills = BusinessDataServiceHelper.load(ifmPayBillIds.toArray(),EntityMetadataCache.getDataEntityType(ifmBillName));
        }
        if (EmptyUtil.isEmpty(ifmPayBills)) {
            return;
        }

        HashSet<Long> cancelIfmPayBillIds = new HashSet<>();
        for(DynamicObject ifmPayBill : ifmPayBills){
            // Ifm bills are matched on sourcebillentryid, not sourcebillnumber.
            String sourceBillEntryId = ifmPayBill.getString("sourcebillentryid");
            if(cancleEntryIds.contains(sourceBillEntryId)){
                cancelIfmPayBillIds.add((Long)ifmPayBill.getPkValue());
            }
        }

        if (cancelIfmPayBillIds.size()>0){
            OperationResult resultIfm = TmcOperateServiceHelper.execOperate("canclepay"
                    ,ifmBillName,cancelIfmPayBillIds.toArray()
                    ,OperateOption.create());
            // A null result is only logged, and a non-null result is not inspected.
            if (resultIfm==null){
                logger.info("cancleIfmBill resut: is null ");
                return;
            }
        }

    }

}
