// Stand-in for Album (com.yanzhenjie.album): one picture chosen from the album.
package com.yanzhenjie.album;

public class AlbumFile {

    private final String path;

    public AlbumFile(String path) {
        this.path = path;
    }

    /** Absolute path of the picture file. */
    public String getPath() {
        return path;
    }
}
