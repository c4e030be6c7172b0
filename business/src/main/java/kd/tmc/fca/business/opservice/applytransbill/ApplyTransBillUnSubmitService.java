/*
 * Unsubmit operation for transfer apply bills with no extra processing; process leaves every bill
 * as it is.
 */
package kd.tmc.fca.business.opservice.applytransbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 转账申请单撤销：状态由操作本身回退，提交时去掉的零金额分录无需恢复
 */
public class ApplyTransBillUnSubmitService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
    }
}
