/*
 * Stopping auto-transfer schemes stops the smart execution schemes with the same ids, in one stop
 * operation under a new transaction handle.
 */
package kd.tmc.fca.business.opservice.autotrans;

import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * @description 自动划转方案停止：停止同 id 的执行中的智能执行方案
 */
public class AutoTransStopService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // No lookup first: every selected id goes to the stop operation whether or not an
        // execution scheme exists for it.
        Object[] intellExceIds = Stream.of(dataEntities).map(v -> v.get("id")).toArray();
        try (TXHandle tx = TX.requiresNew()) {
            TmcOperateServiceHelper.execOperate("stop", "gl_intellexecschema", intellExceIds, OperateOption.create());
        }
    }
}
