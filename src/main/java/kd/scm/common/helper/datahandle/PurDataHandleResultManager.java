package kd.scm.common.helper.datahandle;

/**
 * Result manager handed to a data-handle action.
 */
public class PurDataHandleResultManager {
}
