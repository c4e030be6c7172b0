/*
 * Handles submit for transfer bills. process does nothing, and afterProcess runs the "save"
 * operation again for bills that carry a source bill id, so the save logic also runs for bills
 * pushed from another bill.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 描述：交易明细提交 
 */
public class TransBillSubmitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("sourcebillid");

        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
    	
    }

	@Override
	public void afterProcess(DynamicObject[] dataEntities) throws KDException {
		List<DynamicObject> waitSaveObj = new ArrayList<>();
		for (DynamicObject transBill : dataEntities) {
			String sourcebillId = transBill.getString("sourcebillid");
			// An empty id or "0" means the bill has no source bill, so it is not saved again.
			if (!EmptyUtil.isEmpty(sourcebillId) && !sourcebillId.equals("0")) {
				waitSaveObj.add(transBill);
			}
		}
		if (!CollectionUtils.isEmpty(waitSaveObj)) {
			// The entity name of the first collected bill is used for the whole batch.
			OperationServiceHelper.executeOperate("save",
					waitSaveObj.get(0).getDynamicObjectType().getName(),
					waitSaveObj.toArray(new DynamicObject[waitSaveObj.size()]), OperateOption.create());
		}
	}
}
