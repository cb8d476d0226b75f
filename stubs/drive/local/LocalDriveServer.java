/*
 * Stand-in for Google's Drive server (Drive API v3, files endpoints): a small HTTP server on the
 * loopback address that keeps files in memory. It answers the calls the app's Drive client makes:
 * files.list (q, fields, pageSize, pageToken), files.get (metadata, or the content with
 * alt=media, also under download/), files.create and files.update (metadata, and media through the client's resumable
 * upload), files.delete. Every request must carry "Authorization: Bearer <token>" with the token
 * the server was started with. Point the app at it with the Drive root URL setting
 * (DriveServiceHelper.PREF_ROOT_URL) set to getRootUrl().
 */
package drive.local;

import com.google.api.client.util.DateTime;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Keeps all state in maps that only the synchronized handle touches, so requests are answered one
 * at a time. Unlike Drive, file ids are short counters such as "f3" that share one counter with
 * upload session ids, and page tokens are plain offsets into the list. A file created without
 * parents gets the literal parent "root" rather than the root folder's own id, and no file with
 * that id exists to fetch.
 */
public class LocalDriveServer {
	private static final String FILES = "/drive/v3/files";
	private static final String UPLOAD = "/upload/drive/v3/files";
	private static final String DOWNLOAD = "/download/drive/v3/files";
	private static final String FILE_FIELDS = "kind,id,name,mimeType";
	private static final String LIST_FIELDS = "kind,incompleteSearch,nextPageToken,files(" + FILE_FIELDS + ")";

	private final HttpServer server;
	private final String token;
	private final Map<String, JsonObject> files = new LinkedHashMap<>();
	private final Map<String, byte[]> contents = new HashMap<>();
	private final Map<String, Upload> uploads = new HashMap<>();
	private int pageSize = 100;
	private int lastId;

	/** A resumable upload session: the metadata of its first request and the bytes received. */
	private static final class Upload {
		String fileId;
		JsonObject metadata;
		String fields;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
	}

	/** An answer in Drive's error form. */
	private static final class DriveError extends RuntimeException {
		final int code;
		final String reason;

		DriveError(int code, String reason, String message) {
			super(message);
			this.code = code;
			this.reason = reason;
		}
	}

	public LocalDriveServer(String token) throws IOException {
		this.token = token;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getRootUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Most files a list page holds when the request names no pageSize (Drive's default is 100). */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (!("Bearer " + token).equals(auth)) {
				throw new DriveError(401, "authError", "Invalid Credentials");
			}
			serve(ex);
		} catch (DriveError e) {
			JsonObject detail = new JsonObject();
			detail.addProperty("domain", "global");
			detail.addProperty("reason", e.reason);
			detail.addProperty("message", e.getMessage());
			JsonArray errors = new JsonArray();
			errors.add(detail);
			JsonObject error = new JsonObject();
			error.addProperty("code", e.code);
			error.addProperty("message", e.getMessage());
			error.add("errors", errors);
			JsonObject body = new JsonObject();
			body.add("error", error);
			send(ex, e.code, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String method = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
		method = method != null ? method : ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = new HashMap<>();
		String rawQuery = ex.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		boolean upload = path.startsWith(UPLOAD);
		String base = upload ? UPLOAD : path.startsWith(DOWNLOAD) ? DOWNLOAD : FILES;
		if (!path.startsWith(base) || (path.length() > base.length() && path.charAt(base.length()) != '/')) {
			throw new DriveError(404, "notFound", "Not Found");
		}
		String id = path.length() > base.length() + 1 ? path.substring(base.length() + 1) : null;
		byte[] body = readBody(ex);
		String fields = params.get("fields");

		if (upload && params.containsKey("upload_id")) {
			continueUpload(ex, params.get("upload_id"), body);
		} else if (upload && "resumable".equals(params.get("uploadType"))) {
			Upload session = new Upload();
			session.fileId = id;
			session.metadata = body.length == 0 ? new JsonObject() : parse(body);
			session.fields = fields;
			if (id != null) {
				file(id);
			}
			String uploadId = String.valueOf(++lastId);
			uploads.put(uploadId, session);
			ex.getResponseHeaders().set("Location", getRootUrl() + base.substring(1) + (id != null ? "/" + id : "")
					+ "?uploadType=resumable&upload_id=" + uploadId);
			send(ex, 200, null, new byte[0]);
		} else if (upload) {
			// Only resumable uploads are taken here; Drive also accepts uploadType=media and
			// multipart, which get 400 in this stub.
			throw new DriveError(400, "invalid", "Invalid Value");
		} else if ("GET".equals(method) && id == null) {
			sendJson(ex, list(params.get("q"), params, fields));
		} else if ("GET".equals(method) && "media".equals(params.get("alt"))) {
			send(ex, 200, file(id).get("mimeType").getAsString(), contents.getOrDefault(id, new byte[0]));
		} else if ("GET".equals(method)) {
			sendJson(ex, select(file(id), fields, FILE_FIELDS));
		} else if ("POST".equals(method) && id == null) {
			sendJson(ex, select(create(parse(body), null), fields, FILE_FIELDS));
		} else if ("PATCH".equals(method) && id != null) {
			// Drive moves a file with the addParents and removeParents parameters; this stub
			// ignores them, so a file's parents never change after create.
			sendJson(ex, select(update(id, parse(body), null), fields, FILE_FIELDS));
		} else if ("DELETE".equals(method) && id != null) {
			// Drive also deletes the descendants a caller owns when it deletes a folder; here only
			// this entry goes, so its children keep a parent id that no longer resolves.
			file(id);
			files.remove(id);
			contents.remove(id);
			send(ex, 204, null, null);
		} else {
			throw new DriveError(405, "methodNotAllowed", "Method Not Allowed");
		}
	}

	/** A chunk of a resumable upload; the last one (its total known and reached) stores the file. */
	private void continueUpload(HttpExchange ex, String uploadId, byte[] body) throws IOException {
		Upload session = uploads.get(uploadId);
		if (session == null) {
			throw new DriveError(404, "notFound", "Upload session not found");
		}
		session.data.write(body);
		String range = ex.getRequestHeaders().getFirst("Content-Range");
		String total = range == null ? String.valueOf(session.data.size()) : range.substring(range.indexOf('/') + 1);
		if ("*".equals(total) || Long.parseLong(total) > session.data.size()) {
			if (session.data.size() > 0) {
				ex.getResponseHeaders().set("Range", "bytes=0-" + (session.data.size() - 1));
			}
			send(ex, 308, null, new byte[0]);
			return;
		}
		uploads.remove(uploadId);
		byte[] content = session.data.toByteArray();
		JsonObject result = session.fileId == null ? create(session.metadata, content)
				: update(session.fileId, session.metadata, content);
		sendJson(ex, select(result, session.fields, FILE_FIELDS));
	}

	private JsonObject create(JsonObject metadata, byte[] content) {
		String id = "f" + (++lastId);
		String now = now();
		JsonObject f = new JsonObject();
		f.addProperty("kind", "drive#file");
		f.addProperty("id", id);
		f.addProperty("name", metadata.has("name") ? metadata.get("name").getAsString() : "Untitled");
		f.addProperty("mimeType", metadata.has("mimeType") ? metadata.get("mimeType").getAsString() : "application/octet-stream");
		JsonArray parents = new JsonArray();
		if (metadata.has("parents")) {
			for (JsonElement parent : metadata.getAsJsonArray("parents")) {
				// A parent must be an existing id here; Drive also takes the alias "root", which
				// this lookup answers with 404.
				file(parent.getAsString());
				parents.add(parent.getAsString());
			}
		} else {
			parents.add("root");
		}
		f.add("parents", parents);
		f.add("properties", new JsonObject());
		f.add("appProperties", new JsonObject());
		f.addProperty("createdTime", metadata.has("createdTime") ? time(metadata.get("createdTime").getAsString()) : now);
		f.addProperty("modifiedTime", now);
		f.addProperty("trashed", false);
		files.put(id, f);
		contents.put(id, new byte[0]);
		metadata.remove("parents");
		return update(id, metadata, content);
	}

	/**
	 * Sets the given metadata (properties merged key by key, a null value removing a key) and the
	 * content; modifiedTime is the one given, else the time of the change.
	 */
	private JsonObject update(String id, JsonObject metadata, byte[] content) {
		JsonObject f = file(id);
		if (metadata.has("parents")) {
			throw new DriveError(403, "fieldNotWritable", "The resource body includes fields which are not directly writable.");
		}
		for (String key : new String[] {"name", "mimeType", "trashed"}) {
			if (metadata.has(key)) {
				f.add(key, metadata.get(key));
			}
		}
		for (String key : new String[] {"properties", "appProperties"}) {
			if (metadata.has(key)) {
				for (Map.Entry<String, JsonElement> e : metadata.getAsJsonObject(key).entrySet()) {
					if (e.getValue().isJsonNull()) {
						f.getAsJsonObject(key).remove(e.getKey());
					} else {
						f.getAsJsonObject(key).add(e.getKey(), e.getValue());
					}
				}
			}
		}
		if (content != null) {
			contents.put(id, content);
		}
		if (!"application/vnd.google-apps.folder".equals(f.get("mimeType").getAsString())) {
			f.addProperty("size", String.valueOf(contents.get(id).length));
		}
		f.addProperty("modifiedTime", metadata.has("modifiedTime") ? time(metadata.get("modifiedTime").getAsString()) : now());
		return f;
	}

	private JsonObject list(String q, Map<String, String> params, String fields) {
		Predicate<JsonObject> filter = q == null ? f -> true : new Query(q).parse();
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject f : files.values()) {
			if (filter.test(f)) {
				found.add(f);
			}
		}
		// pageSize is used as given with no upper bound, whereas Drive accepts at most 1000.
		int size = params.containsKey("pageSize") ? Integer.parseInt(params.get("pageSize")) : pageSize;
		int start = params.containsKey("pageToken") ? Integer.parseInt(params.get("pageToken")) : 0;
		JsonArray page = new JsonArray();
		for (JsonObject f : found.subList(start, Math.min(found.size(), start + size))) {
			page.add(f);
		}
		JsonObject result = new JsonObject();
		result.addProperty("kind", "drive#fileList");
		result.addProperty("incompleteSearch", false);
		if (start + size < found.size()) {
			result.addProperty("nextPageToken", String.valueOf(start + size));
		}
		result.add("files", page);
		return select(result, fields, LIST_FIELDS);
	}

	/** The members a fields mask such as "files(id,name),nextPageToken" names ("*" for all). */
	private static JsonObject select(JsonObject source, String fields, String defaultFields) {
		fields = fields == null ? defaultFields : fields;
		if (fields.trim().equals("*")) {
			return source;
		}
		JsonObject result = new JsonObject();
		int depth = 0;
		int start = 0;
		for (int i = 0; i <= fields.length(); i++) {
			char c = i < fields.length() ? fields.charAt(i) : ',';
			depth += c == '(' ? 1 : c == ')' ? -1 : 0;
			if (c != ',' || depth > 0) {
				continue;
			}
			String item = fields.substring(start, i).trim();
			start = i + 1;
			int open = item.indexOf('(');
			String name = open < 0 ? item : item.substring(0, open).trim();
			JsonElement value = source.get(name);
			if (value != null && open >= 0 && value.isJsonArray()) {
				JsonArray selected = new JsonArray();
				for (JsonElement e : value.getAsJsonArray()) {
					selected.add(select(e.getAsJsonObject(), item.substring(open + 1, item.length() - 1), null));
				}
				value = selected;
			}
			// A name the object lacks is dropped silently, whether Drive knows the field or not;
			// Drive answers a mask naming a field it does not know with 400.
			if (value != null) {
				result.add(name, value);
			}
		}
		return result;
	}

	private JsonObject file(String id) {
		JsonObject f = files.get(id);
		if (f == null) {
			throw new DriveError(404, "notFound", "File not found: " + id + ".");
		}
		return f;
	}

	private static byte[] readBody(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		return in.readAllBytes();
	}

	private static JsonObject parse(byte[] body) {
		try {
			return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new DriveError(400, "parseError", "Parse Error");
		}
	}

	private static void sendJson(HttpExchange ex, JsonObject json) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, body == null ? -1 : body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static String now() {
		return format(System.currentTimeMillis());
	}

	/** RFC 3339 in UTC with milliseconds, as Drive writes its times. */
	private static String time(String rfc3339) {
		try {
			return format(DateTime.parseRfc3339(rfc3339).getValue());
		} catch (NumberFormatException e) {
			throw new DriveError(400, "invalid", "Invalid Value");
		}
	}

	private static String format(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	/**
	 * Drive's search grammar as far as the app uses it: conditions joined by and, or and
	 * parentheses; name, mimeType and trashed (=, !=), modifiedTime and createdTime
	 * (=, !=, <, <=, >, >=), 'id' in parents, and properties/appProperties has { key='k' and
	 * value='v' }. Anything else is answered as Drive does: 400 Invalid Value.
	 */
	private static final class Query {
		private static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^'\\\\]|\\\\.)*'|[A-Za-z]+|!=|<=|>=|[=<>(){}])");
		private final List<String> tokens = new ArrayList<>();
		private int pos;

		Query(String q) {
			Matcher m = TOKEN.matcher(q);
			int end = 0;
			while (m.find() && m.start() == end) {
				tokens.add(m.group(1));
				end = m.end();
			}
			if (!q.substring(end).trim().isEmpty()) {
				throw invalid();
			}
		}

		Predicate<JsonObject> parse() {
			Predicate<JsonObject> result = or();
			if (pos != tokens.size()) {
				throw invalid();
			}
			return result;
		}

		private Predicate<JsonObject> or() {
			Predicate<JsonObject> result = and();
			while (accept("or")) {
				result = result.or(and());
			}
			return result;
		}

		private Predicate<JsonObject> and() {
			Predicate<JsonObject> result = term();
			while (accept("and")) {
				result = result.and(term());
			}
			return result;
		}

		private Predicate<JsonObject> term() {
			if (accept("(")) {
				Predicate<JsonObject> inner = or();
				expect(")");
				return inner;
			}
			String first = next();
			if (first.startsWith("'")) {
				expect("in");
				expect("parents");
				String parent = unquote(first);
				return f -> f.getAsJsonArray("parents").contains(new com.google.gson.JsonPrimitive(parent));
			}
			if (first.equals("properties") || first.equals("appProperties")) {
				expect("has");
				expect("{");
				expect("key");
				expect("=");
				String key = string();
				expect("and");
				expect("value");
				expect("=");
				String value = string();
				expect("}");
				return f -> f.getAsJsonObject(first).has(key) && f.getAsJsonObject(first).get(key).getAsString().equals(value);
			}
			String op = next();
			switch (first) {
			case "name":
			case "mimeType": {
				String value = string();
				return compare(op, f -> f.get(first).getAsString().compareTo(value), false);
			}
			case "trashed": {
				boolean value = Boolean.parseBoolean(next());
				return compare(op, f -> Boolean.compare(f.get("trashed").getAsBoolean(), value), false);
			}
			case "modifiedTime":
			case "createdTime": {
				long value = DateTime.parseRfc3339(string()).getValue();
				return compare(op, f -> Long.compare(DateTime.parseRfc3339(f.get(first).getAsString()).getValue(), value), true);
			}
			default:
				throw invalid();
			}
		}

		private Predicate<JsonObject> compare(String op, java.util.function.ToIntFunction<JsonObject> cmp, boolean ordered) {
			switch (op) {
			case "=":
				return f -> cmp.applyAsInt(f) == 0;
			case "!=":
				return f -> cmp.applyAsInt(f) != 0;
			default:
				if (!ordered) {
					throw invalid();
				}
			}
			switch (op) {
			case "<":
				return f -> cmp.applyAsInt(f) < 0;
			case "<=":
				return f -> cmp.applyAsInt(f) <= 0;
			case ">":
				return f -> cmp.applyAsInt(f) > 0;
			case ">=":
				return f -> cmp.applyAsInt(f) >= 0;
			default:
				throw invalid();
			}
		}

		private String next() {
			if (pos >= tokens.size()) {
				throw invalid();
			}
			return tokens.get(pos++);
		}

		private boolean accept(String token) {
			if (pos < tokens.size() && tokens.get(pos).equals(token)) {
				pos++;
				return true;
			}
			return false;
		}

		private void expect(String token) {
			if (!accept(token)) {
				throw invalid();
			}
		}

		private String string() {
			String token = next();
			if (!token.startsWith("'")) {
				throw invalid();
			}
			return unquote(token);
		}

		private static String unquote(String token) {
			return token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
		}

		private static DriveError invalid() {
			return new DriveError(400, "invalid", "Invalid Value");
		}
	}
}
