/*
 * Checks IntegrityAttachments against the attachments the server knows. Rich text must become
 * XHTML, and each linked image must be written under the given root with "%20" turned into a
 * space. Images that cannot be extracted, or that point outside the root, become messages in the
 * result list. The server runs in this JVM and prints each command it gets, so capturing
 * System.out lets a test count the extract attempts.
 */
package com.lorlevik.services.common.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mks.api.CmdRunner;
import com.mks.api.response.WorkItem;
import com.mks.api.response.impl.SimpleResponseFactory;
import com.mks.api.response.modifiable.ModifiableField;
import com.mks.api.response.modifiable.ModifiableWorkItem;
import com.mks.gateway.mapper.bridge.MappingItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IntegrityAttachmentsTest extends WithStandInServer {

	@TempDir
	File root;
	CmdRunner runner;
	/**
	 * Instance fields: JUnit makes a new instance for each test method, so each test starts with
	 * an empty result list.
	 */
	List<String> result = new ArrayList<>();
	IntegrityAttachments attachments = new IntegrityAttachments();

	@BeforeEach
	void openRunner() throws Exception {
		runner = gatewayRunner();
	}

	/** A WorkItem with one rich-text field, as the gateway hands it in. */
	static WorkItem issue(String fieldName, String value) {
		ModifiableWorkItem item = SimpleResponseFactory.getResponseFactory().createWorkItem("620", null, "im.Issue");
		ModifiableField field = SimpleResponseFactory.getResponseFactory().createField(fieldName);
		field.setValue(value);
		item.add(field);
		return item;
	}

	@Test
	void convertsRichTextAndExtractsEachImageThroughTheFieldChainAsOfTheCheckpoint() throws Exception {
		// Three images: two of item 620 under different attachment fields, and one of item 621
		// whose file name holds an encoded space.
		String html = "<div>Text <img src=\"620/Shared%20Attachments/Capture.svg\"></div>"
				+ "<div><img src=\"620/Text%20Attachments/Diagram.svg\"><img src=\"621/Attachments/Flow%20Chart.svg\"></div>";
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Redirected only around the call, and finally puts the old stream back even if the call
		// throws, so the log holds just this conversion's commands.
		System.setOut(new PrintStream(log, true));
		String xhtml;
		try {
			xhtml = attachments.convertGivenRichTextFieldToStringAndLoadAttachmentToDisk(new MappingItem(),
					issue("Description", html), "Description", root, runner, result, "2026-01-01");
		} finally {
			System.setOut(out);
		}
		// The output must be XHTML paragraphs: the divs are gone and the img tag is self-closed.
		assertTrue(xhtml.startsWith("<p>") && xhtml.contains("<img src=\"620/Shared%20Attachments/Capture.svg\" />") && !xhtml.contains("div"), xhtml);
		// Flow Chart.svg of item 621 is expected to hold the same text as Capture.svg, so both
		// compare with capture.
		String capture = Files.readString(Path.of("stubs/data/capture.svg"));
		assertEquals(capture, Files.readString(root.toPath().resolve("620/Shared Attachments/Capture.svg")));
		assertEquals(Files.readString(Path.of("stubs/data/diagram.svg")), Files.readString(root.toPath().resolve("620/Text Attachments/Diagram.svg")));
		assertEquals(capture, Files.readString(root.toPath().resolve("621/Attachments/Flow Chart.svg")));
		// An empty list means every image was extracted.
		assertEquals(List.of(), result);
		// One attempt for the first image, two for the second, three for the third.
		assertEquals(6, log.toString().lines().filter(l -> l.startsWith("im extractattachments --overwriteExisting --asOf=2026-01-01 ")).count(), log.toString());
	}

	@Test
	void extractsAnImageWhoseSrcEndsTheTagAndListsOneThatNoFieldHoldsAndOneOutsideTheRoot() throws Exception {
		// The folder of the one image expected to extract is made beforehand, since no rich-text
		// conversion runs in this test.
		new File(root, "620/Shared Attachments").mkdirs();
		// The first img has no closing slash, so its src ends the tag; the second names a file no
		// attachment field holds; the third climbs out of root with "..".
		attachments.loadAttachmentFromWordXHTML(root, "<p><img src=\"620/Shared%20Attachments/Capture.svg\"><img src=\"620/Attachments/Missing.svg\" />"
				+ "<img src=\"../../outside/Capture.svg\" /></p>", runner, result, null);
		assertEquals(Files.readString(Path.of("stubs/data/capture.svg")), Files.readString(root.toPath().resolve("620/Shared Attachments/Capture.svg")));
		// The messages come in image order: the missing file first, then the path outside the
		// root.
		assertEquals(2, result.size(), result.toString());
		assertTrue(result.get(0).startsWith("Attachment Missing.svg did not extract correctly"));
		assertTrue(result.get(1).startsWith("Attachment path ../../outside/Capture.svg is outside the attachment directory"));
		// The path outside the root must not even get a folder.
		assertFalse(new File(root, "../../outside").exists());
	}

	@Test
	void reportsAFieldWithNoValueAndARootThatCannotBeCreated() throws Exception {
		// A null field value comes back as this message and not as an exception.
		assertEquals("No value for field Description found!", attachments.convertGivenRichTextFieldToStringAndLoadAttachmentToDisk(
				new MappingItem(), issue("Description", null), "Description", root, runner, result, null));
		// A plain file where a folder is wanted makes creating the attachment root below it fail.
		File notAFolder = new File(root, "file");
		notAFolder.createNewFile();
		attachments.loadAttachmentFromWordXHTML(new File(notAFolder, "attachments"), "", runner, result, null);
		// The empty XHTML adds no message of its own, so this is the only entry.
		assertEquals(List.of("Cannot create temp directory"), result);
		// A link that is not an image link comes back unchanged.
		assertEquals("<a href=x>", attachments.convertAttachmentLinks("<a href=x>"));
	}
}
