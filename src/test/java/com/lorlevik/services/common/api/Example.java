/*
 * Runs the package's steps against a live server, with the user and password as the first two
 * arguments. It logs in and out with ConnProvider, prints the fields EnvUtil names through
 * IntegrityFieldList, and writes "Release 9" into the Defect property whose number
 * getPropertyRefId gives. Last, it converts a rich-text Description with two image links and
 * extracts the images under the folder given as third argument, printing the XHTML and any image
 * that could not be extracted.
 */
package com.lorlevik.services.common.api;

import com.lorlevik.services.common.tools.EnvUtil;
import com.mks.api.CmdRunner;
import com.mks.api.IntegrationPointFactory;
import com.mks.api.response.impl.SimpleResponseFactory;
import com.mks.api.response.modifiable.ModifiableField;
import com.mks.api.response.modifiable.ModifiableWorkItem;
import com.mks.gateway.mapper.bridge.MappingItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's example. Host and port come from MKSSI_HOST and MKSSI_PORT, the fields to list from
 * MKSSI_FIELD1..n; arguments: USER PASSWORD ATTACHMENT_FOLDER.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		String host = EnvUtil.getHostName();
		// EnvUtil returns the port as a string, and an empty one makes parseInt throw
		// NumberFormatException before any connection is tried.
		int port = Integer.parseInt(EnvUtil.getPort());

		ConnProvider connection = new ConnProvider(host, port, args[0], args[1]);
		System.out.println("Connected: " + connection.getConnectionProvider().isConnected());
		connection.disconnect();

		IntegrityAPI api = new IntegrityAPI(host, port, args[0], args[1]);
		new IntegrityFieldList(api, null, EnvUtil.getListOfColumns()).listAll();

		HandleTypeProperty properties = new HandleTypeProperty(api);
		properties.readProperties("Defect");
		int refId = properties.getPropertyRefId("Hist%1", "Release 9");
		properties.doUpdate("Defect", "Hist" + refId, "Release 9", "Added by the example");
		System.out.println("History property: Hist" + refId);

		// The gateway's part: a rich-text WorkItem and a command runner of its own.
		ModifiableWorkItem issue = SimpleResponseFactory.getResponseFactory().createWorkItem("620", null, "im.Issue");
		ModifiableField text = SimpleResponseFactory.getResponseFactory().createField("Description");
		text.setValue("<div>Screens: <img src=\"620/Shared%20Attachments/Capture.svg\"> <img src=\"620/Text%20Attachments/Diagram.svg\"></div>");
		issue.add(text);
		// A session of its own, because the conversion takes a bare CmdRunner rather than an
		// IntegrityAPI.
		CmdRunner runner = IntegrationPointFactory.getInstance().createIntegrationPoint(host, port)
				.createSession(args[0], args[1]).createCmdRunner();
		// Filled with one message for each image that could not be extracted.
		List<String> failed = new ArrayList<String>();
		// A null last argument leaves out the as-of date; IntegrityAttachmentsTest passes one, and
		// each extract command then carries --asOf.
		System.out.println(new IntegrityAttachments().convertGivenRichTextFieldToStringAndLoadAttachmentToDisk(new MappingItem(),
				issue, "Description", new File(args[2]), runner, failed, null));
		System.out.println("Not extracted: " + failed);
	}
}
