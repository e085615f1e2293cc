// Part of the backend stand-in (stubs/server): a file part of a multipart request.
package stubserver;

/**
 * A file sent in a multipart/form-data body, kept as bytes with its file name.
 */
public class Part {

    public final String name;
    public final String fileName;
    public final String contentType;
    public final byte[] bytes;

    Part(String name, String fileName, String contentType, byte[] bytes) {
        this.name = name;
        this.fileName = fileName;
        this.contentType = contentType;
        this.bytes = bytes;
    }
}
