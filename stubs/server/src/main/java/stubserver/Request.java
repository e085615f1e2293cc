// Part of the backend stand-in (stubs/server): a parsed form request.
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The fields of one request, from the query, an application/x-www-form-urlencoded body or a
 * multipart/form-data body. Every text field except secret_key is hex-decoded (a value that is not
 * hex stays as given); {@link #raw} gives the value as sent. File parts are kept as {@link Part}s.
 */
public class Request {

    private final Server server;
    private final String path;
    private final String host;
    private final Map<String, String> raw = new LinkedHashMap<>();
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, List<Part>> files = new LinkedHashMap<>();

    Request(Server server, String path, String host, String query, String contentType, byte[] body) {
        this.server = server;
        this.path = path;
        this.host = host;
        parseUrlEncoded(query);
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(contentType, body);
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    public Store store() {
        return server.store();
    }

    public String path() {
        return path;
    }

    /** The decoded value of a field, "" when it was not sent. */
    public String get(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    /** The value of a field as it was sent, "" when it was not sent. */
    public String raw(String name) {
        String v = raw.get(name);
        return v == null ? "" : v;
    }

    public boolean has(String name) {
        return fields.containsKey(name);
    }

    /** The decoded value as an int, or def when it is missing or not a number. */
    public int getInt(String name, int def) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The names of the text fields sent, in order. */
    public List<String> names() {
        return new ArrayList<>(fields.keySet());
    }

    /** The file parts sent under one field name (e.g. "file[]"), in order. */
    public List<Part> files(String name) {
        List<Part> list = files.get(name);
        return list == null ? Collections.<Part>emptyList() : list;
    }

    /** Every file part sent, by field name. */
    public Map<String, List<Part>> files() {
        return files;
    }

    /** "http://" + the request's Host header: the base of the links the server hands out. */
    public String baseUrl() {
        return "http://" + host;
    }

    /** A stored path such as "/uploads/x.png" made absolute; "" and absolute URLs stay. */
    public String url(String pathOrUrl) {
        if (pathOrUrl == null || pathOrUrl.isEmpty()) {
            return "";
        }
        return pathOrUrl.startsWith("/") ? baseUrl() + pathOrUrl : pathOrUrl;
    }

    /** Stores an uploaded file and gives the absolute URL it is served back at. */
    public String saveUpload(Part part) {
        return baseUrl() + server.uploads().save(part.fileName, part.contentType, part.bytes);
    }

    private void put(String name, String value) {
        raw.put(name, value);
        fields.put(name, "secret_key".equals(name) ? value : Hex.decode(value));
    }

    private void parseUrlEncoded(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            put(urlDecode(name), urlDecode(value));
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private void parseMultipart(String contentType, byte[] body) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = unquote(p.substring("boundary=".length()));
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            readPart(body, start, end);
            pos = next;
        }
    }

    private void readPart(byte[] body, int start, int end) {
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headerEnd = indexOf(body, blank, start);
        int contentStart;
        if (headerEnd < 0 || headerEnd > end) {
            blank = "\n\n".getBytes(StandardCharsets.ISO_8859_1);
            headerEnd = indexOf(body, blank, start);
            if (headerEnd < 0 || headerEnd > end) {
                return;
            }
        }
        contentStart = headerEnd + blank.length;
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        String partType = "application/octet-stream";
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (key.equals("content-type")) {
                partType = value;
            } else if (key.equals("content-disposition")) {
                for (String p : value.split(";")) {
                    p = p.trim();
                    String lower = p.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("name=")) {
                        name = unquote(p.substring(5));
                    } else if (lower.startsWith("filename=")) {
                        fileName = unquote(p.substring(9));
                    }
                }
            }
        }
        if (name == null) {
            return;
        }
        byte[] content = new byte[Math.max(end - contentStart, 0)];
        System.arraycopy(body, contentStart, content, 0, content.length);
        if (fileName != null) {
            List<Part> list = files.get(name);
            if (list == null) {
                list = new ArrayList<>();
                files.put(name, list);
            }
            list.add(new Part(name, fileName, partType, content));
        } else {
            put(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    private static String unquote(String s) {
        s = s.trim();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
