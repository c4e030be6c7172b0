/*
 * On unaudit, recomputes each bill's header transfer total from its entry amounts.
 */
package kd.tmc.fca.business.opservice.applytransbill;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 转账申请单反审核：撤回审核时写入的调拨总金额，恢复为分录调拨金额之和
 */
public class ApplyTransBillUnAuditService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("transamount");
        // Loaded so the sum below sees every entry amount.
        selector.add("entrys.transamt");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject data : dataEntities) {
            // The sum starts at zero: entries of 30 and 70 give 100, and a bill with no entries
            // gets zero.
            BigDecimal transAmount = data.getDynamicObjectCollection("entrys").stream()
                    .map(v -> v.getBigDecimal("transamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
            data.set("transamount", transAmount);
        }
    }
}
