/*
 * Test helpers. save builds and stores a record from name/value pairs; run reloads stored bills by
 * primary key, sets entity, operation and option on the validator, runs it and groups its error
 * messages by primary key. Bills must be saved before run so the reload finds them.
 */
package kd.tmc.fca.business.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * Test helpers: records in the stand-in store, and a validator run as the host runs it.
 */
public class ValidatorRun {

    public static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        // Arguments alternate field name and value; an odd count fails on the missing last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /** Loads the bills, runs the validator on them and gives its messages by bill id. */
    public static Map<Object, List<String>> run(AbstractTmcBizOppValidator validator, String entity, String opKey, DynamicObject... bills) {
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[bills.length];
        for (int i = 0; i < bills.length; i++) {
            // Reloaded so the validator sees the stored state; the array index becomes the data
            // entity index.
            dataEntities[i] = new ExtendedDataEntity(BusinessDataServiceHelper.loadSingle(bills[i].getPkValue(), entity), i);
        }
        validator.setEntityKey(entity);
        validator.setOperateKey(opKey);
        validator.setOption(OperateOption.create());
        validator.setDataEntities(dataEntities);
        validator.validate();
        Map<Object, List<String>> messages = new HashMap<>();
        for (OperateErrorInfo info : validator.getValidateResult().getAllErrorInfo()) {
            // Each message reads "level: text", such as "Error: " followed by the text; bills
            // without messages get no key.
            messages.computeIfAbsent(info.getPkValue(), k -> new ArrayList<>()).add(info.getLevel() + ": " + info.getMessage());
        }
        return messages;
    }
}
