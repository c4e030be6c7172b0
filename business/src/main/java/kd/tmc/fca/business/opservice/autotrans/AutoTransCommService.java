/*
 * Enables or disables the intelligent execution schemas (gl_intellexecschema) tied to the selected
 * auto-transfer schemes, using each scheme's id directly as the schema id. The operation name
 * comes from the operation variables; the schemas are loaded in one query and indexed by id. Only
 * schemas not yet in the target state are collected. Those ids then run through the same-named
 * operation on gl_intellexecschema inside a new transaction.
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
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * @description 自动划转方案启用禁用基础服务
 */
public class AutoTransCommService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        Map<String, String> operVariMap = this.getOperationVariable();
        // For "disable" the targets are schemas whose enable is "1"; for any other name, such as
        // "enable", they are those with "0".
        String operName = operVariMap.get("operName");
        //获取方案是否启用字段值
        String enable = operName.equals("disable") ? "1" : "0";
        //获取智能交易执行方案id
        List<Long> intellExceIds = Stream.of(dataEntities)
                .map(v -> v.getLong("id")).collect(Collectors.toList());
        // 加载智能交易执行方案
        DynamicObject[] intellExces = TmcDataServiceHelper.load("gl_intellexecschema", "id,sheduleplanid,enable",
                new QFilter[]{new QFilter("id", "in", intellExceIds)});
        // Keyed by the string form of id, so the lookup below must use String.valueOf on each
        // scheme's long id.
        Map<String, DynamicObject> intellExcesIndexMap = Stream.of(intellExces)
                .collect(Collectors.toMap(v -> v.getString("id"), p -> p));
        // 获取需要操作的智能交易执行方案
        List<Long> operateIntellExcesIds = new ArrayList<>();
        for (DynamicObject autoTrans : dataEntities) {
            long autoTransId = autoTrans.getLong("id");
            DynamicObject operateIntellExces = intellExcesIndexMap.getOrDefault(String.valueOf(autoTransId), null);
            // Skips schemes with no matching schema, and schemas already in the target state:
            // disabling a schema whose enable is "0" does nothing.
            if (null != operateIntellExces && operateIntellExces.getString("enable").equals(enable)) {
                operateIntellExcesIds.add(autoTransId);
            }
        }
        if (!CollectionUtils.isEmpty(operateIntellExcesIds)) {
            // requiresNew runs the operation in its own transaction, apart from the one that
            // called this service.
            try (TXHandle tx = TX.requiresNew()) {
                // 执行操作
                TmcOperateServiceHelper.execOperate(operName, "gl_intellexecschema",
                        operateIntellExcesIds.toArray(), OperateOption.create());
            }
        }
    }
}
