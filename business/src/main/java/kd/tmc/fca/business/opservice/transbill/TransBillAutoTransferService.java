/*
 * Runs after an auto-transfer record is operated on and, for transfer-type records, turns its
 * detail entries into downstream bills and records the outcome in an auto-transfer log.
 * afterProcess reads only the first entity and picks a path from its operation name; process does
 * nothing. createTransferApply reloads the record's entries and hands them to the cash service's
 * FundTransPushService. It then adds one log entry per entry, holding the bill number or error
 * text, and saves the log with success and failure counts. createTransfer writes log entries
 * without bill numbers, so each of them gets the failed status.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.enums.ExecstatusEnum;
import kd.tmc.fca.common.enums.FcaOperNameEnum;
import kd.tmc.fca.common.enums.FcaTransTypeEnum;
import kd.tmc.fca.common.resource.FcaBizResource;

public class TransBillAutoTransferService extends AbstractTmcBizOppService {

    private final static Log logger = LogFactory.getLog(TransBillAutoTransferService.class);
    @Override
    public List<String> getSelector() {
        // Adds the header fields that afterProcess and saveLog read: opername, type and number.
        List<String> selector = super.getSelector();
        selector.add("opername");
        selector.add("number");
        selector.add("type");
        selector.add("name");
        return selector;
    }

    /**
     * Does nothing here; all the work happens in afterProcess.
     */
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        // Only the first selected record is handled; any further records in the array are not
        // touched.
        DynamicObject autoTrans = dataEntities[0];
        // Records of any type other than transfer skip every branch and produce no log.
        if(FcaTransTypeEnum.TRANSFER.getValue().equals(autoTrans.getString("type"))){
            //保存调拨申请单、提交调拨申请单
            if(FcaOperNameEnum.SAVE_TRANSFER_APPLY.getValue().equals(autoTrans.getString("opername"))){
                createTransferApply(autoTrans);
            }else if(FcaOperNameEnum.SUBMIT_TRANSFER_APPLY.getValue().equals(autoTrans.getString("opername"))){
                // Save and submit take the same path; they differ only in the operation name
                // forwarded to the push service.
                createTransferApply(autoTrans);
            }else if(FcaOperNameEnum.SAVE_TRANSFER.getValue().equals(autoTrans.getString("opername"))){
                createTransfer(autoTrans);
            }else if(FcaOperNameEnum.SAVE_TRANSFER_SUBMIT_BEI.getValue().equals(autoTrans.getString("opername"))){
            }
        }
    }

    /**
     * Pushes the stored entries to the cash service, matches the returned results to the entries
     * by position, and writes a log with one line per entry.
     */
    private void createTransferApply(DynamicObject autoTrans) {
        logger.info("自动划拨：执行创建调拨申请单，参数:{}", autoTrans);
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("fca_autotranslog");
        // Entries come from a fresh load, so this reflects the stored record rather than the
        // fields selected for the operation.
        DynamicObjectCollection entries = getEntry(autoTrans);
        // With no entries there is no push and no log.
        if(entries.size() > 0){
            // The push and the log save run in a new transaction of their own, separate from the
            // caller's.
            try (TXHandle txHandle = TX.requiresNew()) {
                //1、推送数据
                List<Map<String, Object>> resultList = (List<Map<String, Object>>)DispatchServiceHelper.invokeBizService("fi", "cas", "FundTransPushService", "pushTransferApply", new Object[]{entries, autoTrans.getString("opername")});
                //接收结果，保存日志
                AtomicInteger index = new AtomicInteger(0);
                // Counts entries without a bill number; e.g. 5 entries with 2 results lacking
                // billno are logged as 3 successes and 2 failures.
                AtomicInteger failCount = new AtomicInteger(0);
                // Results are paired with entries by index, so the push service must return one
                // result per entry in the same order; a shorter list throws
                // IndexOutOfBoundsException.
                getEntry(autoTrans).forEach(entry -> {
                    Map<String, Object> result = resultList.get(index.getAndIncrement());
                    Object billNo = result.get("billno");
                    String message = ResManager.loadKDString("生成调拨申请单成功", "AutoTransResource_0", "tmc-fca-common", new Object[0]);
                    Object errorMessage = result.get("errorMessage");
                    // A missing bill number marks failure; the log message then becomes the
                    // returned errorMessage, or null if none was given.
                    if(billNo == null){
                        failCount.incrementAndGet();
                        message = errorMessage == null ? null : (String)result.get("errorMessage");
                    }
                    //记录自动划拨日志
                    saveLogEntry(log, entry, billNo, message);
                });
                //保存日志
                saveLog(autoTrans, log, entries.size() - failCount.get(), failCount.get());
            }
        }
    }

    /**
     * Logs every stored entry with no bill number and no message, which saveLogEntry records as
     * failed, and saves the log with zero counts; returns null in all cases.
     */
    private DynamicObject createTransfer(DynamicObject autoTrans) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("fca_autotranslog");
        DynamicObjectCollection entries = getEntry(autoTrans);
        if(entries.size() > 0){
            entries.forEach(entry -> {
                saveLogEntry(log, entry, null, null);
            });
            saveLog(autoTrans, log, 0, 0);
        }
        return null;
    }

    /**
     * Does exactly what createTransfer does.
     */
    private void commitBei(DynamicObject autoTrans) {
        createTransfer(autoTrans);
    }

    /**
     * Loads the full fca_autotrans record by primary key and returns its entry collection.
     */
    private DynamicObjectCollection getEntry(DynamicObject autoTrans) {
        DynamicObject autoTransDetail = TmcDataServiceHelper.loadSingle(autoTrans.getPkValue(), "fca_autotrans");
        return autoTransDetail.getDynamicObjectCollection("entry");
    }

    /**
     * Fills the log header and saves it through the save operation. The header status is always
     * SUCCESS whatever the counts, and the summary text is built from the counts and the transfer
     * type's name.
     */
    private void saveLog(DynamicObject autoTrans, DynamicObject log, int successCount, int failCount) {
        //主表
        log.set("autotrans", autoTrans.getString("number"));
        log.set("opername", autoTrans.getString("opername"));
        log.set("excetime", new Date());
        log.set("execstatus", ExecstatusEnum.SUCCESS.getValue());
        log.set("type", autoTrans.getString("type"));
        log.set("execdetl", new LocaleString(new FcaBizResource().getAutoTransferLogMain(successCount, failCount, FcaTransTypeEnum.TRANSFER.getName())));
        //保存
        TmcOperateServiceHelper.execOperate("save", "fca_autotranslog", new DynamicObject[]{log}, OperateOption.create());
    }

    /**
     * Appends one entry2 line copying the payer, payee and amount fields from the auto-transfer
     * entry. The status is success only when a bill number is present.
     */
    private void saveLogEntry(DynamicObject log, DynamicObject autoEntry, Object billNo, String msg) {
        //分录
        DynamicObjectCollection entries = log.getDynamicObjectCollection("entry2");
        DynamicObject entry = entries.addNew();
        entry.set("e_payorg", autoEntry.get("e_payorg"));
        entry.set("e_payeraccbank", autoEntry.get("e_payeraccbank"));
        entry.set("e_paycurrency", autoEntry.get("e_paycurrency"));
        entry.set("e_payee", autoEntry.get("e_payee"));
        entry.set("e_payeeaccbank", autoEntry.get("e_payeeaccbank"));
        entry.set("e_retainedamt", autoEntry.get("e_retainedamt"));
        entry.set("e_transferamt", autoEntry.get("e_transferamt"));
        entry.set("e_status", billNo == null ? ExecstatusEnum.FAIL.getValue() : ExecstatusEnum.SUCCESS.getValue());
        // Messages longer than 255 characters are cut; a 300-character error keeps its first 255.
        if(!EmptyUtil.isEmpty(msg) && msg.length() > 255){
            msg = msg.substring(0,255);
        }
        entry.set("e_detail", msg);
        entry.set("e_billno", billNo);
    }

}
