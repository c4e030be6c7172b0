// Stand-in for the host platform (fbp): amounts of the cashier's stored pay bills (cas_paybill) and agent pay bills
// (cas_agentpaybill) of an account and currency: on the way (BEING, plus SUBMIT and AUDIT unless paying) or paid in a period.
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;

public class CasBusinessHelper {

    public static BigDecimal getPayBillOnWayAmt(Long acctId, Long currencyId, boolean isPay) {
        return sum("cas_paybill", acctId, currencyId, onWay(isPay));
    }

    public static BigDecimal getAgentPayBillOnWayAmt(Long acctId, Long currencyId, boolean isPay) {
        return sum("cas_agentpaybill", acctId, currencyId, onWay(isPay));
    }

    public static BigDecimal getAgentPayBillPayAmt(Long acctId, Long currencyId, Date startTime, Date endTime) {
        return sum("cas_agentpaybill", acctId, currencyId, new QFilter("billstatus", "=", BillStatusEnum.PAYED.getValue()),
                new QFilter("paydate", ">=", startTime), new QFilter("paydate", "<=", endTime));
    }

    private static QFilter onWay(boolean isPay) {
        String being = BillStatusEnum.BEING.getValue();
        return new QFilter("billstatus", "in", isPay ? new String[]{being}
                : new String[]{being, BillStatusEnum.SUBMIT.getValue(), BillStatusEnum.AUDIT.getValue()});
    }

    private static BigDecimal sum(String entity, Long acctId, Long currencyId, QFilter... filters) {
        List<QFilter> all = new ArrayList<>(Arrays.asList(filters));
        all.add(new QFilter("payeracctbank", "=", acctId));
        all.add(new QFilter("currency", "=", currencyId));
        BigDecimal amount = BigDecimal.ZERO;
        for (DynamicObject bill : QueryServiceHelper.query(entity, "actpayamt", all.toArray(new QFilter[0]))) {
            amount = amount.add(bill.getBigDecimal("actpayamt"));
        }
        return amount;
    }
}
