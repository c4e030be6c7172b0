/*
 * Cancel operation for transfer bills that hands the work to TransBillCancelIfmService and returns
 * null in place of a validator.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillCancelIfmService;

/**
 * 转账单-取消Ifm处理Op
 */
public class TransBillCancelIfmOp extends TmcOperationServicePlugIn {



    @Override
    public ITmcBizOppService getBizOppService() {
        return new TransBillCancelIfmService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {

        return null;
    }

}
