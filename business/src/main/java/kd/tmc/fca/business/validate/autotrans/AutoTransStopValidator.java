/*
 * Checks a stop request for auto-transfer plans against their intelligent execution schemas, which
 * share the plans' ids. All the schemas are loaded in one query. For each one, a lookup in
 * "gl_intelschemasumlog" decides whether the plan with the same id gets an error. A plan whose id
 * matches no schema gets no message here.
 */
package kd.tmc.fca.business.validate.autotrans;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class AutoTransStopValidator extends AbstractTmcBizOppValidator {

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        List<Object> intellExceIds = new ArrayList<>();
        Stream.of(dataEntity).forEach(v ->
                intellExceIds.add(v.getDataEntity().get("id"))
        );

        DynamicObject[] intellExces = TmcDataServiceHelper.load("gl_intellexecschema",
                "id,sheduleplanid,number",
                new QFilter[]{
                        new QFilter("id", "in", intellExceIds),
                });
        for (DynamicObject intellExce : intellExces) {
            // A schema with at least one log row whose execstatus is "1" passes. Every other
            // loaded schema makes its plan fail with the already-finished message.
            if (this.isExecute(intellExce.getLong("id"))) continue;
            // The bill with the schema's id gets the error.
            ExtendedDataEntity matchedEntity = Stream.of(dataEntity).filter(v -> v.getDataEntity().getLong("id") == intellExce.getLong("id")).findFirst().orElse(null);
            // The null check covers a schema for which no plan in the batch has a matching id.
            if (null != matchedEntity) this.addErrorMessage(matchedEntity, ResManager.loadKDString("该方案已执行完成", "AutoTransStopValidator_1", "tmc-fca-business"));
        }

    }

    /**
     * 是否处于执行中
     */
    private boolean isExecute(long schemaId) {
        QFilter idFilter  = new QFilter("intelschemaid","=", schemaId);
        QFilter statusFilter = new QFilter("execstatus", "=", "1");
        QFilter[] filters = {statusFilter, idFilter};
        // Both filters must match, so logs of other schemas or with another status are ignored.
        // One matching row is enough, since the count is not used.
        DynamicObjectCollection processSchemaList = QueryServiceHelper.query("gl_intelschemasumlog", "id,intelschemaid", filters);
        // A null result is treated the same as an empty one.
        if (processSchemaList == null || processSchemaList.isEmpty()) {
            return false;
        }
        return true;
    }
}
