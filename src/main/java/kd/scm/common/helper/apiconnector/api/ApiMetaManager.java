/*
 * Turns a config number and an entity name into the matching kind of API meta.
 */
package kd.scm.common.helper.apiconnector.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Builds API metas from their config records.
 */
public class ApiMetaManager {

	/**
	 * A "pbd_extsys_apiset" config gives a GroupApiMeta and a "pbd_extsys_api" config an
	 * IscApiMeta. Returns null when no config has the number, or for any other entity name.
	 */
	public static AbstractApiMeta getByNumber(String number, String entityName) {
		// Looks the config up by number through the cached loader; the entity name picks both the
		// table searched and the meta type built, so an unknown name still costs one lookup before
		// returning null.
		DynamicObject cfg = BusinessDataServiceHelper.loadSingleFromCache(entityName,
				new QFilter[] { new QFilter("number", "=", number) });
		if (cfg == null) {
			return null;
		}
		if ("pbd_extsys_apiset".equals(entityName)) {
			return new GroupApiMeta(cfg);
		}
		if ("pbd_extsys_api".equals(entityName)) {
			return new IscApiMeta(cfg);
		}
		return null;
	}
}
