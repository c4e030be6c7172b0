/*
 * Plugs ManualBookBillService into the TmcOperationServicePlugIn flow as this operation's service
 * and returns null in place of a validator.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.ManualBookBillService;

/**
 * 转账单-手工记账Op
 */
public class ManualBookBillOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new ManualBookBillService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return null;
    }
}
