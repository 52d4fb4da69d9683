/*
 * Lists the supported e-commerce platforms, each with a lowercase value used as a lookup key and a
 * display name; fromVal finds a platform by that value with a linear scan.
 */
package kd.scm.common.ecapi.enums;

/**
 * E-commerce platform types, named by value in an API group's systype.
 */
public enum EcPlatformEnum {

	JD("jd", "京东"),
	SUNING("suning", "苏宁"),
	DELI("deli", "得力"),
	ZKH("zkh", "震坤行");

	private final String val;

	private final String name;

	EcPlatformEnum(String val, String name) {
		this.val = val;
		this.name = name;
	}

	public String getVal() {
		return val;
	}

	public String getName() {
		return name;
	}

	/**
	 * The platform with this value, or null when none matches.
	 */
	public static EcPlatformEnum fromVal(String val) {
		// A null val matches nothing, so it also gives null.
		for (EcPlatformEnum platform : values()) {
			if (platform.val.equals(val)) {
				return platform;
			}
		}
		return null;
	}
}
