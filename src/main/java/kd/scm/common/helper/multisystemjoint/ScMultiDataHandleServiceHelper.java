package kd.scm.common.helper.multisystemjoint;

/**
 * Multi-system data-handle helper; its class name serves as a query key.
 */
public final class ScMultiDataHandleServiceHelper {
}
