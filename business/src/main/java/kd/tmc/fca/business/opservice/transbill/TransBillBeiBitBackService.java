/*
 * For each selected transfer bill, passes its id and entity name to
 * TransBillPayStatusChangeHelper.beiBitBack, which handles the reserve-fund failed or rejected
 * case. The selector adds the entrys collection to the loaded fields.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fca.common.helper.TransBillPayStatusChangeHelper;

/**
 * 备付金：划拨失败、已驳回
 */
public class TransBillBeiBitBackService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("entrys");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject data : dataEntities) {
            // The entity name is taken from the first record for every bill in the array.
            TransBillPayStatusChangeHelper.beiBitBack((Long)data.getPkValue(), dataEntities[0].getDataEntityType().getName());
        }

    }

}
