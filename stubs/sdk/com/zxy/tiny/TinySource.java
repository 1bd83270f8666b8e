// Part of the Tiny stand-in: the image file a compression starts from.
package com.zxy.tiny;

public class TinySource {
    private final String path;

    TinySource(String path) {
        this.path = path;
    }

    /** Compresses into a file. */
    public FileCompressor asFile() {
        return new FileCompressor(path);
    }
}
