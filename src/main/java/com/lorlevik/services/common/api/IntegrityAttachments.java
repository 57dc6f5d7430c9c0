package com.lorlevik.services.common.api;

import com.mks.api.CmdRunner;
import com.mks.api.Option;
import com.mks.api.response.APIException;
import com.mks.api.response.Response;
import com.mks.api.response.WorkItem;
import com.mks.gateway.GatewayLogger;
import com.mks.gateway.data.XHTMLTransformer;
import com.mks.gateway.mapper.TransformationException;
import com.mks.gateway.mapper.bridge.MappingItem;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts rich text to XHTML and extracts the images it references from the server onto disk.
 */
public class IntegrityAttachments {


	/**
	 * Converts the given rich text field to XHTML and extracts its embedded attachments to disk.
	 * @param mi
	 * @param workItem
	 * @param fieldName
	 * @param attachmentRoot
	 * @param runner
	 * @param result
	 * @param checkpoint - the asOf value used when extracting attachments
	 * @return the converted field text
	 * @throws TransformationException 
	 */
	public String convertGivenRichTextFieldToStringAndLoadAttachmentToDisk(MappingItem mi, WorkItem workItem, String fieldName, File attachmentRoot, CmdRunner runner, List<String> result, String checkpoint ) throws TransformationException {
		// When the field has no value, this text is returned and no attachments are extracted.
		String convertedField = "No value for field "+fieldName+" found!";
		if( workItem.getField(fieldName).getValue() != null) {
			String value =  workItem.getField(fieldName).getValueAsString();
			GatewayLogger.logMessage(fieldName+ " value:\n "+ value,5);
			convertedField = XHTMLTransformer.transformToXHTML(mi, value, attachmentRoot.getAbsolutePath()).toString();
			// Only plain lowercase div tags without attributes are turned into p tags.
			convertedField = convertedField.replaceAll("<div>", "<p>").replaceAll("</div>", "</p>");
			GatewayLogger.logMessage("convertedField:\n "+convertedField,5);
			loadAttachmentFromWordXHTML(attachmentRoot, convertedField, runner, result, checkpoint);
		}
		return convertedField;
	}

	/**
	 * @param attachmentRoot - is the directory where attachments are loaded on the Mapping Server
	 * @param wordXhtml - the Word XHTML field to be parsed for attached images src=links
	 * @param runner - is the CMD Runner
	 * @param result - is the object that holds result handling
	 */
	public void loadAttachmentFromWordXHTML(File attachmentRoot, String wordXhtml, CmdRunner runner,
			List<String> result, String checkpoint) {
		GatewayLogger.logMessage("WordXHTML: "+wordXhtml,1);
		// create the attachment Root if necessary
		if (attachmentRoot.exists() && attachmentRoot.canWrite()) {
			loadAttachments(attachmentRoot, wordXhtml, runner, result, checkpoint);
		}else {
			// mkdirs also returns false when the directory exists but is not writable, so that
			// case ends in the error entry too.
			if (attachmentRoot.mkdirs()) {
				loadAttachments(attachmentRoot, wordXhtml, runner, result, checkpoint);
			} else {
				GatewayLogger.logMessage("Cannot create temp directory..",5);
				if (result != null) {
					result.add("Cannot create temp directory");
				}
			}
		}
	}

	/**
	 * Only logs each link found; the text is returned unchanged.
	 */
	public String convertAttachmentLinks(String text){
		Pattern pattern = Pattern.compile("<a href=(\\S*)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(text);
		while(matcher.find()) {
			GatewayLogger.log(matcher.group());
		}
		return text;
	}


	/**
	 * @param attachmentRoot - the root directory where the attachments are linked to
	 * @param searchForIMGSRCLinks - the XHTML format of the Word content being migrated. Expects this to have IMG SRC links embedded in it
	 * @param runner
	 * @param result
	 */
	private void loadAttachments(File attachmentRoot, String searchForIMGSRCLinks, CmdRunner runner,
			List<String> result, String checkpoint) {
		// The src ends at the first whitespace or at the tag's closing bracket, so a src with a space
		// must carry it as %20 to be read whole.
		Pattern pattern = Pattern.compile("<img src=([^\\s>]*)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(searchForIMGSRCLinks);
		// One command object serves every image. Its selection is cleared at the start of each
		// match.
		com.mks.api.Command cmd = new com.mks.api.Command("im");
		cmd.setCommandName("extractattachments");
		cmd.addOption(new Option("overwriteExisting"));
		if (checkpoint != null && !checkpoint.isEmpty()){
			GatewayLogger.logMessage("running command to get attachment data with asOf Option!: "+checkpoint,5);
			cmd.addOption(new Option("asOf", checkpoint));
		}
		
		List<String> attachments = new LinkedList<String>();
		String attachmentFile = null;
		Response resp;
		while (matcher.find()) {
			cmd.clearSelectionList();
			attachments.add(matcher.group());

			/* SRC Example ==> <img src="620/EmailAttachment/Capture.PNG">
			 * 
			 */
			String[] tmp = matcher.group().split("=");
			// data[0] is the item id and data[2] the attachment name, as in the example above. A
			// src with fewer than three path parts throws ArrayIndexOutOfBoundsException.
			String[] data = tmp[1].split("/");

			// remove any quotes
			String tmpStr = tmp[1].replaceAll("\"", "");

			// EXtToolNumber, Field Name, Attachment Name!
			String itemID = data[0].replaceAll("\"", "");
			// Slashes become the platform's separator and %20 becomes a space, e.g.
			// "620\EmailAttachment\Capture.PNG" under the root on Windows.
			String relativeURL = tmpStr.replace("/", File.separator).replaceAll("%20", " ");
			attachmentFile = attachmentRoot.getAbsolutePath()+File.separator+relativeURL;

			GatewayLogger.logMessage("Attachment File: "+attachmentFile,5);

			// Canonical paths resolve ".." segments, so a src that climbs out of the root is
			// reported and skipped, never written.
			if (!isInsideRoot(attachmentRoot, attachmentFile)) {
				GatewayLogger.logMessage("Attachment File is outside the attachment directory: "+attachmentFile,5);
				if (result != null) {
					result.add("Attachment path "+tmpStr+" is outside the attachment directory. Please check itemId: "+itemID);
				}
				continue;
			}

			cmd.addSelection(data[2].replaceAll("\"","").replaceAll("%20", " "));
			boolean success = false;
			try{
				// Tries "Shared Attachments", then "Text Attachments", then "Attachments". The
				// first success ends the chain, and if all three fail the image is reported once.
				resp = extractAttachment(runner, cmd, itemID, attachmentFile, "Shared Attachments");
				GatewayLogger.logMessage("Exit Code extract-Attachment (Shared Attachments): " + resp.getExitCode(),5);
				success = true;

			}catch (APIException ex){
				GatewayLogger.logError("could not create (Shared Attachments) attachment on file system: ",ex, 10);

				try{
					resp = extractAttachment(runner, cmd, itemID, attachmentFile, "Text Attachments");
					GatewayLogger.logMessage("Exit Code extract-Attachment (Text Attachments): " + resp.getExitCode(),5);
					success = true;

				}catch(APIException ex1){
					GatewayLogger.logError("could not create (Text attachments) attachment on file system: ",ex1, 10);

					try{
						resp = extractAttachment(runner, cmd, itemID, attachmentFile, "Attachments");
						GatewayLogger.logMessage("Exit Code extract-Attachment (Attachments): " + resp.getExitCode(),5);
						success = true;

					}catch(APIException ex2){
						GatewayLogger.logError("could not create (Attachments) attachment on file system: ",ex2, 10);
					}
				}

			}

			if ( result != null && !success){
				result.add("Attachment "+data[2].replaceAll("\"","")+" did not extract correctly. Please check itemId: "+itemID );
			}

		}



	}



	private boolean isInsideRoot(File root, String path) {
		try {
			String rootPath = root.getCanonicalPath();
			// The trailing separator stops a sibling such as "root2" from counting as inside
			// "root".
			if (!rootPath.endsWith(File.separator)) {
				rootPath = rootPath + File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(rootPath);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the root.
			return false;
		}
	}

	/**
	 * @param runner
	 * @param cmd
	 * @param id
	 * @param attachmentFile
	 * @param attachmentField
	 * @return
	 * @throws APIException 
	 */
	private Response extractAttachment(CmdRunner runner, com.mks.api.Command cmd, String id, String attachmentFile, String attachmentField) throws APIException {
		// The shared overwriteExisting and asOf options are kept; the rest is cleared before this
		// attempt's options are added, so values from earlier attempts do not build up.
		Option overwrite = cmd.getOptionList().getOption("overwriteExisting");
		Option asOf = cmd.getOptionList().getOption("asOf");
		cmd.clearOptionList();
		cmd.addOption(overwrite);
		if (asOf != null) {
			cmd.addOption(asOf);
		}
		cmd.addOption(new Option("issue", id));
		cmd.addOption(new Option("outputFile",attachmentFile));
		cmd.addOption(new Option("field", attachmentField));
		return runner.execute(cmd);
	}

}
