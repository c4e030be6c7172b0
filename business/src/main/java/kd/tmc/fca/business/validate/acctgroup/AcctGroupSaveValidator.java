/*
 * Checks account groups on save. A group must have entries, and its parent account must belong to
 * the group's company. No other enabled group may use the same parent account and currency, and a
 * sub-account may appear only once in the group and in no other enabled group of that currency. A
 * bank category that differs between a sub-account and the parent only adds a warning, while the
 * other checks throw FcaException, which stops validation at the first failing group instead of
 * adding a message per entity.
 */
package kd.tmc.fca.business.validate.acctgroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.errorcode.AcctGroupErrorCode;
import kd.tmc.fca.common.errorcode.ErrorCodeUtils;
import kd.tmc.fca.common.exception.FcaException;
import kd.tmc.fca.common.resource.FcaBizResource;

public class AcctGroupSaveValidator extends AbstractTmcBizOppValidator {

    /**
     * Adds the fields that validate reads to the base selector so they are loaded on the entities
     * passed in.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("entrys");
        selector.add("accountbank");
        selector.add("currency");
        selector.add("company");
        selector.add("bankacct");
        selector.add("id");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        // The label lets the no-company case leave the entry loop and go straight to the next
        // group.
        groups:
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Object groupId = dataEntity.getPkValue();
            DynamicObjectCollection entrysRows = (DynamicObjectCollection) dataEntity.get("entrys");
            DynamicObject bank_acctmom = (DynamicObject) dataEntity.get("accountbank");
            DynamicObject currency = (DynamicObject) dataEntity.get("currency");
            DynamicObject company = (DynamicObject) dataEntity.get("company");
            // currency is used without a null check, so a group that reaches this line must have a
            // currency; its name goes into the cross-group message.
            Object currpk = currency.getPkValue();
            String nacurrname = currency.get("name").toString();
            AcctGroupErrorCode acctGroupErrorCode = new AcctGroupErrorCode();
            if (entrysRows.size() == 0) {
                // 分录为空，请维护账户组内子账户
                throw new FcaException(acctGroupErrorCode.SONENTEYS_ISNULL());
            }
            //判断母子公司
            DynamicObject momCompany = bank_acctmom.getDynamicObject("company");
            // The parent account must belong to the group's own company, when it has one.
            if (EmptyUtil.isNoEmpty(company) && !momCompany.getPkValue().equals(company.getPkValue())) {
                throw new FcaException(acctGroupErrorCode.COMPANY_ISDIFF());
            }
            // Looks for another enabled group with the same currency and parent account; excluding
            // this group's own id lets an already saved group be saved again.
            boolean exists = TmcDataServiceHelper.exists("fca_acctgroup", new QFilter[]{
                    new QFilter("enable", "=", BaseEnableEnum.ENABLE.getValue())
                            .and(new QFilter("currency", "=", currpk)).and(new QFilter("id", "!=", groupId))
                            .and(new QFilter("accountbank", "=", bank_acctmom.getPkValue()))
            });
            if (exists) {

                //启用状态下母账户下币别只能维护一条
                throw new FcaException(acctGroupErrorCode.BANKACCT_CURR_ONLYONE());
            }
            //获取母账户对应银行类别
            Object catePkValue = null;
            Object cateName = null;
            DynamicObject bank = (DynamicObject) bank_acctmom.get("bank");
            if (EmptyUtil.isNoEmpty(bank)) {
                DynamicObject finorginfo = TmcDataServiceHelper.loadSingle(bank.getPkValue(), "bd_finorginfo");
                if (EmptyUtil.isNoEmpty(finorginfo)) {
                    DynamicObject bank_cate = (DynamicObject) finorginfo.get("bank_cate");
                    if (EmptyUtil.isNoEmpty(bank_cate)) {
                        cateName = bank_cate.get("name").toString();
                        catePkValue = bank_cate.getPkValue();
                    }
                }
            }
            List<Object> acctList = new ArrayList<>();
            FcaBizResource fcaBizResource = new FcaBizResource();
            for (DynamicObject entrysRow : entrysRows) {
                DynamicObject entrbankacct = (DynamicObject) entrysRow.get("bankacct");
                if (EmptyUtil.isEmpty(entrbankacct)) {
                    throw new FcaException(acctGroupErrorCode.SONACCT_ISNULL());
                }
                Object entrysAcctId = entrbankacct.getPkValue();
                String bankaccountnumber = entrbankacct.get("bankaccountnumber").toString();
                //获取子账户银行类别
                DynamicObject bankson = (DynamicObject) entrbankacct.get("bank");
                // A sub-account whose bank has a financial org record but no category also warns;
                // one with no bank or no record is skipped. Example: parent category P1 and
                // sub-account category P2 give a warning, P1 and P1 give none.
                if (EmptyUtil.isNoEmpty(bankson)) {
                    DynamicObject finorginfo_son = TmcDataServiceHelper.loadSingle(bankson.getPkValue(), "bd_finorginfo");
                    if (EmptyUtil.isNoEmpty(finorginfo_son)) {
                        DynamicObject bank_cate_son = (DynamicObject) finorginfo_son.get("bank_cate");
                        if (EmptyUtil.isNoEmpty(bank_cate_son)) {
                            Object pkValue_son = bank_cate_son.getPkValue();
                            if (!pkValue_son.equals(catePkValue)) {
                                addWarningMessage(extendedDataEntity, fcaBizResource.getTipSonacctComfirm() + bankaccountnumber + fcaBizResource.getTipMonacctComfirm() + cateName + fcaBizResource.getTipMonacctComfirmRight());
                            }
                        } else {
                            addWarningMessage(extendedDataEntity, fcaBizResource.getTipSonacctComfirm() + bankaccountnumber + fcaBizResource.getTipMonacctComfirm() + cateName + fcaBizResource.getTipMonacctComfirmRight());
                        }
                    }
                }
                // With no company the group is left at its first entry, so the duplicate and
                // cross-group checks run for none of its entries.
                if (EmptyUtil.isEmpty(company)) {
                    //公司为空，直接跳过校验
                    continue groups;
                }
                // acctList holds the ids of entries already checked in this group, so the second
                // entry with the same bank account id fails.
                if (acctList.contains(entrysAcctId)) {
                    // 子账户在同一个账户组重复
                    throw new FcaException(acctGroupErrorCode.SONACCT_ISREPEAT(), bankaccountnumber);
                }
                acctList.add(entrysAcctId);
                // For each entry, every enabled group of the same currency other than this one is
                // loaded; their entry bank accounts are flattened into a list of ids, and empty
                // references are dropped.
                DynamicObject[] acctGroups = TmcDataServiceHelper.load("fca_acctgroup", "currency,bankacct", new QFilter[]{
                        new QFilter("id", "!=", groupId).and(new QFilter("currency", "=", currpk))
                                .and(new QFilter("enable", "=", BaseEnableEnum.ENABLE.getValue()))
                });
                if (EmptyUtil.isNoEmpty(acctGroups)) {
                    List<Object> otherSonAcctIds = Stream.of(acctGroups).map(o -> o.getDynamicObjectCollection("entrys")).flatMap(Collection::stream)
                            .map(o -> o.getDynamicObject("bankacct")).filter(o -> EmptyUtil.isNoEmpty(o)).map(o -> o.getPkValue()).collect(Collectors.toList());
                    if (otherSonAcctIds.contains(entrysAcctId)) {
                        // 子账户已被指定为其他母子账户组的子账户，不能重复指定
                        DynamicObject acctGroup = TmcDataServiceHelper.loadSingle("fca_acctgroup", "number,name", new QFilter[]{
                                new QFilter("entrys.bankacct", "=", entrysAcctId).and(new QFilter("currency", "=", currpk))
                                        .and(new QFilter("id", "!=", groupId)).and(new QFilter("enable", "=", BaseEnableEnum.ENABLE.getValue()))
                        });
                        // The message names the other enabled group of that currency; if it finds
                        // nothing, no error is thrown.
                        if (EmptyUtil.isNoEmpty(acctGroup)) {
                            Object numb = acctGroup.get("number");
                            Object name = acctGroup.get("name");
                            // The placeholders take, in order, the account number, currency name,
                            // the other group's name and its number.
                            ErrorCode errorCode = ErrorCodeUtils.create("SONACCT_ISONLYONE",
                                    String.format(ResManager.loadKDString("保存失败，子账户银行账号：%1$s 币别：%2$s，已被指定为母子账户组%3$s（编号：%4$s）的子账户，不能重复指定"
                                            , "AcctGroupErrorCode_3", "tmc-fca-common"), bankaccountnumber, nacurrname, name, numb)
                            );
                            throw new FcaException(errorCode);
                        }
                    }
                }
            }
        }
    }
}
