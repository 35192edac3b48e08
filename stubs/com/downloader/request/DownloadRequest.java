// Stand-in for the PRDownloader class of this name: downloads a url over HTTP(S) on a background
// thread into dirPath/fileName, and reports on the main looper.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.OnDownloadListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /**
     * Each call here starts its own thread and reports only completion or failure; PRDownloader
     * runs requests on its own executor and can report progress and pause or resume a download by
     * id.
     */
    public int start(final OnDownloadListener listener) {
        int id = NEXT_ID.getAndIncrement();
        new Thread(() -> {
            final com.downloader.Error error = download();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (error == null) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(error);
                }
            });
        }, "download-" + id).start();
        return id;
    }

    /**
     * Null on success. The body goes to a temporary file first, so that a failure leaves no
     * partial file under fileName.
     */
    private com.downloader.Error download() {
        File tmp = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return new com.downloader.Error("HTTP " + code + " " + connection.getResponseMessage());
            }
            File dir = new File(dirPath);
            dir.mkdirs();
            tmp = File.createTempFile("download", ".tmp", dir);
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.move(tmp.toPath(), new File(dir, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return null;
        } catch (IOException e) {
            if (tmp != null) tmp.delete();
            return new com.downloader.Error(String.valueOf(e.getMessage()));
        }
    }
}
