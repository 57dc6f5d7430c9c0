/*
 * Extends the API command with shorthands that wrap plain strings in Option objects, so callers
 * need not build Option themselves.
 */
package com.lorlevik.services.common.api;

import com.mks.api.Option;

public class Command extends com.mks.api.Command {

	public Command(String program, String command) {
		super(program, command);
	}

	public void addOption(String option, String value) {
		addOption(new Option(option, value));
	}

	public void addField(String name, String value) {
		// A field travels as one "field" option whose value is name=value, e.g. addField("State",
		// "Open") adds field=State=Open.
		addOption(new Option("field", name + "=" + value));
	}

	public void addOption(String option) {
		addOption(new Option(option));
	}

}
