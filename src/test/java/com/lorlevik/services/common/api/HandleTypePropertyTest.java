/*
 * Checks that HandleTypeProperty's edits reach the server and read back: appending to a property,
 * adding a property, overwriting a value, and failing on an unknown type or a wrong password.
 */
package com.lorlevik.services.common.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mks.api.response.APIConnectionException;

import org.junit.jupiter.api.Test;

class HandleTypePropertyTest extends WithStandInServer {

	@Test
	void updateAppendsToAPropertyAddsANewOneAndWritesBoth() throws Exception {
		HandleTypeProperty handler = new HandleTypeProperty(api);
		handler.doUpdate("Defect", "Hist1", "Release 3", "History of releases");
		// The value holds ":", ";" and a backslash, so it reads back unchanged only if its
		// escaping on write and its parsing on the server agree.
		handler.doUpdate("Defect", "Hist3", "a:b;c\\d", null);

		// A fresh handler rereads the type, so the asserts see what the server stored and not the
		// first handler's memory.
		HandleTypeProperty reread = new HandleTypeProperty(api);
		reread.readProperties("Defect");
		// The expected value shows that the update appended "Release 3" to an earlier "Release 1",
		// joined by ";".
		assertEquals(1, reread.getPropertyValueId("Hist%1", "Release 1;Release 3"));
		assertEquals(3, reread.getPropertyValueId("Hist%1", "a:b;c\\d"));
		assertEquals(2, reread.getPropertyRefId("Hist%1", "Release 2"));
		assertEquals(4, reread.getPropertyRefId("Hist%1", "Release 4"));
	}

	@Test
	void overwriteReplacesTheValue() throws Exception {
		HandleTypeProperty handler = new HandleTypeProperty(api);
		handler.readProperties("Requirement");
		handler.doOverwrite("Hist1", "Approved", null);
		handler.writeProperties("Requirement");
		handler.readProperties("Requirement");
		assertEquals(1, handler.getPropertyValueId("Hist%1", "Approved"));
	}

	@Test
	void unknownTypeOrWrongPasswordFails() throws Exception {
		assertThrows(IntegrityException.class, () -> new HandleTypeProperty(api).readProperties("NoSuchType"));
		IntegrityAPI wrong = new IntegrityAPI("127.0.0.1", port, "admin", "wrong");
		assertThrows(APIConnectionException.class, () -> wrong.executeCmd(new Command("im", "types")));
	}
}
