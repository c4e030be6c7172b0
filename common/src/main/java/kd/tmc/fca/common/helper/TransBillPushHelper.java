/*
 * Turns fund-transfer bills whose entries report payment success into downstream cash receipt or
 * payment bills and internal-account bills, and cancels those downstream bills when entries are no
 * longer successful. Push methods pick entries by paystatus and the "0"/"1" pushed flags
 * (iscashbill, isifmbill, isinneracccashbill), convert through FcaBotpHelper or the
 * "pushtoifmbill" operation, then hand cash bills to the cas FundTransPushService inside a
 * requiresNew transaction. Cancel methods find downstream bills through
 * BFTrackerServiceHelper.findTargetBills, match them back to source entry ids, and call cancelPay
 * or the "canclepay" operation. resetPushFlag rewrites the pushed flags on the given entries in
 * memory, and the target entity names all depend only on whether the source is fca_transupbill.
 */
package kd.tmc.fca.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

public class TransBillPushHelper {

    private static final Log logger = LogFactory.getLog(TransBillPushHelper.class);

    /**
     * 利用已选取缴费成功的转账单列表，生成收款单/付款单
     * 
     * @param transBills
     * @return 生成的单据id
     */
    public static List<Long> pushCasBill(DynamicObject[] transBills) {
        // The empty list is what callers get both for null or empty input and when no bill
        // qualifies.
        List<Long> resultBillIds = new ArrayList<>(5);
        if (transBills == null || transBills.length == 0) {
            return resultBillIds;
        }
        List<DynamicObject> toPushTrans = new ArrayList<>(transBills.length);
        // A whole bill is kept as soon as one entry is paid successfully with iscashbill "0"; the
        // break stops the same bill being added once per matching entry.
        for (DynamicObject transBill : transBills) {
            // 找缴费成功 并未生成资金流水单据的缴费数据
            DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
            for (DynamicObject entry : entries) {
                String payStatus = (String)entry.get("paystatus");
                if (FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus)
                    && "0".equals(entry.getString("iscashbill"))) {
                    toPushTrans.add(transBill);
                    break;
                }
            }
        }

        // 源单下推目标单
        if (toPushTrans.size() > 0) {
            // The target is chosen from transBills[0], not from the first qualifying bill, so
            // every bill in the array is pushed to that one target entity.
            String srcEntityName = transBills[0].getDataEntityType().getName();
            String targetEntityName = getCasTargetEntityName(srcEntityName);
            DynamicObject[] targetBillObjs =
                FcaBotpHelper.push(toPushTrans.toArray(new DynamicObject[0]), targetEntityName);

            // The converted bills are passed to the cas push service inside a requiresNew
            // transaction scope, and its return value is cast to the list of generated ids.
            try (TXHandle tx = TX.requiresNew()) {
                resultBillIds = (List<Long>)DispatchServiceHelper.invokeBizService("fi", "cas", "FundTransPushService",
                    "push", new Object[] {targetBillObjs});

            }
        }
        return resultBillIds;
    }

    /**
     * Only inner-account transfers are considered, and a bill qualifies when any entry is paid
     * successfully with isifmbill "0". The qualifying bills are pushed as whole bills.
     */
    public static void pushIfmBill(DynamicObject[] transBills) {
        List<DynamicObject> toPushTrans = new ArrayList<>(transBills.length);
        for (DynamicObject transBill : transBills) {
            if (!TransBillHelper.isInnerAcctTrans(transBill)) {
                continue;
            }
            // 找缴费成功 并未生成资金流水单据的缴费数据
            DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
            for (DynamicObject entry : entries) {
                String payStatus = (String)entry.get("paystatus");
                if (FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus)
                    && "0".equals(entry.getString("isifmbill"))) {
                    toPushTrans.add(transBill);
                    break;
                }
            }
        }

        // 源单下推目标单
        if (toPushTrans.size() > 0) {
            String transBillEntityName = toPushTrans.get(0).getDataEntityType().getName();
            // The push runs as the "pushtoifmbill" operation on the source entity. The result is
            // only logged, so a failed push does not stop the caller.
            OperationResult ifmResult = TmcOperateServiceHelper.execOperate("pushtoifmbill",
                transBillEntityName, toPushTrans.toArray(new DynamicObject[0]), OperateOption.create(), true);
            logger.info("generateIfmBill " + " :ifmResult: " + ifmResult.isSuccess() + " :result1: "
                + ifmResult.getMessage());
        }
    }


    /**
     * Cash bills are cancelled only when their sourcebillnumber matches a collected entry id. By
     * default the collected ids are entries that are not paid successfully and have iscashbill
     * "0". Passing a non-empty toCancelEntryIds replaces that selection entirely.
     */
    public static void cancelCasBill(DynamicObject[] dataEntities, List<String> toCancelEntryIds) {

        List<String> cancelledEntryIds = new ArrayList<>(6);
        List<Long> transbillIds = new ArrayList<>(6);

        // The source entity name comes from the first element, and the same downstream lookup is
        // used for every bill.
        String transBillName = dataEntities[0].getDataEntityType().getName();

        // 提取要撤销缴费数据对应的entryId和billId
        for (DynamicObject transBill : dataEntities) {
            // 最新数据
            transBill =
                BusinessDataServiceHelper.loadSingle(transBill.getPkValue(), transBill.getDynamicObjectType());
            // Each bill is reloaded by primary key so that the entry statuses come from the stored
            // record rather than from the caller's copy.
            transbillIds.add(transBill.getLong("id"));
            DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
            for (DynamicObject entry : entries) {

                String payStatus = (String)entry.get("paystatus");
                if (!(FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus))
                    && "0".equals(entry.getString("iscashbill"))) {
                    cancelledEntryIds.add(entry.getPkValue().toString());
                }

            }
        }

        if (toCancelEntryIds != null && toCancelEntryIds.size() > 0) {
            cancelledEntryIds = toCancelEntryIds;
        }

        // 获取下游的收款/付款单，撤销
        Map<String, HashSet<Long>> botpMap = BFTrackerServiceHelper.findTargetBills(transBillName,// 源单类型
            transbillIds.toArray(new Long[0]));
        // An empty tracking result means nothing was pushed downstream from these bills, so there
        // is nothing to cancel.
        if (botpMap == null || botpMap.size() <= 0) {
            return;
        }
        String targetEntityName = getCasTargetEntityName(transBillName);
        // Only downstream ids of the cas entity for this source type are used; other tracked
        // targets are ignored.
        HashSet<Long> casBillIds = botpMap.get(targetEntityName);

        if (casBillIds == null) {
            return;
        }
        DynamicObject[] casBills = BusinessDataServiceHelper.load(targetEntityName, // cas_paybill, cas_recbill
            "id,sourcebillnumber ",
            new QFilter[] {new QFilter("id", "in", casBillIds.toArray())});
        List<Long> toCancelledBillIds = new ArrayList<>();
        // 撤销
        if (casBills != null && casBills.length > 0) {
            for (DynamicObject casBill : casBills) {
                String sourcebillnumber = casBill.getString("sourcebillnumber");
                // Entry ids are compared as strings. For example, entry pk 1001 is collected as
                // "1001", and a cash bill is cancelled only if its sourcebillnumber is exactly
                // "1001".
                if (cancelledEntryIds.contains(sourcebillnumber)) {
                    toCancelledBillIds.add((Long)casBill.getPkValue());
                }
            }
        }

        if (toCancelledBillIds.size() > 0) {
            cancelCashBills(targetEntityName, toCancelledBillIds);
        }

        return;
    }

    /**
     * An empty collection makes no service call. Otherwise cancelPay runs with the entity name and
     * the ids as a Long array inside a requiresNew transaction.
     */
    public static void cancelCashBills(String billEntityName, Collection<Long> toCancelBillIds) {
        if (toCancelBillIds.size() > 0) {
            try (TXHandle tx = TX.requiresNew()) {
                DispatchServiceHelper.invokeBizService("fi", "cas", "FundTransPushService",
                    "cancelPay", new Object[] {billEntityName, toCancelBillIds.toArray(new Long[0])});
            }

        }
    }

    /**
     * Works like cancelCasBill but for internal-account bills. Non-inner-account bills are skipped
     * after reload. By default it collects entries in INIT status with isifmbill "0", and
     * downstream bills are matched through sourcebillentryid.
     */
    public static void cancelIfmBill(DynamicObject[] dataEntities, List<String> toCancelEntryIds) {
        List<String> cancelledEntryIds = new ArrayList<>(5);
        List<Long> transbillIds = new ArrayList<>(5);

        String transBillName = dataEntities[0].getDataEntityType().getName();

        // 提取要撤销缴费数据对应的entryId和billId
        for (DynamicObject transBill : dataEntities) {
            // 最新数据
            transBill =
                BusinessDataServiceHelper.loadSingle(transBill.getPkValue(), transBill.getDynamicObjectType());
            if (!TransBillHelper.isInnerAcctTrans(transBill)) {
                continue;
            }
            transbillIds.add(transBill.getLong("id"));
            DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
            for (DynamicObject entry : entries) {
                String payStatus = (String)entry.get("paystatus");
                if (FcaTransPayStatusEnum.INIT.getValue().equals(payStatus)
                    && "0".equals((String)entry.get("isifmbill"))) {
                    cancelledEntryIds.add(entry.getPkValue().toString());
                }
            }
        }
        // A non-empty explicit list overrides the status-based selection for all bills.
        if (toCancelEntryIds != null && toCancelEntryIds.size() > 0) {
            cancelledEntryIds = toCancelEntryIds;
        }

        // 获取下游的本币流水，撤销
        Map<String, HashSet<Long>> botpMap = BFTrackerServiceHelper.findTargetBills(transBillName,// 源单类型
            transbillIds.toArray(new Long[0]));
        if (botpMap == null || botpMap.size() == 0) {
            return;
        }
        String targetEntityName = getIfmTargetEntityName(transBillName);
        HashSet<Long> ifmBillIds = botpMap.get(targetEntityName);
        if (ifmBillIds == null) {
            return;
        }
        HashSet<Long> toBeCancelIfmBillIds = new HashSet<>();
        DynamicObject[] ifmBills = BusinessDataServiceHelper.load(targetEntityName,
            "id,sourcebillentryid ",
            new QFilter[] {new QFilter("id", "in", ifmBillIds.toArray())});
        for (DynamicObject ifmBill : ifmBills) {
            String sourceBillEntryId = ifmBill.getString("sourcebillentryid");
            if (cancelledEntryIds.contains(sourceBillEntryId)) {
                toBeCancelIfmBillIds.add((Long)ifmBill.getPkValue());
            }
        }

        // 撤销
        if (toBeCancelIfmBillIds.size() > 0) {

            // Cancellation runs as the "canclepay" operation on the internal-account entity. Only
            // a null result is logged; a non-null result is not inspected.
            OperationResult resultIfm = TmcOperateServiceHelper.execOperate("canclepay",
                targetEntityName, toBeCancelIfmBillIds.toArray(), OperateOption.create());
            if (resultIfm == null) {
                logger.info("cancleIfmBill resut: is null ");
                return;
            }

        }

    }

    /**
     * Has two modes. With no explicit ids, each entry that is not paid successfully gets pushFlag
     * on whichever of the three flags currently read "1". With explicit ids, the listed entries
     * get all three flags set to pushFlag regardless of status.
     */
    public static void resetPushFlag(DynamicObject[] dataEntities, List<String> toCancelEntryIds, String pushFlag) {
        for (DynamicObject transBill : dataEntities) {
            DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
            for (DynamicObject entry : entries) {
                String payStatus = (String)entry.get("paystatus");
                String entryId = entry.getPkValue().toString();

                // For example, with an empty list, an entry in a non-success status with
                // iscashbill "1" and isifmbill "0" changes only iscashbill to pushFlag.
                if (toCancelEntryIds == null || toCancelEntryIds.size() == 0) {
                    if (!FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus)) {
                        if ("1".equals(entry.getString("iscashbill"))) {
                            entry.set("iscashbill", pushFlag);
                        }

                        if ("1".equals(entry.getString("isifmbill"))) {
                            entry.set("isifmbill", pushFlag);
                        }

                        if ("1".equals(entry.getString("isinneracccashbill"))) {
                            entry.set("isinneracccashbill", pushFlag);
                        }
                    }
                } else if (toCancelEntryIds.contains(entryId)) {
                    entry.set("iscashbill", pushFlag);

                    entry.set("isifmbill", pushFlag);

                    entry.set("isinneracccashbill", pushFlag);
                }

            }
        }
    }

    /**
     * fca_transupbill maps to cas_paybill, and every other source name, null included, maps to
     * cas_recbill.
     */
    public static String getCasTargetEntityName(String srcEntityName) {
        String entityName = "cas_recbill";
        if ("fca_transupbill".equals(srcEntityName)) {
            entityName = "cas_paybill";
        }
        return entityName;
    }

    /**
     * fca_transupbill maps to ifm_rectransbill; any other name maps to ifm_transhandlebill.
     */
    public static String getIfmTargetEntityName(String srcEntityName) {
        String entityName = "ifm_transhandlebill";
        if ("fca_transupbill".equals(srcEntityName)) {
            entityName = "ifm_rectransbill";
        }
        return entityName;
    }

    /**
     * The mapping is the reverse of getCasTargetEntityName: fca_transupbill gives cas_recbill here
     * but cas_paybill there.
     */
    public static String getInnerAccTransCasTargetEntityName(String srcEntityName) {
        String entityName = "cas_paybill";
        if ("fca_transupbill".equals(srcEntityName)) {
            entityName = "cas_recbill";
        }
        return entityName;
    }
    
    /**
     * 利用已选取缴费成功的内部转账单列表，分单据生成收款单/付款单
     * 
     * @param transBills
     */
    public static void pushCasInnerAcctBill(DynamicObject[] transBills) {
        // Bills are processed one at a time, so each inner-account bill is pushed and handed to
        // the cash service before the next is checked.
        for (DynamicObject transBill : transBills) {
            if (!TransBillHelper.isInnerAcctTrans(transBill)) {
                continue;
            }
            // 找缴费成功 并未生成<资金流水>单据的缴费数据
            DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
            Set<Long> successEntryIds = new HashSet<>(10);
            Set<Long> unpushedEntryIds = new HashSet<>(10);
            for (DynamicObject entry : entries) {
                String payStatus = (String)entry.get("paystatus");
                DynamicObject subOrg = entry.getDynamicObject("subacct_company");
                // Entries whose sub-account company fails isShowInternalAccount are skipped
                // entirely, so they count neither as successful nor as unpushed.
                if (!SystemParameterHelper.isShowInternalAccount(subOrg.getLong("id"))) {
                    continue;
                }
                
                if (FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus)) {
                    successEntryIds.add((Long)entry.getPkValue());
                    // 未下推过<资金流水>的分录行
                    if ("0".equals(entry.getString("isinneracccashbill"))) {
                        unpushedEntryIds.add((Long)entry.getPkValue());
                    }
                }
            }
            
            // 查询已存在的下推单据
            List<Long> entryIdsList = new ArrayList<>(successEntryIds.size());
            entryIdsList.addAll(successEntryIds);
            // Existing cash bills are looked up for all successful entries. If one already points
            // at an entry still flagged "0", the method throws with the bill number. That stops
            // the loop, so bills earlier in the array have already been pushed, and later bills
            // are not processed.
            DynamicObject[] casBills = getCasBillsBySourceBill(transBill, entryIdsList);
            if (casBills != null && casBills.length > 0) {
                for (DynamicObject bill : casBills) {
                    Long sourcebillentryid = bill.getLong("entry.e_sourcebillentryid");
                    if (unpushedEntryIds.contains(sourcebillentryid)) {
                        String srcBillNo = transBill.getString("billno");
                        throw new KDBizException(String.format(ResManager.loadKDString("%s已存在下推出纳单据, 请先删除", "TransBillPushHelper_0", "tmc-fca-common", new Object[0]), srcBillNo));
                    }
                }
            }
            
            String targetEntityName = getInnerAccTransCasTargetEntityName(transBill.getDataEntityType().getName());
            // This check comes after the duplicate check, so a bill with nothing left to push is
            // still validated but not pushed.
            if (unpushedEntryIds.size() == 0) {
                continue;
            }
            // Only the unpushed entry ids of the "entrys" collection are converted, one source
            // bill per call.
            DynamicObject[] targetBillObjs = FcaBotpHelper.pushBySpecifiedEntry(new DynamicObject[] { transBill },
                    "entrys", unpushedEntryIds, targetEntityName);
            if (targetBillObjs != null && targetBillObjs.length > 0) {
                invokePushCasBill(targetBillObjs);
            }
        }
    }

    /**
     * Sends converted cash bills to the cas push service in a requiresNew transaction and discards
     * the returned ids.
     */
    private static void invokePushCasBill(DynamicObject[] targetBillObjs) {
        try (TXHandle tx = TX.requiresNew()) {
            DispatchServiceHelper.invokeBizService("fi", "cas", "FundTransPushService",
                    "push", new Object[] {targetBillObjs});

        }
    }

    public static void cancelCasInnerAcctBill(DynamicObject[] transBills) {
        // A null list makes the overload choose entries from their pay status.
        cancelCasInnerAcctBill(transBills, null);
    }
    
    /**
     * 撤销非本币转账单的<资金流水>单据
     * 
     * @param transBills 内部账户转账单
     * @param toCancelEntryIds 待撤销的<资金流水>对应转账单的源单分录id
     */
    public static void cancelCasInnerAcctBill(DynamicObject[] transBills, List<String> toCancelEntryIds) {
        for (DynamicObject transBill : transBills) {
            if (!TransBillHelper.isInnerAcctTrans(transBill)) {
                continue;
            }
            // 获取待撤销的分录Id
            List<Long> cancelledEntryIds = new ArrayList<>(10);
            // Explicit ids are parsed with Long.parseLong, so a non-numeric string throws
            // NumberFormatException. The same list is applied to every bill, but the lookup also
            // filters on sourcebillid, so each bill only cancels its own downstream bills.
            if (toCancelEntryIds != null && toCancelEntryIds.size() > 0) {
                cancelledEntryIds.addAll(toCancelEntryIds.stream().map(v -> Long.parseLong(v))
                        .collect(Collectors.toList()));
            } else {
                DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
                for (DynamicObject entry : entries) {
                    String payStatus = (String)entry.get("paystatus");
                    // 非缴费成功的分录
                    if (!FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus)) {
                        if ("0".equals((String)entry.get("isinneracccashbill"))) {
                            cancelledEntryIds.add((Long)entry.getPkValue());
                        }
                    }
                }
            }
            String targetEntityName = getInnerAccTransCasTargetEntityName(transBill.getDataEntityType().getName());
            // A null or empty result means no matching cash bill, and no cancel call is made.
            List<Long> casBillIdList = getCasBillIdsBySourceBill(transBill, cancelledEntryIds);
            if (casBillIdList != null && casBillIdList.size() > 0) {
                cancelCashBills(targetEntityName, casBillIdList);
            }
        }
    }
    
    /**
     * 通过内部转账单分录主键对象查询下游<资金流水>单据
     * 
     * @param transBill 存在下游单据的内部转账单轻量级对象
     * @param entryIds  分录对象
     * @return DynamicObject[]
     */
    private static DynamicObject[] getCasBillsBySourceBill(DynamicObject transBill, List<Long> entryIds) {
        // Returns null when tracking shows no target of the inner-account cash entity. Otherwise
        // the cash bills are narrowed by three conditions: id among the tracked ids, sourcebillid
        // equal to this bill, and an entry whose e_sourcebillentryid is in entryIds. For example,
        // tracked ids {7, 8} with only bill 8 holding entry 1001 return just bill 8 for entryIds
        // [1001].
        String srcBillEntityName = transBill.getDataEntityType().getName();
        Long srcBillId = transBill.getLong("id");
        Map<String, HashSet<Long>> botpMap = BFTrackerServiceHelper.findTargetBills(srcBillEntityName,
                new Long[] { srcBillId });

        if (botpMap == null || botpMap.size() == 0) {
            return null;
        }
        String targetEntityName = getInnerAccTransCasTargetEntityName(srcBillEntityName);
        HashSet<Long> billIds = botpMap.get(targetEntityName);
        if (billIds == null || billIds.size() == 0) {
            return null;
        }
        // 查询对应转账单在下阶段已下推的<资金流水>单据
        QFilter qFilter = new QFilter("id", "in", billIds);
        qFilter.and(new QFilter("sourcebillid", "=", srcBillId));
        qFilter.and(new QFilter("entry.e_sourcebillentryid", "in", entryIds));
        return TmcDataServiceHelper.load(targetEntityName,
                "id, sourcebillid, billno, entry.e_sourcebillentryid",
                qFilter.toArray());
    }
    
    private static List<Long> getCasBillIdsBySourceBill(DynamicObject transBill, List<Long> entryIds) {
        DynamicObject[] casBills = getCasBillsBySourceBill(transBill, entryIds);
        if (casBills == null || casBills.length == 0) {
            return null;
        }
        // Returns null rather than an empty list when nothing matches, so callers check for both.
        return Arrays.stream(casBills).map(o -> o.getLong("id"))
                .collect(Collectors.toList());
    }
    
    /**
     * Returns field names for loading transfer bills, with entry fields prefixed by "entrys." and
     * header fields left bare. The list keeps insertion order and repeats some names; for example,
     * "state", "paychanel" and "ispushifm" each appear twice.
     */
    public static List<String> buildSelectors() {
        List<String> selector = new ArrayList<>(10);
        selector.add("entrys");
        selector.add("entrys.isifmbill");
        selector.add("entrys.isinneracccashbill");
        selector.add("entrys.subacct_company");
        selector.add("ispushifm");
        selector.add("entrys.inneracctbank");
        selector.add("state");
        selector.add("paystatus");
        selector.add("paychanel");
        selector.add("iscashbill");
        selector.add("currency");
        selector.add("accountbank");
        selector.add("subacct");
        selector.add("billno");
        selector.add("locamt");
        selector.add("billstatus");
        selector.add("payreturntime");
        selector.add("payreturninfo");
        selector.add("discard_reason");
        selector.add("discard_user");
        selector.add("discard_time");
        selector.add("discard_time_str");
        selector.add("paydate");
        selector.add("payuser");
        selector.add("transsuccount");
        selector.add("transsucamt");
        selector.add("transamt");
        selector.add("acctgrpid");
        selector.add("bankcheckflag");
        selector.add("isifmbill");
        selector.add("isinneracccashbill");
        selector.add("ispushifm");
        selector.add("paychanel");
        selector.add("state");
        selector.add("ischangepaych");
        selector.add("amount");
        selector.add("payflag");
        selector.add("sourcetype");
        return selector;
    }
}
