/*
 * Holds a transfer bill's entries in two collections: those newly paid, and those whose earlier
 * payment success was cancelled. The getters return the live collections, not copies.
 */
package kd.tmc.fca.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

class DetailEntryInfo {
	
	private DynamicObjectCollection succEntrys = new DynamicObjectCollection();// 支付成功分录

	private DynamicObjectCollection cancelSuccEntrys = new DynamicObjectCollection(); // 取消支付成功分录
	
	public DynamicObjectCollection getSuccEntrys() {
		return succEntrys;
	}

	public DynamicObjectCollection getCancelSuccEntrys() {
		return cancelSuccEntrys;
	}

	public void addSuccEntry(DynamicObject entry) {
		this.succEntrys.add(entry);
	}
	
	public void addCancelSuccEntry(DynamicObject entry) {
		this.cancelSuccEntrys.add(entry);
	}
	
	
}
