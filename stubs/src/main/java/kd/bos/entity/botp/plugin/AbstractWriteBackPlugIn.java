// Stand-in for the host platform: the base of write-back plug-ins; kd.bos.standin.Convert fires their events when a
// target bill's operation commits.
package kd.bos.entity.botp.plugin;

import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;

public abstract class AbstractWriteBackPlugIn {

    public void preparePropertys(PreparePropertysEventArgs e) {
    }

    public void beforeReadSourceBill(BeforeReadSourceBillEventArgs e) {
    }

    public void afterCommitAmount(AfterCommitAmountEventArgs e) {
    }

    public void afterExcessCheck(AfterExcessCheckEventArgs e) {
    }
}
