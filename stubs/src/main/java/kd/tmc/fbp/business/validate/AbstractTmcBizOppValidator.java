// Stand-in for the host (fbp): base of the operations' validators. The host sets the entity key,
// operation key, option and data entities, calls validate() and reads getValidateResult().
package kd.tmc.fbp.business.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.KDBizException;

public abstract class AbstractTmcBizOppValidator {

    protected String entityKey;
    private String operateKey;
    private OperateOption option = OperateOption.create();
    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private final ValidateResult validateResult = new ValidateResult();

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public abstract void validate(ExtendedDataEntity[] dataEntities) throws KDBizException;

    public void validate() {
        validate(dataEntities);
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Warning);
    }

    private void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        OperateErrorInfo info = new OperateErrorInfo();
        info.setPkValue(dataEntity.getBillPkId());
        info.setDataEntityIndex(dataEntity.getDataEntityIndex());
        info.setMessage(message);
        info.setLevel(level);
        validateResult.getAllErrorInfo().add(info);
    }


    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }
}
