/*
 * Stand-in for the Tiny image compression library: Tiny.getInstance().source(path).asFile().withOptions(options)
 * .compress(callback) decodes the picture with BitmapFactory on a background thread, halving it while its longer
 * side is over MAX_SIDE pixels, writes it as a JPEG at the options' quality to a new file in the temporary
 * directory (the app's cache directory on Android), and reports the bitmap and file on the main thread.
 */
package com.zxy.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.callback.FileWithBitmapCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Compresses a picture file on a new background thread. A decode of the bounds alone gives the
 * size, and inSampleSize doubles until the longer side divided by it is at most MAX_SIDE (4000 px:
 * 1, 2, 4, giving 1000). The full decode is then written as a JPEG temp file, and the outcome,
 * with any IOException or RuntimeException, is posted to the callback on the main looper.
 */
public class Tiny {
    private static final int MAX_SIDE = 1280;
    private static final Tiny INSTANCE = new Tiny();

    private Tiny() {
    }

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public Source source(String path) {
        return new Source(path);
    }

    public static class FileCompressOptions {
        public int quality = 76;
    }

    public static final class Source {
        private final String path;

        private Source(String path) {
            this.path = path;
        }

        public FileCompression asFile() {
            return new FileCompression(path);
        }
    }

    public static final class FileCompression {
        private final String path;
        private FileCompressOptions options = new FileCompressOptions();

        private FileCompression(String path) {
            this.path = path;
        }

        public FileCompression withOptions(FileCompressOptions options) {
            this.options = options;
            return this;
        }

        public void compress(final FileWithBitmapCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    String outfile = null;
                    Throwable error = null;
                    try {
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        decode(bounds);
                        BitmapFactory.Options decode = new BitmapFactory.Options();
                        decode.inSampleSize = 1;
                        while (Math.max(bounds.outWidth, bounds.outHeight) / decode.inSampleSize > MAX_SIDE) {
                            decode.inSampleSize *= 2;
                        }
                        bitmap = decode(decode);
                        if (bitmap == null) throw new IOException("not a picture: " + path);
                        File out = File.createTempFile("tiny", ".jpg");
                        try (OutputStream os = new FileOutputStream(out)) {
                            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality, os)) {
                                throw new IOException("cannot write " + out);
                            }
                        }
                        outfile = out.getAbsolutePath();
                    } catch (IOException | RuntimeException e) {
                        error = e;
                    }
                    final boolean ok = error == null;
                    final Bitmap b = bitmap;
                    final String f = outfile;
                    final Throwable t = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(ok, b, f, t);
                        }
                    });
                }
            }).start();
        }

        private Bitmap decode(BitmapFactory.Options options) throws IOException {
            try (InputStream in = new FileInputStream(path)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        }
    }
}
