/*
 * Builds the custom filter for a bill statistics card. The card's configured schema filters are
 * merged into one filter, which is then ANDed with a restriction to the companies whose bank
 * accounts the current user is authorized for.
 */
package kd.tmc.fca.formplugin.indexCard;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.plugin.BillStatsCardCustomFilter;
import kd.bos.portal.pluginnew.CardUtils;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;

/**
 * @Description 自定义索引卡显示数据
 */
public class CustomCardPlugin extends BillStatsCardCustomFilter {

    @Override
    public QFilter getCustomFilter() {
        //获取过滤条件
        List<QFilter> schemaFilter = getSchemaFilter();
        QFilter filters = CardUtils.getQFilterFromFilters(schemaFilter);
        //根据用户获取银行账户有权限的公司
        Map<String, String> configMap = getConfigMap();
        List<Long> orgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()), configMap.get("appnum"), configMap.get("entityid"),"47150e89000000ac");
        QFilter customFilter = new QFilter("company","in",orgIds);
        // With no schema filter, the company restriction alone is returned.
        if (null != filters){
            return filters.and(customFilter);
        }
        return customFilter;
    }
}
