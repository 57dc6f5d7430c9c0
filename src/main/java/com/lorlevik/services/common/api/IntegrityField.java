package com.lorlevik.services.common.api;

import com.mks.api.response.Field;
import com.mks.api.response.WorkItem;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One field definition from "im fields": its attributes as read, by name.
 */
public class IntegrityField {

	/**
	 * The attributes asked of "im fields". IntegrityFieldList reads "type" and "backedBy".
	 */
	public static String ValidFieldNames = "name,type,displayName,description,backedBy";

	private Map<String, String> data = new LinkedHashMap<String, String>();

	public IntegrityField(WorkItem wi) {
		// Keeps every field of the item, in its order; a repeated name keeps the last value.
		for (Iterator<?> it = wi.getFields(); it.hasNext();) {
			Field field = (Field) it.next();
			data.put(field.getName(), field.getValueAsString());
		}
	}

	/**
	 * The live map, not a copy.
	 */
	public Map<String, String> getData(){return data;};
}
