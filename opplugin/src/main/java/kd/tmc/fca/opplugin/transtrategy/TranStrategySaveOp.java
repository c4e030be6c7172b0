/*
 * Binds a save operation to a dedicated service and validator by overriding the two factory hooks
 * of the operation plug-in base class.
 */
package kd.tmc.fca.opplugin.transtrategy;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transtrategy.TranStrategySaveService;
import kd.tmc.fca.business.validate.transtrategy.TranStrategySaveValidator;

public class TranStrategySaveOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService(){
        // Builds a new service object on every call, so no instance is shared between calls.
        return new TranStrategySaveService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator(){
        // Also builds a new validator on every call.
        return new TranStrategySaveValidator();
    }
}
