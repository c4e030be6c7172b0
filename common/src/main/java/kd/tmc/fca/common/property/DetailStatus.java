/*
 * Carries the payment and discard state of one fund transfer application detail, with a fixed
 * serialVersionUID for Java serialization. The constructors each fill a subset: the pay status and
 * paying user, optionally with the return info, or the discard data with the return info. The
 * static transfor turns a map of bank results, keyed by detail, into one DetailStatus per key
 * through transforMap. The other members are plain accessors.
 */
package kd.tmc.fca.common.property;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

/**
 * 资金划拨申请单明细状态
 *
 */
public class DetailStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private String payStatus;// 划拨的支付状态
	/**
	 * No constructor or transforMap sets this field; it is only filled through setDetailStatus.
	 */
	private String detailStatus;// 划拨的明细状态

	private String payReturninfo;// 划拨的支付返回结果
	/**
	 * Public, unlike the other fields, so it can be written directly as well as through
	 * setSubmitPayTime.
	 */
	public Date submitPayTime;//提交到银行的时间
	private Long payUserId;
	private Date payDate;// 支付完成时间
	/**
	 * Boxed and starting as false, but the discard constructor or setIsDiscard can store null, so
	 * callers should not unbox it without a check.
	 */
	private Boolean isDiscard = false;// 是否已作废
	private String discardReason; // 作废原因
	private DynamicObject discardUser;// 作废人
	private Date discardTime;// 作废时间
	
	private String bankcheckflag;//银企对账-分录红蓝色标记
	
	@Override
	public String toString() {
		StringBuilder b=new StringBuilder();
		b.append(" payStatus:"+this.payStatus);
		b.append(" payReturninfo:"+this.payReturninfo);
		b.append(" submitPayTime:"+this.submitPayTime);
		b.append(" payUserId:"+this.payUserId);
		b.append(" payDate:"+this.payDate);
		b.append(" isDiscard:"+this.isDiscard);
		b.append(" discardReason:"+this.discardReason);
		b.append(" discardUser:"+this.discardUser);
		b.append(" discardTime:"+this.discardTime);
		b.append(" detailStatus:"+this.detailStatus);
		return b.toString();
	}
	public DetailStatus() {
		super();
	}
	public DetailStatus(String payStatus,Long payUserId) {
		super();
		this.payStatus = payStatus;
		this.payUserId = payUserId;
	}
	public DetailStatus(Boolean isDiscard, String discardReason, DynamicObject discardUser, Date discardTime,String payReturninfo) {
		super();
		this.isDiscard = isDiscard;
		this.discardReason = discardReason;
		this.discardUser = discardUser;
		this.discardTime = discardTime;
		this.payReturninfo = payReturninfo;
	}
	public DetailStatus(String payStatus,Long payUserId,String payReturninfo) {
		super();
		this.payStatus = payStatus;
		this.payUserId = payUserId;
		this.payReturninfo = payReturninfo;
	}
	/**
	 * Returns null rather than an empty map when EmptyUtil sees the input as empty. Otherwise it
	 * keeps every outer key unchanged and converts its inner map with transforMap, sizing the
	 * result to the input. For example, {"d1": {...}, "d2": {...}} gives two entries.
	 */
	public static Map<String, DetailStatus> transfor(Map<String, Map<String, String>> payDetails) {
		if (EmptyUtil.isEmpty(payDetails)) {
			return null;
		}
		Map<String, DetailStatus> payDetailMap = new HashMap<>(payDetails.size());
		Iterator<Map.Entry<String, Map<String, String>>> it = payDetails.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Map<String, String>> en = it.next();
			payDetailMap.put(en.getKey(), transforMap(en.getValue()));
		}
		return payDetailMap;
	}
	
	public String getDetailStatus() {
		return detailStatus;
	}
	public void setDetailStatus(String detailStatus) {
		this.detailStatus = detailStatus;
	}
	public Date getPayDate() {
		return payDate;
	}
	public void setPayDate(Date payDate) {
		this.payDate = payDate;
	}
	public String getPayStatus() {
		return payStatus;
	}
	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}
	public String getPayReturninfo() {
		return payReturninfo;
	}
	public void setPayReturninfo(String payReturninfo) {
		this.payReturninfo = payReturninfo;
	}
	public Boolean getIsDiscard() {
		return isDiscard;
	}
	public void setIsDiscard(Boolean isDiscard) {
		this.isDiscard = isDiscard;
	}
	public String getDiscardReason() {
		return discardReason;
	}
	public void setDiscardReason(String discardReason) {
		this.discardReason = discardReason;
	}
	public DynamicObject getDiscardUser() {
		return discardUser;
	}
	public void setDiscardUser(DynamicObject discardUser) {
		this.discardUser = discardUser;
	}
	public Date getDiscardTime() {
		return discardTime;
	}
	public void setDiscardTime(Date discardTime) {
		this.discardTime = discardTime;
	}
	public Long getPayUserId() {
		return payUserId;
	}
	public void setPayUserId(Long payUserId) {
		this.payUserId = payUserId;
	}
	public Date getSubmitPayTime() {
		return submitPayTime;
	}
	public void setSubmitPayTime(Date submitPayTime) {
		this.submitPayTime = submitPayTime;
	}
	public String getBankcheckflag() {
		return bankcheckflag;
	}
	public void setBankcheckflag(String bankcheckflag) {
		this.bankcheckflag = bankcheckflag;
	}
	/**
	 * Reads only bankPayState, bankReturnMsg and bankcheckflag; a missing key yields null for that
	 * value. A null map throws NullPointerException at the first get. The pay status is passed
	 * through FcaTransPayStatusEnum.beiBankStatusTransfor before being stored. The user, dates and
	 * discard fields keep their defaults.
	 */
	public static DetailStatus transforMap(Map<String, String> detail) {
		DetailStatus ds = new DetailStatus();
		ds.setPayStatus(FcaTransPayStatusEnum.beiBankStatusTransfor(detail.get("bankPayState")));// 状态
		ds.setPayReturninfo(detail.get("bankReturnMsg"));//提示信息
		ds.setBankcheckflag(detail.get("bankcheckflag"));// 支付过程中的红蓝标识
		return ds;
	}
}
