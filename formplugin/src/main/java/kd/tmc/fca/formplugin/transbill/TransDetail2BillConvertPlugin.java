/*
 * Conversion plugin that fills in target bills after conversion. For each target bill it reloads
 * the bei_transdetail record named by sourcebillid. When that record is found, it sets the pay
 * flag from the first payment identify with type "1". It also looks up a bd_accountbanks record
 * whose account number equals the record's opposite bank number, and puts it on the bill's first
 * entry as the sub account.
 */
package kd.tmc.fca.formplugin.transbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class TransDetail2BillConvertPlugin extends AbstractConvertPlugIn {
    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);
        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
        // Only data entities of the target main type are processed.
        ExtendedDataEntity[] entitys = entitySet.FindByEntityKey(getTgtMainType().getName());
        for (ExtendedDataEntity entity : entitys) {
            DynamicObject transBill = entity.getDataEntity();
            Long sourceId = transBill.getLong("sourcebillid");
            DynamicObject transDetail = BusinessDataServiceHelper.loadSingle(sourceId, "bei_transdetail");
            // When the source transaction detail cannot be loaded, the bill is left exactly as the
            // conversion produced it.
            if (transDetail != null) {

                DynamicObject[] payFlag = BusinessDataServiceHelper.load("cas_paymentidentify", "id", new QFilter[]{new QFilter("type", "=", "1")});
                if (payFlag != null && payFlag.length != 0) {
                    // Of several matching payment identifies, the first one loaded is used; if
                    // none match, payflag keeps its converted value.
                    transBill.set("payflag", payFlag[0]);
                }
                String oppbanknumber = transDetail.getString("oppbanknumber");
                if (StringUtils.isNotBlank(oppbanknumber)) {
                    // A blank opposite bank number skips the account lookup entirely.
                    DynamicObject[] account = BusinessDataServiceHelper.load("bd_accountbanks", "id"
                            , new QFilter[]{new QFilter("bankaccountnumber", "=", oppbanknumber)});
                    if (account != null && account.length > 0) {
                        // The query returned only ids, so the full account record is loaded by id
                        // before it is assigned.
                        DynamicObject subAcct = BusinessDataServiceHelper.loadSingle(account[0].getLong("id"), "bd_accountbanks");
                        DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
                        // Only the first entry receives the sub account, so the bill must already
                        // have at least one entry.
                        entries.get(0).set("subacct", subAcct);
                    }

                }


            }
        }
    }
}
