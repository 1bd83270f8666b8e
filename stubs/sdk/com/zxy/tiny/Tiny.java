// Stand-in for Tiny (com.zxy.tiny), the image compressor: Tiny.getInstance().source(path).asFile()
// .withOptions(options).compress(callback) re-encodes the photo as JPEG (see FileCompressor).
package com.zxy.tiny;

public class Tiny {
    private static final Tiny INSTANCE = new Tiny();

    private Tiny() {
    }

    public static Tiny getInstance() {
        return INSTANCE;
    }

    /** Starts a compression of the image file at path. */
    public TinySource source(String path) {
        return new TinySource(path);
    }

    public static class FileCompressOptions {
        /** Write over the source file. */
        public boolean overrideSource;
    }
}
