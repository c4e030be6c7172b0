/*
 * After auto-transfer schemes are deleted, deletes the smart execution schemes that share their
 * ids, found in one query.
 */
package kd.tmc.fca.business.opservice.autotrans;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * @description 自动划转方案删除：同时删除同 id 的智能执行方案
 */
public class AutoTransDelService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        // A scheme and its execution scheme share one id, so these ids serve directly as the
        // lookup filter.
        List<Long> ids = Stream.of(dataEntities).map(v -> v.getLong("id")).collect(Collectors.toList());
        DynamicObject[] intellExces = TmcDataServiceHelper.load("gl_intellexecschema", "id",
                new QFilter[]{new QFilter("id", "in", ids)});
        // When no execution scheme matches, no delete operation is started.
        if (intellExces.length > 0) {
            // The delete runs under its own handle from TX.requiresNew rather than inside the
            // calling operation's code path.
            try (TXHandle tx = TX.requiresNew()) {
                TmcOperateServiceHelper.execOperate("delete", "gl_intellexecschema",
                        Stream.of(intellExces).map(v -> v.get("id")).toArray(), OperateOption.create());
            }
        }
    }
}
