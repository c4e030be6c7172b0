/*
 * Checks that up or down transfer bills may be pushed to an inner-account receipt; other entity
 * types pass unchecked. Each entry must be paid and not yet flagged isinneracccashbill unless the
 * first entry's channel is "bei". Each entry's sub-account company must also have the
 * show-internal-account parameter on. The inner-account-transfer check on the whole bill runs
 * after the entry loop.
 */
package kd.tmc.fca.business.validate.transbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.helper.SystemParameterHelper;
import kd.tmc.fca.common.helper.TransBillHelper;
import kd.tmc.fca.common.helper.TransBillPushHelper;

/**
 * @Description 内转单单据下推内部账户回单校验器
 */
public class TransBillPayPushCasInnerValidator extends AbsTransBillValidator {

	@Override
	public List<String> getSelector() {
		return TransBillPushHelper.buildSelectors();
	}

	public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
		for (ExtendedDataEntity transBill : dataEntity) {
			DynamicObject info = transBill.getDataEntity();
			String name = info.getDataEntityType().getName();
			if ("fca_transupbill".equals(name) || "fca_transdownbill".equals(name)) {
				// The first entry's payment channel governs the waiver for every entry, so the
				// bill needs at least one entry.
				String way = info.getDynamicObjectCollection("entrys").get(0).getString("paychanel");
				DynamicObjectCollection entries = info.getDynamicObjectCollection("entrys");
				for (DynamicObject entry : entries) {
					//校验资金内转单付款状态是已付款
					String payStatus = (String) entry.get("paystatus");
					if (!FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus) && !"bei".equals(way)) {
						this.addErrorMessage(transBill, ResManager.loadKDString("划拨单非已付款状态。", "TransBillPayPushCasValidator_10", "tmc-fca-business"));
					}
					//校验子账户公司是否启用展示内部金融机构开立的内部账户
					DynamicObject subOrg = entry.getDynamicObject("subacct_company");
					if (!SystemParameterHelper.isShowInternalAccount(subOrg.getLong("id"))) {
						this.addErrorMessage(transBill, ResManager.loadKDString("启用展示内部金融机构开立的内部账户才允许下推。",
								"TransBillPayPushCasValidator_12", "tmc-fca-business"));
					}

					//已生成内部户回单的分录不允许下推
					if (entry.getBoolean("isinneracccashbill") && !"bei".equals(way)) {
						this.addErrorMessage(transBill, ResManager.loadKDString("划拨单已生成内部户回单。", "TransBillPayPushCasValidator_105", "tmc-fca-business"));
					}
				}
				//如果当前单据非内部账户转账，不允许下推
				if (!TransBillHelper.isInnerAcctTrans(info)) {
					this.addErrorMessage(transBill, ResManager.loadKDString("子账户内部账号为空或者是否下推内部金融为否。", "TransBillPayPushCasValidator_11", "tmc-fca-business"));
				}
			}
		}
	}
}
