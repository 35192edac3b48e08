// Stand-in for the PRDownloader class of this name: entry point that builds a download of a url into dirPath/fileName.
package com.downloader;

import com.downloader.request.DownloadRequestBuilder;

public class PRDownloader {

    private PRDownloader() {
    }

    /**
     * The library class also offers initialize, pause, resume and cancel by download id; this stub
     * has only download.
     */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
