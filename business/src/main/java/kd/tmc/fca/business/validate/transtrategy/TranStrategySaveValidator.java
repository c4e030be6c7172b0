/*
 * Checks a transfer strategy when it is saved. The number must be unique among fca_transtrategy
 * records, collection or allocation must be enabled, the minimum amounts must not fall below the
 * promised interest, and the amount required by the chosen collection or allocation way must be
 * filled in. The messages for one strategy are joined and thrown together as one FcaException with
 * code ALLEXCEPTION. Because the throw happens inside the loop, the first strategy with any error
 * stops the batch, and later strategies are not checked.
 */
package kd.tmc.fca.business.validate.transtrategy;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.enums.FcaDownWayEnum;
import kd.tmc.fca.common.enums.FcaUpWayEnum;
import kd.tmc.fca.common.errorcode.ErrorCodeUtils;
import kd.tmc.fca.common.errorcode.TransErrorCode;
import kd.tmc.fca.common.exception.FcaException;
import kd.tmc.fca.common.util.String2DecUtil;

/**
 * @description: 调拨策略 保存校验器
 */
public class TranStrategySaveValidator extends AbstractTmcBizOppValidator {

    /**
     * Each failed rule appends its message and a full-width semicolon to errorMsg. This lets the
     * user see every problem at once, in the single exception thrown at the end.
     */
    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {

        // Each strategy starts a fresh message buffer, so messages from one strategy never carry
        // over to the next.
        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            DynamicObject transStrategy = dataEntity.getDataEntity();
            StringBuilder errorMsg = new StringBuilder();

            //校验编号
            QFilter qFilter = new QFilter("number", "=", dataEntity.getBillNo());
            // A record that is already saved has a primary key and is left out of the search, so
            // saving it again under its own number is not a duplicate. A new record has no key, so
            // it clashes with any existing record that has the same number.
            if (dataEntity.getBillPkId() != null) {
                qFilter.and("id", "<>", dataEntity.getBillPkId());
            }
            // Any row found means another strategy already uses this number.
            DynamicObject obj = QueryServiceHelper.queryOne("fca_transtrategy",
                    "id,name", new QFilter[]{qFilter});
            if (obj != null) {
                FcaException fcaException = new FcaException(new TransErrorCode().EXISTNUMBER());
                errorMsg.append(fcaException.getMessage()).append('；');
            }
            //归集和下拨 必填一个
            if (!(Boolean) transStrategy.get("istransup") && !(Boolean) transStrategy.get("istransdown")) {
                // This is reported when both collection and allocation are unticked.
                FcaException fcaException = new FcaException(new TransErrorCode().MUSTWRITEUPANDDOWN());
                errorMsg.append(fcaException.getMessage()).append('；');
            }

            //日常归集策略
            //如果承诺归集利息大于0 勾选要归集 归集方式不为归集至额度 最低归集额小于承诺归集利息
            if (BigDecimal.ZERO.compareTo(String2DecUtil.string2Dec((String) transStrategy.get("transint"))) < 0 && (Boolean) transStrategy.get("istransup")) {
                // Example: transint "100" becomes 100, the collection way is not "up to quota",
                // and minupamt is 50. Since 50 < 100, the error is added. A minupamt of 100 or
                // more passes. The check is skipped when transint is zero or below, or when
                // collection is off.
                if (!FcaUpWayEnum.ISUPQUOTA.getValue().equals(transStrategy.get("upway")) &&
                    ((BigDecimal)transStrategy.get("minupamt")) .compareTo(String2DecUtil.string2Dec((String) transStrategy.get("transint")))<0) {
                    FcaException fcaException = new FcaException(new TransErrorCode().MUSTUPCOMPARE());
                    errorMsg.append(fcaException.getMessage()).append('；');
                }
            }



            //日常下拨策略
            //如果承诺下拨利息大于0 且勾选要下拨 下拨方式不为敞口下拨 最低下拨额小于承诺下拨利息
            if (BigDecimal.ZERO.compareTo(String2DecUtil.string2Dec((String) transStrategy.get("transint"))) < 0 && (Boolean) transStrategy.get("istransdown")) {
                // This mirrors the collection rule for allocation, using mindownamt. The
                // exposure-quota way is exempt from it.
                if ( !FcaDownWayEnum.ISDOWNQUOTA.getValue().equals(transStrategy.get("downway")) &&
                        ((BigDecimal)transStrategy.get("mindownamt")) .compareTo(String2DecUtil.string2Dec((String) transStrategy.get("transint")))<0) {
                    FcaException fcaException = new FcaException(new TransErrorCode().MUSTDOWNCOMPARE());
                    errorMsg.append(fcaException.getMessage()).append('；');
                }
            }

            // 归集策略-归集方式 勾选是否归集
            if ((Boolean) transStrategy.get("istransup") && EmptyUtil.isEmpty(transStrategy.get("upway"))) {
                // Collection is ticked but no collection way is chosen.
                FcaException fcaException = new FcaException(new TransErrorCode().MUSTWRITEUPWAY());
                errorMsg.append(fcaException.getMessage()).append('；');
            }

            // 归集策略-归集方式 归集至额度 上归集额没有录入
            if (BigDecimal.ZERO.compareTo((BigDecimal) transStrategy.get("upquotaamt")) == 0 && FcaUpWayEnum.ISUPQUOTA.getValue().equals(transStrategy.get("upway"))) {
                // A zero amount counts as not entered. This check and the next two each apply only
                // to their own collection way.
                FcaException fcaException = new FcaException(new TransErrorCode().MUSTWRITEUPQUOTAAMT());
                errorMsg.append(fcaException.getMessage()).append('；');
            }

            // 归集策略-归集方式 按比例归集 上归集比例 没有录入
            if (BigDecimal.ZERO.compareTo((BigDecimal) transStrategy.get("transupscale")) == 0 && FcaUpWayEnum.ISSCALE.getValue().equals(transStrategy.get("upway"))) {
                FcaException fcaException = new FcaException(new TransErrorCode().MUSTWRITETRANSUPSCALE());
                errorMsg.append(fcaException.getMessage()).append('；');
            }
            // 归集策略-归集方式 保留安全垫 安全垫额度没有录入
            if (BigDecimal.ZERO.compareTo((BigDecimal) transStrategy.get("safetyamt")) == 0 && FcaUpWayEnum.ISSAFETY.getValue().equals(transStrategy.get("upway"))) {
                FcaException fcaException = new FcaException(new TransErrorCode().MUSTWRITESAFETYAMT());
                errorMsg.append(fcaException.getMessage()).append('；');
            }


            // 下拨策略-下拨方式 勾选下拨
            if ((Boolean) transStrategy.get("istransdown") && !FcaDownWayEnum.ISDOWNQUOTA.getValue().equals(transStrategy.get("downway"))
                    && !FcaDownWayEnum.ISPOLISH.getValue().equals(transStrategy.get("downway")) ) {
                // When allocation is ticked, the allocation way must be either the exposure quota
                // or the fixed balance. Any other value, including an empty one, is reported.
                FcaException fcaException = new FcaException(new TransErrorCode().MUSTWRITEDOWNWAY());
                errorMsg.append(fcaException.getMessage()).append('；');
            }

            // 下拨策略-下拨方式 敞口下拨  下拨额度没有录入
            if (BigDecimal.ZERO.compareTo((BigDecimal) transStrategy.get("downquotaamt")) == 0 && FcaDownWayEnum.ISDOWNQUOTA.getValue().equals(transStrategy.get("downway"))) {
                // As for collection, a zero amount counts as missing for the chosen allocation
                // way.
                FcaException fcaException = new FcaException(new TransErrorCode().MUSTWRITEDOWNQUOTAAMT());
                errorMsg.append(fcaException.getMessage()).append('；');
            }
            // 下拨策略 固定余额没有录入
            if (BigDecimal.ZERO.compareTo((BigDecimal) transStrategy.get("solidbal")) == 0 && FcaDownWayEnum.ISPOLISH.getValue().equals(transStrategy.get("downway"))) {
                FcaException fcaException = new FcaException(new TransErrorCode().MUSTWRITESOLIDBALANCE());
                errorMsg.append(fcaException.getMessage()).append('；');
            }

            // Example: two failed rules give "msgA；msgB；" in one exception. A strategy with no
            // failed rule throws nothing, and the loop goes on to the next strategy.
            if (errorMsg.length() != 0) {
                throw new FcaException(ErrorCodeUtils.create("ALLEXCEPTION", errorMsg.toString()));
            }
        }

    }
}
