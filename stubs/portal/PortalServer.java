/*
 * Stand-in for the car portal's mobile API server, which can't be had here. It does the real work
 * from a data file (portal-data.xml beside it: accounts with their counts, flags and buttons, and
 * events), read again on each request: login, reload by session cookie, logout, the event list,
 * event reports and picture upload. It logs each request with its fields.
 *
 * Start: java stubs/portal/PortalServer.java [data file] [log file] [port]
 * (defaults: stubs/portal/portal-data.xml, target/portal.log, 80). The app's host names reach it
 * through the hosts file stubs/hosts given to the JVM with -Djdk.net.hosts.file.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class PortalServer {

	private static final String SESSION_COOKIE = "portalsession";

	private final File data;
	private final File log;
	private final File uploads;
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	public PortalServer(File data, File log) {
		this.data = data;
		this.log = log;
		this.uploads = new File(log.getAbsoluteFile().getParentFile(), "uploads");
	}

	public static void main(String[] args) throws IOException {
		File data = new File(args.length > 0 ? args[0] : "stubs/portal/portal-data.xml");
		File log = new File(args.length > 1 ? args[1] : "target/portal.log");
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;
		new PortalServer(data, log).start(port);
		System.out.println("Portal stand-in on 127.0.0.1:" + port + ", log " + log);
	}

	public HttpServer start(int port) throws IOException {
		log.getAbsoluteFile().getParentFile().mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String session = sessionOf(exchange);
		String account = session == null ? null : sessions.get(session);
		Map<String, String> fields = parse(exchange.getRequestURI().getRawQuery());
		String answer;
		int status = 200;
		try {
			if (path.equals("/upload/uploadengine.asp")) {
				answer = upload(exchange, fields);
			} else {
				fields.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
				Element portal = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getDocumentElement();
				if (path.equals("/mobile/mobile_login.php")) {
					String name = fields.getOrDefault("Name", "");
					String password = fields.getOrDefault("Password", "");
					if (!name.isEmpty() || !password.isEmpty()) {
						account = null;
						Element match = find(portal, "account", "name", name);
						if (match != null && match.getAttribute("password").equals(password)) {
							session = UUID.randomUUID().toString();
							sessions.put(session, name);
							exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
							account = name;
						}
					}
					answer = loginAnswer(find(portal, "account", "name", account));
				} else if (path.equals("/mobile/mobile_logout.php")) {
					if (session != null) {
						sessions.remove(session);
					}
					answer = "<logout ok=\"1\"/>";
				} else if (path.equals("/mobile/event_locations.php")) {
					StringBuilder events = new StringBuilder("<events>");
					NodeList list = portal.getElementsByTagName("event");
					for (int i = 0; i < list.getLength(); i++) {
						events.append(element("event", (Element) list.item(i)));
					}
					answer = events.append("</events>").toString();
				} else if (path.equals("/mobile/event_entered.php")) {
					answer = "<event ok=\"" + (account == null ? 0 : 1) + "\"/>";
				} else {
					status = 404;
					answer = "<error>not found</error>";
				}
			}
		} catch (Exception e) {
			status = 500;
			answer = "<error>" + e + "</error>";
		}
		fields.computeIfPresent("Password", (k, v) -> "***");
		write(exchange.getRequestMethod() + " " + path + " account=" + (account == null ? "-" : account) + " status=" + status + " " + fields);
		byte[] body = ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + answer).getBytes(StandardCharsets.ISO_8859_1);
		exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=ISO-8859-1");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The status of a logged-in account with its buttons; of no account, a login error. */
	private static String loginAnswer(Element account) {
		if (account == null) {
			return "<login><status UserID=\"\" loginError=\"1\" tokenError=\"0\" PNCount=\"0\" ABOCount=\"0\""
					+ " setGPS=\"0\" setNetGPS=\"0\" setGeoGPS=\"0\"/></login>";
		}
		StringBuilder answer = new StringBuilder("<login><status loginError=\"0\" tokenError=\"0\"");
		for (String name : new String[] {"UserID", "PNCount", "ABOCount", "setGPS", "setNetGPS", "setGeoGPS"}) {
			answer.append(' ').append(name).append("=\"").append(account.getAttribute(name)).append('"');
		}
		answer.append("/>");
		NodeList buttons = account.getElementsByTagName("button");
		for (int i = 0; i < buttons.getLength(); i++) {
			answer.append(element("button", (Element) buttons.item(i)));
		}
		return answer.append("</login>").toString();
	}

	/** Stores the multipart field File0_0 in a file of its own. */
	private String upload(HttpExchange exchange, Map<String, String> fields) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		String boundary = "--" + type.replaceAll(".*boundary=([^;]+).*", "$1");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		byte[] picture = null;
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int start = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (start < 0 || nameAt < 0) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(start + 4, part.length() - 2);
			if (name.equals("File0_0")) {
				picture = value.getBytes(StandardCharsets.ISO_8859_1);
			} else {
				fields.put(name, value);
			}
		}
		if (picture == null) {
			return "<upload ok=\"0\"/>";
		}
		uploads.mkdirs();
		File file = new File(uploads, "upload-" + fields.get("MEMBER_ID") + "-" + System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(picture);
		}
		fields.put("file", file.getPath());
		fields.put("size", String.valueOf(picture.length));
		return "<upload ok=\"1\"/>";
	}

	private static Element find(Element portal, String tag, String attribute, String value) {
		NodeList list = portal.getElementsByTagName(tag);
		for (int i = 0; value != null && i < list.getLength(); i++) {
			Element element = (Element) list.item(i);
			if (element.getAttribute(attribute).equals(value)) {
				return element;
			}
		}
		return null;
	}

	/** Writes an element with its attributes as the portal does: the values' ampersands unescaped. */
	private static String element(String tag, Element source) {
		StringBuilder out = new StringBuilder("<").append(tag);
		NamedNodeMap attributes = source.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			out.append(' ').append(attributes.item(i).getNodeName()).append("=\"")
					.append(attributes.item(i).getNodeValue().replace("\"", "&quot;").replace("<", "&lt;")).append('"');
		}
		return out.append("/>").toString();
	}

	private String sessionOf(HttpExchange exchange) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList())) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
					return pair[1];
				}
			}
		}
		return null;
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.trim().split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], "ISO-8859-1"), kv.length > 1 ? URLDecoder.decode(kv[1], "ISO-8859-1") : "");
			}
		}
		return fields;
	}

	private synchronized void write(String line) throws IOException {
		System.out.println("portal: " + line);
		try (PrintWriter out = new PrintWriter(new FileWriter(log, true))) {
			out.println(line);
		}
	}
}
