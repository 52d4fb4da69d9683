/*
 * Maps bill statuses to their stored codes; only the audited status exists.
 */
package kd.scm.common.enums;

/**
 * Bill status values.
 */
public enum BillStatusEnum {

	/**
	 * 已审核
	 */
	AUDIT("C");

	private final String val;

	BillStatusEnum(String val) {
		this.val = val;
	}

	public String getVal() {
		return val;
	}
}
