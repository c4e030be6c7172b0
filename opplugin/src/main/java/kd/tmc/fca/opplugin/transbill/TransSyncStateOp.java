/*
 * Supplies the sync-state operation for transfer bills with TransBillSyncStateService and no
 * validator of its own.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillSyncStateService;

/**
 * 转账单同步状态操作插件
 */
public class TransSyncStateOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new TransBillSyncStateService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // Returns null rather than a validator object, so no operation-specific validator is
        // supplied.
        return null;
    }

}
