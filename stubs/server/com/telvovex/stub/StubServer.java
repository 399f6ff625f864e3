// Stand-in for the app's backend: the HTTP server (and proxy target, CONNECT and TLS included) for the API, images, image search, OAuth pages and push stream.
package com.telvovex.stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StubServer {

	/** Password of stub-tls.p12 and of the truststore stub-trust.p12. */
	public static final String TLS_PASSWORD = "stubpass";
	static final String PORT_PROPERTY = "stub.server.port";
	static StubApi api;
	static KeyManager[] keyManagers;
	/** How long a push stream lasts before the server ends it (as a push server ends long connections). */
	public static long streamMillis = Long.MAX_VALUE;

	/** Starts the server once per JVM on a free port of the loopback address and returns the port. */
	public static synchronized int start() {
		String running = System.getProperty(PORT_PROPERTY);
		return running != null ? Integer.parseInt(running) : listen(0);
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println(listen(args.length > 0 ? Integer.parseInt(args[0]) : 0));
		Thread.currentThread().join();
	}

	static int listen(int port) {
		try {
			api = new StubApi();
			char[] password = TLS_PASSWORD.toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
			keys.load(StubServer.class.getResourceAsStream("/stub-tls.p12"), password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			keyManagers = kmf.getKeyManagers();
			// initialises the TLS classes now, before a test run adds other security providers
			tls().createSSLEngine();
			final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			Thread acceptor = new Thread("stub-server") {
				public void run() {
					while (true) {
						try {
							final Socket s = server.accept();
							Thread t = new Thread() {
								public void run() {
									serve(s);
								}
							};
							t.setDaemon(true);
							t.start();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			};
			acceptor.setDaemon(true);
			acceptor.start();
			System.setProperty(PORT_PROPERTY, String.valueOf(server.getLocalPort()));
			return server.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// TLS of the provider installed first at the time (a test run may install another one)
	static SSLContext tls() throws Exception {
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers, null, null);
		return context;
	}

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) {
				return b.size() == 0 ? null : b.toString("UTF-8");
			}
			b.write(c);
		}
		return b.toString("UTF-8").trim();
	}

	static void form(String s, Map<String, String> p) {
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (pair.length() > 0) {
				p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
			}
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = from; i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		return -1;
	}

	static String group(String pattern, String s, String otherwise) {
		Matcher m = Pattern.compile(pattern).matcher(s);
		return m.find() ? m.group(1) : otherwise;
	}

	// multipart/form-data as httpmime writes it: text parts into p, parts with a filename into files.
	static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) throws UnsupportedEncodingException {
		byte[] dash = ("--" + group("boundary=\"?([^\";]+)", type, "")).getBytes("ISO-8859-1");
		for (int i = indexOf(body, dash, 0), next; i >= 0; i = next) {
			next = indexOf(body, dash, i + dash.length);
			int head = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), i);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			String headers = new String(body, i + dash.length, head - i - dash.length, "UTF-8");
			byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
			String name = group("[; ]name=\"([^\"]*)\"", headers, "");
			if (headers.contains("filename=")) {
				files.put(name, content);
			} else {
				p.put(name, new String(content, group("charset=([\\w.:-]+)", headers, "UTF-8")));
			}
		}
	}

	static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type + "\r\nContent-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(body);
		out.flush();
	}

	// One request per connection; a CONNECT turns the connection into TLS and serves the request inside.
	static void serve(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String request = line(in);
			if (request == null || request.indexOf(' ') < 0) {
				return;
			}
			Map<String, String> h = new HashMap<String, String>();
			for (String l; (l = line(in)) != null && l.length() > 0;) {
				if (l.indexOf(':') > 0) {
					h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
				}
			}
			String method = request.substring(0, request.indexOf(' '));
			String path = request.substring(request.indexOf(' ') + 1, Math.max(request.indexOf(' ') + 1, request.lastIndexOf(' ')));
			if (method.equals("CONNECT")) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
				out.flush();
				SSLSocket inner = (SSLSocket) tls().getSocketFactory().createSocket(s, s.getInetAddress().getHostAddress(), s.getPort(), true);
				inner.setUseClientMode(false);
				serve(inner);
				return;
			}
			byte[] body = new byte[h.containsKey("content-length") ? Integer.parseInt(h.get("content-length")) : 0];
			new DataInputStream(in).readFully(body);
			String host = h.get("host");
			if (path.startsWith("http://") || path.startsWith("https://")) {
				String rest = path.substring(path.indexOf("//") + 2);
				host = rest.indexOf('/') < 0 ? rest : rest.substring(0, rest.indexOf('/'));
				path = rest.indexOf('/') < 0 ? "/" : rest.substring(rest.indexOf('/'));
			}
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			if (path.indexOf('?') >= 0) {
				form(path.substring(path.indexOf('?') + 1), p);
				path = path.substring(0, path.indexOf('?'));
			}
			String type = h.containsKey("content-type") ? h.get("content-type") : "";
			if (type.startsWith("multipart/")) {
				multipart(body, type, p, files);
			} else {
				form(new String(body, "UTF-8"), p);
			}
			if (path.equals("/notification/subscribe")) {
				stream(in, out, api.session(h.get("authorization")));
			} else if (path.startsWith("/img/")) {
				byte[] image = api.image(path.substring(5));
				boolean png = image != null && image[0] == (byte) 0x89;
				send(out, image == null ? 404 : 200, png ? "image/png" : "image/jpeg", image == null ? new byte[0] : image);
			} else if (path.equals("/json.aspx")) {
				send(out, 200, "application/json; charset=utf-8", absolute(api.search(p), host));
			} else if (path.equals("/share") || path.startsWith("/oauth/authorize") || path.startsWith("/oauth/done")) {
				String page = api.html(path, p);
				send(out, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? new byte[0] : absolute(page, host));
			} else if (!(s instanceof SSLSocket)) {
				send(out, 403, "text/plain", "The API takes HTTPS only".getBytes("UTF-8"));
			} else {
				send(out, 200, "application/json; charset=utf-8", absolute(api.call(path, p, files, h.get("authorization")), host));
			}
		} catch (Exception e) {
			if (!(e instanceof IOException)) {
				e.printStackTrace();
			}
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	// Paths the store keeps as "/~/..." become URLs on the host the request was sent to.
	static byte[] absolute(String text, String host) throws UnsupportedEncodingException {
		return text.replace("\"/~/", "\"http://" + host + "/").getBytes("UTF-8");
	}

	// The push stream: one envelope of NotificationsResponseData per line, a chunk each, until the client leaves
	// (seen by reading: a stream whose client has gone takes no more notifications, they wait for the next one).
	static void stream(final InputStream in, OutputStream out, long uid) throws Exception {
		out.write("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nTransfer-Encoding: chunked\r\n\r\n".getBytes("ISO-8859-1"));
		out.flush();
		final boolean[] gone = { false };
		Thread watch = new Thread() {
			public void run() {
				try {
					while (in.read() >= 0) {
					}
				} catch (IOException e) {
				}
				synchronized (api) {
					gone[0] = true;
					api.notifyAll();
				}
			}
		};
		watch.setDaemon(true);
		watch.start();
		long start = System.currentTimeMillis();
		for (String envelope; System.currentTimeMillis() - start < streamMillis && (envelope = api.take(uid, 2000, gone)) != null;) {
			byte[] b = (envelope + "\n").getBytes("UTF-8");
			out.write((Integer.toHexString(b.length) + "\r\n").getBytes("ISO-8859-1"));
			out.write(b);
			out.write("\r\n".getBytes("ISO-8859-1"));
			out.flush();
		}
		out.write("0\r\n\r\n".getBytes("ISO-8859-1"));
		out.flush();
	}
}
