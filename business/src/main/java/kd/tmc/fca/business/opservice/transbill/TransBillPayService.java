/*
 * Marks unpaid normal detail rows of each transfer bill as paid, hands each bill's row changes to
 * TransBillPayStatusChangeHelper, then runs one refresh operation for the entity type. For every
 * row it changes, process also stores a reset-to-INIT copy in the instance map backupDetailMap. If
 * the operation fails, handlerException replays that map on every bill. Discarded rows are passed
 * along with their stored discard details, and rows already paid or in BEIPROC are left untouched.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.helper.TransBillPayStatusChangeHelper;
import kd.tmc.fca.common.helper.TransBillPushHelper;
import kd.tmc.fca.common.property.DetailStatus;

public class TransBillPayService extends AbstractTmcBizOppService {
    private static Log logger = LogFactory.getLog(TransBillPayService.class);

    //异常时用于回滚的明细状态
    private Map<String,DetailStatus> backupDetailMap = new HashMap(10);
    @Override
    public List<String> getSelector() {
        return TransBillPushHelper.buildSelectors();
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Expected in yyyyMMdd form, the only pattern parsed below; a blank or missing value falls
        // back to today.
        String payDateStr = getOperationVariable().get("paydate");
        //给定日期或当前日期
        Date payDate = null;
        if(EmptyUtil.isEmpty(payDateStr)){
            // Formatting now as yyyyMMdd and parsing it back drops the time of day, so the pay
            // date is midnight of the current day.
            payDate = DateUtils.stringToDate(DateUtils.formatString(new Date(), "yyyyMMdd"), "yyyyMMdd");
        }else{
            payDate = DateUtils.stringToDate(payDateStr, "yyyyMMdd");
        }
        for (DynamicObject data : dataEntities) {
            DynamicObjectCollection entries = data.getDynamicObjectCollection("entrys");
            // Rebuilt for each bill and keyed by entry primary key as text; rows that match
            // neither branch below stay out of it.
            Map<String, DetailStatus> payDetail = new HashMap<>();
            for (DynamicObject entry : entries) {
                Object state = entry.get("state");
                Object payStatus = entry.get("paystatus");
                if (FcaTransDetailStatusEnum.DISCARD.getValue().equals(state)) {
                    payDetail.put(String.valueOf(entry.getPkValue()), new DetailStatus(true, entry.getString("discard_reason"), entry.getDynamicObject("discard_user"), entry.getDate("discard_time"), entry.getString("payreturninfo")));
                } else if (FcaTransDetailStatusEnum.NORMAL.getValue().equals(state) && !FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus) && !FcaTransPayStatusEnum.BEIPROC.getValue().equals(payStatus)) {
                    RequestContext requestContext = RequestContext.get();
                    Long currentUserId = Long.valueOf(requestContext.getUserId());
                    DetailStatus ds = new DetailStatus(FcaTransPayStatusEnum.PAYSUCCESS.getValue(), currentUserId);
                    // Submit time keeps the exact moment, while the pay date is the day-level
                    // value computed above.
                    ds.setSubmitPayTime(new Date());
                    //传入日期
                    ds.setPayDate(payDate);
                    payDetail.put(String.valueOf(entry.getPkValue()), ds);
                    // Undo values for this row are INIT, no submit time or pay date, and user id
                    // 0.
                    DetailStatus backupDetail = new DetailStatus();
                    backupDetail.setPayStatus(FcaTransPayStatusEnum.INIT.getValue());
                    backupDetail.setSubmitPayTime(null);
                    backupDetail.setPayDate(null);
                    backupDetail.setPayUserId(0L);
                    backupDetailMap.put(entry.getPkValue().toString(), backupDetail);
                }
            }
            // The fourth argument is null here, whereas the rollback path passes the audit bill
            // status.
            TransBillPayStatusChangeHelper.transBillChangeStatusProcess((Long)data.getPkValue(), data.getDataEntityType().getName(), payDetail, null, false);
        }
        // The entity name comes from the first bill, so at least one bill is required; the refresh
        // runs once, after every bill, with an empty object array.
        TmcOperateServiceHelper.execOperate("refresh", dataEntities[0].getDataEntityType().getName(), new DynamicObject[0], OperateOption.create());
    }

    @Override
    public void handlerException(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            // The whole backup map, holding rows of every bill handled before the failure, is
            // passed for each bill, not only that bill's own rows.
            TransBillPayStatusChangeHelper.transBillChangeStatusProcess((Long) dataEntity.getPkValue(), dataEntity.getDataEntityType().getName(), backupDetailMap, BillStatusEnum.AUDIT.getValue(), false);
        }
    }

}
