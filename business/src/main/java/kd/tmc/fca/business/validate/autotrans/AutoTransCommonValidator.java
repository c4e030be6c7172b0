/*
 * Rejects operations on auto-transfer plans whose intelligent execution schema no longer exists.
 * It loads, in one query, every "gl_intellexecschema" record whose id equals one of the plans' own
 * ids, indexes the results by id, and adds an error to each plan that has no match.
 */
package kd.tmc.fca.business.validate.autotrans;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * @Des 约束校验
 */
public class AutoTransCommonValidator extends AbstractTmcBizOppValidator {

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        List<Long> autoTransIds = Arrays.stream(dataEntity).map(v -> {
            DynamicObject autoTrans = v.getDataEntity();
            return Long.valueOf(autoTrans.getString("id"));
        }).collect(Collectors.toList());
        // 查询对应的智能执行方案
        DynamicObject[] intellExces = TmcDataServiceHelper.load("gl_intellexecschema",
                "id,sheduleplanid,enable",
                new QFilter[]{
                        new QFilter("id", "in", autoTransIds),
                });
        // Keyed by the id as a string so it can be matched against each plan's getString("id")
        // value below.
        Map<String, DynamicObject> intellExcesIndexMap = Stream.of(intellExces).collect(Collectors.toMap(v -> v.getString("id"), p -> p));

        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            // 检查关联的智能方案是否删除
            DynamicObject autoTrans = extendedDataEntity.getDataEntity();
            DynamicObject operateIntellExces = intellExcesIndexMap.getOrDefault(autoTrans.getString("id"), null);
            // A missing schema adds an error only to that plan; the other plans in the batch are
            // still checked.
            if (null == operateIntellExces) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("该方案对应的智能执行方案已被删除", "AutoTransCommonValidator_0", "tmc-fca-business"));
            }
        }
    }
}
