/*
 * Supplies the save operation for transfer bills with TransBillSaveService and
 * TransBillSaveValidator, and inherits every other step from TmcOperationServicePlugIn.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillSaveService;
import kd.tmc.fca.business.validate.transbill.TransBillSaveValidator;

/**
 * 转账单保存操作插件
 */
public class TransBillSaveOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        // Each call returns a new service built without the entity's field keys, unlike the
        // cancel-pay service.
        return new TransBillSaveService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new TransBillSaveValidator();
    }

}
