/*
 * Names the two ways of passing parameters to a microservice call, each stored by a lowercase
 * code: "paramlist" spreads the values over separate arguments, and "gathermap" passes them as one
 * map.
 */
package kd.scm.common.helper.multisystemjoint.constant;

/**
 * How a microservice call takes its parameters: one argument per value, or the whole map as
 * one argument.
 */
public enum MServiceParamType {

    PARAMLIST("paramlist"),

    GATHERMAP("gathermap");

    private final String value;

    MServiceParamType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
