/*
 * Base bean for bill relation settings, naming the source and target entities and their entry
 * sections. BusinessTrackingDataService builds a subclass from JSON, chosen by a configured class
 * name, and casts the result to this type, so any such class must extend it. The final accessors
 * stop subclasses from overriding these properties, and the serialVersionUID fixes the serialized
 * form.
 */
package kd.scm.common.helper.businesstracking.domain;

import java.io.Serializable;

public class BillRelationParam implements Serializable {

	private static final long serialVersionUID = -5952409628479934219L;

	/**
	 * 源单据实体
	 */
	private String sourceEntity;

	/**
	 * 目标单据实体
	 */
	private String targetEntity;

	/**
	 * 源单据分录
	 */
	private String sourceEntry;

	/**
	 * 目标单据分录
	 */
	private String targetEntry;

	public final String getSourceEntity() {
		return sourceEntity;
	}

	public final void setSourceEntity(String sourceEntity) {
		this.sourceEntity = sourceEntity;
	}

	public final String getTargetEntity() {
		return targetEntity;
	}

	public final void setTargetEntity(String targetEntity) {
		this.targetEntity = targetEntity;
	}

	public final String getSourceEntry() {
		return sourceEntry;
	}

	public final void setSourceEntry(String sourceEntry) {
		this.sourceEntry = sourceEntry;
	}

	public final String getTargetEntry() {
		return targetEntry;
	}

	public final void setTargetEntry(String targetEntry) {
		this.targetEntry = targetEntry;
	}


}
