/*
 * Reverses the audit of transfer bills. One batch SQL update, run in its own new transaction,
 * moves the bills from audit to save status, and the whole operation fails unless the number of
 * updated rows equals the number of selected bills. Only after that succeeds are the loaded
 * entries reset to the initial pay status and normal state.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

/**
 * 描述：交易明细反审核
 */
public class TransBillUnAuditService extends AbstractTmcBizOppService {

    private static final Log logger = LogFactory.getLog(TransBillUnAuditService.class);

    @Override
    public List<String> getSelector() {
        // The entries are loaded so that the loop at the end of process can reset them.
        List<String> selector = super.getSelector();
        selector.add("entrys");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // The ids are joined into the SQL IN list. A repeated id counts twice here but matches
        // only one row, so the row check below would fail.
        List<String> pks = Arrays.stream(dataEntities).map(d -> d.getString("id")).collect(Collectors.toList());

        // An empty array skips the update, and the entry loop then has nothing to do.
        if (!CollectionUtils.isEmpty(pks)) {

            // 事务
            try (TXHandle tx = TX.requiresNew()) {
                try{
                	// The table comes from the first bill's type, so all bills must share one
                	// table.
                	String tableName = dataEntities[0].getDynamicObjectType().getAlias();
                    // 批量更新, 仅已审核的单据改为保存状态
                    String sql = "update " + tableName + " set fbillstatus = ? where fid in (" + String.join(",", pks) + ") and fbillstatus = ?";
                    // One parameter set gives a result of one element, the updated row count. The
                    // first placeholder is the new save status and the second limits the update to
                    // audited rows.
                    int[] result = DB.executeBatch(DBRouteConst.TMC, sql,
                            Collections.singletonList(new Object[]{BillStatusEnum.SAVE.getValue(), BillStatusEnum.AUDIT.getValue()}));
                    // Example: unaudit 3 bills where one is still in save status. 2 rows update, 2
                    // != 3, the whole update rolls back and the error is raised.
                    if (result.length < 1 || result[0] != pks.size()) {
                        throw new KDBizException(ResManager.loadKDString("只有已审核状态的单据允许反审核！", "TransBillUnAuditService_10", "tmc-fca-business", new Object[0]));
                    }

                } catch(Exception e){
                    logger.error(e);
                	//回滚当前事务
                    tx.markRollback();
                    // The transaction is marked for rollback before the rethrow. The error then
                    // reaches the caller, so no entries are reset.
                    throw e;
                }
            }
        }
        // Entry resets happen in memory only after every bill passed the status update. Discarded
        // entries keep their status.
        for (DynamicObject data : dataEntities) {
            DynamicObjectCollection entries = data.getDynamicObjectCollection("entrys");
            for (DynamicObject entry : entries) {
                String state = entry.getString("state");
                //已废弃数据不做任何处理,其他状态修改为初始及正常
                if (FcaTransDetailStatusEnum.DISCARD.getValue().equals(state)) {
                    continue;
                }
                // Entries in any state other than discard, pending ones included, go back to init
                // and normal.
                entry.set("paystatus", FcaTransPayStatusEnum.INIT.getValue());
                entry.set("state", FcaTransDetailStatusEnum.NORMAL.getValue());
            }
        }
    }
}
