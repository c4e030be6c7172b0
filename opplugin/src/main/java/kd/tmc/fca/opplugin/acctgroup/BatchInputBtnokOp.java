/*
 * Backs the batch-add panel for account groups with validation only: this plugin supplies a
 * validator and no business service.
 */
package kd.tmc.fca.opplugin.acctgroup;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.validate.acctgroup.BatchInputBtnokValidator;

/**
 * @Descripition 银企账户组批量新增面板
 */
public class BatchInputBtnokOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        // Null means this operation contributes no business service of its own, so all of its work
        // here is the validator's checks.
        return null;
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BatchInputBtnokValidator();
    }
}
