/*
 * Reads a firmware image from a file path or from a bundled asset into one byte array, copying in
 * 4096-byte steps until end of stream.
 */
package com.zenvaza.bluetooth.utils;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a firmware image whole into memory.
 */
public class FileUtils {

    public static byte[] getByFileName(String fileName) throws IOException {
        return read(new FileInputStream(fileName));
    }

    // file:///android_asset/<name> reads the asset <name>
    public static byte[] getByFileUri(Context context, Uri uri) throws IOException {
        // Only the last path segment is used, so any leading directories in the URI are ignored.
        return read(context.getAssets().open(uri.getLastPathSegment()));
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed on success and on error alike, and an empty stream gives an
            // empty array.
            in.close();
        }
    }
}
