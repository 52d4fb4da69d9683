/*
 * Serializable type with no fields, so an instance holds no config values.
 */
package kd.scm.common.helper.scdatahandle.entity;

import java.io.Serializable;

/**
 * Handle config read from JSON; it has no properties.
 */
public class ScDataHandleInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
