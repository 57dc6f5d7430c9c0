/*
 * Checks the argument array Command builds: options and fields stay in the order added, a flag
 * option has no value, and the selection comes after "--".
 */
package com.lorlevik.services.common.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class CommandTest {

	@Test
	void carriesOptionsFlagsAndFieldPairs() {
		Command cmd = new Command("im", "editissue");
		cmd.addOption("fields", "Summary");
		// The value keeps its own "=", as the expected "--field=Summary=a=b" shows.
		cmd.addField("Summary", "a=b");
		cmd.addOption("overwriteExisting");
		cmd.addSelection("620");
		assertArrayEquals(new String[] { "im", "editissue", "--fields=Summary", "--field=Summary=a=b", "--overwriteExisting", "--", "620" },
				cmd.toStringArray());
	}
}
