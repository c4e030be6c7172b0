/*
 * Write-back plugin for transfer bills. It adds the entry-level pay date, pay user and pay date
 * text fields to the source bill read, so they are loaded during write-back. Its other hooks only
 * call the base class or do nothing.
 */
package kd.tmc.fca.formplugin.transbill;

import java.util.List;

import kd.bos.entity.botp.plugin.AbstractWriteBackPlugIn;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class TransBillWriteBackPlugin extends AbstractWriteBackPlugIn {

    private static final Log logger = LogFactory.getLog(TransBillWriteBackPlugin.class);


    @Override
    public void beforeReadSourceBill(BeforeReadSourceBillEventArgs e) {
        super.beforeReadSourceBill(e);
        List<String> fieldKeys = e.getFieldKeys();
        // These keys are appended to the framework's field list before the source bill is read;
        // without them the fields would not be among those requested.
        fieldKeys.add("entrys.paydate");
        fieldKeys.add("entrys.payuser");
        fieldKeys.add("entrys.paydatestr");
    }

    @Override
    public void preparePropertys(PreparePropertysEventArgs e) {
        super.preparePropertys(e);
    }

    /**
     * Left empty, so this plugin adds no behaviour after the excess check.
     */
    @Override
    public void afterExcessCheck(AfterExcessCheckEventArgs e) {
    }

    @Override
    public void afterCommitAmount(AfterCommitAmountEventArgs e) {
        super.afterCommitAmount(e);
    }
}
