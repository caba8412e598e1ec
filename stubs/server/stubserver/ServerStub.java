/*
 * Stands in for the app's server (the hosts api-host.example and weatherapp.example), which can't be
 * had here. It listens on 127.0.0.1 at a given port; the app reaches it through the JVM settings
 * http.proxyHost/http.proxyPort, so each request comes with the absolute URL the app builds, and only
 * its path counts. Answers are computed from a JSON data file (see stubs/server/sample-data.json):
 *   cities   - id, latitude, longitude, currently {...}, hourly [...], daily [...] (values without
 *              times, in order) and months [12 x {...}] for the time machine;
 *   items    - the store: sku, title, description, type, amount, price, and grants (share, offline
 *              or noad; absent when the item grants none of them);
 *   messages - id, type, title, content.
 * Hourly values are stamped one hour apart from the start of this hour, daily values one day apart
 * from today's midnight (JVM default time zone); when the file gives fewer than 48 hourly or 8 daily
 * values, they are repeated in turn to reach that many. Purchases and contact messages are kept in
 * memory for the stand-in's life.
 *
 * Start: java stubs/server/stubserver/ServerStub.java PORT DATAFILE
 * Tests: ServerStub.start(0, file), getPort(), getContacts(), stop().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServerStub {

	/**
	 * Strict resolving with "uuuu" rejects impossible dates such as 2021-02-30, and Z takes an
	 * offset like +0200, so "2021-07-15T12:00:00+0200" gives month 7.
	 */
	private static final DateTimeFormatter FINALDATE =
			DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ssZ").withResolverStyle(ResolverStyle.STRICT);
	/**
	 * These are both the key order of the getmarket answer and the only grants values that set a
	 * flag.
	 */
	private static final String[] ACCESSES = {"share", "offline", "noad"};

	private final HttpServer server;
	private final Map<String, Object> data;
	/**
	 * Test threads read contacts through getContacts, so every method touching purchases or
	 * contacts locks this.
	 */
	private final Map<String, Set<String>> purchases = new HashMap<>(); // email -> skus bought
	private final List<String> contacts = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		ServerStub stub = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("ServerStub listening on 127.0.0.1:" + stub.getPort() + " with " + args[1]);
	}

	/** Loads the data file and listens on 127.0.0.1:port (0: any free port). */
	public static ServerStub start(int port, String dataFile) throws IOException {
		return new ServerStub(port, dataFile);
	}

	private ServerStub(int port, String dataFile) throws IOException {
		try {
			// A parse error, or a top level that is not an object (the cast in map fails), is
			// turned into an IOException, while a read failure passes through as it is.
			data = map(new JsonReader(new String(Files.readAllBytes(Paths.get(dataFile)), UTF_8)).read());
		} catch (RuntimeException e) {
			throw new IOException("bad data file " + dataFile + ": " + e.getMessage());
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// One context on "/" sends every path to handle, which picks the answer itself, so unknown
		// paths get the 404 from there.
		server.createContext("/", this::handle);
		// With no executor set, requests are handled on the thread that start creates.
		server.start();
	}

	public int getPort() {
		// After starting with port 0 this gives the port actually bound.
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The contact messages received so far, each as "email: message". */
	public synchronized List<String> getContacts() {
		return new ArrayList<>(contacts);
	}

	/** An answer that is not JSON, with an error status. */
	private static class Refused extends RuntimeException {
		final int status;

		Refused(int status, String text) {
			super(text);
			this.status = status;
		}
	}

	/**
	 * The method is not checked, so GET and POST are treated alike and only the query string is
	 * read. Any other RuntimeException, such as a missing parameter or a malformed data file,
	 * yields status 400 with the exception text.
	 */
	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String body;
		try {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			switch (ex.getRequestURI().getPath()) {
			case "/api/data/api.php": body = weather(q.get("cityid")); break;
			case "/api/management/timemachine.php": body = timemachine(q); break;
			case "/api/management/check_last.php":
				// This uses the same lookup as get_last, so the answer is "yes" exactly when
				// get_last would return a message.
				body = "{\"update\":\"" + (message(q.get("last")) != null ? "yes" : "no") + "\"}";
				break;
			case "/api/management/get_last.php": body = getLast(q.get("last")); break;
			case "/api/management/getmarket.php": body = market(q.get("useremail")); break;
			case "/api/management/setpurchase.php": body = setPurchase(q.get("email"), q.get("sku")); break;
			case "/api/management/contact.php": body = contact(q.get("email"), q.get("message")); break;
			default: throw new Refused(404, "no such page");
			}
		} catch (Refused e) {
			status = e.status;
			body = e.getMessage();
		} catch (RuntimeException e) {
			status = 400;
			body = "bad request: " + e;
		}
		byte[] bytes = body.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", (status == 200 ? "application/json" : "text/plain") + "; charset=utf-8");
		// The length is known beforehand, so the reply is sent with a fixed length rather than
		// chunked.
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The query's parameters, URL-decoded as UTF-8. */
	private static Map<String, String> query(String raw) {
		// Splitting the raw query before decoding keeps an encoded %26 inside a value. A repeated
		// key keeps its last value, and a pair without '=' maps to "", so "a=1&b" gives {a=1, b=}.
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
			}
		}
		return q;
	}

	/** api.php: one object per asked id, in order; {} for an id the file lacks. */
	private String weather(String ids) {
		List<Object> out = new ArrayList<>();
		for (String id : ids.split(",")) {
			Map<String, Object> city = null;
			for (Object c : list(data.get("cities")))
				if (String.valueOf(map(c).get("id")).equals(id.trim()))
					city = map(c);
			out.add(city == null ? new LinkedHashMap<>() : stamped(city));
		}
		return JsonWriter.write(out);
	}

	/** The city's weather with times: currently now, hourly from this hour, daily from today's midnight. */
	private static Map<String, Object> stamped(Map<String, Object> city) {
		ZoneId zone = ZoneId.systemDefault();
		long hour = ZonedDateTime.now(zone).truncatedTo(ChronoUnit.HOURS).toEpochSecond();
		LocalDate today = LocalDate.now(zone);
		List<Object> hours = list(city.get("hourly"));
		List<Object> days = list(city.get("daily"));
		List<Object> hourly = new ArrayList<>();
		for (int i = 0; i < Math.max(48, hours.size()); i++)
			hourly.add(timed(hours.get(i % hours.size()), hour + i * 3600L));
		List<Object> daily = new ArrayList<>();
		for (int i = 0; i < Math.max(8, days.size()); i++)
			daily.add(timed(days.get(i % days.size()), today.plusDays(i).atStartOfDay(zone).toEpochSecond()));
		Map<String, Object> w = new LinkedHashMap<>();
		w.put("latitude", city.get("latitude"));
		w.put("longitude", city.get("longitude"));
		w.put("currently", timed(city.get("currently"), System.currentTimeMillis() / 1000));
		w.put("hourly", Collections.singletonMap("data", hourly));
		w.put("daily", Collections.singletonMap("data", daily));
		return w;
	}

	/**
	 * "time" is put first so it leads the output, but a "time" key inside the values overwrites it
	 * because putAll runs after.
	 */
	private static Map<String, Object> timed(Object values, long time) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("time", time);
		m.putAll(map(values));
		return m;
	}

	/** timemachine.php: the month of finaldate from the twelve monthly values of the city at that position. */
	private String timemachine(Map<String, String> q) {
		double lat = Double.parseDouble(q.get("latitude"));
		double lon = Double.parseDouble(q.get("longitude"));
		Map<String, Object> city = null;
		for (Object c : list(data.get("cities")))
			if (Math.abs(number(map(c).get("latitude")) - lat) < 0.01 && Math.abs(number(map(c).get("longitude")) - lon) < 0.01)
				city = map(c);
		if (city == null)
			throw new Refused(404, "no city at this position");
		int month;
		try {
			month = OffsetDateTime.parse(q.get("finaldate"), FINALDATE).getMonthValue();
		} catch (DateTimeParseException | NullPointerException e) {
			throw new Refused(400, "bad finaldate");
		}
		// Month 1 to 12 indexes entries 0 to 11; a city with fewer than twelve months gives 400
		// for the later ones.
		return JsonWriter.write(Collections.singletonMap("currently", list(city.get("months")).get(month - 1)));
	}

	/** The message with the smallest id above last, or null. */
	private Map<String, Object> message(String last) {
		int above = Integer.parseInt(last);
		Map<String, Object> found = null;
		for (Object m : list(data.get("messages"))) {
			double id = number(map(m).get("id"));
			if (id > above && (found == null || id < number(found.get("id"))))
				found = map(m);
		}
		return found;
	}

	private String getLast(String last) {
		Map<String, Object> m = message(last);
		if (m == null)
			throw new Refused(404, "no newer message");
		return JsonWriter.write(m);
	}

	/** getmarket.php: the store items, and each access set when the email bought an item granting it. */
	private synchronized String market(String email) {
		Set<String> bought = purchases.getOrDefault(email, Collections.emptySet());
		List<Object> items = new ArrayList<>();
		Set<String> granted = new HashSet<>();
		for (Object o : list(data.get("items"))) {
			Map<String, Object> item = new LinkedHashMap<>();
			for (String key : new String[] {"sku", "title", "description", "type", "amount", "price"})
				item.put(key, map(o).get(key));
			items.add(item);
			if (bought.contains(String.valueOf(item.get("sku"))))
				granted.add(String.valueOf(map(o).get("grants")));
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("items", items);
		for (String access : ACCESSES)
			out.put(access, granted.contains(access) ? 1 : 0);
		return JsonWriter.write(out);
	}

	private synchronized String setPurchase(String email, String sku) {
		if (email == null || email.isEmpty() || sku == null || sku.isEmpty())
			throw new Refused(400, "email and sku are needed");
		// A second purchase of the same sku changes nothing, and the sku is not checked against
		// the store items.
		purchases.computeIfAbsent(email, e -> new HashSet<>()).add(sku);
		System.out.println("purchase: " + email + " " + sku);
		return "{\"result\":\"ok\"}";
	}

	private synchronized String contact(String email, String message) {
		if (email == null || email.isEmpty() || message == null || message.isEmpty())
			throw new Refused(400, "email and message are needed");
		contacts.add(email + ": " + message);
		System.out.println("contact: " + email + ": " + message);
		return "{\"result\":\"ok\"}";
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return (List<Object>) o;
	}

	private static double number(Object o) {
		return ((BigDecimal) o).doubleValue();
	}

	/** A minimal JSON reader: objects as LinkedHashMap, arrays as ArrayList, strings, numbers as BigDecimal, true, false, null. */
	private static class JsonReader {
		private final String s;
		/**
		 * This is the cursor that every reading method advances past what it consumes.
		 */
		private int i;

		JsonReader(String s) {
			this.s = s;
		}

		/**
		 * Anything but blanks after the first value is an error.
		 */
		Object read() {
			Object v = value();
			skip();
			if (i < s.length())
				throw error();
			return v;
		}

		private Object value() {
			skip();
			if (take('{')) {
				Map<String, Object> m = new LinkedHashMap<>();
				if (!take('}')) {
					do {
						skip();
						String key = string();
						if (!take(':'))
							throw error();
						// A repeated key keeps its last value.
						m.put(key, value());
					} while (take(','));
					if (!take('}'))
						throw error();
				}
				return m;
			}
			if (take('[')) {
				List<Object> l = new ArrayList<>();
				if (!take(']')) {
					// A trailing comma, as in "[1,]", fails because the number scan below finds no
					// digits.
					do
						l.add(value());
					while (take(','));
					if (!take(']'))
						throw error();
				}
				return l;
			}
			if (at() == '"')
				return string();
			// Words are matched at the cursor without a boundary check, so "nullx" reads null and
			// then fails on the next expected character.
			for (String word : new String[] {"true", "false", "null"}) {
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			// Any run of these characters is collected, and BigDecimal then rejects bad ones such
			// as "1-2" or an empty run at an unexpected character.
			int start = i;
			while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0)
				i++;
			try {
				return new BigDecimal(s.substring(start, i));
			} catch (NumberFormatException e) {
				throw error();
			}
		}

		private String string() {
			if (at() != '"')
				throw error();
			StringBuilder b = new StringBuilder();
			// at() throws at the end of the text, so an unterminated string is an error.
			for (i++; at() != '"'; i++) {
				char c = s.charAt(i);
				if (c == '\\') {
					i++;
					c = at();
					if (c == 'u') {
						// An escape with fewer than four characters left fails with an index
						// exception rather than through error().
						c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
						i += 4;
					} else if ("bfnrt".indexOf(c) >= 0) {
						// Other escaped characters, such as \" \\ and \/, stand for themselves.
						c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
					}
				}
				b.append(c);
			}
			// This steps past the closing quote.
			i++;
			return b.toString();
		}

		/** Skips blanks, then consumes c when it comes next. */
		private boolean take(char c) {
			skip();
			if (i < s.length() && s.charAt(i) == c) {
				i++;
				return true;
			}
			return false;
		}

		private char at() {
			if (i >= s.length())
				throw error();
			return s.charAt(i);
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		private IllegalArgumentException error() {
			return new IllegalArgumentException("JSON error at character " + i);
		}
	}

	/** A minimal JSON writer for what JsonReader gives, plus Integer and Long. */
	private static class JsonWriter {
		static String write(Object v) {
			StringBuilder b = new StringBuilder();
			write(v, b);
			return b.toString();
		}

		private static void write(Object v, StringBuilder b) {
			if (v instanceof Map) {
				String sep = "";
				b.append('{');
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					b.append(sep);
					quote(String.valueOf(e.getKey()), b);
					b.append(':');
					write(e.getValue(), b);
					sep = ",";
				}
				b.append('}');
			} else if (v instanceof List) {
				String sep = "";
				b.append('[');
				for (Object o : (List<?>) v) {
					b.append(sep);
					write(o, b);
					sep = ",";
				}
				b.append(']');
			} else if (v instanceof String) {
				quote((String) v, b);
			} else {
				// BigDecimal prints through toString, so a file value such as 1E+3 is written back
				// in that exponent form.
				b.append(v); // numbers, booleans, null
			}
		}

		private static void quote(String s, StringBuilder b) {
			b.append('"');
			for (char c : s.toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		}
	}
}
