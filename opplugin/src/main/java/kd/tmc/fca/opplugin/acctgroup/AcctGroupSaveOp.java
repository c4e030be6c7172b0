/*
 * Plugs the account-group save operation into the shared treasury operation plugin by giving it a
 * save service and a save validator.
 */
package kd.tmc.fca.opplugin.acctgroup;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.acctgroup.AcctGroupSaveService;
import kd.tmc.fca.business.validate.acctgroup.AcctGroupSaveValidator;

public class AcctGroupSaveOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        // A new service instance is created on each call rather than cached, and the validator
        // getter below works the same way.
        return new AcctGroupSaveService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new AcctGroupSaveValidator();
    }
}
