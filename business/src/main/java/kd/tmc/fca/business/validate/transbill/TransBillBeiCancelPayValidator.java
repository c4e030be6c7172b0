/*
 * Guards the cancel-payment operation on upward and downward transfer bills by adding error
 * messages when undoing the payment would leave downstream work behind. For each bill whose
 * entries are all paid, validate first checks that the entries are not all discarded and that
 * checkIsPush finds the receipt flags set. It then walks the bill's BOTP target bills, keeping
 * only collection, payment and internal-finance transaction types. It probes those targets for
 * vouchers in the accounting tracker, for bank transaction details already downloaded or
 * accounted, and for the result of their own validatecancel operation, and through checkBook it
 * checks for journal entries. Errors accumulate on the same ExtendedDataEntity, and once a bill
 * reaches the mismatch count, no later check skips the ones after it.
 */
package kd.tmc.fca.business.validate.transbill;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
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
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.helper.SystemParameterHelper;
import kd.tmc.fca.common.helper.TransBillHelper;

import org.apache.commons.lang3.tuple.Pair;

public class TransBillBeiCancelPayValidator extends AbstractTmcBizOppValidator {
    final static Log logger = LogFactory.getLog(TransBillBeiCancelPayValidator.class);
    /**
     * Resource project key passed to every loadKDString call in this class.
     */
    private static final String SYSTEM_TYPE = "tmc-fca-busines";
    /**
     * Entity name of the internal-finance collection transaction bill, used both as a target type
     * key and as an operation target.
     */
    private static final String IFM_RECTRANSBILL = "ifm_rectransbill";

    @Override
    public List<String> getSelector() {
        // Adds header and entry fields to the inherited selector list so validate can read entries
        // and their flags from the given entity; checkIsPush still reloads its own fields by
        // primary key.
        List<String> selector = super.getSelector();
        selector.add("entrys");
        selector.add("iscashbill");
        selector.add("isifmbill");
        selector.add("isinneracccashbill");
        selector.add("paystatus");
        return selector;
    }

    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            DynamicObject info = dataEntity.getDataEntity();
            String name = info.getDataEntityType().getName();
            // A data entity of any other type ends the loop with break, so the entities after it
            // in the array are not validated in this call either.
            if (!("fca_transupbill".equals(name) || "fca_transdownbill".equals(name))) {
                break;
            }
            DynamicObjectCollection entries = info.getDynamicObjectCollection("entrys");
            boolean isUnknow = false;
            // Any entry whose pay status is not PAYSUCCESS marks the whole bill as skipped with no
            // error; e.g. entries paid, paid, failed give isUnknow true and the loop continues to
            // the next bill.
            for (DynamicObject entry : entries) {
                if (checkUnKnow(entry)) {
                    isUnknow = true;
                }
            }
            if (isUnknow) continue;
            int mismatchCount = 0;
            for (DynamicObject entry : entries) {
                if (isMismatch(entry)) {
                    mismatchCount++;
                }
            }
            // Only all-paid bills reach here, so an entry counts as a mismatch only when it is
            // discarded. With 3 entries all discarded, mismatchCount is 3 and the error is added.
            // An empty entry collection also gives 0 == 0 and adds the error. Validation goes on
            // after this message, so later checks can add more errors.
            if (mismatchCount == entries.size()) {
                addErrorMessage(dataEntity, ResManager.loadKDString("没有符合条件的取消付款明细。", "TransBillCancelPayService_0", SYSTEM_TYPE));
            }
            //校验下游回单是否已生成
            checkIsPush(dataEntity);

            Set<String> bills = new HashSet<>(4);
            bills.add("cas_paybill");
            bills.add("ifm_transhandlebill");
            bills.add("cas_recbill");
            bills.add("ifm_rectransbill");

            //校验目标单
            Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills(name, new Long[]{info.getLong("id")});
            logger.info("targetBills:{}", JSON.toJSONString(targetBills));
            //只保留收付款单和内部金融交易处理单的目标单

            targetBills = targetBills.entrySet().stream().filter(e -> bills.contains(e.getKey())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            logger.info("targetBills filter:{}", JSON.toJSONString(targetBills));
            for (Map.Entry<String, HashSet<Long>> entry : targetBills.entrySet()) {
                QFilter filter = new QFilter("sourcebillid", "in", entry.getValue());
                filter.and("billtype", "=", entry.getKey());
                // Finds accounting tracker rows for the target ids of this type; each row links
                // one source bill to a voucher id.
                DynamicObjectCollection vouchersDaps = QueryServiceHelper.query(
                        "ai_daptracker", "sourcebillid,voucherid", new QFilter[]{filter});
                if (vouchersDaps.isEmpty()) {
                    continue;
                }
                for (DynamicObject obj : vouchersDaps) {
                    // voucherid is read as a string and parsed to Long for an exact id lookup in
                    // gl_voucher; only whether a row comes back matters, the selected columns are
                    // not read.
                    QFilter covFilter = new QFilter("id", "=", Long.valueOf(obj.getString("voucherid")));
                    DynamicObjectCollection vouchers = QueryServiceHelper.query(
                            "gl_voucher", "id,sourcebill,billno,sourcebilltype", new QFilter[]{covFilter});
                    if (!vouchers.isEmpty()) {
                        // One message per tracker row whose voucher still exists, so a target with
                        // two vouchers yields two messages.
                        addErrorMessage(dataEntity, name, entry.getKey(), obj.getLong("sourcebillid"));
                    }
                }
            }
            HashSet<Long> ifmIds = targetBills.get("ifm_transhandlebill");
            if (ifmIds != null && !ifmIds.isEmpty()) {
                // Matches bank transaction details by sourcebillid and sourcebilltype; any
                // returned id means some detail was downloaded to bank state or accounted.
                Set<Long> ids = checkTransDetailRef("ifm_transhandlebill", new ArrayList<>(ifmIds));
                if (ids != null && !ids.isEmpty()) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("付款单交易明细已下载对账单或交易明细已被其他业务引用，不允许进行取消付款操作。", "TransBillCancelPayValidator_8", SYSTEM_TYPE));
                }
                DynamicObject[] ifmBills = BusinessDataServiceHelper.load(ifmIds.toArray(), EntityMetadataCache.getDataEntityType("ifm_transhandlebill"));
                //校验业务单据
                OperationResult ifmResult = TmcOperateServiceHelper.execOperate("validatecancel", "ifm_transhandlebill", ifmBills, OperateOption.create(), true);
                //是否符合取消操作
                if (ifmResult.getAllErrorInfo().size() != 0) {
                    addErrorMessage(dataEntity, ifmResult.getMessage());
                }
            }
            // Same checks as above for internal-finance collection transaction targets, with the
            // collection-side message.
            HashSet<Long> ifmRecIds = targetBills.get(IFM_RECTRANSBILL);
            if (ifmRecIds != null && !ifmRecIds.isEmpty()) {
                Set<Long> refIds = checkTransDetailRef(IFM_RECTRANSBILL, new ArrayList<>(ifmRecIds));
                if (refIds != null && !refIds.isEmpty()) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("收款单交易明细已下载对账单或交易明细已被其他业务引用，不允许进行取消付款操作。", "TransBillCancelPayValidator_9", SYSTEM_TYPE));
                }
                DynamicObject[] ifmBills = BusinessDataServiceHelper.load(ifmRecIds.toArray(), EntityMetadataCache.getDataEntityType(IFM_RECTRANSBILL));
                OperationResult ifmResult = TmcOperateServiceHelper.execOperate("validatecancel", IFM_RECTRANSBILL, ifmBills, OperateOption.create(), true);
                if (ifmResult.getAllErrorInfo().size() != 0) {
                    addErrorMessage(dataEntity, ifmResult.getMessage());
                }
            }

            //校验日记账
            this.checkBook(dataEntity, targetBills);

            //校验收付款单交易明细是否已被引用
            HashSet<Long> recIds = targetBills.get("cas_recbill");
            if (recIds != null && !recIds.isEmpty()) {
                // Collection and payment bills are matched to transaction details through billno
                // rather than source id, hence the Cas variant.
                Set<Long> refIds = checkTransDetailRefCas("cas_recbill", new ArrayList<>(recIds));
                if (refIds != null && !refIds.isEmpty()) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("收款单交易明细已下载对账单或交易明细已被其他业务引用，不允许进行取消付款操作。", "TransBillCancelPayValidator_9", SYSTEM_TYPE));
                }
            }

            HashSet<Long> payIds = targetBills.get("cas_paybill");
            if (payIds != null && !payIds.isEmpty()) {
                Set<Long> refIds = checkTransDetailRefCas("cas_paybill", new ArrayList<>(payIds));
                if (refIds != null && !refIds.isEmpty()) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("付款单交易明细已下载对账单或交易明细已被其他业务引用，不允许进行取消付款操作。", "TransBillCancelPayValidator_8", SYSTEM_TYPE));
                }
            }
        }
    }

    private boolean checkUnKnow(DynamicObject entry) {
        String payStatus = entry.getString("paystatus");
        // True for any value other than PAYSUCCESS, including null or an unknown status.
        return !FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus);
    }


    /**
     * 校验关联的日记账
     *
     * @param dataEntity
     */
    private void checkBook(ExtendedDataEntity dataEntity, Map<String, HashSet<Long>> targetBills) {

        // 校验逻辑
        // 1、校验当前单据关联日记账是否已生成
        // 2、校验目标单关联日记账是否已生成
        HashMap<String, Collection<Long>> map = new HashMap<>(8);
        // The map sent to the cash service lists the current bill under its own entity name plus
        // each filtered target type with its ids; a target key equal to the bill's own name would
        // replace that entry.
        map.put(dataEntity.getDataEntity().getDataEntityType().getName(), Collections.singletonList(dataEntity.getDataEntity().getLong("id")));
        if (!targetBills.isEmpty()) {
            for (Map.Entry<String, HashSet<Long>> entry : targetBills.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        @SuppressWarnings("all")
        List<Pair<Long, String>> pairList = (List<Pair<Long, String>>) DispatchServiceHelper.invokeBizService(
                "fi", "cas", "tmcbookservice", "validateBeforeCancel", new Object[]{map});
        if (pairList != null && pairList.size() > 0) {
            pairList.forEach(e -> addErrorMessage(dataEntity, e.getRight()));
        }
    }

    private void addErrorMessage(ExtendedDataEntity dataEntity, String name, String key, Long id) {
        // Loads only billno of the target bill for the message text, which is chosen by the source
        // bill type and the target type.
        DynamicObject entity = BusinessDataServiceHelper.loadSingle(id, key, "billno");
        String billNo = entity.getString("billno");
        // For an upward bill an ifm_transhandlebill target matches no case, and for a downward
        // bill an ifm_rectransbill target matches none, so such a voucher adds no message even
        // though billno was loaded.
        if ("fca_transupbill".equals(name)) {
            switch (key) {
                case "cas_paybill":
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("子账户银行账号付款回单【%s】已生成凭证，暂不允许进行取消付款操作。", "TransBillCancelPayValidator_0", SYSTEM_TYPE), billNo));
                    break;
                case "cas_recbill":
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("子账户内部账号对应的收款回单【%s】已生成凭证，暂不允许进行取消付款操作。", "TransBillCancelPayValidator_1", SYSTEM_TYPE), billNo));
                    break;
                case "ifm_rectransbill":
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("子账户内部账号关联的内部金融收款交易处理单【%s】已生成凭证，暂不允许进行取消付款操作。", "TransBillCancelPayValidator_2", SYSTEM_TYPE), billNo));
                    break;
                default:
                    break;
            }
        } else if ("fca_transdownbill".equals(name)) {
            switch (key) {
                case "cas_recbill":
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("子账户银行账号收款回单【%s】已生成凭证，暂不允许进行取消付款操作。", "TransBillCancelPayValidator_3", SYSTEM_TYPE), billNo));
                    break;
                case "cas_paybill":
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("子账户内部账号对应的付款回单【%s】已生成凭证，暂不允许进行取消付款操作。", "TransBillCancelPayValidator_4", SYSTEM_TYPE), billNo));
                    break;
                case "ifm_transhandlebill":
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("子账户内部账号关联的内部金融付款交易处理单【%s】已生成凭证，暂不允许进行取消付款操作。", "TransBillCancelPayValidator_5", SYSTEM_TYPE), billNo));
                    break;
                default:
                    break;
            }
        }
    }

    private boolean isMismatch(DynamicObject entry) {
        String state = entry.getString("state");
        String payStatus = entry.getString("paystatus");
        // True for a discarded entry or one not paid successfully; a null state counts as not
        // discarded and a null status as not paid, since equals is called on the enum value.
        return FcaTransDetailStatusEnum.DISCARD.getValue().equals(state) || !FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus);
    }

    /**
     * 校验收付款单的交易明细是否已被引用
     *
     * @param srcType
     * @param ids
     * @return
     */
    public static Set<Long> checkTransDetailRefCas(String srcType, List<Long> ids) {
        Set<Long> billIdSet = new HashSet<>(16);
        QFilter idFilter = new QFilter("id", "in", ids);
        // Loads the bills only to get their numbers; if none of the ids exist, the empty set is
        // returned before any detail query.
        DynamicObject[] recOrPay = BusinessDataServiceHelper.load(srcType, "id,billno",
                new QFilter[]{idFilter});
        if (recOrPay == null || recOrPay.length == 0) {
            return billIdSet;
        }
        List<String> billNos = new ArrayList<>(recOrPay.length);
        for (DynamicObject bill : recOrPay) {
            billNos.add(bill.getString("billno"));
        }
        // Transaction details point to collection or payment bills by recedbillnumber; a detail
        // counts as referenced when isdowntobankstate is true or receredtype is ACCOUNTED.
        DynamicObject[] transDetails = BusinessDataServiceHelper.load("bei_transdetail",
                "id,receredtype,sourcebillid, isdowntobankstate", new QFilter[]{
                        new QFilter("recedbillnumber", "in", billNos)});
        for (DynamicObject transDetail : transDetails) {
            if (transDetail.getBoolean("isdowntobankstate")
                    || ReceredtypeEnum.ACCOUNTED.getValue().equals(transDetail.getString("receredtype"))) {
                // Adds the detail's own sourcebillid, not the id of the matched bill; the callers
                // here only test the set for emptiness.
                billIdSet.add(transDetail.getLong("sourcebillid"));
            }
        }
        return billIdSet;
    }

    /**
     * 校验下游交易明细是否已被引用
     *
     * @param srcType
     * @param ids
     * @return
     */
    public static Set<Long> checkTransDetailRef(String srcType, List<Long> ids) {
        // Details are tied to the internal-finance bill by both id and type, so an equal id under
        // another source type does not match.
        QFilter transFilter = new QFilter("sourcebillid", "in", ids);
        transFilter.and("sourcebilltype", "=", srcType);
        DynamicObject[] transDetails = BusinessDataServiceHelper.load("bei_transdetail",
                "id,receredtype,sourcebillid, isdowntobankstate", new QFilter[]{transFilter});
        Set<Long> billIdSet = new HashSet<>(16);
        for (DynamicObject transDetail : transDetails) {
            if (transDetail.getBoolean("isdowntobankstate")
                    || ReceredtypeEnum.ACCOUNTED.getValue().equals(transDetail.getString("receredtype"))) {
                billIdSet.add(transDetail.getLong("sourcebillid"));
            }
        }
        return billIdSet;
    }

    /**
     * 校验下游回单是否已生成
     *
     * @param dataEntity
     */
    public void checkIsPush(ExtendedDataEntity dataEntity) {
        String entityName = dataEntity.getDataEntity().getDataEntityType().getName();
        // Reloads the entry flags from the database by primary key instead of using the
        // selector-loaded entity, so the check sees stored values.
        DynamicObject info = BusinessDataServiceHelper.loadSingle(dataEntity.getBillPkId(),
                entityName,
                "entrys.subacct_company,entrys.iscashbill,entrys.isinneracccashbill,entrys.isifmbill");
        DynamicObjectCollection entries = info.getDynamicObjectCollection("entrys");
        for (DynamicObject entry : entries) {
            boolean hasError = false;
            if (!entry.getBoolean("iscashbill")) {
                addErrorMessage(dataEntity, ResManager.loadKDString("子账户银行账号付款回单未生成，不允许进行取消付款操作。",
                        "TransBillPayPushCasValidator_13", SYSTEM_TYPE));
                hasError = true;
            }
            DynamicObject subOrg = entry.getDynamicObject("subacct_company");
            // 校验内部账号信息
            if (SystemParameterHelper.isShowInternalAccount(subOrg.getLong("id"))
                    && TransBillHelper.isInnerAcctTrans(dataEntity.getDataEntity())) {
                if (!entry.getBoolean("isinneracccashbill")) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("子账户内部账号付款回单未生成，不允许进行取消付款操作。",
                            "TransBillPayPushCasValidator_14", SYSTEM_TYPE));
                    hasError = true;
                }
                if (!entry.getBoolean("isifmbill")) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("内部金融回单未生成，不允许进行取消付款操作。",
                            "TransBillPayPushCasValidator_15", SYSTEM_TYPE));
                    hasError = true;
                }
            }
            // Stops after the first entry with any missing flag, so at most three messages are
            // added however many entries lack receipts.
            if (hasError) {
                break;
            }
        }
    }
}
