/*
 * Rejects a submitted apply-transfer bill on save when any entry's transfer amount is empty or
 * zero, and names all such rows in one error message. Bills in any other status pass without
 * checks.
 */
package kd.tmc.fca.business.validate.applytransbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fca.common.resource.FcaBizResource;

public class ApplyTransBillSaveValidator  extends  AbstractTmcBizOppValidator {

    /**
     * Adds the transfer amount and bill status, the only fields read below, to the base selector.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("transamt");
        selector.add("billstatus");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        List<String> errorIndexs = new ArrayList<>();
        FcaBizResource fcaBizResource = new FcaBizResource();
        for (ExtendedDataEntity data :dataEntity){
            DynamicObject applyTransBill = data.getDataEntity();
            DynamicObjectCollection entrys = applyTransBill.getDynamicObjectCollection("entrys");
            String billStatus = applyTransBill.getString("billstatus");
            // The list is reset for each bill so row numbers from one bill never show up in
            // another bill's message.
            errorIndexs = new ArrayList<>();
            if (BillStatusEnum.SUBMIT.getValue().equals(billStatus)) {
                int len = entrys.size();
                for (int i = 0; i < len; i++) {
                    DynamicObject entry = entrys.get(i);
                    BigDecimal transAmt = entry.getBigDecimal("transamt");
                    // compareTo ignores scale, so 0.00 counts as zero just like 0. Rows are
                    // numbered from 1, so entries at index 0 and 3 are reported as "1,4".
                    if (null == transAmt || transAmt.compareTo(Constants.ZERO) == 0)
                        errorIndexs.add(String.valueOf(i + 1));
                }
            }
            if (errorIndexs.size() > 0) {
                // The row numbers are joined with commas into the placeholder of the resource
                // text, and one message is added for the bill.
                String errorMsg = String.format(fcaBizResource.getTipTransamtlot(),
                        StringUtils.join(errorIndexs.toArray(new String[errorIndexs.size()]), ","));
                addErrorMessage(data, errorMsg);
            }
        }

    }

}
