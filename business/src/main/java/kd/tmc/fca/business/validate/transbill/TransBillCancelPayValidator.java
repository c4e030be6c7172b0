/*
 * Decides whether the cancel-payment operation may run on fca_transupbill and fca_transdownbill
 * bills, adding an error message for each reason it must not. For each bill it first rejects the
 * BEI pay channel, or a bill with no undiscarded, successfully paid entry, and then checks that
 * the downstream receipt bills were generated. It then uses BOTP tracking to find the bills pushed
 * from it and keeps four target types. These are blocked when any has a voucher, when its bank
 * transaction details are downloaded to a bank statement or accounted, when an internal finance
 * bill fails its own validatecancel operation, or when the cashier book service objects. Later
 * checks run whatever earlier ones reported, so one bill can collect several messages.
 */
package kd.tmc.fca.business.validate.transbill;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.ReceredtypeEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.helper.SystemParameterHelper;
import kd.tmc.fca.common.helper.TransBillHelper;

import org.apache.commons.lang3.tuple.Pair;

public class TransBillCancelPayValidator extends AbstractTmcBizOppValidator {


    static final Log logger = LogFactory.getLog(TransBillCancelPayValidator.class);
    /**
     * Resource project key for this validator's messages; some calls in validate spell the same
     * string inline instead.
     */
    private static final String SYSTEM_TYPE = "tmc-fca-busines";
    private static final String IFM_RECTRANSBILL = "ifm_rectransbill";

    /**
     * Adds the entry collection and the three generation flags so they are loaded into each data
     * entity before validate runs.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("entrys");
        selector.add("iscashbill");
        selector.add("isifmbill");
        selector.add("isinneracccashbill");
        return selector;
    }

    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            DynamicObject info = dataEntity.getDataEntity();
            String name = info.getDataEntityType().getName();
            // The first entity of any other type leaves the whole loop, so entities after it in
            // the array are not checked either.
            if(!("fca_transupbill".equals(name)||"fca_transdownbill".equals(name))) {
                break;
            }
            DynamicObjectCollection entries = info.getDynamicObjectCollection("entrys");
            // Only the first entry's channel decides this; when it is BEI the per-entry
            // payment-status count below is skipped.
            if(isBeiPayChanel(entries)){
                addErrorMessage(dataEntity, ResManager.loadKDString("支付渠道是银企互联，不允许进行取消付款操作。",
                        "TransBillCancelPayValidator_7", "tmc-fca-busines", new Object[0]));
            }else {
                // Counts entries that cannot be cancelled; if all of them fail, for example 3 of
                // 3, the bill is rejected. An empty collection gives 0 == 0 and is rejected too.
                int mismatchCount = 0;
                for (DynamicObject entry : entries) {
                    if (this.isMismatch(entry)) {
                        mismatchCount++;
                    }
                }
                if (mismatchCount == entries.size()) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("没有符合条件的取消付款明细。", "TransBillCancelPayService_0", "tmc-fca-busines", new Object[0]));
                }
            }
            // Runs whatever the channel and status checks found, and may add its own messages for
            // the same entity.
            checkIsPush(dataEntity);
            // 校验凭证
            Set<String>  bills = new HashSet<>(4);
            // Only bills pushed to these four types are checked for vouchers, bank details and the
            // cashier book.
            bills.add("cas_paybill");
            bills.add("ifm_transhandlebill");
            bills.add("cas_recbill");
            bills.add(IFM_RECTRANSBILL);

            // Maps each target entity name to the ids of the bills pushed from this bill, found
            // through the BOTP tracking records.
            Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills(name,new Long[]{info.getLong("id")});
            logger.info("targetBills:{}", JSON.toJSONString(targetBills));
            // Rebuilds the map with only the four types above; the filtered map is also what
            // checkBook receives.
            targetBills = targetBills.entrySet().stream().filter(e->bills.contains(e.getKey())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            logger.info("targetBills filter:{}", JSON.toJSONString(targetBills));
            for (Map.Entry<String, HashSet<Long>> entry : targetBills.entrySet()) {
                QFilter filter = new QFilter("sourcebillid", "in", entry.getValue());
                filter.and("billtype", "=", entry.getKey());
                // The voucher tracker rows for this group's target bills, with source ids and bill
                // type both matched so ids from other types cannot collide.
                DynamicObjectCollection vouchersDaps = QueryServiceHelper.query("ai_daptracker", "sourcebillid,voucherid", new QFilter[]{filter});
                if(vouchersDaps.isEmpty()){
                    continue;
                }
                for (DynamicObject obj : vouchersDaps) {
                    // Each tracker row is checked on its own, so a target bill linked to several
                    // existing vouchers adds one message per voucher.
                    QFilter covFilter = new QFilter("id", "=",  Long.valueOf(obj.getString("voucherid")));
                    DynamicObjectCollection vouchers = QueryServiceHelper.query("gl_voucher", "id,sourcebill,billno,sourcebilltype", new QFilter[]{covFilter});
                    if(!vouchers.isEmpty()) {
                        addErrorMessage(dataEntity, name, entry.getKey(),obj.getLong("sourcebillid"));
                    }
                }
            }

            // Bills in the internal finance payment handling group need a bank detail reference
            // check plus that bill type's own validatecancel operation.
            HashSet<Long> ifmIds = targetBills.get("ifm_transhandlebill");
            if(ifmIds!=null && !ifmIds.isEmpty()) {
                // Matched on sourcebillid and sourcebilltype, as these bills are recorded directly
                // as the detail's source.
                Set<Long> ids = checkTransDetailRef("ifm_transhandlebill", new ArrayList<>(ifmIds));
                if(ids!=null && !ids.isEmpty()){
                    addErrorMessage(dataEntity,ResManager.loadKDString("付款单交易明细已下载对账单或交易明细已被其他业务引用，不允许进行取消付款操作。","TransBillCancelPayValidator_8",SYSTEM_TYPE));
                }
                // 内部金融付款单
                DynamicObject[] ifmBills = BusinessDataServiceHelper.load(ifmIds.toArray(), EntityMetadataCache.getDataEntityType("ifm_transhandlebill"));
                // Any error from that operation is reported through the result's summary message
                // rather than item by item.
                OperationResult ifmResult = TmcOperateServiceHelper.execOperate("validatecancel", "ifm_transhandlebill", ifmBills, OperateOption.create(), true);
                if (ifmResult.getAllErrorInfo().size() != 0) {
                    addErrorMessage(dataEntity, ifmResult.getMessage());
                }
            }

            HashSet<Long> ifmRecIds = targetBills.get(IFM_RECTRANSBILL);
            if(ifmRecIds!=null && !ifmRecIds.isEmpty()) {
                Set<Long> refIds = checkTransDetailRef(IFM_RECTRANSBILL, new ArrayList<>(ifmRecIds));
                if(refIds!=null && !refIds.isEmpty()){
                    addErrorMessage(dataEntity,ResManager.loadKDString("收款单交易明细已下载对账单或交易明细已被其他业务引用，不允许进行取消付款操作。","TransBillCancelPayValidator_9",SYSTEM_TYPE));
                }
                // 内部金融收款单
                DynamicObject[] ifmBills = BusinessDataServiceHelper.load(ifmRecIds.toArray(), EntityMetadataCache.getDataEntityType(IFM_RECTRANSBILL));
                OperationResult ifmResult = TmcOperateServiceHelper.execOperate("validatecancel", IFM_RECTRANSBILL, ifmBills, OperateOption.create(), true);
                if (ifmResult.getAllErrorInfo().size() != 0) {
                    addErrorMessage(dataEntity, ifmResult.getMessage());
                }
            }
            // Runs after the voucher and internal finance checks; it receives the filtered map,
            // not the raw tracker result.
            checkBook(dataEntity,targetBills);
            HashSet<Long> recIds = targetBills.get("cas_recbill");
            if(recIds!=null && !recIds.isEmpty()) {
                // Cashier bills are matched to bank details by bill number rather than by id; see
                // checkTransDetailRefCas.
                Set<Long> refIds = checkTransDetailRefCas("cas_recbill", new ArrayList<>(recIds));
                if(refIds!=null && !refIds.isEmpty()){
                    addErrorMessage(dataEntity,ResManager.loadKDString("收款单交易明细已下载对账单或交易明细已被其他业务引用，不允许进行取消付款操作。","TransBillCancelPayValidator_9",SYSTEM_TYPE));
                }
            }
            HashSet<Long> payIds = targetBills.get("cas_paybill");
            if(payIds!=null && !payIds.isEmpty()) {
                Set<Long> refIds = checkTransDetailRefCas("cas_paybill", new ArrayList<>(payIds));
                if(refIds!=null && !refIds.isEmpty()){
                    addErrorMessage(dataEntity,ResManager.loadKDString("付款单交易明细已下载对账单或交易明细已被其他业务引用，不允许进行取消付款操作。","TransBillCancelPayValidator_8",SYSTEM_TYPE));
                }
            }
        }
    }

    /**
     * Returns source bill ids of bank transaction details that are downloaded to bank state or
     * accounted; an empty set when no bill loads. Details are matched by the loaded bills'
     * numbers, not by id.
     */
    public static Set<Long> checkTransDetailRefCas(String srcType, List<Long> ids){
        Set<Long> billIdSet = new HashSet<>(16);
        // 查询收款单Or付款单信息
        QFilter idFilter = new QFilter("id", "in", ids);
        DynamicObject[] recOrPay = BusinessDataServiceHelper.load(srcType, "id,billno", new QFilter[]{idFilter});
        // Skips the detail query when none of the given ids loads a bill.
        if(recOrPay==null || recOrPay.length==0){return billIdSet;}
        // 查询交易明细信息
        DynamicObject[] transDetails = BusinessDataServiceHelper.load("bei_transdetail",
                "id,receredtype,sourcebillid, isdowntobankstate",
                new QFilter[]{new QFilter("recedbillnumber", "in", Arrays.stream(recOrPay).map(b -> b.getString("billno")).toArray())});
        for (DynamicObject transDetail : transDetails) {
            if (transDetail.getBoolean("isdowntobankstate") || ReceredtypeEnum.ACCOUNTED.getValue().equals(transDetail.getString("receredtype"))) {
                billIdSet.add(transDetail.getLong("sourcebillid"));
            }
        }
        return billIdSet;
    }

    /**
     * Returns the source bill ids of bank transaction details recorded against bills of srcType
     * whose detail is downloaded to a bank statement or accounted. An empty set means no blocking
     * detail was found.
     */
    public static Set<Long> checkTransDetailRef(String srcType,List<Long> ids){
        QFilter transFilter = new QFilter("sourcebillid", "in", ids);
        transFilter.and("sourcebilltype", "=", srcType);
        // 查询交易明细信息
        DynamicObject[] transDetails = BusinessDataServiceHelper.load("bei_transdetail", "id,receredtype,sourcebillid, isdowntobankstate", new QFilter[]{transFilter});
        Set<Long> billIdSet = new HashSet<>(16);
        for (DynamicObject transDetail : transDetails) {
            if (transDetail.getBoolean("isdowntobankstate") || ReceredtypeEnum.ACCOUNTED.getValue().equals(transDetail.getString("receredtype"))) {
                billIdSet.add(transDetail.getLong("sourcebillid"));
            }
        }
        return billIdSet;
    }

    /**
     * Sends the bill being cancelled and all its filtered target bills to the cashier book
     * service. Each pair it returns becomes one error, using its right-hand string as the message
     * text.
     */
    private void checkBook(ExtendedDataEntity dataEntity, Map<String, HashSet<Long>> targetBills){
        // 调用出纳服务进行取消前校验
        HashMap<String, Collection<Long>> map = new HashMap<>(8);
        // The bill's own entity name and id are added first, so the map is never empty even when
        // no target bills exist.
        map.put(dataEntity.getDataEntity().getDataEntityType().getName(), Collections.singletonList(dataEntity.getDataEntity().getLong("id")));
        if(!targetBills.isEmpty()) {
            for (Map.Entry<String, HashSet<Long>> entry : targetBills.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        // Remote call to the fi/cas tmcbookservice; a null or empty result means no objection.
        List<Pair<Long, String>> pairList = (List<Pair<Long, String>>) DispatchServiceHelper.invokeBizService("fi", "cas", "tmcbookservice", "validateBeforeCancel", new Object[]{map});
        if (pairList != null && pairList.size() > 0) {
            pairList.forEach((e) -> {
                this.addErrorMessage(dataEntity, e.getRight());
            });
        }
    }

    /**
     * Builds the voucher message for target bill id of type key, worded by bill direction and
     * target type. Type and direction pairs with no case, such as ifm_transhandlebill on an up
     * bill, add no message.
     */
    private void addErrorMessage(ExtendedDataEntity dataEntity, String name, String key, Long id) {
        DynamicObject entity = BusinessDataServiceHelper.loadSingle(id, key,"billno");
        // 获取单据编号
        String billNo = entity.getString("billno");
        // On an up bill the cashier payment bill is the sub-account bank side, while on a down
        // bill it is the internal side; the receipt bill is the reverse.
        if("fca_transupbill".equals(name)) {
            switch (key){
                case "cas_paybill": {
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("子账户银行账号付款回单【%s】已生成凭证，暂不允许进行取消付款操作。",
                            "TransBillCancelPayValidator_0", SYSTEM_TYPE, new Object[0]), billNo));
                }
                break;
                case "cas_recbill": {
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("子账户内部账号对应的收款回单【%s】已生成凭证，暂不允许进行取消付款操作。",
                            "TransBillCancelPayValidator_1", SYSTEM_TYPE, new Object[0]), billNo));
                }
                break;
                case IFM_RECTRANSBILL:{
                    addErrorMessage(dataEntity,String.format(ResManager.loadKDString("子账户内部账号关联的内部金融收款交易处理单【%s】已生成凭证，暂不允许进行取消付款操作。",
                            "TransBillCancelPayValidator_2", SYSTEM_TYPE, new Object[0]), billNo));
                }
                break;
            }
        }else if("fca_transdownbill".equals(name)) {
            switch (key){
                case "cas_recbill": {
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("子账户银行账号收款回单【%s】已生成凭证，暂不允许进行取消付款操作。",
                            "TransBillCancelPayValidator_3", SYSTEM_TYPE, new Object[0]), billNo));
                }
                break;
                case "cas_paybill": {
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("子账户内部账号对应的付款回单【%s】已生成凭证，暂不允许进行取消付款操作。",
                            "TransBillCancelPayValidator_4", SYSTEM_TYPE, new Object[0]), billNo));
                }
                break;
                case "ifm_transhandlebill": {
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("子账户内部账号关联的内部金融付款交易处理单【%s】已生成凭证，暂不允许进行取消付款操作。",
                            "TransBillCancelPayValidator_5", SYSTEM_TYPE, new Object[0]), billNo));
                }
                break;
            }
        }
    }

    /**
     * True when the entry is discarded or its pay status is anything other than paid successfully;
     * only entries where this is false can be cancelled.
     */
    private boolean isMismatch(DynamicObject entry) {
        String state = entry.getString("state");
        String payStatus = entry.getString("paystatus");
        return FcaTransDetailStatusEnum.DISCARD.getValue().equals(state) || !FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus);
    }

    /**
     * Treats the first entry's channel as the channel of the whole bill; an empty collection is
     * never BEI.
     */
    private boolean isBeiPayChanel(DynamicObjectCollection entries){
        if(entries.isEmpty()){
            return false;
        }
        DynamicObject entry = entries.get(0);
        String payChanel = entry.getString("paychanel");
        return FcaTransPayChanEnum.BEI.getValue().equals(payChanel);
    }

    /**
     * Checks that every entry has its bank-account receipt bill and, for internal account
     * transactions, its internal-account and internal finance bills.
     */
    public void checkIsPush(ExtendedDataEntity dataEntity){
        String entityName = dataEntity.getDataEntity().getDataEntityType().getName();
        // Reloaded by primary key, so the flags come from the stored bill rather than the
        // in-memory entity.
        DynamicObject info  = BusinessDataServiceHelper.loadSingle(dataEntity.getBillPkId(),entityName,"entrys.subacct_company,entrys.iscashbill,entrys.isinneracccashbill,entrys.isifmbill");
        DynamicObjectCollection entries = info.getDynamicObjectCollection("entrys");
        for (DynamicObject entry : entries) {
            boolean hasError = false;
            // 付款单据
            if(!entry.getBoolean("iscashbill")){
                // 子账户银行账号付款回单未生成，不允许进行取消付款操作
                addErrorMessage(dataEntity, ResManager.loadKDString("子账户银行账号付款回单未生成，不允许进行取消付款操作。", "TransBillPayPushCasValidator_13", SYSTEM_TYPE, new Object[0]));
                hasError =true;
            }
            // The sub-account company's id decides whether the internal account parameter applies
            // to this entry.
            DynamicObject subOrg = entry.getDynamicObject("subacct_company");
            // 显示内部账号参数开启且为内部账交易
            if (SystemParameterHelper.isShowInternalAccount(subOrg.getLong("id"))
                    && TransBillHelper.isInnerAcctTrans(dataEntity.getDataEntity())) {
                // 是否内部账单
                if (!entry.getBoolean("isinneracccashbill")) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("子账户内部账号付款回单未生成，不允许进行取消付款操作。", "TransBillPayPushCasValidator_14", SYSTEM_TYPE, new Object[0]));
                    hasError = true;
                }
                // 是否内部金融单
                if (!entry.getBoolean("isifmbill")) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("内部金融回单未生成，不允许进行取消付款操作。", "TransBillPayPushCasValidator_15", SYSTEM_TYPE, new Object[0]));
                    hasError = true;
                }
            }
            // Stops at the first entry that reported anything, so at most one entry's messages are
            // added for a bill.
            if(hasError){
                break;
            }
        }
    }
}
