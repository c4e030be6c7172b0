/*
 * Refuses to run a scheme while a summary log row with execstatus "1" exists for the execution
 * scheme sharing its id.
 */
package kd.tmc.fca.business.validate.autotrans;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 执行校验：同 id 的智能执行方案正在执行时不允许再次执行（与 AutoTransStopValidator 相反）
 */
public class AutoTransExecValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            // Both filters must match, status "1" and this scheme's id, so log rows with other
            // status values do not block.
            QFilter[] filters = {new QFilter("execstatus", "=", "1"),
                    new QFilter("intelschemaid", "=", extendedDataEntity.getDataEntity().getLong("id"))};
            // One existence query per selected scheme.
            if (TmcDataServiceHelper.exists("gl_intelschemasumlog", filters)) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("该方案正在执行中", "AutoTransExecValidator_0", "tmc-fca-business"));
            }
        }
    }
}
