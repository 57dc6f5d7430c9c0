package com.lorlevik.services.common.api;

/**
 * One property of an im type: name, value and description.
 */
public class IntegrityTypeProperty {

	private String name;
	private String value;
	private String description;

	public IntegrityTypeProperty(String name, String value, String description) {
		this.name = name;
		this.value = value;
		this.description = description;
	}

	public String getName(){return name;};
	public String getValue(){return value;};
	public void setValue(String value){this.value = value;};
	public String getDescription(){return description;};

	/**
	 * Puts a backslash before each backslash, ":" and ";", so the text can stand inside
	 * name:value:description entries joined by ";". Example: "a:b" gives "a\:b".
	 */
	public static String escape(String text) {
		// replaceAll reads a backslash in the replacement as an escape, so four in source give one
		// backslash out; null text throws NullPointerException.
		return text.replaceAll("([\\\\:;])", "\\\\$1");
	}
}
