/*
 * Runs at audit: each entry whose transfer amount is null or zero takes its applied amount, and
 * the bill's transfer total is set from its amount field; getSelector names the four fields that
 * process reads and writes.
 */
package kd.tmc.fca.business.opservice.applytransbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class ApplyTransBillAuditService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = new ArrayList<>();
        selector.add("transamount");
        selector.add("entrys.transamt");
        selector.add("entrys.applyamt");
        selector.add("amount");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for(DynamicObject data : dataEntities){
            DynamicObjectCollection entrys = data.getDynamicObjectCollection("entrys");
            for(DynamicObject entry : entrys){
                // 划转金额为空或为零时取申请金额
                if(null == entry.get("transamt") || BigDecimal.ZERO.compareTo((BigDecimal) entry.get("transamt"))== 0){
                    // compareTo ignores scale, so 0.00 also counts as zero: transamt 0.00 with
                    // applyamt 500 becomes 500.
                    entry.set("transamt", entry.getBigDecimal("applyamt"));
                }
            }
            // The bill total is overwritten with amount on every audit, whatever it held, and is
            // not summed from the entries filled in above.
            data.set("transamount", data.getBigDecimal("amount"));
        }
    }


}
