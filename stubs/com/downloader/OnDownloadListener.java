// Stand-in for the PRDownloader interface of this name: told on the main thread when a download finishes or fails.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(com.downloader.Error error);
}
