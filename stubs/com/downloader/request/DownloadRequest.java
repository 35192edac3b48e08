// Stand-in for the PRDownloader class of this name: downloads a url over HTTP(S) on a background thread into dirPath/fileName.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final int MAX_REDIRECTS = 5;
    private static final int TIMEOUT_MS = 30000;

    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public int start(final OnDownloadListener listener) {
        int id = NEXT_ID.getAndIncrement();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                com.downloader.Error error = download();
                post(listener, error);
            }
        }, "download-" + id);
        worker.start();
        return id;
    }

    // Returns null on success, otherwise the error to report.
    private com.downloader.Error download() {
        File tmp = null;
        HttpURLConnection connection = null;
        try {
            URL current = new URL(url);
            int redirects = 0;
            while (true) {
                connection = (HttpURLConnection) current.openConnection();
                connection.setInstanceFollowRedirects(true);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestMethod("GET");
                int code = connection.getResponseCode();
                if (code >= 300 && code < 400 && redirects < MAX_REDIRECTS) {
                    String location = connection.getHeaderField("Location");
                    if (location != null) {
                        current = new URL(current, location);
                        connection.disconnect();
                        connection = null;
                        redirects++;
                        continue;
                    }
                }
                if (code < 200 || code >= 300) {
                    String message = connection.getResponseMessage();
                    if (message == null || message.isEmpty()) {
                        message = "HTTP " + code;
                    }
                    return new com.downloader.Error(true, false, message);
                }
                break;
            }
            File dir = new File(dirPath);
            if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
                throw new IOException("Cannot create directory " + dirPath);
            }
            tmp = File.createTempFile("download", ".tmp", dir);
            InputStream in = connection.getInputStream();
            try {
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            File target = new File(dir, fileName);
            if (target.exists() && !target.delete()) {
                throw new IOException("Cannot replace " + target);
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("Cannot rename to " + target);
            }
            tmp = null;
            return null;
        } catch (IOException | RuntimeException e) {
            String message = e.getMessage();
            if (message == null) {
                message = e.getClass().getName();
            }
            return new com.downloader.Error(false, true, message);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (tmp != null) {
                tmp.delete();
            }
        }
    }

    private static void post(final OnDownloadListener listener, final com.downloader.Error error) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
