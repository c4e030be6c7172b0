/*
 * Runs TransBillBeiBackWriteService for the bank write-back operation, with null returned in place
 * of a validator. After the transaction it triggers VoucherCheckHepler.doVoucherCheck for each
 * bill that has reached paid status.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillBeiBackWriteService;
import kd.tmc.fca.common.helper.VoucherCheckHepler;

public class TransBillBeiBackWriteOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new TransBillBeiBackWriteService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return null;
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        for (DynamicObject info : e.getDataEntities()) {
            // billstatus is read back from storage rather than from the in-memory entity, so the
            // check sees the status as saved after the service ran; only PAYED bills are passed to
            // the voucher check.
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(info.getPkValue(), info.getDataEntityType().getName(), "billstatus");
            if (BillStatusEnum.PAYED.getValue().equals(bill.getString("billstatus"))) {
                VoucherCheckHepler.doVoucherCheck(info);
            }
        }
    }
}
