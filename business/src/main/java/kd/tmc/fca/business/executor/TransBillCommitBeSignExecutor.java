/*
 * Runs the signing workflow for transfer bills through the ISignExecutor contract. prepareSignData
 * first moves the bills from audited to paying in a separate transaction. It then calls the remote
 * generateTransBill service and returns the generated bank bill ids for signing. doSignOperation
 * runs submit or audit on those bank bills, and doSignOperateSuccess sends the signed ones whose
 * pay bill is in needCommitBeIdList to the remote pay service, then syncs pay bill status from the
 * reply. Bills reported as ROLLBACK at either stage have their eligible entries reset, and their
 * messages collect in errorMessage, which getErrorMessage exposes.
 */
package kd.tmc.fca.business.executor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.log.PayLogger;
import kd.tmc.fbp.common.log.builder.PayTraceLogPayBillBuilder;
import kd.tmc.fbp.common.log.enums.PayLogLevelEnum;
import kd.tmc.fbp.common.log.enums.PayTraceLogStepEmum;
import kd.tmc.fbp.common.sign.ISignExecutor;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.bean.GeneratePayBillResult;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusInfo;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusResult;
import kd.tmc.fbp.service.ebservice.bean.TransInfo;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;
import kd.tmc.fca.business.ebservice.TransInfoFactory;
import kd.tmc.fca.business.ebservice.api.EBServiceFacadeFactory;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.helper.TransBillPayStatusChangeHelper;
import kd.tmc.fca.common.property.DetailStatus;

import org.apache.commons.lang3.tuple.Pair;

public class TransBillCommitBeSignExecutor implements ISignExecutor {
    private static Log logger = LogFactory.getLog(TransBillCommitBeSignExecutor.class);
    private static PayLogger traceLogger = PayLogger.create(TransBillCommitBeSignExecutor.class);

    /**
     * Must be non-empty and all of one entity type, because beforeGeneratePayBill takes the table
     * alias from the first element only and updates every id in that one table.
     */
    private List<DynamicObject> transBillList;
    /**
     * Only fca_transupbill and fca_transdownbill are accepted; getBankEntityName throws for
     * anything else, and every remote call and sign operation depends on it.
     */
    private String payEntityName;

    /**
     * Holds pay bill ids that doSignOperateSuccess looks up in payBillToBankBillMap, so they must
     * equal that map's Long keys; an id with no mapping yields null and is never sent.
     */
    private Set<Object> needCommitBeIdList; // 需要提交给银企的单据
    /**
     * Chooses the sign operation in doSignOperation: true runs submit on the bank bills, false
     * runs audit.
     */
    private boolean isBankBillAudit;

    /**
     * Shared by rollback and commitBe across the whole workflow; it is never cleared, so messages
     * from both stages accumulate.
     */
    private StringBuilder errorMessage = new StringBuilder();

    /**
     * 付款单id 对应 生成的银行单据id
     */
    private Map<Long, Long> payBillToBankBillMap;

    /**
     * Only stores the arguments and writes a creation trace; no bill is read or changed until
     * prepareSignData runs.
     */
    public TransBillCommitBeSignExecutor(List<DynamicObject> transBillList, String transBillEntityName, Set<Object> needCommitBeIdList, boolean bankBillAudit) {
        this.transBillList = transBillList;
        this.payEntityName = transBillEntityName;
        this.needCommitBeIdList = needCommitBeIdList;
        this.isBankBillAudit = bankBillAudit;

        traceLogger.logBatch(
                new PayTraceLogPayBillBuilder(transBillList, PayLogLevelEnum.INFO.getValue(), PayTraceLogStepEmum.CREATE.getValue(), "创建签名执行器",
                        String.format("payEntityName:%s, needCommitBeIdList:%s, isBankBillAudit:%s", payEntityName, JSON.toJSONString(needCommitBeIdList), String.valueOf(isBankBillAudit)),
                        null)
                        .build());
    }

    @Override
    public List<Object> prepareSignData() {
        // Recreated on every call so ids from an earlier run on the same instance are not returned
        // again.
        payBillToBankBillMap = new HashMap<>();
        // 生成银行单据前，先修改付款单状态
        beforeGeneratePayBill();

        List<GeneratePayBillResult> generateResultList = generateBankBill(transBillList);
        List<Pair<Object, String>> rollbackResultList = new ArrayList<>();
        for (GeneratePayBillResult result : generateResultList) {

            // Each result is classified per pay bill; anything that is neither ROLLBACK nor ERROR,
            // including success, is recorded as payBillId to bankBillId.
            if (EBResultStatusCode.ROLLBACK.equals(result.getStatusCode())) {
                rollbackResultList.add(Pair.of(result.getPayBillId(), result.getErrMsg()));
            } else if (EBResultStatusCode.ERROR.equals(result.getStatusCode())) {   // 不执行回滚，直接抛出异常
                throw new KDBizException(result.getErrMsg());
            } else {
                payBillToBankBillMap.put(result.getPayBillId(), result.getBankBillId());
            }
        }
        // Rollback runs only after the whole result list has been classified; rolled-back bills
        // never enter the map, so their ids are not handed out for signing.
        if (rollbackResultList.size() > 0) {
            traceLogger.logBatch(
                    new PayTraceLogPayBillBuilder(transBillList, PayLogLevelEnum.INFO.getValue(), PayTraceLogStepEmum.CREATE.getValue(), "生成银行单据失败, 执行回滚",
                            JSON.toJSONString(rollbackResultList), null)
                            .build());
            rollback(rollbackResultList);
        }
        // Returns bank bill ids, not pay bill ids, in HashMap iteration order rather than input
        // order.
        return new ArrayList<>(payBillToBankBillMap.values());
    }

    /**
     * 生成银行单据前，先修改付款单状态，如果成功，则进行下一步，失败抛异常
     */
    private void beforeGeneratePayBill() {
        traceLogger.logBatch(
                new PayTraceLogPayBillBuilder(transBillList, PayLogLevelEnum.INFO.getValue(), PayTraceLogStepEmum.CREATE.getValue(), "生成银行单据前, 修改付款单据状态",
                        null, null)
                        .build());

        // A new transaction commits or rolls back the status change on its own, before the remote
        // bank bill generation starts.
        try (TXHandle tx = TX.requiresNew()) {
            try {
                String tableName = transBillList.get(0).getDynamicObjectType().getAlias();
                List<Long> idList = transBillList.stream().map(o -> (Long) o.getPkValue()).collect(Collectors.toList());
                // The extra fbillstatus condition makes the update conditional: only rows still in
                // AUDIT move to PAYING.
                String sql = "update " + tableName + " set fbillstatus = ? where fid in (" + TmcBusinessBaseHelper.idListToString(idList) + ") and fbillstatus = ?";

                int[] result = DB.executeBatch(DBRouteConst.TMC, sql, Collections.singletonList(new Object[] { BillStatusEnum.PAYING.getValue(), BillStatusEnum.AUDIT.getValue() }));
                // The affected-row count must match the id count. With three bills where one has
                // already left AUDIT, result[0] is 2, the exception is thrown, and the catch rolls
                // back the other two as well.
                if (result.length < 1 || result[0] != idList.size()) {
                    throw new KDBizException(ResManager.loadKDString("单据状态已更新，请刷新最新状态再进行后续操作",
                            "TransBillCommitBeSignExecutor_2", "tmc-fca-business"));
                }

                // 单据更新为北金执行中
                for (DynamicObject transBill : transBillList) {
                    DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");

                    for (DynamicObject entry : entries) {
                        // Entries that cannot be committed keep their current pay status. The bill
                        // header is still set to PAYING below.
                        if (!TransBillPayStatusChangeHelper.transBillDetailCanCommitBei(entry)) {
                            continue;
                        }
                        // Eligible entries get the exact combination that rollback later looks
                        // for: NORMAL state with BEIPROC pay status.
                        entry.set("submitpaytime", new Date());
                        entry.set("paystatus", FcaTransPayStatusEnum.BEIPROC.getValue());
                        entry.set("state", FcaTransDetailStatusEnum.NORMAL.getValue());
                    }
                    // Keeps the in-memory header in line with the row already updated by SQL, so
                    // the save below writes PAYING along with the entry changes.
                    transBill.set("billstatus", BillStatusEnum.PAYING.getValue());
                }
                // The save runs inside the same new transaction as the SQL update, so header and
                // entry changes commit or roll back together.
                SaveServiceHelper.save(transBillList.toArray(new DynamicObject[0]));
            } catch (Exception e) {
                logger.error(e);
                traceLogger.logBatch(
                        new PayTraceLogPayBillBuilder(transBillList, PayLogLevelEnum.ERROR.getValue(), PayTraceLogStepEmum.CREATE.getValue(), "生成银行单据前, 修改付款单据状态异常",
                                null, e)
                                .build());
                // The transaction is marked for rollback before the exception is rethrown, so the
                // caller sees the original failure and nothing from this step persists.
                tx.markRollback();
                throw e;
            }
        }
    }

    /**
     * 执行单据回滚
     */
    private void rollback(List<Pair<Object, String>> rollbackPayBillIdList) {
        for (Pair<Object, String> result : rollbackPayBillIdList) {
            // Matches by primary key equality against the in-memory list; an id that matches no
            // bill is skipped without adding a message.
            DynamicObject transBill = transBillList.stream().filter(o -> o.getPkValue().equals(result.getLeft())).findFirst().orElse(null);
            if (transBill == null) {
                continue;
            }
            DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
            Map<String, DetailStatus> payDetailMap = new HashMap<>();
            for (DynamicObject entry : entries) {
                String state = (String) entry.get("state");
                String payStatus = (String) entry.get("paystatus");
                String paychanel = (String) entry.get("paychanel");
                // Only entries that beforeGeneratePayBill moved to BEIPROC with NORMAL state, and
                // whose paychanel is BEI, are reset. Entries skipped there keep their status here
                // too.
                if (FcaTransDetailStatusEnum.NORMAL.getValue().equals(state) && FcaTransPayStatusEnum.BEIPROC.getValue().equals(payStatus)
                        && FcaTransPayChanEnum.BEI.getValue().equals(paychanel)) {
                    // The reset pay status is INIT, and submitPayTime is cleared so the time
                    // stamped before generation does not remain.
                    DetailStatus ds = new DetailStatus(FcaTransPayStatusEnum.INIT.getValue(), null);
                    ds.submitPayTime = null;
                    payDetailMap.put(String.valueOf(entry.getPkValue()), ds);
                }
            }
            // The helper is called only when at least one entry qualifies, with AUDIT as the
            // target bill status; a bill with no qualifying entry keeps its header status here but
            // still gets a message.
            if (!payDetailMap.isEmpty()) {
                TransBillPayStatusChangeHelper.transBillChangeStatusProcess(transBill, transBill.getDataEntityType().getName(),
                        payDetailMap, BillStatusEnum.AUDIT.getValue(), true);
            }

            String billNo = transBill.getString("billno");
            // One message is appended per rolled-back bill, combining its bill number with the
            // remote error text.
            errorMessage.append(
                    ResManager.loadKDString(String.format("单据编号【%1$s】提交银企失败: %2$s", billNo, result.getRight()),
                            "TransBillCommitBeSignExecutor_1", "tmc-fca-business"));
        }
    }

    @Override
    public OperationResult doSignOperation(List<Object> idList, OperateOption option) {

        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                // The map is null only when prepareSignData has not run on this instance. It is
                // then rebuilt by loading the bank bills and keying each one by its sourcebillid.
                if (payBillToBankBillMap == null) {
                    DynamicObject[] bankBillArr = BusinessDataServiceHelper.load(idList.toArray(),
                            EntityMetadataCache.getDataEntityType(getBankEntityName()));

                    payBillToBankBillMap = new HashMap<>(bankBillArr.length);
                    for (DynamicObject bankBill : bankBillArr) {
                        payBillToBankBillMap.put(bankBill.getLong("sourcebillid"), (Long) bankBill.getPkValue());
                    }
                }

                String bankEntityName = getBankEntityName();
                // A true isBankBillAudit selects submit, and false selects audit.
                String signOperate = isBankBillAudit ? "submit" : "audit";
                traceLogger.logBatch(
                        new PayTraceLogPayBillBuilder(transBillList, PayLogLevelEnum.INFO.getValue(), PayTraceLogStepEmum.SIGN.getValue(), "执行银行单据签名操作:" + signOperate,
                                JSON.toJSONString(idList), null)
                                .build());

                // The operation result is returned to the caller unchanged; an exception from any
                // step in this block takes the rollback path below.
                OperationResult signResult = TmcOperateServiceHelper.execOperateWithoutThrow(signOperate, bankEntityName,
                        idList.toArray(), option);

                traceLogger.logBatch(
                        new PayTraceLogPayBillBuilder(transBillList, PayLogLevelEnum.INFO.getValue(), PayTraceLogStepEmum.SIGN.getValue(), "执行签名操作成功",
                                String.format("idList: %s, operate: %s", JSON.toJSONString(idList), DataEntitySerializer.serializerToString(signOperate)),
                                null)
                                .build());
                return signResult;
            } catch (Exception e) {
                // The transaction is marked for rollback before the error trace is written, and
                // the exception is then rethrown unchanged.
                txHandle.markRollback();
                traceLogger.logBatch(
                        new PayTraceLogPayBillBuilder(transBillList, PayLogLevelEnum.ERROR.getValue(), PayTraceLogStepEmum.SIGN.getValue(), "",
                                null, null)
                                .build());
                throw e;
            }
        }
    }

    /**
     * 提交银企
     */
    @Override
    public void doSignOperateSuccess(List<Object> successIdList) {
        // 找到需要提交给北金的银行单据id
        Object[] needCommitBeBankIdArr = needCommitBeIdList.stream().map(payBillToBankBillMap::get)
                .filter(successIdList::contains)
                .toArray();

        // Example: needCommitBeIdList {1, 2}, map {1→10, 2→20}, successIdList [10] gives [10], so
        // only bank bill 10 is sent. If nothing qualifies, no remote pay call is made.
        if (needCommitBeBankIdArr.length > 0) {
            commitBe(Arrays.asList(needCommitBeBankIdArr));
        }
    }

    @Override
    public void doSignOperateFailed(Exception e) {

    }

    public String getId() {
        return isBankBillAudit ? "audit" : "submit";
    }

    @Override
    public String getErrorMessage() {
        // Returns null rather than an empty string when nothing was collected.
        return errorMessage.length() > 0 ? errorMessage.toString() : null;
    }

    private List<GeneratePayBillResult> generateBankBill(List<DynamicObject> payBillList) {
        // Builds the payload from all the given pay bills and sends it as JSON with the bank
        // entity name. The reply is parsed as JSON, and its count and order are not checked
        // against the input.
        List<TransInfo> payInfoList = TransInfoFactory.createTransInfo(payBillList);

        String payInfoListJson = SerializationUtils.toJsonString(payInfoList);
        traceLogger.logBatch(
                new PayTraceLogPayBillBuilder(payBillList, PayLogLevelEnum.INFO.getValue(), PayTraceLogStepEmum.CREATE.getValue(), "生成银行单据开始",
                        payInfoListJson, null)
                        .build());

        // getBankEntityName is evaluated before the remote call, so an unsupported entity name
        // throws before anything is sent.
        String result = (String) DispatchServiceHelper.invokeBizService("tmc", "bei", "ebService", "generateTransBill",
                new Object[] { getBankEntityName(), payInfoListJson });
        List<GeneratePayBillResult> generateResult = JSON.parseObject(result, new TypeReference<List<GeneratePayBillResult>>() {}, new Feature[0]);

        traceLogger.logBatch(
                new PayTraceLogPayBillBuilder(payBillList, PayLogLevelEnum.INFO.getValue(), PayTraceLogStepEmum.CREATE.getValue(), "生成银行单据结果返回",
                        result, null)
                        .build());
        return generateResult;
    }

    private void commitBe(List<Object> commitBeList) {
        traceLogger.logBatch(
                new PayTraceLogPayBillBuilder(transBillList, PayLogLevelEnum.INFO.getValue(), PayTraceLogStepEmum.PAY.getValue(), "提交银企付款开始",
                        JSON.toJSONString(commitBeList), null)
                        .build());

        // Sends the bank bill ids as JSON; the reply is one status entry per bill, carrying the
        // pay bill id used for any later rollback.
        String result = (String) DispatchServiceHelper.invokeBizService("tmc", "bei", "ebService", "pay",
                new Object[] { getBankEntityName(), SerializationUtils.toJsonString(commitBeList) });

        traceLogger.logBatch(
                new PayTraceLogPayBillBuilder(transBillList, PayLogLevelEnum.INFO.getValue(), PayTraceLogStepEmum.PAY.getValue(), "提交银企付款返回结果",
                        result, null)
                        .build());

        List<SyncStatusInfo> syncStatusInfoList = JSON.parseObject(result, new TypeReference<List<SyncStatusInfo>>() {}, new Feature[0]);

        // Only SUCCESS entries drive syncPayBillStatus; each sync result reporting ROLLBACK or
        // ERROR with non-empty text adds that text on a new line.
        List<SyncStatusInfo> successInfoList = syncStatusInfoList.stream().filter(o -> EBResultStatusCode.SUCCESS.equals(o.getStatusCode()))
                .collect(Collectors.toList());

        traceLogger.logBatch(
                new PayTraceLogPayBillBuilder(transBillList, PayLogLevelEnum.INFO.getValue(), PayTraceLogStepEmum.PAY.getValue(), "提交银企后, 根据结果同步付款单状态",
                        JSON.toJSONString(successInfoList), null)
                        .build());

        for (SyncStatusInfo syncInfo : successInfoList) {
            SyncStatusResult syncResult = EBServiceFacadeFactory.getBankService().syncPayBillStatus(payEntityName, syncInfo);
            traceLogger.logBatch(
                    new PayTraceLogPayBillBuilder(transBillList, PayLogLevelEnum.INFO.getValue(), PayTraceLogStepEmum.PAY.getValue(), "提交银企后, 根据结果同步付款单状态返回结果",
                            JSON.toJSONString(syncResult), null)
                            .build());
            if ((EBResultStatusCode.ROLLBACK.equals(syncResult.getStatusCode()) || EBResultStatusCode.ERROR.equals(syncResult.getStatusCode()))
                    && EmptyUtil.isNoEmpty(syncResult.getErrMsg())) {
                errorMessage.append('\n').append(syncResult.getErrMsg());
            }
        }

        List<Pair<Object, String>> needRollbackList = new ArrayList<>();
        // This second pass covers every entry. ROLLBACK entries are queued for rollback, while
        // ERROR entries with non-empty text are only reported and keep their current status.
        for (SyncStatusInfo payResult : syncStatusInfoList) {
            if (EBResultStatusCode.ROLLBACK.equals(payResult.getStatusCode())) {
                needRollbackList.add(Pair.of(payResult.getPayBillId(), payResult.getErrMsg()));
            } else if (EBResultStatusCode.ERROR.equals(payResult.getStatusCode()) &&
                    EmptyUtil.isNoEmpty(payResult.getErrMsg())) {
                errorMessage.append('\n').append(payResult.getErrMsg());
            }
        }
        // Rollback reuses the same entry reset as after generation, applied to the pay bills named
        // in the queued entries.
        if (needRollbackList.size() > 0) {
            traceLogger.logBatch(
                    new PayTraceLogPayBillBuilder(transBillList, PayLogLevelEnum.INFO.getValue(), PayTraceLogStepEmum.PAY.getValue(), "同步付款单状态后, 执行回滚",
                            JSON.toJSONString(needRollbackList), null)
                            .build());
            rollback(needRollbackList);
        }
    }

    /**
     * Maps each supported pay entity to its bank bill entity; any other name throws a
     * KDBizException that includes the name.
     */
    private String getBankEntityName() {
        if ("fca_transupbill".equals(payEntityName)) {
            return "bei_banktransupbill";
        } else if ("fca_transdownbill".equals(payEntityName)) {
            return "bei_banktransdownbill";
        } else {
            throw new KDBizException(String.format(ResManager.loadKDString("暂不支持单据:%s",
                    "TransBillCommitBeSignExecutor_0", "tmc-fca-business"), payEntityName));
        }
    }
}
