/*
 * Form plugin for the discard-payment-detail dialog. It shows a fixed warning text when its data
 * is created, and its OK button returns the entered reason and the value of createrfield to the
 * parent before closing.
 */
package kd.tmc.fca.formplugin.transbill;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.param.ParamMap;

public class TransDetailDiscardPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button btnOk = this.getControl("btnok");
        btnOk.addClickListener(new ClickListener() {
            public void click(EventObject evt) {
                // Data reaches the parent only through this OK handler; closing the dialog another
                // way returns nothing.
                TransDetailDiscardPlugin.this.getView().returnDataToParent(new ParamMap()
                        .put("reason", TransDetailDiscardPlugin.this.getModel().getValue("reason"))
                        .put("opUser", TransDetailDiscardPlugin.this.getModel().getValue("createrfield")));
                TransDetailDiscardPlugin.this.getView().close();
            }
        });
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The warning is written into the model's textfield on creation, so it is shown every time
        // the dialog opens.
        this.getModel().setValue("textfield", ResManager.loadKDString("作废支付明细后不能撤销，请慎重操作。", "TransDetailDiscardPlugin_0", "tmc-fca-formplugin", new Object[0]));
    }
}
