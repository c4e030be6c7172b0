/*
 * Supplies the unsubmit operation for transfer bills with TransBillUnSubmitService and
 * TransBillUnSubmitValidator, and leaves the remaining flow to TmcOperationServicePlugIn.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillUnSubmitService;
import kd.tmc.fca.business.validate.transbill.TransBillUnSubmitValidator;

/**
 * 转账单反提交操作插件
 */
public class TransBillUnSubmitOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        // Each call returns a new service instance, and the constructor takes no arguments.
        return new TransBillUnSubmitService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new TransBillUnSubmitValidator();
    }
}
