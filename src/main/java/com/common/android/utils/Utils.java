/*
 * File helpers for ad assets. readJsonFile loads a whole text file, getAdCacheFile maps a download
 * url to a fixed name in the app's files folder through MD5Util, and isValidBitmap checks that
 * such a file holds an image.
 */
package com.common.android.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * The whole file as UTF-8 text; null when it cannot be read.
     */
    public static String readJsonFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            TLog.e(TAG, "readJsonFile: " + e.getMessage());
            return null;
        }
    }

    /**
     * Where an ad asset downloaded from url is kept: the files folder, under the MD5 of the url
     * plus the extension of its file name.
     */
    public static File getAdCacheFile(Context context, String url) {
        // Example: a url ending in /img/banner.png gives 32 hex digits followed by .png; the hash
        // covers the whole url, so two urls with the same file name get different files.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        return new File(context.getFilesDir(), MD5Util.encodeByMD5(url) + fileName.substring(fileName.lastIndexOf(".")));
    }

    /**
     * True when the file decodes as an image with a size.
     */
    public static boolean isValidBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated; a missing or unreadable file
        // leaves no positive size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
