/*
 * Checks each EnvUtil getter against the values the test run supplies. Every value is a string,
 * the number of fields and the PDF flag included, and the port is expected to be empty.
 */
package com.lorlevik.services.common.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The environment comes from the Surefire configuration in pom.xml. */
class EnvUtilTest {

	@Test
	void readsTheCustomActionsEnvironmentOrItsDefaults() {
		assertEquals("Summary,Ref Summary", EnvUtil.getListOfColumns());
		assertEquals("2", EnvUtil.getNumOfFields());
		assertEquals("127.0.0.1", EnvUtil.getHostName());
		assertEquals("620", EnvUtil.getDocumentID());
		assertEquals("", EnvUtil.getPort());
		assertEquals("0", EnvUtil.getIssue0());
		assertEquals("false", EnvUtil.getGenPDF());
	}
}
