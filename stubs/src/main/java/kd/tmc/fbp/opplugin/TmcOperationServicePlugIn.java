// Stand-in for the host (fbp): base of the op plug-ins. Joins the plug-in's business service and validator into the
// operation: the validator is added, the service gets the option's variables and processes the bills in the
// transaction, runs afterProcess after it and handlerException on a rollback.
package kd.tmc.fbp.opplugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class TmcOperationServicePlugIn {

    protected MainEntityType billEntityType;
    protected OperationResult operationResult;
    private OperateOption option;
    private ITmcBizOppService service;

    // called by the operation runner before the events
    public void initialize(MainEntityType billEntityType, OperationResult operationResult, OperateOption option) {
        this.billEntityType = billEntityType;
        this.operationResult = operationResult;
        this.option = option;
    }

    public ITmcBizOppService getBizOppService() {
        return null;
    }

    public AbstractTmcBizOppValidator getBizOppValidator() {
        return null;
    }

    public OperateOption getOption() {
        return option;
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
        AbstractTmcBizOppValidator validator = getBizOppValidator();
        if (validator != null) {
            e.addValidator(validator);
        }
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        service = getBizOppService();
        if (service != null) {
            service.setOperationVariable(getOption().getVariables());
            service.process(e.getDataEntities());
        }
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        if (service != null) {
            service.afterProcess(e.getDataEntities());
        }
    }

    public void rollbackOperation(RollbackOperationArgs e) {
        if (service != null) {
            service.handlerException(e.getDataEntities());
        }
    }

    public void onReturnOperation(ReturnOperationArgs e) {
    }
}
