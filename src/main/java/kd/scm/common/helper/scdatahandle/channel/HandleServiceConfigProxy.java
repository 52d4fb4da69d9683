package kd.scm.common.helper.scdatahandle.channel;

/**
 * Service config proxy held by a data-handle plugin.
 */
public class HandleServiceConfigProxy {
}
