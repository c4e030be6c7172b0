/*
 * Applies payment statuses reported for transfer-bill entries. For each bill, process parses the
 * JSON operation variable detailMap, keyed by entry id, into DetailStatus values. It then clears
 * the cash-bill, ifm-bill and inner-account cash-bill flags on listed entries whose pay status is
 * not PAYSUCCESS. Depending on the source variable, it then hands the bill and map to
 * TransBillPayStatusChangeHelper. If the operation fails, handlerException calls the same helper
 * with backupDetailMap, and afterProcess runs the "synctrigger" operation on the whole batch.
 */
package kd.tmc.fca.business.opservice.transbill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.helper.TransBillPayStatusChangeHelper;
import kd.tmc.fca.common.helper.TransBillPushHelper;
import kd.tmc.fca.common.property.DetailStatus;

public class TransBillSyncStateService extends AbstractTmcBizOppService {

    private static Log logger = LogFactory.getLog(TransBillSyncStateService.class);

    /**
     * Status map passed to the helper from handlerException, keyed like detailMap.
     */
    private Map<String, DetailStatus> backupDetailMap = new HashMap<>(10);

    @Override
    public List<String> getSelector() {
        return TransBillPushHelper.buildSelectors();
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject data : dataEntities) {
            // The same variable is read and parsed again for each bill, so every bill in the batch
            // sees the same map.
            String detail = this.getOperationVariable().get("detailMap");
            // key为分录ID
            Map<String, DetailStatus> detailMap = JSON.parseObject(detail, new TypeReference<Map<String,DetailStatus>>(){});
            DynamicObjectCollection entrys = data.getDynamicObjectCollection("entrys");
            for (DynamicObject entry : entrys) {
                //未支付成功时重置生成标识
            	if(detailMap.get(entry.getPkValue().toString())==null)
            	{
            		continue;
            	}
                String payStatus = detailMap.get(entry.getPkValue().toString()).getPayStatus();
                // 汇兑单生成
                if(!FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus) && "1".equals(entry.getString("iscashbill"))){
                    entry.set("iscashbill", "0");
                }
                // 账户交易链路
                if(!FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus) && "1".equals(entry.getString("isifmbill"))){
                    entry.set("isifmbill", "0");
                }
                // 企业内部账户下推汇兑单
                if(!FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus) && "1".equals(entry.getString("isinneracccashbill"))){
                    entry.set("isinneracccashbill", "0");
                }
            }
            // "sync" applies the queried statuses. "writeBack" acts only when detailMap is not empty.
            // For any other source, only the flags are reset.
            if("sync".equals(getOperationVariable().get("source"))) { //查询结果回写

                // The sync path passes the bill object, the dateType variable and no bill status.
                TransBillPayStatusChangeHelper.transBillChangeStatusProcess(data,
                        this.getOperationVariable().get("dateType"),
                        detailMap, null, true, true);
            } else if("writeBack".equals(getOperationVariable().get("source"))) {

                if (!detailMap.isEmpty()) {
                    // The writeBack path passes the bill id and entity name with the audit status,
                    // and it is skipped when the map is empty.
                    TransBillPayStatusChangeHelper.transBillChangeStatusProcess((Long)data.getPkValue(),
                            data.getDataEntityType().getName(), detailMap, BillStatusEnum.AUDIT.getValue(), true);
                }
            }
        }

    }

	@Override
	public void handlerException(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            // Each bill goes through the helper with backupDetailMap and the audit status, the
            // same way as the writeBack path.
            TransBillPayStatusChangeHelper.transBillChangeStatusProcess((Long)dataEntity.getPkValue(),
                    dataEntity.getDataEntityType().getName(), backupDetailMap, BillStatusEnum.AUDIT.getValue(), true);
        }
	}

	@Override
	public void afterProcess(DynamicObject[] dataEntities) throws KDException {
		super.afterProcess(dataEntities);
		// synctrigger runs for all the bills, using the first bill's entity name.
		TmcOperateServiceHelper.execOperate("synctrigger", dataEntities[0].getDataEntityType().getName(), dataEntities, OperateOption.create());
	}

}
