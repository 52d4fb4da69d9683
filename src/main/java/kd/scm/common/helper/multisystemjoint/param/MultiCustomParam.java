package kd.scm.common.helper.multisystemjoint.param;

/**
 * Custom parameter config handed to a custom param plugin.
 */
public class MultiCustomParam {
}
