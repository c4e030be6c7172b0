/*
 * Serializable holder of a form type key and a list of bill ids, set and read only through its
 * accessors; both fields start null.
 */
package kd.tmc.fca.opplugin.transbill;

import java.io.Serializable;
import java.util.List;

/**
 * 付款后凭证校验（最终一致性服务）参数：单据标识与单据 id
 */
public class TransBillPayParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String formType;

	private List<Long> idList;

	public String getFormType() {
		return formType;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	public List<Long> getIdList() {
		return idList;
	}

	public void setIdList(List<Long> idList) {
		this.idList = idList;
	}
}
