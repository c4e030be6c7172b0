/*
 * Form plugin for the pay dialog. It caps the pay date at the current moment and, when OK is
 * clicked, returns the chosen pay date and the value of createrfield to the parent before closing.
 */
package kd.tmc.fca.formplugin.transbill;

import java.util.Date;
import java.util.EventObject;

import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.DateEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.param.ParamMap;

public class TransBillPayPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        DateEdit payDate = this.getControl("paydate");
        // The date picker rejects dates after the moment the dialog's data was created.
        payDate.setMaxDate(new Date());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button btnOk = this.getControl("btnok");
        btnOk.addClickListener(new ClickListener() {
            public void click(EventObject evt) {

                // Data goes back to the parent only through this OK handler; closing the dialog
                // another way returns nothing.
                TransBillPayPlugin.this.getView().returnDataToParent(new ParamMap()
                        .put("payDate", TransBillPayPlugin.this.getModel().getValue("paydate"))
                        .put("payUser", TransBillPayPlugin.this.getModel().getValue("createrfield")));
                TransBillPayPlugin.this.getView().close();
            }
        });
    }
}
