/*
 * Stand-in for the Integrity server, not the product: a small HTTP server on loopback that speaks
 * the Integrity Java API's own protocol and answers im types, edittype, fields and
 * extractattachments from the state that a plain data file gives it.
 * Start: java -cp stubs/target/classes standin.IntegrityServer PORT DATAFILE
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static java.nio.charset.StandardCharsets.UTF_8;

public class IntegrityServer implements HttpHandler {

	private static final String[] FIELD_ATTRIBUTES = { "name", "type", "displayName", "description", "backedBy" };

	private String credentials;
	// type -> its properties, each { name, value, description }
	private final Map<String, List<String[]>> types = new LinkedHashMap<>();
	// field name -> { name, type, displayName, description, backedBy }
	private final Map<String, String[]> fields = new LinkedHashMap<>();
	// "itemId/attachment field/attachment name" -> file
	private final Map<String, File> attachments = new HashMap<>();
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	// session -> output file of an extractattachments waiting for the client's WriteFile reply
	private final Map<String, String> pendingFiles = new ConcurrentHashMap<>();
	private final AtomicInteger lastSession = new AtomicInteger();

	/** A failed command: the simple name of the com.mks.api.response exception and its message. */
	private static class Failure extends Exception {
		final String type;

		Failure(String type, String message) {
			super(message);
			this.type = type;
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Stand-in Integrity server on 127.0.0.1:" + args[0]);
	}

	public static HttpServer start(int port, String dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/icapi", new IntegrityServer(new File(dataFile)));
		server.start();
		return server;
	}

	/**
	 * Lines of the data file, "|" between the parts: user|NAME|PASSWORD, property|TYPE|NAME|VALUE|DESCRIPTION,
	 * field|NAME|TYPE|DISPLAYNAME|DESCRIPTION|BACKEDBY, attachment|ITEMID|FIELD|NAME|FILE (FILE beside the data file).
	 */
	IntegrityServer(File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath())) {
			String[] p = line.split("\\|", -1);
			switch (p[0]) {
			case "user":
				// Only one login is kept, as each user line replaces the one before; Integrity
				// itself checks against any of its users.
				credentials = "Basic " + Base64.getEncoder().encodeToString((p[1] + ":" + p[2]).getBytes(UTF_8));
				break;
			case "property":
				types.computeIfAbsent(p[1], t -> new ArrayList<>()).add(new String[] { p[2], p[3], p[4] });
				break;
			case "field":
				fields.put(p[1], new String[] { p[1], p[2], p[3], p[4], p[5] });
				break;
			case "attachment":
				attachments.put(p[1] + "/" + p[2] + "/" + p[3], new File(data.getParentFile(), p[4]));
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getQuery();
		String session = query == null ? null : query.replaceAll(".*id=(\\d+).*", "$1");
		if (!credentials.equals(ex.getRequestHeaders().getFirst("Authorization"))
				|| (session != null && !sessions.contains(session))) {
			reply(ex, 403, null);
		} else if (ex.getRequestMethod().equals("HEAD")) {
			if ("close".equalsIgnoreCase(ex.getRequestHeaders().getFirst("AppConnection"))) {
				sessions.remove(session);
				reply(ex, 200, null);
				return;
			}
			if (session == null) {
				session = Integer.toString(lastSession.incrementAndGet());
				sessions.add(session);
			}
			ex.getResponseHeaders().set("Location", "/icapi/session?id=" + session);
			reply(ex, 302, null);
		} else if (ex.getRequestMethod().equals("GET")) {
			reply(ex, 200, blimp(2, new byte[0]));
		} else {
			byte[] body = ex.getRequestBody().readAllBytes();
			String outputFile = pendingFiles.remove(session);
			if (outputFile != null) {
				reply(ex, 200, body[0] == 0 ? response("extractattachments", "", 0)
						: error("extractattachments", new Failure("ApplicationException", "Could not write " + outputFile)));
			} else {
				int length = ByteBuffer.wrap(body).getInt() & 0xFFFFFF;
				reply(ex, 200, run(session, new String(body, 4, length, UTF_8).split("\0")));
			}
		}
	}

	private byte[] run(String session, String[] args) {
		// The client may add its connection options: they are ignored, and the password not printed.
		args = List.of(args).stream().filter(a -> !a.matches("--(hostname|port|user|password)=.*")).toArray(String[]::new);
		System.out.println(String.join(" ", args));
		Map<String, String> options = new HashMap<>();
		List<String> selection = new ArrayList<>();
		for (int i = 2; i < args.length; i++) {
			if (!selection.isEmpty() || !args[i].startsWith("--") || args[i - 1].equals("--")) {
				selection.add(args[i]);
			} else if (!args[i].equals("--")) {
				String[] option = args[i].substring(2).split("=", 2);
				options.put(option[0], option.length > 1 ? option[1] : "");
			}
		}
		String command = args.length > 1 ? args[1] : "";
		try {
			// Only these four im commands are answered, and any other fails with
			// UnknownCommandException, though Integrity runs many more.
			switch (command) {
			case "types":
				return response(command, types(selection), 0);
			case "edittype":
				editType(selection.get(0), options.get("properties"));
				return response(command, "", 0);
			case "fields":
				return response(command, fields(selection, options.getOrDefault("fields", "name")), 0);
			case "extractattachments":
				return extractAttachment(session, options, selection.get(0));
			default:
				throw new Failure("UnknownCommandException", "Unknown command: im " + command);
			}
		} catch (Failure f) {
			return error(command, f);
		} catch (RuntimeException e) {
			return error(command, new Failure("CommandException", "Cannot run im " + command + ": " + e));
		}
	}

	private List<String[]> type(String name) throws Failure {
		List<String[]> properties = types.get(name);
		if (properties == null) {
			throw new Failure("ItemNotFoundException", "Type " + name + " does not exist");
		}
		return properties;
	}

	private String types(List<String> selection) throws Failure {
		StringBuilder xml = new StringBuilder("<WorkItems selectionType=\"im.Type\">");
		for (String name : selection) {
			xml.append("<WorkItem id=\"").append(escape(name)).append("\" modelType=\"im.Type\"><Field name=\"properties\"><List elementType=\"item\">");
			for (String[] p : type(name)) {
				xml.append("<Item id=\"").append(escape(p[0])).append("\" modelType=\"im.Type.Property\">")
						.append(field("name", p[0])).append(field("value", p[1])).append(field("description", p[2])).append("</Item>");
			}
			xml.append("</List></Field></WorkItem>");
		}
		return xml.append("</WorkItems>").toString();
	}

	/** Replaces the type's properties by the name:value:description entries of list, joined by ";" and "\" escaped. */
	private void editType(String name, String list) throws Failure {
		List<String[]> properties = type(name);
		List<String[]> parsed = new ArrayList<>();
		List<String> parts = new ArrayList<>();
		StringBuilder part = new StringBuilder();
		for (int i = 0; !list.isEmpty() && i <= list.length(); i++) {
			char c = i < list.length() ? list.charAt(i) : ';';
			if (c == '\\' && i + 1 < list.length()) {
				part.append(list.charAt(++i));
			} else if (c != ':' && c != ';') {
				part.append(c);
			} else {
				parts.add(part.toString());
				part.setLength(0);
				if (c == ';') {
					if (parts.size() != 3) {
						throw new Failure("InvalidCommandOptionException", "Not name:value:description: " + String.join(":", parts));
					}
					parsed.add(parts.toArray(new String[3]));
					parts.clear();
				}
			}
		}
		// Edits live only in this object's maps and are lost when the server stops, unlike
		// Integrity, which keeps type changes on the server.
		properties.clear();
		properties.addAll(parsed);
	}

	private String fields(List<String> selection, String asked) throws Failure {
		StringBuilder xml = new StringBuilder("<WorkItems selectionType=\"im.Field\">");
		for (String name : selection.isEmpty() ? fields.keySet() : selection) {
			String[] f = fields.get(name);
			if (f == null) {
				throw new Failure("ItemNotFoundException", "Field " + name + " does not exist");
			}
			xml.append("<WorkItem id=\"").append(escape(name)).append("\" modelType=\"im.Field\">");
			for (String attribute : asked.split(",")) {
				int i = List.of(FIELD_ATTRIBUTES).indexOf(attribute);
				if (i == 4 && !f[4].isEmpty()) {
					xml.append("<Field name=\"backedBy\"><Item id=\"").append(escape(f[4])).append("\" modelType=\"im.Field\"/></Field>");
				} else if (i >= 0 && i < 4) {
					xml.append(field(attribute, f[i]));
				}
			}
			xml.append("</WorkItem>");
		}
		return xml.append("</WorkItems>").toString();
	}

	/** Sends the attachment's bytes with WriteFile; the reply to it is answered in handle. */
	private byte[] extractAttachment(String session, Map<String, String> options, String name) throws Failure {
		File file = attachments.get(options.get("issue") + "/" + options.get("field") + "/" + name);
		if (file == null) {
			throw new Failure("ItemNotFoundException",
					"Item " + options.get("issue") + " has no attachment " + name + " in field " + options.get("field"));
		}
		try {
			byte[] path = options.get("outputFile").getBytes(UTF_8);
			byte[] data = Files.readAllBytes(file.toPath());
			ByteBuffer writeFile = ByteBuffer.allocate(16 + path.length + data.length).putInt(15 << 24 | path.length).put(path)
					.putLong(data.length).putInt((int) (file.lastModified() / 1000)).put(data);
			pendingFiles.put(session, options.get("outputFile"));
			return writeFile.array();
		} catch (IOException e) {
			throw new Failure("ApplicationException", "Cannot read attachment " + name + ": " + e.getMessage());
		}
	}

	private static String field(String name, String value) {
		return value == null || value.isEmpty() ? "<Field name=\"" + name + "\"/>"
				: "<Field name=\"" + name + "\"><Value dataType=\"string\">" + escape(value) + "</Value></Field>";
	}

	private static byte[] error(String command, Failure f) {
		return response(command, "<Exception class=\"" + f.type + "\"><Message>" + escape(f.getMessage()) + "</Message></Exception>", 128);
	}

	/** The XML response in WriteStdout, then Exit with the exit code. */
	private static byte[] response(String command, String body, int exitCode) {
		byte[] xml = ("<?xml version=\"1.0\"?>\n<Response app=\"im\" command=\"" + command + "\" version=\"4.10\">" + body
				+ "<ExitCode>" + exitCode + "</ExitCode></Response>").getBytes(UTF_8);
		byte[] stdout = blimp(4, xml);
		return ByteBuffer.allocate(stdout.length + 5).put(stdout).put(blimp(9, new byte[] { (byte) exitCode })).array();
	}

	private static byte[] blimp(int code, byte[] data) {
		return ByteBuffer.allocate(4 + data.length).putInt(code << 24 | data.length).put(data).array();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}
}
