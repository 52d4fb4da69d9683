/*
 * Abstract serializable holder for the settings of one data-handling call: target entity, data
 * service id, store handler class, and the ISC data source id and data link number. Subclasses
 * supply the setters for the service id and handler class; the other fields have plain getters and
 * setters. The in-memory record array is transient, so it is lost when the args are serialized and
 * must be set again afterwards.
 */
package kd.scm.common.helper.scdatahandle.args;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class ScDataHandleArgs implements Serializable{
	
	private static final long serialVersionUID = 5547349594489114327L;

	protected String dataServiceId;
	
	protected String entity;
	
	protected String dataStoreHandlerClass;

	protected Long iscDataSourceId;
	
	protected String iscDataLinkNumber;
	
	/**
	 * Null after deserialization, because transient fields are not written to the stream.
	 */
	protected transient DynamicObject[] dynamicObjects;//内存执行的数据

	/**
	 * Abstract, so each subclass decides how the service id is stored.
	 */
	public abstract void setDataServiceId(String dataServiceId);
	
	public abstract void setDataStoreHandlerClass(String dataStoreHandlerClass);

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getEntity() {
		return this.entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getDataServiceId() {
		return this.dataServiceId;
	}

	public String getDataStoreHandlerClass() {
		return this.dataStoreHandlerClass;
	}

	public Long getIscDataSourceId() {
		return iscDataSourceId;
	}

	public void setIscDataSourceId(Long iscDataSourceId) {
		this.iscDataSourceId = iscDataSourceId;
	}

	public String getIscDataLinkNumber() {
		return iscDataLinkNumber;
	}

	public void setIscDataLinkNumber(String iscDataLinkNumber) {
		this.iscDataLinkNumber = iscDataLinkNumber;
	}

	public DynamicObject[] getDynamicObjects() {
		return dynamicObjects;
	}

	public void setDynamicObjects(DynamicObject[] dynamicObjects) {
		this.dynamicObjects = dynamicObjects;
	}
}
