/* Stand-in for the gateway's com.mks.gateway.data.XHTMLTransformer: turns rich text into well-formed XHTML
 * with jsoup, and makes the folders under the attachment root that each image link ID/Field/Name needs. */
package com.mks.gateway.data;

import com.mks.gateway.mapper.TransformationException;
import com.mks.gateway.mapper.bridge.MappingItem;

import java.io.File;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class XHTMLTransformer {

	public static String transformToXHTML(MappingItem mi, String richText, String attachmentRoot) throws TransformationException {
		Document document = Jsoup.parseBodyFragment(richText);
		document.outputSettings().syntax(Document.OutputSettings.Syntax.xml);
		for (Element image : document.select("img[src]")) {
			String src = image.attr("src");
			// Only a relative link of three parts is an attachment; one that climbs out gets no folder.
			if (src.matches("[^/:]+/[^/]+/[^/]+") && !src.contains("..")) {
				File folder = new File(attachmentRoot, src.replace("%20", " ")).getParentFile();
				if (!folder.isDirectory() && !folder.mkdirs()) {
					throw new TransformationException("Cannot create the attachment folder " + folder);
				}
			}
		}
		return document.body().html();
	}
}
