package kd.scm.common.helper.scdatahandle.args;

/**
 * Parameter proxy handed to a data-handle plugin.
 */
public class ScHandleParamProxy {
}
