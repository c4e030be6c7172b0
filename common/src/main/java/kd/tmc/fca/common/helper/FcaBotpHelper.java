/*
 * Turns source bills into target bills through the platform push (BOTP convert) service and
 * returns the generated target objects. Both methods fill a PushArgs the same way. They take the
 * source entity name from the first bill and the target entity from the caller. They differ only
 * in how the selected rows are built: one row per whole bill, or one row per chosen entry. After
 * ConvertServiceHelper.push succeeds, the targets are loaded with a provider that fills in their
 * referenced data. On failure the service message is logged and thrown as a KDException, so
 * callers never get a partial result.
 */
package kd.tmc.fca.common.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/**
 * <p>业务单据拉单Helper类</p>
 *
 **/
public class FcaBotpHelper {

    private static final Log logger = LogFactory.getLog(FcaBotpHelper.class);

    /**
     * srcBills must hold at least one bill, because the entity name is read from srcBills[0]. An
     * empty array throws ArrayIndexOutOfBoundsException before any push. Every bill is treated as
     * being of the first bill's entity type.
     */
    public static DynamicObject[] push(DynamicObject[] srcBills,String targetEntity) {

        // 1.构建拉单参数类
        PushArgs pushArgs = new PushArgs();
        //源单实体
        String srcEntityName = srcBills[0].getDataEntityType().getName();
        //源单和目标单编码
        pushArgs.setSourceEntityNumber(srcEntityName);
        pushArgs.setTargetEntityNumber(targetEntity);
        pushArgs.setHasRight(true);
        pushArgs.setAppId("");
        pushArgs.setDefOrgId(0l);
        pushArgs.setRuleId("");
        pushArgs.setBuildConvReport(true);
        // Each source bill gives one selected row, keyed only by its "id" value, so each bill is
        // pushed as a whole. For bills with ids 101 and 102, the list holds two rows.
        List<ListSelectedRow> selectedRows = new ArrayList(10);
        for (DynamicObject srcBill : srcBills) {
            selectedRows.add(new ListSelectedRow(srcBill.getLong("id")));
        }
        //源单数据
        pushArgs.setSelectedRows(selectedRows);

        // 3.拉单
        ConvertOperationResult pushResult = ConvertServiceHelper.push(pushArgs);
        if (pushResult.isSuccess()) {
            //加载目标单据数据类
            MainEntityType targetMainType = EntityMetadataCache.getDataEntityType(targetEntity);
            //构建参考数据提供者
            IRefrencedataProvider provider = new IRefrencedataProvider() {
                @Override
                public void fillReferenceData(Object[] objs, IDataEntityType dataEntityType) {
                    BusinessDataReader.loadRefence(objs, dataEntityType);
                }
            };
            //加载目标单据数据
            List<DynamicObject> targetBillObjs = pushResult.loadTargetDataObjects(provider, targetMainType);
            // An empty list of targets gives an empty array, not null.
            return targetBillObjs.toArray(new DynamicObject[0]);
        } else {
            String errMessage = pushResult.getMessage();
            logger.error("FcaBotpHelper.push pushresult error:" + errMessage);
            // The failure path never returns. The push message becomes both the log text and the
            // exception message.
            throw new KDException(new ErrorCode("", errMessage), new Object[0]);
        }
    }

    /**
     * 指定分录拉单
     * @param srcBills 源单
     * @param entryPropName 指定分录名
     * @param entryIdSet 指定分录ID
     * @param targetEntity 目标单
     * @return 目标单据
     */
    public static DynamicObject[] pushBySpecifiedEntry(DynamicObject[] srcBills, String entryPropName, Set<Long> entryIdSet, String targetEntity) {

        // 1.构建拉单参数类
        PushArgs pushArgs = new PushArgs();
        //源单实体
        String srcEntityName = srcBills[0].getDataEntityType().getName();
        //源单和目标单编码
        pushArgs.setSourceEntityNumber(srcEntityName);
        pushArgs.setTargetEntityNumber(targetEntity);
        pushArgs.setHasRight(true);
        pushArgs.setAppId("");
        pushArgs.setDefOrgId(0l);
        pushArgs.setRuleId("");
        pushArgs.setBuildConvReport(true);
        List<ListSelectedRow> selectedRows = new ArrayList(10);
        // Each matching entry becomes its own row, carrying the bill id, the entry collection name
        // and the entry key. For bill 100 with entries 1, 2 and 3 and an entryIdSet of {2, 3}, two
        // rows result: (100, 2) and (100, 3). If no entry matches, the list stays empty and the
        // push is still called.
        for (DynamicObject srcBill : srcBills) {
            DynamicObjectCollection entries = srcBill.getDynamicObjectCollection(entryPropName);
            for (DynamicObject entry : entries) {
                // Matching relies on Object.equals against a Set<Long>, so entry keys must be Long
                // values to match. An entry key of another numeric type would be skipped.
                if (entryIdSet.contains(entry.getPkValue())) {
                    ListSelectedRow row = new ListSelectedRow(srcBill.getLong("id"));
                    row.setEntryEntityKey(entryPropName);
                    row.setEntryPrimaryKeyValue(entry.getPkValue());
                    selectedRows.add(row);
                }
            }
        }
        //源单数据
        pushArgs.setSelectedRows(selectedRows);

        // 3.拉单
        ConvertOperationResult pushResult = ConvertServiceHelper.push(pushArgs);
        if (pushResult.isSuccess()) {
            //加载目标单据数据类
            MainEntityType targetMainType = EntityMetadataCache.getDataEntityType(targetEntity);
            //构建参考数据提供者
            IRefrencedataProvider provider = new IRefrencedataProvider() {
                @Override
                public void fillReferenceData(Object[] objs, IDataEntityType dataEntityType) {
                    BusinessDataReader.loadRefence(objs, dataEntityType);
                }
            };
            //加载目标单据数据
            List<DynamicObject> targetBillObjs = pushResult.loadTargetDataObjects(provider, targetMainType);
            return targetBillObjs.toArray(new DynamicObject[0]);
        } else {
            String errMessage = pushResult.getMessage();
            // The log text is the same as in the whole-bill method, so log entries from the two
            // methods read alike.
            logger.error("FcaBotpHelper.push pushresult error:" + errMessage);
            throw new KDException(new ErrorCode("", errMessage), new Object[0]);
        }
    }

}
