/*
 * Unsubmit operation for transfer bills whose process step does nothing with the bills.
 */
package kd.tmc.fca.business.opservice.transbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 描述：交易明细撤销提交，状态由操作本身回退，无额外处理
 */
public class TransBillUnSubmitService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
    }
}
