/*
 * After a conversion, every generated cas_paybill target is given billstatus C and bankpaystatus
 * TS.
 */
package kd.tmc.fca.formplugin.transbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;

public class CasInnerAccPayBillConvertPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterConvert(AfterConvertEventArgs e) {

        super.afterConvert(e);
        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();

        // Only targets of the cas_paybill entity are changed; other target entities in the set are
        // left as converted.
        ExtendedDataEntity[] entitys = entitySet.FindByEntityKey("cas_paybill");

        for (ExtendedDataEntity entity : entitys){
            DynamicObject payBill = entity.getDataEntity();
            payBill.set("billstatus", "C");
            payBill.set("bankpaystatus", "TS");
        }

    }
}
