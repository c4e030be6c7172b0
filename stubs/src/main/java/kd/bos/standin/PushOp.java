// Stand-in host internals: the host's push operation as an op plug-in (registered on the source bill with the target
// named by the nested class): converts the bills by the pair's default rule and saves the targets through their
// save operation, so that the rule's write-back runs on commit. A failed conversion stops the operation.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class PushOp extends TmcOperationServicePlugIn {
    private final String target;

    PushOp(String target) {
        this.target = target;
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        List<ListSelectedRow> rows = new ArrayList<>();
        for (DynamicObject bill : e.getDataEntities()) {
            rows.add(new ListSelectedRow(bill.getPkValue()));
        }
        ConvertOperationResult r = Convert.push(billEntityType.getName(), target, null, rows);
        if (!r.isSuccess()) {
            throw new KDBizException(r.getMessage());
        }
        DynamicObject[] targets = r.loadTargetDataObjects((objs, t) -> { }, null).toArray(new DynamicObject[0]);
        if (targets.length > 0) {
            OperationServiceHelper.executeOperate("save", target, targets, OperateOption.create());
        }
    }

    public static class ToIfmRecTransBill extends PushOp {
        public ToIfmRecTransBill() {
            super("ifm_rectransbill");
        }
    }

    public static class ToIfmTransHandleBill extends PushOp {
        public ToIfmTransHandleBill() {
            super("ifm_transhandlebill");
        }
    }

    public static class ToTransUpBill extends PushOp {
        public ToTransUpBill() {
            super("fca_transupbill");
        }
    }

    public static class ToTransDownBill extends PushOp {
        public ToTransDownBill() {
            super("fca_transdownbill");
        }
    }
}
