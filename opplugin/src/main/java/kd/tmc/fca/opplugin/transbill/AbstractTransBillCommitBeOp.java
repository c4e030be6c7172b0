/*
 * Submits transfer bills to bank-enterprise processing by building and saving bank bills during
 * the operation transaction. beginOperationTransaction reloads the selected bills and syncs their
 * discarded entries. It drops bills whose entries are all discarded or that are no longer audited,
 * and marks the rest as paying. It then generates bank bills through TransInfoFactory and saves
 * them in a separate transaction; bills whose bank bill saved are written back, and failures go
 * into errorInfos. billIdsToPayBills is filled during the transaction and drives both the cleanup
 * in rollbackOperation and the id pairs returned by onReturnOperation; subclasses name the bill
 * entity, its table and the bank entity.
 */
package kd.tmc.fca.opplugin.transbill;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.log.PayLogger;
import kd.tmc.fbp.common.log.builder.PayTraceLogPayBillBuilder;
import kd.tmc.fbp.common.log.enums.PayLogLevelEnum;
import kd.tmc.fbp.common.log.enums.PayTraceLogStepEmum;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fbp.service.ebservice.bean.TransInfo;
import kd.tmc.fca.business.ebservice.TransInfoFactory;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.helper.TransBillPayStatusChangeHelper;
import kd.tmc.fca.common.property.DetailStatus;

/**
 * 转账单提交银企：生成并保存银行单据
 */
public abstract class AbstractTransBillCommitBeOp extends TmcOperationServicePlugIn {
    private static final Log logger = LogFactory.getLog(AbstractTransBillCommitBeOp.class);
    private static PayLogger traceLogger = PayLogger.create(AbstractTransBillCommitBeOp.class);
    /**
     * Maps business bill id to the id of its bank bill, for bank bills the save reported as
     * successful; filled in beginOperationTransaction and read by rollbackOperation and
     * onReturnOperation.
     */
    public Map<Long, Long> billIdsToPayBills = new HashMap<>();//业务单据id -> 保存成功的银行单id


    /**
     * Entity name of the business bill; used to reload bills, by TransInfoFactory.dealExPropValue
     * and as srcEntityNumber on the bank-bill save.
     */
    public abstract String getEntityName();

    /**
     * Physical table changed by the raw SQL in beforeGeneratePayBill, so it has to be the table
     * behind getEntityName().
     */
    public abstract String getEntityTable();

    /**
     * Entity of the bank bills that are generated, saved and, on rollback, deleted.
     */
    public abstract String getBankEntityName();

    /**
     * Filled by beforeGeneratePayBill and by failed bank-bill saves, each as a FatalError;
     * onReturnOperation attaches them to the validate result.
     */
    public List<OperateErrorInfo> errorInfos = new ArrayList<>();//记录的错误信息在返回操作结果时统一添加


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        // Filtering and status changes happen first, so bank bills are generated only for bills
        // that are still audited and have at least one entry that is not discarded.
        List<DynamicObject> canDoBillList = getBillCanDoAndFillProp(e.getDataEntities());

        // Save results are keyed by bank bill id, so this map, built from each bank bill's
        // sourcebillid, traces them back to business bills.
        Map<Long, Long> bankBillIdsToBillIds = new HashMap<>();//通过银行单获取单据数据

        List<TransInfo> transInfoList = TransInfoFactory.createTransInfo(canDoBillList);

        List<DynamicObject> bankBills = TransInfoFactory.generateBankTransBill(getBankEntityName(), transInfoList);

        TransInfoFactory.dealExPropValue(getEntityName(), canDoBillList, bankBills);

        // Logged before the save, so every generated bank bill is traced even if its save later
        // fails.
        dealLog(canDoBillList, bankBills);

        bankBills.stream().forEach(o -> {
            bankBillIdsToBillIds.put(o.getLong("id"), o.getLong("sourcebillid"));

        });

        OperationResult opResult = saveBankBill(bankBills);//保存银行单据

        traceLogger.logBatch(new PayTraceLogPayBillBuilder(canDoBillList, PayLogLevelEnum.INFO.getValue(),
                PayTraceLogStepEmum.CREATE.getValue(), "保存银行单据",
                SerializationUtils.toJsonString(opResult), null).build());


        List<Object> successIdList = opResult.getSuccessPkIds();

        // Example: bank bill 900 generated from bill 100 gives bankBillIdsToBillIds {900:100}; if
        // 900 is among the success ids, billIdsToPayBills gets {100:900}. A bank bill that failed
        // to save never enters billIdsToPayBills.
        bankBillIdsToBillIds.entrySet().stream().filter(o -> successIdList.contains(o.getKey())).forEach(o -> {
            //此处将业务单据id和银行单id对换
            billIdsToPayBills.put(o.getValue(), o.getKey());
        });

        // Each bank-bill error is restated against its business bill: the pk is mapped back
        // through bankBillIdsToBillIds and the message is prefixed with that bill's number from
        // operationResult.
        for (OperateErrorInfo errorInfo : opResult.getAllErrorInfo()) {
            OperateErrorInfo billErrorInfo = new OperateErrorInfo();
            Object billPk = bankBillIdsToBillIds.get(errorInfo.getPkValue());
            billErrorInfo.setPkValue(billPk);
            billErrorInfo.setMessage(operationResult.getBillNos().get(billPk) + "：" + errorInfo.getMessage());
            billErrorInfo.setLevel(ErrorLevel.FatalError);
            errorInfos.add(billErrorInfo);
        }

        if (canDoBillList.size() > 0) {
            //银行单生单失败的业务单将被过滤
            List<DynamicObject> successList = canDoBillList.stream().
                    filter(o -> billIdsToPayBills.containsKey(o.getLong("id"))).
                    collect(Collectors.toList());
            // Only bills whose bank bill saved are persisted, so for the others the PAYING status
            // and entry changes made by setBillStatus stay in memory only.
            if (successList.size() > 0) {
                SaveServiceHelper.save(successList.toArray(new DynamicObject[0]));
                traceLogger.logBatch(new PayTraceLogPayBillBuilder(successList, PayLogLevelEnum.INFO.getValue(),
                        PayTraceLogStepEmum.CREATE.getValue(), "更新业务单据", null, null).build());
            }

        }

    }

    /**
     * Writes one CREATE trace entry per business bill, carrying the JSON of the bank bill whose
     * sourcebillid equals the bill id.
     */
    private void dealLog(List<DynamicObject> billList, List<DynamicObject> bankBillList) {
        PayTraceLogPayBillBuilder logBuilder = new PayTraceLogPayBillBuilder(billList.size());

        // Keyed by sourcebillid; if two bank bills had the same source, the later one would
        // replace the earlier one here.
        Map<Long, DynamicObject> id_bankBill = new HashMap<>(bankBillList.size());

        bankBillList.forEach(o -> {
            id_bankBill.put(o.getLong("sourcebillid"), o);
        });

        billList.forEach(o -> logBuilder.addLog(o,
                SerializationUtils.toJsonString(id_bankBill.get(o.getLong("id"))),
                PayLogLevelEnum.INFO.getValue(),
                PayTraceLogStepEmum.CREATE.getValue(),
                "生成银行单据", null));

        traceLogger.logBatch(logBuilder.build());
    }

    /**
     * 过滤出可操作的单据，并设置提交银企后的单据及分录状态
     */
    public List<DynamicObject> getBillCanDoAndFillProp(DynamicObject[] bills) {

        // Bills are reloaded by id with the full entity type and the passed array is replaced, so
        // the later steps work on freshly loaded data that includes the entrys collection.
        List<Long> billIds = Arrays.stream(bills).map(o -> o.getLong("id")).collect(Collectors.toList());

        bills = BusinessDataServiceHelper.load(billIds.toArray(), EntityMetadataCache.getDataEntityType(getEntityName()));

        // Runs before filtering, so a bill whose entries are all discarded still has its status
        // synced before it is dropped.
        dealDisCard(bills);

        List<DynamicObject> billCol = filterDiscardBillList(Arrays.asList(bills));


        // Ids that are not in audit status come back excluded, each with a fatal error already
        // recorded.
        List<Long> canDoIds = beforeGeneratePayBill(billCol.stream().map(o -> o.getLong("id")).collect(Collectors.toList()));//校验单据状态并更新修改时间

        billCol = billCol.stream().filter(o -> canDoIds.contains(o.getLong("id"))).collect(Collectors.toList());//过滤出可操作的

        return setBillStatus(billCol.toArray(new DynamicObject[0]));
    }

    /**
     * 处理已作废的分录，同步单据的付款状态
     */
    public void dealDisCard(DynamicObject[] dataEntities) {
        // For each bill, entries whose state is DISCARD are gathered into payDetail, keyed by the
        // entry pk as a string, together with discard reason, user, time and payreturninfo.
        for (DynamicObject data : dataEntities) {
            DynamicObjectCollection entries = data.getDynamicObjectCollection("entrys");
            Map<String, DetailStatus> payDetail = new HashMap<>();
            for (DynamicObject entry : entries) {
                Object state = entry.get("state");
                if (FcaTransDetailStatusEnum.DISCARD.getValue().equals(state)) {
                    payDetail.put(String.valueOf(entry.getPkValue()),
                            new DetailStatus(Boolean.TRUE, entry.getString("discard_reason"),
                                    entry.getDynamicObject("discard_user"),
                                    entry.getDate("discard_time"),
                                    entry.getString("payreturninfo")));
                }
            }
            // Called once per bill, even when payDetail is empty because no entry is discarded.
            TransBillPayStatusChangeHelper.transBillChangeStatusProcess((Long) data.getPkValue(), data.getDataEntityType().getName(), payDetail, null, false);
        }
    }

    /**
     * 过滤掉全部分录都已作废的单据
     */
    private List<DynamicObject> filterDiscardBillList(List<DynamicObject> srcList) {
        // A bill is kept when at least one entry is not DISCARD; a bill with no entries keeps
        // isAllDiscard true and is dropped.
        return srcList.stream().filter(o -> {
            boolean isAllDiscard = true;
            DynamicObjectCollection entries = o.getDynamicObjectCollection("entrys");
            for (DynamicObject entry : entries) {
                Object state = entry.get("state");
                if (!FcaTransDetailStatusEnum.DISCARD.getValue().equals(state)) {
                    isAllDiscard = false;
                    break;
                }
            }
            return !isAllDiscard;
        }).collect(Collectors.toList());
    }


    /**
     * Sets billstatus to PAYING on every given bill and returns all of them. Only entries accepted
     * by transBillDetailCanCommitBei get submitpaytime, BEIPROC pay status and NORMAL state; the
     * other entries are left unchanged. The changes are in memory only, and the caller saves them.
     */
    public List<DynamicObject> setBillStatus(DynamicObject[] bills) {
        List<DynamicObject> updateBills = new ArrayList<>(bills.length);
        for (DynamicObject transBill : bills) {
            DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
            for (DynamicObject entry : entries) {
                if (!TransBillPayStatusChangeHelper.transBillDetailCanCommitBei(entry)) {
                    continue;
                }
                entry.set("submitpaytime", new Date());
                entry.set("paystatus", FcaTransPayStatusEnum.BEIPROC.getValue());
                entry.set("state", FcaTransDetailStatusEnum.NORMAL.getValue());
            }
            // Set even when no entry of the bill qualified.
            transBill.set("billstatus", BillStatusEnum.PAYING.getValue());
            updateBills.add(transBill);

        }
        return updateBills;
    }

    /**
     * Touches Fmodifytime only on rows still in audit status, then reloads id and billstatus for
     * all ids and keeps the audited ones. Every other loaded bill gets a FatalError with the
     * localized message; an id that no longer loads yields neither an id nor an error.
     */
    protected List<Long> beforeGeneratePayBill(List<Long> idList) {
        String sSQL = "Update "+getEntityTable()+" Set Fmodifytime = ? Where Fid in (" + TmcBusinessBaseHelper.idListToString(idList) + ") and fbillstatus = ?";
        // Because of the status condition in the WHERE clause, bills not in audit status keep
        // their modify time.
        DB.executeBatch(new DBRoute("tmc"), sSQL, Collections.singletonList(new Object[]{new Date(), BillStatusEnum.AUDIT.getValue()}));
        List<Long> canDoIds = new ArrayList<>();
        QFilter[] filter = {new QFilter("id", "in", idList)};
        DynamicObject[] bills = BusinessDataServiceHelper.load(getEntityName(), "id,billstatus", filter);
        for (DynamicObject info : bills) {
            if (info.getString("billstatus").equals(BillStatusEnum.AUDIT.getValue())) {
                canDoIds.add(info.getLong("id"));
            } else {
                OperateErrorInfo errorInfo = new OperateErrorInfo();
                errorInfo.setMessage(ResManager.loadKDString("审核状态的单据才可以提交银企", "AbstractTransBillCommitBeOp_0", "tmc-fca-opplugin", new Object[0]));
                errorInfo.setPkValue(info.getLong("id"));
                errorInfo.setLevel(ErrorLevel.FatalError);
                errorInfos.add(errorInfo);
            }
        }
        return canDoIds;
    }

    /**
     * Runs the save operation of getBankEntityName() in a new transaction from TX.requiresNew,
     * with ishasright and srcEntityNumber set as option variables. The returned OperationResult
     * carries the success pk ids and the errors. If the save throws, the exception is logged, the
     * handle is marked for rollback and the exception is rethrown.
     */
    public OperationResult saveBankBill(List<DynamicObject> bankBills) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", "true");
        option.setVariableValue("srcEntityNumber", getEntityName());
        TXHandle handle = TX.requiresNew();
        Throwable primaryError = null;

        OperationResult result;
        try {
            try {
                result = OperationServiceHelper.executeOperate("save", getBankEntityName(), bankBills.toArray(new DynamicObject[0]), option);
            } catch (Exception saveError) {
                logger.error(saveError);
                handle.markRollback();
                throw saveError;
            }
        } catch (Throwable error) {
            primaryError = error;
            throw error;
        } finally {
            // The handle is always closed. If closing fails after an earlier error, the close
            // error is added as suppressed, so the original error is the one that propagates.
            if (handle != null) {
                if (primaryError != null) {
                    try {
                        handle.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                } else {
                    handle.close();
                }
            }

        }

        return result;
    }


    @Override
    public void rollbackOperation(RollbackOperationArgs e) {
        super.rollbackOperation(e);
        // Only bank bills recorded as saved are deleted. This is done in its own new transaction
        // because they were saved through a separate handle rather than the operation transaction.
        if (billIdsToPayBills.size() > 0) {
            //可能有部分单据生银行单成功,需要将生成成功的单据的银企云单删除
            try {
                TXHandle handle = TX.requiresNew();
                Throwable primaryError = null;
                try {
                    DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType(getBankEntityName()), billIdsToPayBills.values().toArray(new Long[0]));

                } catch (Throwable error) {
                    primaryError = error;
                    throw error;
                } finally {
                    if (handle != null) {
                        if (primaryError != null) {
                            try {
                                handle.close();
                            } catch (Throwable closeError) {
                                primaryError.addSuppressed(closeError);
                            }
                        } else {
                            handle.close();
                        }
                    }

                }
            } catch (Exception exception) {
                logger.error("commitbe rollback:delete bankbill fail");
                logger.error(exception);
                //不影响操作结果,记录下日志即可
            }
        }
    }

    //将记录的错误信息添加到返回结果中，并返回业务单据与银行单的对应关系
    @Override
    public void onReturnOperation(ReturnOperationArgs e) {

        super.onReturnOperation(e);
        // Errors are attached only when the operation result has a validate result with a non-null
        // error list; otherwise errorInfos are not added.
        if (errorInfos.size() > 0) {
            ValidateResult vr = new ValidateResult();
            vr.setAllErrorInfo(errorInfos);
            if (operationResult.getValidateResult() != null) {
                if (operationResult.getValidateResult().getValidateErrors() != null) {
                    operationResult.getValidateResult().getValidateErrors().add(vr);
                }
            }
        }
        // Success pk ids are replaced by JSON pairs such as {payBillId:100, bankBillId:900}, where
        // payBillId holds the business bill id; when no bank bill saved, the list is empty.
        List<Object> successPair = billIdsToPayBills.entrySet().stream().map(o -> {
            JSONObject result = new JSONObject();
            result.put("payBillId", o.getKey());
            result.put("bankBillId", o.getValue());
            return result;
        }).collect(Collectors.toList());
        e.getOperationResult().setSuccessPkIds(successPair);
    }
}
