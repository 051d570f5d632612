// Stand-in for the app's trading server (auth, quote socket and HTTP query host), which can't be
// had here. Two loopback ports: the auth port speaks HTTPS (the app's auth POST is https), the
// service port serves both the quote socket (a first byte of 0x1B) and plain HTTP (storage/,
// query/); the auth reply names the service port as both the "service" and the "query" address.
// Every answer is computed from the request and the made-up market in stubs/data.
// Start it with StandInServer.start() (free loopback ports), point the app's custom-server setting
// (Preference_apn: apn "0", server_url = getServerUrl(), the auth port) at it, and call
// installTrust() so the JVM trusts its self-signed certificate; startForApp() does all three for a
// Robolectric run. main() runs it until killed.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServer {

	private static final String KEYSTORE = "server.p12";
	private static final char[] KEYSTORE_PASSWORD = "stubpass".toCharArray();

	final MarketData data;
	/** Access tokens issued by the auth endpoint, with their expiry (ms). */
	final Map<String, Long> tokens = new ConcurrentHashMap<>();
	/** What was uploaded under storage/, by path, with the time it came in (ms). */
	private final Map<String, byte[]> storage = new ConcurrentHashMap<>();
	private final Map<String, Long> storedAt = new ConcurrentHashMap<>();
	private final List<PacketSession> sessions = Collections.synchronizedList(new ArrayList<PacketSession>());
	private final ServerSocket serverSocket;
	private final ServerSocket authSocket;
	private volatile boolean running = true;
	/** The price a test pushed last for a symbol id, with the symbol's tick index then: it stands until the next tick. */
	final Map<Integer, double[]> pushed = new ConcurrentHashMap<>();
	/** bCommand/2 logins answered 200 since the start. */
	final java.util.concurrent.atomic.AtomicInteger logins = new java.util.concurrent.atomic.AtomicInteger();

	private StandInServer(File dataDir, int authPort) throws IOException {
		data = new MarketData(dataDir);
		SSLContext tls = serverContext(new File(dataDir, KEYSTORE));
		authSocket = tls.getServerSocketFactory().createServerSocket(authPort, 50, InetAddress.getLoopbackAddress());
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		startThread(() -> acceptLoop(serverSocket), "stand-in-accept");
		startThread(() -> acceptLoop(authSocket), "stand-in-auth-accept");
	}

	private static void startThread(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	/** Starts on free loopback ports with the data of stubs/data. */
	public static StandInServer start() throws IOException {
		return start(0);
	}

	/** authPort 0 takes a free one; the service port is always a free one. */
	public static StandInServer start(int authPort) throws IOException {
		return new StandInServer(dataDir(), authPort);
	}

	/**
	 * For the app under Robolectric: starts the server, trusts its certificate and points the
	 * app's custom-server setting at it (StandInApp, which needs the Android classes).
	 */
	public static StandInServer startForApp() throws Exception {
		StandInServer server = start();
		installTrust();
		Class.forName("stubs.StandInApp").getMethod("pointAt", String.class, String.class, String.class)
				.invoke(null, server.getServerUrl(), server.data.account, server.data.password);
		return server;
	}

	@Override
	public String toString() {
		return getServerUrl() + " (account " + data.account + ", password " + data.password + ")";
	}

	/** The HTTPS auth port, the one the app's server_url setting names. */
	public int getPort() {
		return authSocket.getLocalPort();
	}

	/** The quote socket and query HTTP port that the auth reply hands out. */
	public int getServicePort() {
		return serverSocket.getLocalPort();
	}

	/** host:port, the value of the app's server_url setting. */
	public String getServerUrl() {
		return "127.0.0.1:" + getPort();
	}

	public void stop() {
		running = false;
		try {
			serverSocket.close();
			authSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
		synchronized (sessions) {
			for (PacketSession s : sessions)
				s.close();
			sessions.clear();
		}
	}

	/** Closes every open quote-socket session, as a server that drops its clients; it keeps accepting. */
	public void dropSessions() {
		synchronized (sessions) {
			for (PacketSession s : sessions)
				s.close();
		}
	}

	/** Names of the auth reply's authority flags that the app reads as "true"; the others it reads as "1". */
	private static final List<String> TRUE_FLAGS = java.util.Arrays.asList("insession", "eod_new_target", "eod_check_all",
			"strategy_alert", "port_relate_kline", "journal_relate_kline", "press_support", "diy_pattern", "kchart");
	/** Authority flags granted by a test's own call; none by default (the account is unpaid). */
	private final List<String> granted = new java.util.concurrent.CopyOnWriteArrayList<>();

	/**
	 * For a test's own call only: later auth replies carry these authority flags (the app's
	 * names, e.g. "action_plan", "positions"), set.
	 */
	public void grant(String... rights) {
		granted.addAll(java.util.Arrays.asList(rights));
	}

	/**
	 * For a test's own call only: each logged-in session subscribed to the ticker gets its main
	 * quote (Securities/2) at last, dated and timed now in the market's clock (UTC-5), and the
	 * same tick as a b-stream record (bRT/3). A later subscription gets this quote again until the
	 * symbol's next tick.
	 */
	public void pushQuote(String ticker, double last) {
		MarketData.Symbol symbol = data.find(ticker);
		if (symbol != null && !symbol.ticks.isEmpty())
			pushed.put(symbol.id, new double[] { PacketSession.tickIndex(symbol), last });
		synchronized (sessions) {
			for (PacketSession s : sessions)
				s.pushQuote(ticker, last);
		}
	}

	/** The socket logins (bCommand/2) answered 200 since the start. */
	public int loginCount() {
		return logins.get();
	}

	/**
	 * Makes this JVM trust the stand-in's self-signed certificate, for HttpsURLConnection and for
	 * clients that build their own default SSLContext (a trust store file written to a temp
	 * folder).
	 */
	public static void installTrust() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dataDir(), KEYSTORE))) {
			keys.load(in, KEYSTORE_PASSWORD);
		}
		Certificate cert = keys.getCertificate(keys.aliases().nextElement());
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("stub-server", cert);
		File file = File.createTempFile("stub-trust", ".p12");
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			trust.store(out, KEYSTORE_PASSWORD);
		}
		System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty("javax.net.ssl.trustStorePassword", new String(KEYSTORE_PASSWORD));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), new SecureRandom());
		SSLContext.setDefault(ctx);
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stand-in server: auth https://" + server.getServerUrl() + ", service and query port "
				+ server.getServicePort() + ", account " + server.data.account);
		Thread.currentThread().join();
	}

	/** stubs/data: the system property stubs.data, or found from the working folder upwards. */
	static File dataDir() {
		String p = System.getProperty("stubs.data");
		if (p != null)
			return new File(p);
		for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/data");
			if (f.isDirectory())
				return f;
		}
		return new File("stubs/data");
	}

	private static SSLContext serverContext(File keystore) throws IOException {
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keystore)) {
				ks.load(in, KEYSTORE_PASSWORD);
			}
			// The default provider: under Robolectric that is the one it installs (Conscrypt),
			// and the JDK's own TLS can't start next to it.
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, KEYSTORE_PASSWORD);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, new SecureRandom());
			return ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private void acceptLoop(ServerSocket listener) {
		while (running) {
			try {
				final Socket socket = listener.accept();
				Thread t = new Thread(() -> serve(socket), "stub-server-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (running)
					e.printStackTrace();
			}
		}
	}

	private void serve(Socket socket) {
		try {
			if (socket instanceof SSLSocket) {
				serveHttp(socket, socket.getInputStream(), socket.getOutputStream());
				return;
			}
			InputStream in = socket.getInputStream();
			int first = in.read();
			if (first < 0) {
				socket.close();
				return;
			}
			if (first == 0x1B) {
				PacketSession session = new PacketSession(this, socket);
				sessions.add(session);
				try {
					session.run(first);
				} finally {
					sessions.remove(session);
				}
			} else {
				PushbackInputStream pin = new PushbackInputStream(in, 1);
				pin.unread(first);
				serveHttp(socket, pin, socket.getOutputStream());
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	// ---- HTTP ----

	static final class Response {
		final int status;
		final String type;
		final byte[] body;

		Response(int status, String type, String body) {
			this(status, type, body.getBytes(StandardCharsets.UTF_8));
		}

		Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private void serveHttp(Socket socket, InputStream in, OutputStream out) throws IOException {
		String requestLine = readLine(in);
		if (requestLine == null || requestLine.isEmpty())
			return;
		String[] parts = requestLine.split(" ");
		Map<String, String> headers = new LinkedHashMap<>();
		for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
			int c = line.indexOf(':');
			if (c > 0)
				headers.put(line.substring(0, c).trim().toLowerCase(Locale.US), line.substring(c + 1).trim());
		}
		if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}
		byte[] body = readBody(in, headers);
		Response r;
		try {
			r = route(parts[0], parts.length > 1 ? parts[1] : "/", body);
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = new Response(500, "text/plain", "server error");
		}
		String head = "HTTP/1.1 " + r.status + " " + reason(r.status) + "\r\nContent-Type: " + r.type
				+ "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(r.body);
		out.flush();
	}

	private static String reason(int status) {
		switch (status) {
		case 200: return "OK";
		case 400: return "Bad Request";
		case 401: return "Unauthorized";
		case 403: return "Forbidden";
		case 404: return "Not Found";
		default: return "Error";
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			if (c != '\r')
				b.write(c);
		if (c < 0 && b.size() == 0)
			return null;
		return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			for (;;) {
				String sizeLine = readLine(in);
				if (sizeLine == null)
					break;
				int size = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
				if (size == 0) {
					readLine(in);
					break;
				}
				b.write(readFully(in, size));
				readLine(in);
			}
		} else if (headers.containsKey("content-length")) {
			b.write(readFully(in, Integer.parseInt(headers.get("content-length"))));
		}
		return b.toByteArray();
	}

	private static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] buf = new byte[n];
		int off = 0;
		while (off < n) {
			int r = in.read(buf, off, n - off);
			if (r < 0)
				break;
			off += r;
		}
		return buf;
	}

	Response route(String method, String target, byte[] body) {
		String path = target;
		int q = path.indexOf('?');
		if (q >= 0)
			path = path.substring(0, q);
		String text = new String(body, StandardCharsets.UTF_8);
		if (path.equals("/auth2/token"))
			return auth(text);
		if (path.startsWith("/storage/"))
			return storage(method, path, body);
		if (path.equals("/query/tadata"))
			return Queries.taData(data, text);
		if (path.equals("/query/track") || path.equals("/query/cntrack"))
			return Queries.track(data, text);
		return new Response(404, "text/plain", "no such path: " + path);
	}

	// ---- auth ----

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}

	private static String utc(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}

	/** POST /auth2/token: the account and the SHA-256 of its password (hex) give a token and the addresses. */
	private Response auth(String xml) {
		String account = tag(xml, "account");
		String password = tag(xml, "password");
		if (!account.equalsIgnoreCase(data.account) || !password.equalsIgnoreCase(data.passwordHashHex)) {
			return new Response(401, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><auth_token_v2_down>"
					+ "<code>401</code><message>Wrong account or password</message></auth_token_v2_down>");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		long now = System.currentTimeMillis();
		long expiry = now + 24L * 3600 * 1000;
		tokens.put(token, expiry);
		String host = "127.0.0.1";
		int port = getServicePort();
		return new Response(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><auth_token_v2_down>"
				+ "<code>200</code><message>OK</message>"
				+ "<address name=\"service\"><IP>" + host + "</IP><port>" + port + "</port></address>"
				+ "<address name=\"query\"><IP>" + host + "</IP><port>" + port + "</port></address>"
				+ "<token>" + token + "</token>"
				+ "<token_expired_time>" + utc(expiry) + "</token_expired_time>"
				+ "<system_time>" + utc(now) + "</system_time>"
				+ "<quota>" + data.quota + "</quota><portfolio>" + data.portfolioLimit + "</portfolio>"
				+ authority() + "</auth_token_v2_down>");
	}

	private String authority() {
		if (granted.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder("<authority>");
		for (String r : granted)
			sb.append('<').append(r).append('>').append(TRUE_FLAGS.contains(r) ? "true" : "1").append("</").append(r).append('>');
		return sb.append("</authority>").toString();
	}

	/** Whether a socket login carries a token this server issued, unexpired, for its account. */
	boolean validLogin(String account, String token) {
		Long expiry = tokens.get(token);
		return expiry != null && expiry > System.currentTimeMillis() && account.equalsIgnoreCase(data.account);
	}

	// ---- storage ----

	/**
	 * storage/<account>/<folder>/: POST or PUT stores the body and answers "200;" and its size;
	 * GET answers "<time stored>;<body>" URL-encoded, the form the app's restore splits and
	 * decodes.
	 */
	private Response storage(String method, String path, byte[] body) {
		String decoded;
		try {
			decoded = URLDecoder.decode(path, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			decoded = path;
		}
		String[] seg = decoded.substring("/storage/".length()).split("/");
		if (seg.length < 2 || seg[1].isEmpty())
			return new Response(400, "text/plain", "storage/<account>/<folder>/ expected");
		if (!seg[0].equalsIgnoreCase(data.account))
			return new Response(403, "text/plain", "not your storage");
		String key = seg[0].toLowerCase(Locale.US) + "/" + seg[1];
		if (method.equals("POST") || method.equals("PUT")) {
			storage.put(key, body);
			storedAt.put(key, System.currentTimeMillis());
			return new Response(200, "text/plain", "200;" + body.length);
		}
		byte[] stored = storage.get(key);
		if (stored == null)
			return new Response(404, "text/plain", "404;nothing stored");
		try {
			return new Response(200, "text/plain", URLEncoder.encode(storedAt.get(key) + ";"
					+ new String(stored, StandardCharsets.UTF_8), "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
