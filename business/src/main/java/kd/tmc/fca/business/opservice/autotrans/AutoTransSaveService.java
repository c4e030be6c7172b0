/*
 * After auto-transfer schemes are saved, keeps one smart execution scheme per scheme under the
 * same id. Existing ones are loaded in one query and updated, missing ones are created, and all
 * are saved together in a single save operation.
 */
package kd.tmc.fca.business.opservice.autotrans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fca.common.enums.FcaTransTypeEnum;

/**
 * @description 自动划转方案保存：新建或更新同 id 的智能执行方案
 */
public class AutoTransSaveService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // These are the fields copied to the execution scheme in afterProcess.
        List<String> selector = super.getSelector();
        selector.add("number");
        selector.add("name");
        selector.add("executor");
        selector.add("enable");
        selector.add("type");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
    }

    /**
     * 保存后执行，新方案此时已有 id
     */
    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        List<Long> ids = Stream.of(dataEntities).map(v -> v.getLong("id")).collect(Collectors.toList());
        DynamicObject[] intellExces = TmcDataServiceHelper.load("gl_intellexecschema", "id,number,name,executor,enable",
                new QFilter[]{new QFilter("id", "in", ids)});
        // Map by id for lookup; ids from the query are primary keys, so toMap meets no duplicate
        // key.
        Map<Long, DynamicObject> intellExcesMap = Stream.of(intellExces).collect(Collectors.toMap(v -> v.getLong("id"), p -> p));
        List<DynamicObject> saveList = new ArrayList<>(dataEntities.length);
        for (DynamicObject autoTrans : dataEntities) {
            DynamicObject intellExce = intellExcesMap.get(autoTrans.getLong("id"));
            // No execution scheme yet: create one under the scheme's own id.
            if (null == intellExce) {
                intellExce = BusinessDataServiceHelper.newDynamicObject("gl_intellexecschema");
                intellExce.set("id", autoTrans.getLong("id"));
                // Enable is copied only on creation; an existing execution scheme keeps its own
                // enable value on later saves.
                intellExce.set("enable", autoTrans.getString("enable"));
            }
            // Number, name and executor are copied on every save, so the execution scheme follows
            // edits to the scheme.
            intellExce.set("number", autoTrans.getString("number"));
            intellExce.set("name", autoTrans.get("name"));
            intellExce.set("executor", autoTrans.getDynamicObject("executor"));
            // Type TRANSFER maps to operation autotransfer; every other type value, empty
            // included, maps to autotrans.
            intellExce.set("operation", FcaTransTypeEnum.TRANSFER.getValue().equals(autoTrans.getString("type")) ? "autotransfer" : "autotrans");
            saveList.add(intellExce);
        }
        // All execution schemes, new and updated, are saved in one operation under a new
        // transaction handle.
        try (TXHandle tx = TX.requiresNew()) {
            TmcOperateServiceHelper.execOperate("save", "gl_intellexecschema",
                    saveList.toArray(new DynamicObject[0]), OperateOption.create());
        }
    }
}
