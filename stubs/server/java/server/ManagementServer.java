/*
 * Stand-in for the management server (enrollment + relay + masthead), for runs and tests. It speaks
 * the enrollment protocol as com.fenvezo.engine.enrollment.* builds and parses it, serves the
 * masthead the app downloads, and is the relay the native client stand-in (stubs/native) registers
 * with, fetches its actions from and reports to. Loopback (127.0.0.1) only. Every answer is computed
 * from the request and the settings below; the state lives in this object.
 *
 * Run alone (options: port, then key=value; defaults shown; http starts the plain-HTTP listener):
 *   mvn -B -o -q test-compile exec:java -Dserver.args="8443 [mode=pin|password|basic] [pin=1234]
 *       [password=secret] [company='Fenvezo Stand-in Corp'] [email=user@example.com] [personal=false]
 *       [inline=true] [http=52311] [keystore=target/server/server.p12]"
 * It prints its URL and an admin usage line, then each request. In-process: new
 * ManagementServer().pinMode("1234").start(0) returns the base URL; stop() ends it.
 *
 * HTTPS with target/server/server.p12 (made by the build, CN=localhost, SAN 127.0.0.1; its
 * certificate is target/server/server.crt). Optionally also plain HTTP (startHttp), e.g. on 52311,
 * where the app looks for its masthead (http://<host>:52311/masthead). Both serve everything below.
 * BASE is https://127.0.0.1:<port> (http://... when only plain HTTP runs).
 *
 * Enrollment (bodies are JSON; every reply is HTTP 200 with the outcome in response.result, which
 * is "success", or "failure" with response.message, the text the app shows):
 *   GET  /version/contracts/Android   {"response":{"result":"success","contracts":[1]}}
 *   POST <any other path>             pre-enrollment {"device":{"contract","is_jailbroken",
 *        "device_type","guid"}} -> {"response":{"result","secret_token", "show_pin" (PIN mode) |
 *        "show_basic"+"show_password" (password mode) | "show_basic" (basic mode),
 *        "config":{"answers_url","enrollment_answers_url","get_pin_url","security_update_url"}}}
 *   POST /enrollment/answers          {"guid","device":{"secret_token"},"answers":[{"identifier",
 *        "value"}]}: "pin" (PIN mode), or "email_id", "password" (password mode), "personal_device".
 *        Right -> {"response":{"result":"success","config":{"enroll_url":BASE/relay,
 *        "enroll_password","masthead"(base64, unless inline=false)},"device":{"email",
 *        "personal_device","authenticated_id"},"enrollment_tag"}}; wrong -> failure + message.
 *   POST /enrollment/show-answers     {"guid","device":{"secret_token"}} -> {"answers":[email_id,
 *        personal_device],"response":{"result":"success"}} once the session is authenticated.
 *   POST /enrollment/security         bye-bye {"type":"unenroll","guid","device":{"secret_token"}}
 *   GET  /enrollment/pin              a page telling the user where PINs come from
 *   GET  /masthead                    the masthead: text, "# ..." comment lines and "Key: value"
 *        lines: CompanyName, ServerUrl, RelayUrl, DownloadUrl (RelayUrl + /bfmirror/downloads/).
 *
 * Relay, at /relay on the server's origin (the native client takes the origin of the relay address
 * it is given: registerAgent's relayServer, or agent property 3, else the deployed masthead's
 * RelayUrl):
 *   POST /relay/register     {"password":<enroll_password>,"computer_id":<earlier id or absent>},
 *        or {"masthead":<a masthead this server handed out>} from an agent set to this server
 *        without the enrollment screens (Settings' server switch): a computer not enrolled
 *        -> 200 {"result":"success","computer_id":"1001","relay":BASE/relay}; 403 when the
 *        password belongs to no live enrollment and the masthead is not one of this server's.
 *   GET  /relay/actions/<id> -> 200 {"actions":[{"seq":1,"kind":"command","id":<CommandNames id>,
 *        "argument":"..."}, ...]}: the actions queued for the device, handed out once; 404 unknown.
 *        Kinds other than "command" pass through as queued, with their own fields; the native
 *        client stand-in carries out "message" {"action_id"? (else the seq), "title", "body",
 *        "duration"? (ms), "completion"?}, "remove message" {"action_id"}, "offers" {"append"?,
 *        "offeredApps":{"android":[<offer as recommendedapps/RecommendedAppsParser reads it>]}}
 *        and "unoffer" {"argument":"<hosted|linked|direct> <identifier> [versionCode]"}.
 *   POST /relay/report/<id>  {"computer_id":<id>,"reports":[{"seq":1,"kind":"command","id":16,
 *        "argument":"...","result":true|false, "error"?:"..."}, ...]} -> 200 {"result":"success",
 *        "accepted":n}. Any object in "reports" is kept; of the client's inspector answers
 *        ({"kind":"inspectors","properties":{<InspectorProperties key>:<value>},"installedApps":
 *        [...],...}, one each check-in) only the last.
 *   Relay and admin errors: 4xx {"result":"failure","message":"..."}.
 *   GET  /files/<name>       a file published for download (publish(): offers' APKs and the like).
 * Admin (loopback, for runs; tests call the methods): POST /admin/actions/<id> with an action
 * -> {"seq":n}; GET /admin/reports/<id>; GET /admin/state.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ManagementServer {
	private enum Mode { PIN, PASSWORD, BASIC }

	private static final String KEYSTORE_PASSWORD = "changeit";
	public static final String WRONG_PIN = "The PIN is not valid. Use the PIN your administrator gave you.";
	private static final String WRONG_PASSWORD = "The e-mail address or password is not valid.";
	private static final String EMAIL_REQUIRED = "An e-mail address is required.";
	private static final String UNKNOWN_SESSION = "This enrollment session is unknown or has ended. Start again.";

	// ---- settings ----
	private volatile Mode mode = Mode.PIN;
	private volatile String pin = "1234";
	private volatile String password = "secret";
	private volatile String company = "Fenvezo Stand-in Corp";
	private volatile String userEmail = "user@example.com";
	private volatile boolean userPersonal = false;
	private final int[] contracts = { 1 };
	private volatile boolean inlineMasthead = true;
	private volatile String keyStore = "target/server/server.p12";
	private volatile boolean verbose;

	// ---- state ----
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Session> sessions = new LinkedHashMap<>();
	private final Map<String, Device> devices = new LinkedHashMap<>();
	private final List<JSONObject> registrations = new ArrayList<>();
	private final List<JSONObject> byebyes = new ArrayList<>();
	private final List<String> requestLog = new ArrayList<>();
	private final Map<String, byte[]> files = new LinkedHashMap<>();
	private final Set<String> mastheads = new HashSet<>();
	private int nextSession = 1, nextComputer = 1001, nextSeq = 1;
	private HttpsServer https;
	private HttpServer http;
	private ExecutorService executor;

	private static final class Session {
		int no; String token, guid, email, enrollPassword; int contract; Mode mode;
		boolean authenticated, personal, unenrolled;
	}

	private static final class Device {
		String id;
		final Deque<JSONObject> queue = new ArrayDeque<>();
		final List<JSONObject> reports = new ArrayList<>();
	}

	private static final class Reply {
		final int status; final String type; final byte[] body;
		Reply(int status, String type, String body) { this(status, type, body.getBytes(StandardCharsets.UTF_8)); }
		Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
		static Reply json(int status, JSONObject o) { return new Reply(status, "application/json; charset=utf-8", o.toString()); }
		static Reply json(JSONObject o) { return json(200, o); }
	}

	// ---- settings API (fluent; may change while running) ----

	/** PIN mode: the PIN screen; the right PIN enrolls as the user of the email and personal options. */
	public ManagementServer pinMode(String pin) { this.mode = Mode.PIN; this.pin = pin; return this; }
	/** Password mode: e-mail, password and ownership; any e-mail with this password enrolls. */
	public ManagementServer passwordMode(String password) { this.mode = Mode.PASSWORD; this.password = password; return this; }
	public ManagementServer company(String name) { this.company = name; return this; }
	/** Prints each request's "METHOD /path -> status" (the standalone run does). */
	public ManagementServer verbose(boolean verbose) { this.verbose = verbose; return this; }
	public String pin() { return pin; }

	// ---- life cycle ----

	/** Starts HTTPS on 127.0.0.1:port (0: any free port) and returns the base URL, https://127.0.0.1:PORT. */
	public synchronized String start(int port) throws IOException {
		if (https != null)
			throw new IllegalStateException("already started at " + url());
		HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
		serve(s);
		https = s;
		return url();
	}

	/** Also serves everything over plain HTTP on 127.0.0.1:port (the app's masthead address uses 52311). */
	public synchronized String startHttp(int port) throws IOException {
		if (http != null)
			throw new IllegalStateException("plain HTTP already started");
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		serve(s);
		http = s;
		return "http://127.0.0.1:" + s.getAddress().getPort();
	}

	public synchronized void stop() {
		if (https != null)
			https.stop(0);
		if (http != null)
			http.stop(0);
		https = null;
		http = null;
		if (executor != null)
			executor.shutdownNow();
		executor = null;
	}

	/** https://127.0.0.1:PORT, or the plain HTTP one when only that runs. */
	public synchronized String url() {
		if (https != null)
			return "https://127.0.0.1:" + https.getAddress().getPort();
		if (http != null)
			return "http://127.0.0.1:" + http.getAddress().getPort();
		throw new IllegalStateException("not started");
	}

	private String relayUrl() { return url() + "/relay"; }

	private void serve(HttpServer s) {
		if (executor == null)
			executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "management-server");
				t.setDaemon(true);
				return t;
			});
		s.setExecutor(executor);
		s.createContext("/", this::handle);
		// The server's dispatcher thread takes its daemon flag from the thread that starts it: a
		// daemon, so a server a test forgets to stop does not keep the JVM alive.
		Thread starter = new Thread(s::start, "management-server-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static SSLContext sslContext(String p12) throws IOException {
		try (InputStream in = Files.newInputStream(Paths.get(p12))) {
			char[] pass = KEYSTORE_PASSWORD.toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pass);
			// The JDK's own TLS, also under Robolectric, which puts Conscrypt first.
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
			kmf.init(ks, pass);
			ctx.init(kmf.getKeyManagers(), null, null);
			warmUpJsse(ctx);
			return ctx;
		} catch (IOException e) {
			throw new IOException("cannot load the server key store " + p12 + " (made by the build: mvn -B -o -q test-compile): " + e.getMessage(), e);
		} catch (Exception e) {
			throw new IOException("cannot set up TLS from " + p12 + ": " + e, e);
		}
	}

	/**
	 * The JDK's TLS builds its tables of named groups and signature schemes once per JVM, asking
	 * the installed providers. Robolectric installs Conscrypt first, which fails that for the binary
	 * curves (InvalidParameterException: unhandled field class ECFieldF2m), leaving TLS unusable in
	 * the JVM. So the tables are built here with only the JDK's own providers in place; the others
	 * go back where they were.
	 */
	private static void warmUpJsse(SSLContext ctx) {
		synchronized (Security.class) {
			Provider[] all = Security.getProviders();
			List<Integer> moved = new ArrayList<>();
			for (int i = 0; i < all.length; i++) {
				Module m = all[i].getClass().getModule();
				if (!m.isNamed() || !(m.getName().startsWith("java.") || m.getName().startsWith("jdk."))) {
					Security.removeProvider(all[i].getName());
					moved.add(i);
				}
			}
			try {
				SSLEngine engine = ctx.createSSLEngine();
				engine.setUseClientMode(false);
				engine.beginHandshake();
			} catch (Exception e) {
				System.err.println("[ManagementServer] TLS warm-up: " + e);
			} finally {
				for (int i : moved)
					Security.insertProviderAt(all[i], i + 1);
			}
		}
	}

	// ---- admin API ----

	/** Queues an action ({"kind": ..., ...}) for a device; returns its seq. */
	public synchronized int queueAction(String computerId, JSONObject action) {
		Device d = devices.get(computerId);
		if (d == null)
			throw new IllegalArgumentException("no device registered as [" + computerId + "]");
		if (action.optString("kind", "").isEmpty())
			throw new IllegalArgumentException("an action needs a kind: " + action);
		if ("command".equals(action.optString("kind")) && !(action.opt("id") instanceof Number))
			throw new IllegalArgumentException("a command action needs an int id: " + action);
		JSONObject a = copy(action);
		put(a, "seq", nextSeq);
		d.queue.add(a);
		return nextSeq++;
	}

	/** Queues {"kind":"command","id":commandId,"argument":argument}; returns its seq. */
	public int queueCommand(String computerId, int commandId, String argument) {
		JSONObject a = new JSONObject();
		put(a, "kind", "command");
		put(a, "id", commandId);
		put(a, "argument", argument == null ? "" : argument);
		return queueAction(computerId, a);
	}

	/** Queues {"kind":"message","title","body","duration"} (its seq the message's action id); returns its seq. */
	public int queueMessage(String computerId, String title, String body, long durationMillis) {
		JSONObject a = new JSONObject();
		put(a, "kind", "message");
		put(a, "title", title);
		put(a, "body", body);
		put(a, "duration", durationMillis);
		return queueAction(computerId, a);
	}

	/** Queues {"kind":"offers","append":append,"offeredApps":{"android":[offers]}}; returns its seq. */
	public int queueOffers(String computerId, boolean append, JSONObject... offers) {
		JSONArray android = new JSONArray();
		for (JSONObject o : offers)
			android.put(o);
		JSONObject list = new JSONObject();
		put(list, "android", android);
		JSONObject a = new JSONObject();
		put(a, "kind", "offers");
		put(a, "append", append);
		put(a, "offeredApps", list);
		return queueAction(computerId, a);
	}

	/** Serves content at BASE/files/name (a later one replaces it); returns that URL. */
	public synchronized String publish(String name, byte[] content) {
		files.put(name, content.clone());
		return url() + "/files/" + name;
	}

	/** A small APK-like file: a zip with a manifest naming the package and its version; the same bytes each time. */
	public static byte[] apk(String packageName, int versionCode) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			entry(zip, "AndroidManifest.xml", "<manifest package=\"" + packageName + "\" versionCode=\"" + versionCode + "\"/>\n");
			entry(zip, "classes.dex", "dex\n035\0");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static void entry(ZipOutputStream zip, String name, String content) throws IOException {
		ZipEntry e = new ZipEntry(name);
		e.setTime(1000000000000L);
		zip.putNextEntry(e);
		zip.write(content.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	/** The SHA-1 of content, as hosted offers carry it (40 lowercase hex digits). */
	public static String sha1(byte[] content) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(content))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What the device reported, in arrival order (copies). */
	public synchronized List<JSONObject> reports(String computerId) {
		Device d = devices.get(computerId);
		return d == null ? new ArrayList<>() : copies(d.reports);
	}

	/** The device's last inspector answers ({"kind":"inspectors",...}), or null. */
	public synchronized JSONObject inspection(String computerId) {
		JSONObject last = null;
		for (JSONObject r : reports(computerId))
			if ("inspectors".equals(r.optString("kind")))
				last = r;
		return last;
	}

	/** Waits for the device's report on action seq; null after the timeout. */
	public synchronized JSONObject awaitReport(String computerId, int seq, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		for (;;) {
			Device d = devices.get(computerId);
			if (d != null)
				for (JSONObject r : d.reports)
					if (r.optInt("seq", -1) == seq)
						return copy(r);
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return null;
			wait(left);
		}
	}

	/** Waits until a device has registered with the relay; the latest one's computer id, or null. */
	public synchronized String awaitComputer(long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (registrations.isEmpty()) {
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return null;
			wait(left);
		}
		return registrations.get(registrations.size() - 1).optString("computer_id");
	}

	/** Computer ids of the registered devices. */
	public synchronized List<String> computers() { return new ArrayList<>(devices.keySet()); }
	/** Bye-bye requests received: the request plus "accepted" and "enrollment". */
	public synchronized List<JSONObject> byebyes() { return copies(byebyes); }
	/** "METHOD /path -> status" per request, in order. */
	public synchronized List<String> requestLog() { return new ArrayList<>(requestLog); }

	/** The enrollment sessions: token, guid, mode, authenticated, email, personal_device, unenrolled. */
	public synchronized List<JSONObject> enrollments() {
		List<JSONObject> out = new ArrayList<>();
		for (Session s : sessions.values()) {
			JSONObject o = new JSONObject();
			put(o, "enrollment", s.no);
			put(o, "secret_token", s.token);
			put(o, "guid", s.guid);
			put(o, "contract", s.contract);
			put(o, "mode", s.mode.name().toLowerCase(Locale.ROOT));
			put(o, "authenticated", s.authenticated);
			put(o, "email", s.email);
			put(o, "personal_device", s.personal);
			put(o, "unenrolled", s.unenrolled);
			out.add(o);
		}
		return out;
	}

	/** The masthead this server hands out now. */
	public String masthead() {
		String base = url();
		return "# Stand-in masthead, made by the stand-in management server (server.ManagementServer) for runs and tests.\n"
			+ "CompanyName: " + company.replace('\n', ' ') + "\n"
			+ "ServerUrl: " + base + "\n"
			+ "RelayUrl: " + base + "/relay\n"
			+ "DownloadUrl: " + base + "/relay/bfmirror/downloads/\n"
			+ "Issued: " + Instant.now() + "\n";
	}

	/** The masthead handed out now, kept so that an agent can register with it. */
	private synchronized String issue() {
		String m = masthead();
		mastheads.add(m);
		return m;
	}

	// ---- HTTP ----

	private void handle(HttpExchange x) throws IOException {
		Reply reply;
		String path = x.getRequestURI().getPath();
		try {
			if (!x.getRemoteAddress().getAddress().isLoopbackAddress())
				reply = new Reply(403, "text/plain", "loopback only\n");
			else
				reply = route(x.getRequestMethod(), path, x.getRequestBody().readAllBytes());
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", e + "\n");
		}
		String line = x.getRequestMethod() + " " + path + " -> " + reply.status;
		synchronized (this) {
			requestLog.add(line);
		}
		if (verbose)
			System.out.println(line);
		x.getResponseHeaders().set("Content-Type", reply.type);
		x.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private Reply route(String method, String path, byte[] raw) throws JSONException {
		String p = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		String lower = p.toLowerCase(Locale.ROOT);
		boolean get = "GET".equals(method), post = "POST".equals(method);
		if (get && lower.startsWith("/version/contracts/"))
			return contracts(p.substring("/version/contracts/".length()));
		if (get && lower.equals("/masthead"))
			return new Reply(200, "application/octet-stream", issue());
		if (get && lower.equals("/enrollment/pin"))
			return new Reply(200, "text/html; charset=utf-8", "<html><body><p>" + company
				+ ": your administrator gives you your enrollment PIN.</p></body></html>\n");
		if (get && lower.startsWith("/relay/actions/"))
			return actions(p.substring("/relay/actions/".length()));
		if (get && lower.startsWith("/files/"))
			return file(p.substring("/files/".length()));
		if (get && lower.startsWith("/admin/reports/"))
			return adminReports(p.substring("/admin/reports/".length()));
		if (get && lower.equals("/admin/state"))
			return adminState();
		if (!post)
			return new Reply(404, "text/plain", "not found\n");
		JSONObject body;
		try {
			body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
		} catch (JSONException e) {
			return lower.startsWith("/relay/") || lower.startsWith("/admin/")
				? Reply.json(400, plainFailure("The request is not a JSON object."))
				: Reply.json(failure("The request is not a JSON object."));
		}
		switch (lower) {
			case "/enrollment/answers": return answers(body);
			case "/enrollment/show-answers": return showAnswers(body);
			case "/enrollment/security": return byebye(body);
			case "/relay/register": return register(body);
		}
		if (lower.startsWith("/relay/report/"))
			return report(p.substring("/relay/report/".length()), body);
		if (lower.startsWith("/admin/actions/"))
			return adminQueue(p.substring("/admin/actions/".length()), body);
		if (lower.startsWith("/relay/") || lower.startsWith("/admin/"))
			return new Reply(404, "text/plain", "not found\n");
		return preEnroll(body);
	}

	// ---- enrollment ----

	private Reply contracts(String deviceType) {
		if (!"android".equalsIgnoreCase(deviceType))
			return Reply.json(failure("No enrollment contracts for device type [" + deviceType + "]."));
		JSONArray list = new JSONArray();
		for (int c : contracts)
			list.put(c);
		JSONObject r = new JSONObject();
		put(r, "result", "success");
		put(r, "contracts", list);
		return Reply.json(wrap(r));
	}

	private synchronized Reply preEnroll(JSONObject body) {
		JSONObject device = body.optJSONObject("device");
		if (device == null || !device.has("contract"))
			return Reply.json(failure("Not a pre-enrollment request: it has no device and contract."));
		if (!"android".equalsIgnoreCase(device.optString("device_type")))
			return Reply.json(failure("This server enrolls Android devices only."));
		if (device.optBoolean("is_jailbroken"))
			return Reply.json(failure("Rooted devices cannot be enrolled."));
		int contract = device.optInt("contract", -1);
		boolean known = false;
		for (int c : contracts)
			known |= c == contract;
		if (!known)
			return Reply.json(failure("Contract " + contract + " is not supported by this server."));

		Session s = new Session();
		s.no = nextSession++;
		s.token = hex(16);
		s.guid = device.optString("guid", null);
		s.contract = contract;
		s.mode = mode;
		sessions.put(s.token, s);

		String base = url();
		JSONObject config = new JSONObject();
		put(config, "answers_url", base + "/enrollment/answers");
		put(config, "enrollment_answers_url", base + "/enrollment/show-answers");
		put(config, "get_pin_url", base + "/enrollment/pin");
		put(config, "security_update_url", base + "/enrollment/security");
		JSONObject r = new JSONObject();
		put(r, "result", "success");
		put(r, "secret_token", s.token);
		// The app takes a show_* flag from the key's presence alone, so only this mode's keys go out.
		if (s.mode == Mode.PIN) {
			put(r, "show_pin", true);
		} else {
			put(r, "show_basic", true);
			if (s.mode == Mode.PASSWORD)
				put(r, "show_password", true);
		}
		put(r, "config", config);
		return Reply.json(wrap(r));
	}

	/**
	 * The live session a request names by its secret token, or null. Within one enrollment the
	 * guid must match too; the bye-bye comes later with a guid of its own (AgentReset).
	 */
	private Session sessionOf(JSONObject body, boolean sameGuid) {
		JSONObject device = body.optJSONObject("device");
		Session s = device == null ? null : sessions.get(device.optString("secret_token", ""));
		if (s == null || s.unenrolled)
			return null;
		String guid = body.optString("guid", null);
		return sameGuid && guid != null && s.guid != null && !guid.equals(s.guid) ? null : s;
	}

	private synchronized Reply answers(JSONObject body) {
		Session s = sessionOf(body, true);
		if (s == null)
			return Reply.json(failure(UNKNOWN_SESSION));
		Map<String, Object> answers = new LinkedHashMap<>();
		JSONArray list = body.optJSONArray("answers");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject a = list.optJSONObject(i);
			if (a != null && a.has("identifier"))
				answers.put(a.optString("identifier"), a.opt("value"));
		}
		if (s.mode == Mode.PIN) {
			Object given = answers.get("pin");
			if (given == null || !String.valueOf(given).trim().equals(pin))
				return Reply.json(failure(WRONG_PIN));
			s.email = userEmail;
			s.personal = userPersonal;
		} else {
			Object email = answers.get("email_id");
			if (email == null || String.valueOf(email).trim().isEmpty())
				return Reply.json(failure(EMAIL_REQUIRED));
			if (s.mode == Mode.PASSWORD && !password.equals(String.valueOf(answers.get("password"))))
				return Reply.json(failure(WRONG_PASSWORD));
			s.email = String.valueOf(email).trim();
			Object personal = answers.get("personal_device");
			s.personal = Boolean.TRUE.equals(personal) || "true".equalsIgnoreCase(String.valueOf(personal));
		}
		s.authenticated = true;
		if (s.enrollPassword == null)
			s.enrollPassword = hex(12);

		JSONObject config = new JSONObject();
		put(config, "enroll_url", relayUrl());
		put(config, "enroll_password", s.enrollPassword);
		if (inlineMasthead)
			put(config, "masthead", Base64.getEncoder().encodeToString(issue().getBytes(StandardCharsets.UTF_8)));
		JSONObject device = new JSONObject();
		put(device, "email", s.email);
		put(device, "personal_device", s.personal);
		put(device, "authenticated_id", s.email);
		JSONObject r = new JSONObject();
		put(r, "result", "success");
		put(r, "config", config);
		put(r, "device", device);
		put(r, "enrollment_tag", "standin-enrollment-" + s.no);
		return Reply.json(wrap(r));
	}

	private synchronized Reply showAnswers(JSONObject body) {
		Session s = sessionOf(body, true);
		if (s == null)
			return Reply.json(failure(UNKNOWN_SESSION));
		if (!s.authenticated)
			return Reply.json(failure("Answer the enrollment questions first."));
		JSONArray answers = new JSONArray();
		answers.put(answer("email_id", s.email));
		answers.put(answer("personal_device", s.personal));
		JSONObject r = new JSONObject();
		put(r, "result", "success");
		JSONObject o = wrap(r);
		put(o, "answers", answers);
		return Reply.json(o);
	}

	private synchronized Reply byebye(JSONObject body) {
		Session s = sessionOf(body, false);
		JSONObject record = copy(body);
		boolean ok = s != null && "unenroll".equals(body.optString("type"));
		put(record, "accepted", ok);
		if (s != null)
			put(record, "enrollment", s.no);
		byebyes.add(record);
		notifyAll();
		if (!ok)
			return Reply.json(failure(s == null ? UNKNOWN_SESSION : "Unknown request type [" + body.optString("type") + "]."));
		s.unenrolled = true;
		JSONObject r = new JSONObject();
		put(r, "result", "success");
		return Reply.json(wrap(r));
	}

	// ---- relay ----

	private synchronized Reply register(JSONObject body) {
		String pass = body.optString("password", "");
		Session owner = null;
		for (Session s : sessions.values())
			if (s.authenticated && !s.unenrolled && pass.equals(s.enrollPassword))
				owner = s;
		if (owner == null && (!pass.isEmpty() || !mastheads.contains(body.optString("masthead", null))))
			return Reply.json(403, plainFailure("The relay password belongs to no enrollment, and the masthead is not this server's."));
		Device d = devices.get(body.optString("computer_id", ""));
		if (d == null) {
			d = new Device();
			d.id = String.valueOf(nextComputer++);
			devices.put(d.id, d);
		}
		JSONObject record = new JSONObject();
		put(record, "computer_id", d.id);
		put(record, "time", System.currentTimeMillis());
		put(record, "enrollment", owner == null ? null : owner.no);
		put(record, "email", owner == null ? null : owner.email);
		registrations.add(record);
		notifyAll();
		JSONObject r = new JSONObject();
		put(r, "result", "success");
		put(r, "computer_id", d.id);
		put(r, "relay", relayUrl());
		return Reply.json(r);
	}

	private synchronized Reply actions(String id) {
		Device d = devices.get(id);
		if (d == null)
			return Reply.json(404, plainFailure("Unknown computer [" + id + "]."));
		JSONArray list = new JSONArray();
		while (!d.queue.isEmpty())
			list.put(d.queue.poll());
		JSONObject r = new JSONObject();
		put(r, "actions", list);
		return Reply.json(r);
	}

	private synchronized Reply report(String id, JSONObject body) {
		Device d = devices.get(id);
		if (d == null)
			return Reply.json(404, plainFailure("Unknown computer [" + id + "]."));
		JSONArray list = body.optJSONArray("reports");
		int n = 0;
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject r = list.optJSONObject(i);
			if (r != null) {
				put(r, "received", System.currentTimeMillis());
				if ("inspectors".equals(r.optString("kind")))
					d.reports.removeIf(earlier -> "inspectors".equals(earlier.optString("kind")));
				d.reports.add(r);
				n++;
			}
		}
		notifyAll();
		JSONObject r = new JSONObject();
		put(r, "result", "success");
		put(r, "accepted", n);
		return Reply.json(r);
	}

	private synchronized Reply file(String name) {
		byte[] content = files.get(name);
		return content == null ? new Reply(404, "text/plain", "not found\n") : new Reply(200, "application/octet-stream", content);
	}

	// ---- admin over HTTP ----

	private Reply adminQueue(String id, JSONObject action) {
		try {
			JSONObject r = new JSONObject();
			put(r, "seq", queueAction(id, action));
			return Reply.json(r);
		} catch (IllegalArgumentException e) {
			return Reply.json(400, plainFailure(e.getMessage()));
		}
	}

	private Reply adminReports(String id) {
		JSONObject r = new JSONObject();
		put(r, "reports", new JSONArray(reports(id)));
		return Reply.json(r);
	}

	private synchronized Reply adminState() {
		JSONObject r = new JSONObject();
		put(r, "url", url());
		put(r, "mode", mode.name().toLowerCase(Locale.ROOT));
		put(r, "enrollments", new JSONArray(enrollments()));
		put(r, "registrations", new JSONArray(registrations));
		JSONObject queued = new JSONObject();
		for (Device d : devices.values())
			put(queued, d.id, new JSONArray(d.queue));
		put(r, "queued", queued);
		put(r, "byebyes", new JSONArray(byebyes));
		return Reply.json(r);
	}

	// ---- helpers ----

	private static JSONObject wrap(JSONObject response) {
		JSONObject o = new JSONObject();
		put(o, "response", response);
		return o;
	}

	/** An enrollment failure: {"response":{"result":"failure","message":...}}. */
	private static JSONObject failure(String message) {
		return wrap(plainFailure(message));
	}

	/** A relay or admin error: {"result":"failure","message":...}. */
	private static JSONObject plainFailure(String message) {
		JSONObject r = new JSONObject();
		put(r, "result", "failure");
		put(r, "message", message);
		return r;
	}

	private static JSONObject answer(String identifier, Object value) {
		JSONObject a = new JSONObject();
		put(a, "identifier", identifier);
		put(a, "value", value);
		return a;
	}

	/** put without the checked exception; a null value leaves the key out. */
	private static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<JSONObject> copies(List<JSONObject> list) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : list)
			out.add(copy(o));
		return out;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	// ---- standalone ----

	public static void main(String[] args) throws Exception {
		ManagementServer s = new ManagementServer().verbose(true);
		int port = 0, httpPort = -1;
		for (String a : args) {
			int eq = a.indexOf('=');
			String k = eq < 0 ? "port" : a.substring(0, eq), v = eq < 0 ? a : a.substring(eq + 1);
			switch (k) {
				case "port": port = Integer.parseInt(v); break;
				case "http": httpPort = Integer.parseInt(v); break;
				case "mode": s.mode = Mode.valueOf(v.toUpperCase(Locale.ROOT)); break;
				case "pin": s.pin = v; break;
				case "password": s.password = v; break;
				case "company": s.company = v; break;
				case "email": s.userEmail = v; break;
				case "personal": s.userPersonal = Boolean.parseBoolean(v); break;
				case "inline": s.inlineMasthead = Boolean.parseBoolean(v); break;
				case "keystore": s.keyStore = v; break;
				default: throw new IllegalArgumentException("unknown option " + a
					+ " (port, http, mode=pin|password|basic, pin, password, company, email, personal, inline, keystore)");
			}
		}
		String url = s.start(port);
		String plain = httpPort >= 0 ? s.startHttp(httpPort) : null;
		String cert = Paths.get(s.keyStore).resolveSibling("server.crt").toString();
		System.out.println("Stand-in management server: " + url + (plain != null ? " and " + plain : "")
			+ " (" + s.mode.name().toLowerCase(Locale.ROOT) + " mode"
			+ (s.mode == Mode.PIN ? ", PIN " + s.pin : s.mode == Mode.PASSWORD ? ", password " + s.password : "")
			+ ", company \"" + s.company + "\"); enroll the app with " + url);
		System.out.println("Admin: curl --cacert " + cert + " -d '{\"kind\":\"command\",\"id\":2,\"argument\":\"\"}' "
			+ url + "/admin/actions/<computer-id>   (state: " + url + "/admin/state, reports: " + url + "/admin/reports/<computer-id>)");
		Thread.currentThread().join();
	}
}
