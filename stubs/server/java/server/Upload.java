package server;

/**
 * Stand-in server: one file part of a multipart request.
 */
public class Upload {

    public final String fileName;
    public final String contentType;
    public final byte[] bytes;

    public Upload(String fileName, String contentType, byte[] bytes) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.bytes = bytes;
    }
}
