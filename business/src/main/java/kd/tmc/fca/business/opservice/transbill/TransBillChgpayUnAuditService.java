/*
 * Reverses a change bill's submit or audit mark on its source bill. It reloads the first change
 * bill, loads its source and saves it with ischangepaych set to "0". Channels and entry states
 * changed at audit are left as they are.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * @description 支付渠道变更单：单据反审核
 */
public class TransBillChgpayUnAuditService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        return super.getSelector();
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        //获取支付渠道变更单，以及其源单
        DynamicObject chgpayBill = dataEntities[0];
        // getSelector adds no fields, so the change bill is reloaded in full before sourcebillid
        // and sourcebilltype are read.
        chgpayBill = BusinessDataServiceHelper.loadSingle(chgpayBill.getPkValue(), "fca_transchgbill");
        DynamicObject sourceBill = BusinessDataServiceHelper.loadSingle(chgpayBill.getLong("sourcebillid"),chgpayBill.getString("sourcebilltype"));
        //清除源单-变更支付渠道标记
        sourceBill.set("ischangepaych", "0");
        BusinessDataServiceHelper.save(sourceBill.getDataEntityType(), new DynamicObject[]{ sourceBill });
    }

}
