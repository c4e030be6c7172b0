/*
 * Defines the error codes raised when a parent/child bank account group fails to save. Each method
 * builds a new ErrorCode from a code string and a message loaded through ResManager.loadKDString.
 * The message key has the form AcctGroupErrorCode_n in the tmc-fca-common resource group. Nothing
 * is cached, so every call creates the code and loads its message again.
 */
package kd.tmc.fca.common.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;

/**
 * Extends TmcErrorCode and adds only codes for account groups, each one exposed as a method rather
 * than as a constant.
 */
public class AcctGroupErrorCode extends TmcErrorCode {
    // 子账户信息不可为空
    public ErrorCode SONENTEYS_ISNULL() {
        return ErrorCodeUtils.create("SONENTEYS_ISNULL", ResManager.loadKDString("保存失败，子账户信息不能为空", "AcctGroupErrorCode_0", "tmc-fca-common"));
    }

    // 子账户银行账号不能为空
    public ErrorCode SONACCT_ISNULL() {
        return ErrorCodeUtils.create("SONACCT_ISNULL", ResManager.loadKDString("保存失败，子账户银行账号为空", "AcctGroupErrorCode_1", "tmc-fca-common"));
    }

    // 子账户银行账号不能重复
    public ErrorCode SONACCT_ISREPEAT() {
        // The message carries one %s placeholder for the repeated account number, and this method
        // leaves it unfilled.
        return ErrorCodeUtils.create("SONACCT_ISREPEAT", ResManager.loadKDString("子账户银行账号 %s 重复，请重新指定子账户银行账号", "AcctGroupErrorCode_2", "tmc-fca-common"));
    }

    // 子账号只允许存在一个
    public ErrorCode SONACCT_ISONLYONE() {
        return ErrorCodeUtils.create("SONACCT_ISREPEAT", ResManager.loadKDString("子账户银行账号 %s 重复，请重新指定子账户银行账号", "AcctGroupErrorCode_2", "tmc-fca-common"));
    }

    // 子账户对应内部账号必须填写
    public ErrorCode INNERACCT_ISREQUEST() {
        // The %s placeholder sits in front of the words about the child account, and this method
        // leaves it unfilled.
        return ErrorCodeUtils.create("INNERACCT_ISREQUEST", ResManager.loadKDString("保存失败，%s子账户“对应内部账号”字段为必填", "AcctGroupErrorCode_4", "tmc-fca-common"));
    }

    // 母子账户的银行类别必须一致
    public ErrorCode BANKCATE_ISDIFF() {
        return ErrorCodeUtils.create("BANKCATE_ISDIFF", ResManager.loadKDString("保存失败，母子账号银行类别不一样", "AcctGroupErrorCode_5", "tmc-fca-common"));
    }

    // 母账户资金组织必须要和银行账号的申请公司一致
    public ErrorCode COMPANY_ISDIFF() {
        return ErrorCodeUtils.create("COMPANY_ISDIFF", ResManager.loadKDString("保存失败，母账户资金组织和银行账号的申请公司不一致", "AcctGroupErrorCode_6", "tmc-fca-common"));
    }

    // 批量录入内容不能为空
    public ErrorCode BATCHCONTENT_CANNOTNULL() {
        return ErrorCodeUtils.create("BATCHCONTENT_CANNOTNULL", ResManager.loadKDString("批量录入内容不能为空", "AcctGroupErrorCode_7", "tmc-fca-common"));
    }

    // 母账户银行账号+币别已存在可用状态的母子账户组
    public ErrorCode BANKACCT_CURR_ONLYONE() {
        return ErrorCodeUtils.create("BANKACCT_CURR_ONLYONE", ResManager.loadKDString("保存失败，该母账户银行账号+币别已存在可用状态的母子账户组", "AcctGroupErrorCode_8", "tmc-fca-common"));
    }
}
