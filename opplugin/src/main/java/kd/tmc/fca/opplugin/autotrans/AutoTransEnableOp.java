/*
 * Runs the automatic-transfer enable operation through the common service and validator. It sets
 * the option variable operName to "enable", which is all that separates it from the disable
 * operation using the same classes.
 */
package kd.tmc.fca.opplugin.autotrans;

import kd.bos.dataentity.OperateOption;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.autotrans.AutoTransCommService;
import kd.tmc.fca.business.validate.autotrans.AutoTransCommonValidator;

/**
 * @Descripition 自动调剂启用
 */
public class AutoTransEnableOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new AutoTransCommService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new AutoTransCommonValidator();
    }

    @Override
    public OperateOption getOption() {
        //获取操作子类设置的操作参数信息
        OperateOption option = super.getOption();
        // The option object is taken from super.getOption(), changed in place and then returned,
        // so this value is added on top of the base-class settings.
        option.setVariableValue("operName", "enable");
        return option;
    }

}
