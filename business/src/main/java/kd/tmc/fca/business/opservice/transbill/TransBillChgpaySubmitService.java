/*
 * On submit of a payment-channel change bill, marks the source bill's ischangepaych as "1" and
 * saves it. It then writes a title into the first entry's remark. The title is built from the
 * company name, an up or down bill label, the previous channel name, a new-channel label and the
 * new channel name. Only dataEntities[0] is processed.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;

/**
 * @description 支付渠道变更单：单据提交
 */
public class TransBillChgpaySubmitService extends AbstractTmcBizOppService {


    @Override
    public List<String> getSelector() {
        // Adds the fields that process reads from the change bill.
        List<String> selector = super.getSelector();
        selector.add("entrys");
        selector.add("company");
        selector.add("prevpaychan");
        selector.add("paychan");
        selector.add("sourcebilltype");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        //获取支付渠道变更单，以及其源单
        DynamicObject chgpayBill = dataEntities[0];
        DynamicObject sourceBill = BusinessDataServiceHelper.loadSingle(chgpayBill.getLong("sourcebillid"),chgpayBill.getString("sourcebilltype"));
        //设置源单-变更支付渠道已提交：勾选
        sourceBill.set("ischangepaych", "1");
        // The source bill is saved before the remark is built, so the flag stays set even when the
        // change bill has no entries.
        BusinessDataServiceHelper.save(sourceBill.getDataEntityType(), new DynamicObject[]{ sourceBill });

        DynamicObjectCollection entrys = chgpayBill.getDynamicObjectCollection("entrys");
        if(entrys==null||entrys.isEmpty()){
            // A null or empty entry list ends processing after the flag is saved, so no remark is
            // written.
            return;
        }
        // Only the first entry receives the title.
        DynamicObject entry = entrys.get(0);

        //格式：公司名称 + 上划单|/下拨单| + 变更前支付渠道 + |新支付渠道： + 变更后支付渠道
        StringBuilder processTitle = new StringBuilder();
        processTitle.append(chgpayBill.getDynamicObject("company").getString("name"));
        String sourceType = chgpayBill.getString("sourcebilltype");
        // Any source type other than fca_transupbill gets the down-bill label.
        if("fca_transupbill".equals(sourceType)){
            //上划单
            processTitle.append(ResManager.loadKDString("上划单|", "TransBillChgpaySubmitService_0", "tmc-fca-business", new Object[0]));
        }else {
            //下拨单
            processTitle.append(ResManager.loadKDString("下拨单|", "TransBillChgpaySubmitService_1", "tmc-fca-business", new Object[0]));
        }
        processTitle.append(FcaTransPayChanEnum.getName(chgpayBill.getString("prevpaychan")));
        processTitle.append(ResManager.loadKDString("|新支付渠道： ", "TransBillChgpaySubmitService_2", "tmc-fca-business", new Object[0]));
        processTitle.append(FcaTransPayChanEnum.getName(chgpayBill.getString("paychan")));
        // For example, company "Co" with previous channel name P and new channel name N on an up
        // bill gives "Co上划单|P|新支付渠道： N". The entry is only changed in memory here.
        entry.set("remark", processTitle.toString());
    }
}
