/*
 * Builds the parameters that open the fca_bankacctbal form as a modal dialog. The currency is
 * always passed; when a bank account can be resolved, its id and its available and current
 * balances from AmtCalcHelper are passed as well.
 */
package kd.tmc.fca.common.helper;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.helper.TmcAccountHelper;

public class AcctBalShowHelper {
	private static Log logger = LogFactory.getLog(TransBillPayStatusChangeHelper.class);
	
	public static FormShowParameter create(DynamicObject acct, Object currencyId) {
		// The timestamp only tags the two log lines, so the start entry and the balance entry of
		// one call can be matched.
		Long currTime = new Date().getTime();
		logger.info("AcctBalShowHelper-create-time: " + currTime + "  start");
		FormShowParameter showPara = new FormShowParameter();
		showPara.setFormId("fca_bankacctbal");
		showPara.setCustomParam("currency", currencyId);
		
		if (null != acct) {
			DynamicObject bankAcct = null;
			
			// Only inner accounts, resolved to their bank account, and bank accounts are handled.
			// Any other entity type leaves bankAcct null, so only the currency reaches the form.
			String acctType = acct.getDataEntityType().getName();
			if (acctType.equals("ifm_inneracct")) {
				bankAcct = TmcAccountHelper.getBankAcctByInnerAcct(acct);
			}else if (acctType.equals("bd_accountbanks")) {
				bankAcct = acct;
			}
			
			if (null != bankAcct) {
				showPara.setCustomParam("bankAcct", bankAcct.getLong("id"));
				BigDecimal[] amounts = new BigDecimal[5];
				if (acctType.equals("ifm_inneracct")) {
					amounts = AmtCalcHelper.getAM2(bankAcct, currencyId, false);
				}else {
					amounts = AmtCalcHelper.getAM2Bank(bankAcct, currencyId, false);
				}
				logger.info("AcctBalShowHelper-create-time: " + currTime + "  curbalance:" + 
				amounts[0] + "," + amounts[1] + "," + amounts[2]
				+ "," + amounts[3]+ "," + amounts[4]);
				// Of the five amounts logged, only the first two reach the form: index 0 as
				// valbalance and index 1 as curbalance.
				showPara.setCustomParam("valbalance", amounts[0]);
				showPara.setCustomParam("curbalance", amounts[1]);
			}
		}
		
		showPara.getOpenStyle().setShowType(ShowType.Modal);
		return showPara;
	}
}
