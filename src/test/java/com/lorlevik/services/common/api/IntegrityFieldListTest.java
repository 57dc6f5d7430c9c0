/*
 * Checks which fields IntegrityFieldList loads from the server: all of them, those a second
 * argument filters ("fva" gives only Ref Summary), or a comma list with more added by addField. It
 * also checks that a gateway ItemMapperSession works in place of the API, and that an unknown
 * field is left out of the list without throwing.
 */
package com.lorlevik.services.common.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mks.gateway.mapper.ItemMapperSession;

import java.util.Set;

import org.junit.jupiter.api.Test;

class IntegrityFieldListTest extends WithStandInServer {

	@Test
	void loadsAllACommaListOrOneTypeAndAddsOneMore() {
		assertEquals(Set.of("Summary", "State", "Description", "Ref Summary"), new IntegrityFieldList(api).keySet());
		assertEquals(Set.of("Ref Summary"), new IntegrityFieldList(api, "fva").keySet());
		IntegrityFieldList list = new IntegrityFieldList(api, null, "Summary,State");
		list.addField("Description");
		assertEquals(Set.of("Summary", "State", "Description"), list.keySet());
		assertEquals("shorttext", list.get("Summary").getData().get("type"));
		// Only printed; the test just needs it not to throw.
		list.listAll();
	}

	@Test
	void gatewaySessionStoresAnFvaFieldAsItsBackingField() throws Exception {
		IntegrityFieldList list = new IntegrityFieldList(new ItemMapperSession(gatewayRunner()), "Ref Summary,State");
		// Through the gateway session, the entry keyed "Ref Summary" holds the attributes of
		// Summary, the field that backs it.
		assertEquals("Summary", list.get("Ref Summary").getData().get("name"));
		assertEquals("state", list.get("State").getData().get("type"));
	}

	@Test
	void unknownFieldIsLoggedNotThrown() {
		// The server fails "im fields" for an unknown name, yet the constructor returns an empty
		// list.
		assertTrue(new IntegrityFieldList(api, null, "Nope").isEmpty());
		IntegrityFieldList list = new IntegrityFieldList(api, null, "State");
		list.addField("Nope");
		assertEquals(Set.of("State"), list.keySet());
	}
}
