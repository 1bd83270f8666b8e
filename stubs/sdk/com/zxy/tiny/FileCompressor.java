// Part of the Tiny stand-in: decodes the image file and writes it again as a JPEG at the options'
// quality, over the source when overrideSource is set, else as "<name>_tiny.jpg" beside it. Works
// on the calling thread, then calls back (true, output path) or (false, null).
package com.zxy.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileCompressor {
    private final String path;
    private Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();

    FileCompressor(String path) {
        this.path = path;
    }

    public FileCompressor withOptions(Tiny.FileCompressOptions options) {
        this.options = options;
        return this;
    }

    public void compress(FileCallback callback) {
        String outfile = null;
        File source = path == null ? null : new File(path);
        Bitmap bitmap = source != null && source.isFile() ? BitmapFactory.decodeFile(path) : null;
        if (bitmap != null) {
            File target = options.overrideSource ? source
                    : new File(source.getParentFile(), source.getName().replaceFirst("\\.[^.]*$", "") + "_tiny.jpg");
            // Written to a temporary file first, so a failure never leaves a half-written target.
            File temp = new File(target.getPath() + ".tmp");
            boolean written;
            try (OutputStream out = new FileOutputStream(temp)) {
                written = bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality, out);
            } catch (IOException e) {
                written = false;
            }
            bitmap.recycle();
            if (written && temp.renameTo(target)) {
                outfile = target.getPath();
            } else {
                temp.delete();
            }
        }
        callback.callback(outfile != null, outfile);
    }
}
