// Part of the Tiny stand-in: decodes the image file and writes it over itself as a JPEG (both
// callers set overrideSource). Works on the calling thread, then calls back (true, output path) or
// (false, null).
package com.zxy.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zxy.tiny.callback.FileCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileCompressor {
    private final String path;

    FileCompressor(String path) {
        this.path = path;
    }

    public FileCompressor withOptions(Tiny.FileCompressOptions options) {
        return this;
    }

    public void compress(FileCallback callback) {
        boolean written = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            try (OutputStream out = new FileOutputStream(path)) {
                written = bitmap.compress(Bitmap.CompressFormat.JPEG, 76, out);
            } catch (IOException e) {
                written = false;
            }
            bitmap.recycle();
        }
        callback.callback(written, written ? path : null);
    }
}
