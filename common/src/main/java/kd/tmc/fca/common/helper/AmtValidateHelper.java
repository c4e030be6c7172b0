/*
 * Checks whether a fund account can cover a transfer amount under its overdraft control settings,
 * and returns a status with a localized message. The public entry points for transfer bills and
 * transfer applications choose the account to check and the amount field, then pass them to
 * isValid. The account is a sub account, a parent account, or the bank account behind a sub
 * account's inner account. isValid builds two available amounts from balance, overdraft limit,
 * in-transit amount and minimum retained amount using AmtCalcHelper, and getAmValidMessage maps
 * the shortfall flags and the strategy flags to SUCCESS, CONFIRM or ERROR. Callers can use
 * needValidate first to skip lines, and helpers look up the account group, its entry row and the
 * transfer strategy of a sub account by currency.
 */
package kd.tmc.fca.common.helper;

import java.math.BigDecimal;
import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.bridge.MultiLangEnumBridge;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.util.AmtUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description: 资金账户透支额度检查
 */
public class AmtValidateHelper {

    private static Log logger = LogFactory.getLog(AmtValidateHelper.class);

    /**
     * Result code of a check, where the name and value of every constant are the same text.
     * SUCCESS lets the operation go on, CONFIRM asks the user before continuing and ERROR blocks
     * it; the code here never produces INFO.
     */
    public enum ValidStatus {
        SUCCESS("SUCCESS", "SUCCESS"),
        ERROR("ERROR", "ERROR"),
        CONFIRM("CONFIRM", "CONFIRM"),
        INFO("INFO", "INFO");

        private String name;
        private String value;

        ValidStatus(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        //根据值取名称
        public static String getName(String value) {
            // Linear scan over the constants that returns null when nothing matches, including a
            // null value, because equals is called on the constant's value.
            String name = null;
            for (ValidStatus status : values()) {
                if (status.getValue().equals(value)) {
                    name = status.name;
                    break;
                }
            }
            return name;
        }

        public boolean isSuccess() {
            return this == SUCCESS ? true : false;
        }
    }

    /**
     * Account kind that drives the branch choice in getAmValidMessage and supplies the localized
     * label for the first placeholder of each message; TYPE_OTHERACCT is the fallback when isValid
     * gets a null type.
     */
    private enum AcctType {
        TYPE_SUBACCT (new MultiLangEnumBridge("子账户","AmtValidateHelper_0","tmc-fca-common")),
        TYPE_INNERACCT (new MultiLangEnumBridge("子账户内部账户","AmtValidateHelper_1","tmc-fca-common")),
        TYPE_ACCT (new MultiLangEnumBridge("母账户","AmtValidateHelper_2","tmc-fca-common")),
        TYPE_OTHERACCT (new MultiLangEnumBridge("账户","AmtValidateHelper_16","tmc-fca-common"));

        private MultiLangEnumBridge type;

        AcctType(MultiLangEnumBridge type) {
            this.type = type;
        }

        /**
         * The label is loaded at call time, so it follows the current language.
         */
        public String getType() {
            return type.loadKDString();
        }
    }

    /**
     * Decides whether a transfer bill line still needs the overdraft check. With a null opKey,
     * every line that is not discarded and has an initial or failed pay status is checked. With an
     * opKey, only the two named operations with a matching channel are checked, and any other key
     * returns false.
     */
    public static boolean needValidate(DynamicObject entryData, String opKey) {
        Object state = entryData.get("state");
        Object payStatus = entryData.get("paystatus");
        String paychanel = entryData.getString("paychanel");
        if (FcaTransDetailStatusEnum.DISCARD.getValue().equals(state)) {
            return false;
        }
        // Lines whose payment is under way or done are skipped, because only initial and failed
        // payments can still move money.
        if (!FcaTransPayStatusEnum.INIT.getValue().equals(payStatus) && !FcaTransPayStatusEnum.PAYFAIL.getValue().equals(payStatus)) {
            return false;
        }
        if (opKey == null) {
            return true;
        }
        // barpaybei 须支付渠道为银企直联，barpayconfirm 须支付渠道为网银或柜台
        if ("barpaybei".equals(opKey) && FcaTransPayChanEnum.BEI.getValue().equals(paychanel)) {
            return true;
        }
        if ("barpayconfirm".equals(opKey) && (FcaTransPayChanEnum.ONLINE.getValue().equals(paychanel)
                || FcaTransPayChanEnum.COUNTER.getValue().equals(paychanel))) {
            return true;
        }
        // Reached for an unknown opKey, or when the channel does not match the operation.
        return false;
    }

    //子账户->母账户
    public static Pair<ValidStatus, String> validTransUpSubAcctAmt(DynamicObject transBill, DynamicObject entryData, boolean isPay) {
        // The line's sub account pays the parent account, so it is the account checked, against
        // the line's transamt.
        DynamicObject subAcct = entryData.getDynamicObject("subacct");
        return isTransBillValid(transBill, subAcct, entryData, AcctType.TYPE_SUBACCT, isPay, subAcct);
    }

    //母账户->子账户内部账户
    public static Pair<ValidStatus, String> validTransDownSubInnerAcctAmt(DynamicObject transBill, DynamicObject entryData, boolean isPay) {
        DynamicObject subAcct = entryData.getDynamicObject("subacct");
        DynamicObject company = transBill.getDynamicObject("company");
        DynamicObject acct = transBill.getDynamicObject("accountbank");
        DynamicObject currency = transBill.getDynamicObject("currency");
        // The inner account of the sub account is resolved through the enabled account group of
        // the bill's company, parent account and currency.
        DynamicObject subRefAcctBank = getAcctByRelation(company, acct, subAcct, currency);
        // Without a matching group, entry or inner account there is nothing to control, so the
        // check passes with a null message rather than an empty one.
        if (subRefAcctBank == null) {
            return Pair.of(ValidStatus.SUCCESS, null);
        }
        return isTransBillValid(transBill, subRefAcctBank, entryData, AcctType.TYPE_INNERACCT, isPay, subAcct);
    }

    /**
     * Returns the bank account linked to the sub account's inner account inside the one enabled
     * group that matches company, parent account and currency and contains the sub account.
     * Returns null at any missing step. The keys of the sub account and the entries are cast to
     * Long, so they must be Long values.
     */
    private static DynamicObject getAcctByRelation(DynamicObject company, DynamicObject acct, DynamicObject subAcct, DynamicObject currency) {
        QFilter companyFlt = new QFilter("company", "=", company.getPkValue());
        QFilter acctFlt = new QFilter("accountbank", "=", acct.getPkValue());
        QFilter currencyFlt = new QFilter("currency", "=", currency.getPkValue());
        QFilter subAcctFlt = new QFilter("entrys.bankacct", "=", subAcct.getPkValue());
        QFilter enableFlt = new QFilter("enable", "=", true);
        DynamicObject acctgroup = TmcDataServiceHelper.loadSingle("fca_acctgroup", "entrys.bankacct,entrys.inneracct", new QFilter[]{companyFlt, acctFlt, currencyFlt, subAcctFlt, enableFlt});
        if (acctgroup == null) {
            return null;
        }
        DynamicObjectCollection subAccts = acctgroup.getDynamicObjectCollection("entrys");
        // The entries go through the inner account filler before the emptiness check and before
        // the loop reads inneracct.
        AcctGroupRelInnerAcctHelper.fillInnerAccounts(subAccts);
        if (EmptyUtil.isEmpty(subAccts)) {
            return null;
        }
        DynamicObject inneracct = null;
        // The first entry whose bank account key equals the sub account key is used, and later
        // duplicates are ignored.
        for (DynamicObject acc : subAccts) {
            if (((Long) subAcct.getPkValue()).compareTo((Long) acc.getDynamicObject("bankacct").getPkValue()) == 0) {
                inneracct = acc.getDynamicObject("inneracct");
                break;
            }
        }
        if (inneracct == null) {
            return null;
        }
        // The inner account is turned into its bank account record, and that record is what
        // isValid checks.
        return TmcAccountHelper.getBankAcctByInnerAcct(inneracct);
    }

    //母账户->子账户
    public static Pair<ValidStatus, String> validTransDownAcctAmt(DynamicObject transBill, DynamicObject entryData, boolean isPay) {
        // The parent account pays the line's sub account, and the check uses the bill header
        // amount, so no entry line is passed on.
        DynamicObject acct = transBill.getDynamicObject("accountbank");
        DynamicObject subAcct = entryData.getDynamicObject("subacct");
        return isTransBillValid(transBill, acct, null, AcctType.TYPE_ACCT, isPay, subAcct);
    }

    //子账户->母账户
    public static Pair<ValidStatus, String> validTransUpApplySubAcctAmt(DynamicObject transBillApply, DynamicObject entryData, boolean isAudit) {
        // For applications the payment flag is always false, so the check runs as a submission.
        DynamicObject acct = entryData.getDynamicObject("subacct");
        return isTransBillApplyValid(transBillApply, acct, entryData, AcctType.TYPE_SUBACCT, isAudit);
    }

    //母账户->子账户内部账户
    public static Pair<ValidStatus, String> validTransDownApplyInnerAcctAmt(DynamicObject transBillApply, DynamicObject entryData, boolean isAudit) {
        // The line must have a sub account; only its inner account may be absent.
        DynamicObject subAcct = entryData.getDynamicObject("subacct");
        DynamicObject subInnerAcct = subAcct.getDynamicObject("inneracct");
        // A sub account without an inner account has nothing to control, so the check passes with
        // a null message.
        if (subInnerAcct == null) {
            return Pair.of(ValidStatus.SUCCESS, null);
        }
        DynamicObject subInnerAcctBank = TmcAccountHelper.getBankAcctByInnerAcct(subInnerAcct);
        return isTransBillApplyValid(transBillApply, subInnerAcctBank, entryData, AcctType.TYPE_INNERACCT, isAudit);
    }

    private static Pair<ValidStatus, String> isTransBillValid(DynamicObject transBill, DynamicObject acct, DynamicObject entryData, AcctType acctType, boolean isPay, DynamicObject subAcct) {
        // Parent account checks use the whole bill amount, while other types use the line's
        // transamt, which needs entryData to be non-null.
        boolean isAcct = (AcctType.TYPE_ACCT == acctType);
        DynamicObject currency = transBill.getDynamicObject("currency");
        BigDecimal amt = isAcct ? transBill.getBigDecimal("amount") : entryData.getBigDecimal("transamt");
        return isValid(acct, amt, currency, acctType, isPay);
    }

    private static Pair<ValidStatus, String> isTransBillApplyValid(DynamicObject transBillApply, DynamicObject acct, DynamicObject entryData, AcctType acctType, boolean isAudit) {
        DynamicObject currency = transBillApply.getDynamicObject("currency");
        // On audit the approved transamt is checked; otherwise the requested applyamt is checked.
        BigDecimal amt = isAudit ? entryData.getBigDecimal("transamt") : entryData.getBigDecimal("applyamt");
        return isValid(acct, amt, currency, acctType, false);
    }

    /**
     * Works in two steps: a query fetches only the id of the bank account whose inner account
     * matches, then the full account is loaded from the cache. Returns null when no account
     * matches.
     */
    private static DynamicObject getAccByInnerAcct(DynamicObject innerAcct) {
        QFilter acctFlt = new QFilter("inneracct.id", "=", innerAcct.getPkValue());
        String selectProps = "id";
        DynamicObject acc = TmcDataServiceHelper.loadSingle("bd_accountbanks", selectProps, new QFilter[]{acctFlt});
        if (acc != null) {
            acc = TmcDataServiceHelper.loadSingleFromCache(acc.getPkValue(), "bd_accountbanks");
        }
        return acc;
    }

    /**
     * Finds the currency's account group whose parent account is acct, takes the transfer strategy
     * of the first entry whose bank account equals acct, and reloads that strategy in full from
     * the cache. Returns null when no entry matches or the entry has no strategy.
     */
    private static DynamicObject getTransStratgByAcct(DynamicObject acct, DynamicObject currency) {
        QFilter acctGrpCurrencyFlt = new QFilter("currency", "=", currency.getPkValue());
        QFilter acctGrpSubAcctFlt = new QFilter("accountbank", "in", acct.getPkValue());

        String selectProps = "bankacct, transtrategy";
        DynamicObject acctGrp = TmcDataServiceHelper.loadSingle("fca_acctgroup", selectProps,
                new QFilter[]{acctGrpCurrencyFlt, acctGrpSubAcctFlt});
        DynamicObject stratg = acctGrp.getDynamicObjectCollection("entrys").stream()
                .filter(o -> o.getDynamicObject("bankacct").getPkValue().equals(acct.getPkValue()))
                .findFirst().map(o -> o.getDynamicObject("transtrategy")).orElse(null);
        if (stratg != null) {
            stratg = TmcDataServiceHelper.loadSingleFromCache(stratg.getPkValue(), "fca_transtrategy");
        }
        return stratg;
    }

    /**
     * Uses the same entry match as the parent account variant, but finds the group by sub account
     * through getAcctgroupBySubAcct, and logs and returns null when there is no group.
     */
    public static DynamicObject getTransStratgBySubAcct(DynamicObject subAcct, DynamicObject currency) {
        DynamicObject acctGrp = getAcctgroupBySubAcct(subAcct, currency);
        if (acctGrp == null) {
            logger.info("getTransStratgBySubAcct acctGrp is null");
            return null;
        }
        DynamicObject stratg = acctGrp.getDynamicObjectCollection("entrys").stream()
                .filter(o -> o.getDynamicObject("bankacct").getPkValue().equals(subAcct.getPkValue()))
                .findFirst().map(o -> o.getDynamicObject("transtrategy")).orElse(null);
        if (stratg != null) {
            // The entry holds only a reference, so the strategy is reloaded in full from the cache
            // before callers read its fields.
            stratg = TmcDataServiceHelper.loadSingleFromCache(stratg.getPkValue(), "fca_transtrategy");
        }
        return stratg;
    }

    public static DynamicObject getAcctgroupBySubAcct(DynamicObject subAcct, DynamicObject currency) {
        // A null sub account returns null without a query; currency must be set, because its key
        // is read next.
        if (null == subAcct)
            return null;
        QFilter acctGrpCurrencyFlt = new QFilter("currency", "=", currency.getPkValue());
        QFilter acctGrpSubAcctFlt = new QFilter("entrys.bankacct", "in", subAcct.getPkValue());
        logger.info("AmtValidateHelper--getAcctgroupBySubAcct: currency:" + currency.getPkValue()
                + "  subAcct:" + subAcct.getPkValue() );
        String selectProps = "bankacct, transtrategy, inneracct";
        DynamicObject acctGrp = TmcDataServiceHelper.loadSingle("fca_acctgroup", selectProps,
                new QFilter[]{acctGrpCurrencyFlt, acctGrpSubAcctFlt});
        if (acctGrp == null) {
            return null;
        }
        DynamicObjectCollection sonGroups = acctGrp.getDynamicObjectCollection("entrys");
        // The entries go through the inner account filler before return, so this method and the
        // two entry lookups built on it all see the result of that step.
        AcctGroupRelInnerAcctHelper.fillInnerAccounts(sonGroups);
        logger.info("AmtValidateHelper--getAcctgroupBySubAcct: acctGrp:" + acctGrp.getPkValue());
        return acctGrp;
    }

    public static DynamicObject getAcctgroupEntryBySubAcct(DynamicObject subAcct, DynamicObject currency) {
        // Returns null when there is no group, or when no entry's bank account equals the sub
        // account.
        DynamicObject acctGrp = getAcctgroupBySubAcct(subAcct, currency);
        if (acctGrp == null) {
            return null;
        }
        logger.info("AmtValidateHelper--getAcctgroupEntryBySubAcct: acctGrp:" + acctGrp.getPkValue());
        DynamicObjectCollection entrys = acctGrp.getDynamicObjectCollection("entrys");
        // The returned object is the matching group entry row itself, not a strategy.
        DynamicObject acctGroupEntry = entrys.stream().filter(o -> o.getDynamicObject("bankacct").getPkValue().equals(subAcct.getPkValue()))
                .findFirst().orElse(null);
        logger.info("AmtValidateHelper--getAcctgroupEntryBySubAcct: stratg:" + acctGroupEntry);
        if (acctGroupEntry != null) {
            logger.info("AmtValidateHelper--getAcctgroupEntryBySubAcct: stratg:" + acctGroupEntry.getPkValue());
        }
        return acctGroupEntry;
    }

    /**
     * 校验资金账户是否符合付款或提交条件
     *
     * @param bankAcct 指定账户
     * @param amt      校验流水的收/付款金额
     * @param currency 校验流水的币种
     * @param acctType 账户类型 TYPE_ACCT 母账户  TYPE_SUBACCT 子账户  TYPE_INNERACCT 子账户内部账户
     * @param isPay    校验类型 true:付款 false:提交
     * @return 校验返回码及提示消息
     */
    public static Pair<ValidStatus, String> isValid(DynamicObject bankAcct, BigDecimal amt, DynamicObject currency, AcctType acctType, boolean isPay) {
        // Code outside this class cannot name AcctType, so it passes null here and gets the
        // generic label and the parent account branching.
        if (acctType == null) acctType = AcctType.TYPE_OTHERACCT;

        Long currencyId = (Long) currency.getPkValue();
        // The strategy for this account and currency feeds both the overdraft limit and the
        // minimum retained amount below.
        DynamicObject bankStratg = AmtCalcHelper.getAcctStratg(bankAcct, currencyId);
        //账户可用金额策略为空，无需控制透支额度
        if (null == bankStratg) return Pair.of(ValidStatus.SUCCESS, "");
        
        // With the bank interface flag set, the messages say bank balance instead of book balance;
        // the figures themselves do not use this flag here.
        boolean isOpenBei = bankAcct.getBoolean("issetbankinterface");

        BigDecimal balance = AmtCalcHelper.getA_CurrBalance(bankAcct, currencyId);
        BigDecimal overdraft = AmtCalcHelper.getB_OverdrawBalance(bankAcct, bankStratg);
        // The in-transit amount is computed according to isPay, so payment checks and submission
        // checks each get their own figure.
        BigDecimal payingAmt = AmtCalcHelper.getC1_PayingAmt_1(bankAcct, currencyId, isPay);
        BigDecimal minRemainedAmt = AmtCalcHelper.getD_MinRemainedAmt(bankAcct, bankStratg);

        // Two availability figures are derived: am1 leaves the overdraft limit out and am2
        // includes it. For example, balance 1000, overdraft 500, in-transit 200 and minimum
        // retained 100 give am1 = 700 and am2 = 1200.
        BigDecimal am1 = balance.subtract(payingAmt).subtract(minRemainedAmt);
        // 可用金额：账面余额 + 透支金额 - 在途金额 - 最低留存金额
        BigDecimal am2 = balance.add(overdraft).subtract(payingAmt).subtract(minRemainedAmt);
        // A true flag means a shortfall: the available amount is strictly less than amt. An equal
        // amount passes. With the figures above, amt 800 sets only isAm1Short, and amt 1300 sets
        // both flags.
        boolean isAm2Short = am2.compareTo(amt) < 0;
        boolean isAm1Short = am1.compareTo(amt) < 0;
        logger.info("AmtValidateHelper.isValid method: "
                + " balance:" + balance + " b:" + overdraft + " c:" + payingAmt + " d:" + minRemainedAmt
                + " am1:" + am1 + " am2:" + am2 + " isAm2Valid:" + isAm2Short
                +" isAm1Valid:" + isAm1Short  );
        //两种可用金额都不小于交易金额，直接通过
        if (!isAm2Short && !isAm1Short)
            return Pair.of(ValidStatus.SUCCESS, "");
        //依次为可用金额、余额、透支额度、在途资金、最低留存金额、不含透支的可用金额
        BigDecimal[] acctAm2Arr = Arrays.asList(am2, balance, overdraft, payingAmt, minRemainedAmt, am1).toArray(new BigDecimal[0]);
        Pair<ValidStatus, String> msgPair = getAmValidMessage(bankAcct, currency, acctAm2Arr, acctType, isAm2Short, isAm1Short, isPay, isOpenBei);
        // getAmValidMessage always builds a pair, so this check only affects the log line.
        if(msgPair != null) {
            logger.info("AmtValidateHelper.isValid method: "
                    + " Left:" + msgPair.getLeft().getValue()
                    + " Right:" + msgPair.getRight()  );
        }
        return msgPair;
    }

    private static Pair<ValidStatus, String> getAmValidMessage(DynamicObject bankAcct, DynamicObject currency, BigDecimal[] amtArr,
                                                               AcctType acctType, boolean isAm2Short, boolean isAm1Short, boolean isPay, boolean isOpenBei) {
        // The parent account and the generic fallback share the payment branch that ends in ERROR,
        // while sub and inner accounts get a CONFIRM that offers to discard the line.
        boolean isAcct = (AcctType.TYPE_ACCT == acctType || AcctType.TYPE_OTHERACCT == acctType);
        String acctNum = bankAcct.getString("bankaccountnumber");
        String currencySign = currency.getString("sign");
        int amtprecision = currency.getInt("amtprecision");

        // The strategy is read again for its two flags; without one both flags stay false, so the
        // in-limit warning cannot fire and a submission shortfall gives CONFIRM rather than ERROR.
        DynamicObject stratg = AmtCalcHelper.getAcctStratg(bankAcct, (Long) currency.getPkValue());
        if (null == stratg && !isPay) Pair.of(ValidStatus.SUCCESS, "");
 
        String balanceMsg = ResManager.loadKDString("账面余额", "AmtValidateHelper_3", "tmc-fca-common");
        if (isOpenBei) balanceMsg = ResManager.loadKDString("银行余额", "AmtValidateHelper_4", "tmc-fca-common");

        boolean submitCtrl = false;
        boolean isConfirm = false;
        if (stratg != null) {
            // issubmit turns a submission shortfall into ERROR and lets the in-limit warning apply
            // to submissions; isoverworn must be set for that warning to fire at all.
            submitCtrl = stratg.getBoolean("issubmit");
            isConfirm = stratg.getBoolean("isoverworn");
        }
        // Confirm text for a submission shortfall, with placeholders 1 to 7 for account label,
        // account number, available amount, balance, overdraft limit, in-transit amount and
        // minimum retained amount.
        String msg01 = new StringBuilder(ResManager.loadKDString("%1$s（%2$s）透支检查不通过, 是否继续提交？", "AmtValidateHelper_5", "tmc-fca-common"))
                .append(ResManager.loadKDString("说明：可用金额（%3$s）= ", "AmtValidateHelper_6", "tmc-fca-common"))
                .append(balanceMsg).append(ResManager.loadKDString("（%4$s）+ 透支额度（%5$s）- 在途资金（%6$s）- 最低留存金额（%7$s）", "AmtValidateHelper_7", "tmc-fca-common"))
                .toString();
        String msg02 = null;
        // The two ERROR texts differ only in the opening, payment failed or submission failed, and
        // both use the same seven placeholders.
        if (isPay) {
            msg02 = new StringBuilder(ResManager.loadKDString("付款失败, %1$s（%2$s）透支检查不通过。", "AmtValidateHelper_8", "tmc-fca-common"))
                    .append(ResManager.loadKDString("说明：可用金额（%3$s）=", "AmtValidateHelper_9", "tmc-fca-common"))
                    .append(balanceMsg).append(ResManager.loadKDString("（%4$s）+透支额度（%5$s）-在途资金（%6$s）-最低留存金额（%7$s）", "AmtValidateHelper_10", "tmc-fca-common"))
                    .toString();
        } else {
            msg02 = new StringBuilder(ResManager.loadKDString("提交失败, %1$s（%2$s）透支检查不通过。", "AmtValidateHelper_11", "tmc-fca-common"))
                    .append(ResManager.loadKDString("说明：可用金额（%3$s）=", "AmtValidateHelper_9", "tmc-fca-common"))
                    .append(balanceMsg).append(ResManager.loadKDString("（%4$s）+透支额度（%5$s）-在途资金（%6$s）-最低留存金额（%7$s）", "AmtValidateHelper_10", "tmc-fca-common"))
                    .toString();
        }
        // Confirm text for a payment shortfall on a sub or inner account, saying the line will be
        // discarded automatically.
        String msg03 = new StringBuilder(ResManager.loadKDString("%1$s（%2$s）透支检查不通过, 需要自动作废该明细行, 是否继续操作？", "AmtValidateHelper_12", "tmc-fca-common"))
                .append(ResManager.loadKDString("说明：可用金额（%3$s）= ", "AmtValidateHelper_6", "tmc-fca-common"))
                .append(balanceMsg).append(ResManager.loadKDString("（%4$s）+ 透支额度（%5$s）- 在途资金（%6$s） - 最低留存金额（%7$s）", "AmtValidateHelper_13", "tmc-fca-common"))
                .toString();

        // In-limit overdraft warning with six placeholders and no overdraft term, since it reports
        // the amount available without the limit.
        String msg04 = new StringBuilder(ResManager.loadKDString("%1$s（%2$s）将发生额度内透支, 是否继续操作？", "AmtValidateHelper_14", "tmc-fca-common"))
                .append(ResManager.loadKDString("说明：可用金额（%3$s）=","AmtValidateHelper_9", "tmc-fca-common"))
                .append(balanceMsg).append(ResManager.loadKDString("（%4$s）-在途资金（%5$s）-最低留存金额（%6$s）", "AmtValidateHelper_15", "tmc-fca-common"))
                .toString(); 

        String msg = "";
        ValidStatus validStatus = ValidStatus.SUCCESS;
        // A shortfall with the overdraft counted gives ERROR for a parent account payment, CONFIRM
        // for other payments, ERROR for a submission when issubmit is set, and CONFIRM otherwise.
        // Example: balance 1000, overdraft 500, in-transit 200 and minimum 100 give available
        // 1200, so an amount of 1300 on a parent account payment gives ERROR showing 1200.
        if (isAm2Short) {
            if (isPay) {
                if(isAcct) {
                    msg = msg02;
                    validStatus = ValidStatus.ERROR;
                } else {
                    msg = msg03;
                    validStatus = ValidStatus.CONFIRM;
                }
            } else {
            	if(submitCtrl) {
                    msg = msg02;
                    validStatus = ValidStatus.ERROR;
            	} else {
                    msg = msg01;
                    validStatus = ValidStatus.CONFIRM;
            	}
            }
            // Amounts are formatted with the currency sign and precision, and the array's last
            // element, am1, does not appear in these messages.
            msg = String.format(msg, acctType.getType(), acctNum,
                    AmtUtil.getFormatAmt(amtArr[0], currencySign, amtprecision),AmtUtil.getFormatAmt(amtArr[1], currencySign, amtprecision),
                    AmtUtil.getFormatAmt(amtArr[2], currencySign, amtprecision),AmtUtil.getFormatAmt(amtArr[3], currencySign, amtprecision),
                    AmtUtil.getFormatAmt(amtArr[4], currencySign, amtprecision));
        } else if (isConfirm && (isPay || submitCtrl) && isAm1Short) {
            // Reached only when the limit covers the amount but am1 does not, isoverworn is set,
            // and this is a payment or issubmit is set. With the example figures, an amount of 800
            // gives CONFIRM showing 700 available. Placeholders 3 to 6 are am1, balance,
            // in-transit amount and minimum retained amount.
            msg = msg04;
            msg = String.format(
                    new StringBuilder(ResManager.loadKDString("%1$s（%2$s）将发生额度内透支, 是否继续操作？", "AmtValidateHelper_14", "tmc-fca-common"))
                            .append(ResManager.loadKDString("说明：可用金额（%3$s）=", "AmtValidateHelper_9", "tmc-fca-common"))
                            .append(balanceMsg).append(ResManager.loadKDString("（%4$s）-在途资金（%5$s）-最低留存金额（%6$s）", "AmtValidateHelper_15", "tmc-fca-common"))
                            .toString(),
                    acctType.getType(), acctNum,
                    AmtUtil.getFormatAmt(amtArr[5], currencySign, amtprecision),AmtUtil.getFormatAmt(amtArr[1], currencySign, amtprecision),
                    AmtUtil.getFormatAmt(amtArr[3], currencySign, amtprecision),AmtUtil.getFormatAmt(amtArr[4], currencySign, amtprecision));
            validStatus = ValidStatus.CONFIRM;
        }
        // Every other case returns SUCCESS with an empty message, including a shortfall only on
        // am1 when the strategy flags do not allow the warning.
        return Pair.of(validStatus, msg);

    }

}
