/*
 * Stand-in for the app's server (api.cardshare.example) and for the Google geocoder the app calls
 * (maps.googleapis.com): a small working replacement on the JDK HttpServer, not the real services.
 * The app reaches it through the JVM's HTTP proxy setting (http.proxyHost/http.proxyPort), which
 * start() points at it: a proxied request such as
 * POST http://api.cardshare.example/pengv3/ws/contact/registe is routed by its path. Addresses it
 * hands out (avatars, template files) carry its real address, for clients that ignore the proxy.
 * The rules are in ServerRules; the template files are built here from the seed (solid JPEGs).
 *
 * Alone: mvn -q test-compile exec:java -Dexec.mainClass=stubs.server.PengServer
 *        -Dexec.classpathScope=test [-Dexec.arguments=PORT]   (default port 8089)
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class PengServer {

	static final String SEED = "stubs/server-seed.json";
	private static final String VERSION = "peng.push.phone.1.0";

	private static HttpServer server;
	private static String base;
	private static volatile ServerRules rules;
	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("[server] app server stand-in on 127.0.0.1:" + port
				+ " (use it as the HTTP proxy: curl -x http://127.0.0.1:" + port + " ...)");
	}

	/** Starts the server once on a free port and points the JVM's HTTP proxy at it; returns the port. */
	public static synchronized int start() throws IOException {
		int port = server != null ? server.getAddress().getPort() : start(0);
		// each Robolectric sandbox has its own copy of this class, and so its own server
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	private static synchronized int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		port = server.getAddress().getPort();
		base = "http://127.0.0.1:" + port;
		rules = new ServerRules(base, seed());
		server.createContext("/", PengServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "peng-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return port;
	}

	/** Forgets every user and goes back to the seed. */
	public static synchronized void reset() throws IOException {
		rules = new ServerRules(base, seed());
	}

	/** Billing stand-in: orders answer unpaid unless a test sets them paid. */
	public static void setOrderPaid(boolean paid) {
		rules.orderPaid = paid;
	}

	/** The SMS and mails the server would have sent, in order. */
	public static List<String> outbox() {
		return rules.outbox;
	}

	/** The feedback (postcomment records) the server kept, in order. */
	public static List<JsonObject> feedback() {
		return rules.feedback;
	}

	/** The last location (postlocation record) a user posted, or null. */
	public static JsonObject location(String uuid) {
		ServerRules.User u = rules.users.get(uuid);
		return u == null ? null : u.location;
	}

	/** The recommendations (recommend records) the server kept, in order. */
	public static List<JsonObject> recommendations() {
		return rules.recommendations;
	}

	/** The card reports (reportcard records) the server kept, in order. */
	public static List<JsonObject> reports() {
		return rules.reports;
	}

	private static JsonObject seed() throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			if (path.startsWith("/pengv3/ws/")) {
				body = call(path.substring(path.lastIndexOf('/') + 1), read(ex.getRequestBody()));
			} else if (path.equals("/maps/api/geocode/json")) {
				// Only address is read. Google's geocoder also honours parameters such as
				// language, which change nothing here.
				body = rules.geocode(param(ex.getRequestURI().getRawQuery(), "address")).toString()
						.getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/avatar/")) {
				type = "image/jpeg";
				body = rules.avatar(path.substring(8).replace(".jpg", ""));
			} else if (path.startsWith("/template/")) {
				type = path.endsWith(".zip") ? "application/zip" : "image/jpeg";
				body = templateFile(path.substring(10));
			} else {
				body = null;
			}
		} catch (RuntimeException e) {
			System.out.println("[server] " + path + ": " + e);
			ex.sendResponseHeaders(500, -1);
			ex.close();
			return;
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	/** The reply envelope: {"data":…,"error":{"code","msg"},"version"}. */
	private static byte[] call(String name, String request) {
		JsonObject rec = new JsonObject();
		if (!request.trim().isEmpty()) {
			// {"<Key>": record}: the one record the request carries
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(request).getAsJsonObject().entrySet()) {
				if (e.getValue().isJsonObject()) {
					rec = e.getValue().getAsJsonObject();
				}
			}
		}
		JsonObject reply = new JsonObject();
		JsonObject error = new JsonObject();
		try {
			reply.add("data", rules.call(name, rec));
			error.addProperty("code", "0000");
			error.addProperty("msg", "");
		} catch (ServerRules.Refused r) {
			error.addProperty("code", r.code);
			error.addProperty("msg", r.getMessage());
		}
		reply.add("error", error);
		reply.addProperty("version", VERSION);
		return reply.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A template's zip (bg_N.jpg, template_N.xml, image_N.jpg, simage_N.jpg, sample_N.jpg) or images. */
	private static byte[] templateFile(String name) {
		byte[] cached = files.get(name);
		if (cached != null) {
			return cached;
		}
		String style = name.replaceAll("\\D", "");
		JsonObject t = null;
		for (JsonElement e : rules.templates) {
			if (style.equals(ServerRules.str(e.getAsJsonObject(), "style"))) {
				t = e.getAsJsonObject();
			}
		}
		if (t == null) {
			return null;
		}
		String color = ServerRules.str(t, "color");
		byte[] file;
		if (name.startsWith("image_")) {
			file = jpeg(color, 240, 360);
		} else if (name.startsWith("simage_")) {
			file = jpeg(color, 96, 144);
		} else {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bos)) {
				zipEntry(zip, "bg_" + style + ".jpg", jpeg(color, 320, 480));
				zipEntry(zip, "template_" + style + ".xml", ServerRules.str(t, "xml").getBytes(StandardCharsets.UTF_8));
				zipEntry(zip, "image_" + style + ".jpg", jpeg(color, 240, 360));
				zipEntry(zip, "simage_" + style + ".jpg", jpeg(color, 96, 144));
				zipEntry(zip, "sample_" + style + ".jpg", jpeg(color, 240, 360));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			file = bos.toByteArray();
		}
		files.put(name, file);
		return file;
	}

	private static void zipEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/** A solid JPEG of the colour RRGGBB. */
	private static byte[] jpeg(String rgb, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, Integer.parseInt(rgb, 16));
		img.setRGB(0, 0, w, h, pixels, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	private static String read(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A query parameter; the app's geocode call ends the address with "@". */
	private static String param(String query, String key) {
		for (String p : query == null ? new String[0] : query.split("&")) {
			if (p.startsWith(key + "=")) {
				String v = URLDecoder.decode(p.substring(key.length() + 1), StandardCharsets.UTF_8);
				return v.endsWith("@") ? v.substring(0, v.length() - 1) : v;
			}
		}
		return null;
	}
}
