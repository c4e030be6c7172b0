// Stand-in for other applications' op plug-ins, registered in their entities' metadata: ledger vouchers checked or
// unchecked (gl_voucher ischeck "c"), cashier receipts received (cas_recbill billstatus D), internal finance bills that
// may only be cancelled while not yet paid or received (billstatus not D), a running intelligent execution schema
// stopped (its gl_intelschemasumlog execstatus "1" becomes "3"), and bank bills committed to the bank (ebService pay,
// each result synced back to the paying application through its PayRpcApiService).
package kd.bos.standin.apps;

import java.util.Arrays;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusInfo;

public class OtherAppOps {

    // sets a field on the bills; the operation's type ("save") stores them
    public static class SetField extends TmcOperationServicePlugIn {
        private final String field;
        private final Object value;

        SetField(String field, Object value) {
            this.field = field;
            this.value = value;
        }

        @Override
        public void beginOperationTransaction(BeginOperationTransactionArgs e) {
            Arrays.stream(e.getDataEntities()).forEach(b -> b.set(field, value));
        }
    }

    public static class VoucherCheck extends SetField {
        public VoucherCheck() {
            super("ischeck", "c");
        }
    }

    public static class VoucherUncheck extends SetField {
        public VoucherUncheck() {
            super("ischeck", "");
        }
    }

    public static class ReceivingRec extends SetField {
        public ReceivingRec() {
            super("billstatus", "D");
        }
    }

    public static class IfmValidateCancel extends TmcOperationServicePlugIn {
        @Override
        public AbstractTmcBizOppValidator getBizOppValidator() {
            return new AbstractTmcBizOppValidator() {
                @Override
                public void validate(ExtendedDataEntity[] bills) {
                    for (ExtendedDataEntity bill : bills) {
                        if ("D".equals(bill.getDataEntity().getString("billstatus"))) {
                            addErrorMessage(bill, String.format("%s is paid or received already and cannot be cancelled.",
                                    bill.getDataEntity().getString("billno")));
                        }
                    }
                }
            };
        }
    }

    public static class SchemaStop extends TmcOperationServicePlugIn {
        @Override
        public void beginOperationTransaction(BeginOperationTransactionArgs e) {
            Object[] ids = Arrays.stream(e.getDataEntities()).map(DynamicObject::getPkValue).toArray();
            DynamicObject[] logs = BusinessDataServiceHelper.load("gl_intelschemasumlog", "execstatus",
                    new QFilter[]{new QFilter("intelschemaid", "in", ids), new QFilter("execstatus", "=", "1")});
            Arrays.stream(logs).forEach(log -> log.set("execstatus", "3"));
            SaveServiceHelper.save(logs);
        }
    }

    public static class BankBillCommit extends TmcOperationServicePlugIn {
        @Override
        public void beginOperationTransaction(BeginOperationTransactionArgs e) {
            Object[] ids = Arrays.stream(e.getDataEntities()).map(DynamicObject::getPkValue).toArray();
            String result = new BeiEbService().pay(billEntityType.getName(), JSON.toJSONString(ids));
            for (SyncStatusInfo info : JSON.parseArray(result, SyncStatusInfo.class)) {
                DispatchServiceHelper.invokeBizService("tmc", "fca", "PayRpcApiService", "syncPayBillStatus",
                        info.getEntityType(), info);
            }
        }
    }
}
