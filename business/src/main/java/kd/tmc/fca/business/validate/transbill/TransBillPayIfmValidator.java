/*
 * Checks that up or down transfer bills may be pushed to internal settlement; any other entity
 * type passes unchecked. Each bill must be an inner-account transfer. Every entry must be paid and
 * not already flagged isifmbill, but both entry checks are waived when the first entry's channel
 * is "bei".
 */
package kd.tmc.fca.business.validate.transbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.helper.TransBillHelper;
import kd.tmc.fca.common.helper.TransBillPushHelper;

/**
 * @Description 内转单单据下推内部结算校验器
 */
public class TransBillPayIfmValidator extends AbsTransBillValidator {

	@Override
	public List<String> getSelector() {
		return TransBillPushHelper.buildSelectors();
	}

	public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
		for (ExtendedDataEntity transBill : dataEntity) {
			DynamicObject info = transBill.getDataEntity();
			String name = info.getDataEntityType().getName();
			if ("fca_transupbill".equals(name) || "fca_transdownbill".equals(name)) {
				// The payment channel of the first entry stands for the whole bill, so at least
				// one entry must exist.
				String way = info.getDynamicObjectCollection("entrys").get(0).getString("paychanel");
				DynamicObjectCollection entries = info.getDynamicObjectCollection("entrys");
				//如果当前单据非内部账户转账，不允许下推
				if (!TransBillHelper.isInnerAcctTrans(info)) {
					this.addErrorMessage(transBill, ResManager.loadKDString("子账户内部账号为空或者是否下推内部金融为否。", "TransBillPayPushCasValidator_11", "tmc-fca-business"));
				}
				for (DynamicObject entry : entries) {
					//校验资金内转单付款状态是已付款
					String payStatus = (String) entry.get("paystatus");
					// Messages are added per entry, so several unpaid or already-settled entries
					// produce repeated messages on the same bill.
					if (!FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus) && !"bei".equals(way)) {
						this.addErrorMessage(transBill, ResManager.loadKDString("划拨单非已付款状态。", "TransBillPayPushCasValidator_10", "tmc-fca-business"));
					}
					//已生成内部结算的分录不允许下推
					if (entry.getBoolean("isifmbill") && !"bei".equals(way)) {
						this.addErrorMessage(transBill, ResManager.loadKDString("划拨单已生成内部结算。", "TransBillPayPushCasValidator_102", "tmc-fca-business"));
					}
				}
			}
		}
	}
}
