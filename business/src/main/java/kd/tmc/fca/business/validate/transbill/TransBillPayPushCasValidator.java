/*
 * Checks that up or down transfer bills may be pushed to a payment receipt; other entity types
 * pass unchecked. Every entry must have PAYSUCCESS pay status and no iscashbill flag, and both
 * checks are waived when the first entry's channel is "bei".
 */
package kd.tmc.fca.business.validate.transbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.helper.TransBillPushHelper;

/**
 * @Description 内转单单据下推付款回单校验器
 */
public class TransBillPayPushCasValidator extends AbsTransBillValidator {

	@Override
	public List<String> getSelector() {
		return TransBillPushHelper.buildSelectors();
	}

	public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
		for (ExtendedDataEntity transBill : dataEntity) {
			DynamicObject info = transBill.getDataEntity();
			String name = info.getDataEntityType().getName();
			if ("fca_transupbill".equals(name) || "fca_transdownbill".equals(name)) {
				// The channel is read from the first entry only, so the bill needs at least one
				// entry.
				String way = info.getDynamicObjectCollection("entrys").get(0).getString("paychanel");
				DynamicObjectCollection entries = info.getDynamicObjectCollection("entrys");
				for (DynamicObject entry : entries) {
					//校验资金内转单付款状态是已付款
					String payStatus = (String) entry.get("paystatus");
					if (!FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus) && !"bei".equals(way)) {
						this.addErrorMessage(transBill, ResManager.loadKDString("划拨单非已付款状态。", "TransBillPayPushCasValidator_10", "tmc-fca-business"));
					}

					//已生成付款回单的分录不允许下推
					if (entry.getBoolean("iscashbill") && !"bei".equals(way)) {
						this.addErrorMessage(transBill, ResManager.loadKDString("划拨单已生成付款回单。", "TransBillPayPushCasValidator_101", "tmc-fca-business"));
					}
				}
			}
		}
	}
}
