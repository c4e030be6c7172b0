/*
 * Each branch carries a name so its message can be labelled in the combined sync result.
 */
package kd.tmc.fca.business.ebservice.service.sync.impl;

/**
 * 状态同步的分支流程：返回错误信息，成功返回 null，不抛异常
 */
public interface IBranchProcess {

	String doBranchProcessWithoutException();

	String getProcessName();
}
