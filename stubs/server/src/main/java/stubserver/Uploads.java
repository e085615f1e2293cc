// Part of the backend stand-in (stubs/server): uploaded files, served back at /uploads/NAME.
package stubserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploaded files in memory. Each gets a new name (a number and its own file name), so two uploads
 * of "1.png" don't clash. Emptied by {@link Server#reset()}.
 */
public class Uploads {

    static final class File {
        final String contentType;
        final byte[] bytes;

        File(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final Map<String, File> files = new HashMap<>();
    private int counter;

    /** Stores the bytes and gives the path they are served at, "/uploads/NAME". */
    public synchronized String save(String fileName, String contentType, byte[] bytes) {
        String base = fileName == null ? "" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        if (base.isEmpty()) {
            base = "file";
        }
        String name = (++counter) + "-" + base;
        files.put(name, new File(contentType == null ? "application/octet-stream" : contentType, bytes));
        return "/uploads/" + name;
    }

    /** Serves the bytes under a fixed name, as if uploaded: the seed data's own images. */
    synchronized void put(String name, String contentType, byte[] bytes) {
        files.put(name, new File(contentType, bytes));
    }

    /** The bytes stored under a name, or null. */
    public synchronized byte[] bytes(String name) {
        File f = files.get(name);
        return f == null ? null : f.bytes;
    }

    synchronized File get(String name) {
        return files.get(name);
    }

    synchronized void clear() {
        files.clear();
        counter = 0;
    }
}
