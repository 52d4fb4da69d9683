/*
 * Carries bill relation settings for links made through bill conversion: the inherited source and
 * target entity and entry names, plus two more entity names. When BusinessTrackingDataService
 * parses a configuration into this type, it links both bills by id.
 */
package kd.scm.common.helper.businesstracking.domain;

import java.io.Serializable;

public class BillBotpRelationParam extends BillRelationParam implements Serializable {

	private static final long serialVersionUID = 1485178308257890047L;

	private String executeSourceEntity;

	private String executeTargetEntity;

	public final String getExecuteSourceEntity() {
		return executeSourceEntity;
	}

	public final void setExecuteSourceEntity(String executeSourceEntity) {
		this.executeSourceEntity = executeSourceEntity;
	}

	public final String getExecuteTargetEntity() {
		return executeTargetEntity;
	}

	public final void setExecuteTargetEntity(String executeTargetEntity) {
		this.executeTargetEntity = executeTargetEntity;
	}

}
