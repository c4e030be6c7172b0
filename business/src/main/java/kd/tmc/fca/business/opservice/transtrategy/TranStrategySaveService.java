/*
 * Save operation for transfer strategies whose process step leaves the bills unchanged.
 */
package kd.tmc.fca.business.opservice.transtrategy;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 划拨策略保存：校验在 TranStrategySaveValidator 中，保存本身无其他处理
 */
public class TranStrategySaveService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
    }
}
