/*
 * Holds relation settings for links made by matching a field on the source bill to a field on the
 * target bill, deserialized from link configuration JSON.
 */
package kd.scm.common.helper.businesstracking.domain;

import java.io.Serializable;

public class BillLinkRelationParam extends BillRelationParam implements Serializable {

	private static final long serialVersionUID = 111464542545L;

	/**
	 * Short field key on the source entity; BusinessTrackingDataService stores it as
	 * sourceFiledKey and expands it into fullSourceKey.
	 */
	private String originLinkFiledKey;

	/**
	 * Target-side counterpart, stored as targetLinkFiledKey and expanded into fullTargetKey.
	 */
	private String targetLinkFiledKey;

	/**
	 * 源&目标单据：通道 字段key
	 */
	private String jointChannelIdFiled;

	public final String getOriginLinkFiledKey() {
		return originLinkFiledKey;
	}

	public final void setOriginLinkFiledKey(String originLinkFiledKey) {
		this.originLinkFiledKey = originLinkFiledKey;
	}

	public final String getTargetLinkFiledKey() {
		return targetLinkFiledKey;
	}

	public final void setTargetLinkFiledKey(String targetLinkFiledKey) {
		this.targetLinkFiledKey = targetLinkFiledKey;
	}

	public final String getJointChannelIdFiled() {
		return jointChannelIdFiled;
	}

	public final void setJointChannelIdFiled(String jointChannelIdFiled) {
		this.jointChannelIdFiled = jointChannelIdFiled;
	}

}
