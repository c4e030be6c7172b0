/*
 * Cancel operation for transfer bills that hands the work to TransBillCancelInnerCasService and
 * returns null in place of a validator.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillCancelInnerCasService;

/**
 * 转账单-取消内部账户操作Op
 */
public class TransBillCancelInnerCasOp extends TmcOperationServicePlugIn {



    @Override
    public ITmcBizOppService getBizOppService() {
        return new TransBillCancelInnerCasService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {

        return null;
    }

}
