// Stand-in for the PRDownloader class of this name: why a download failed, as the server's
// response message or the connection's error.
package com.downloader;

/**
 * PRDownloader's Error also tells server errors from connection errors and carries the response
 * code; this stub holds only one message string.
 */
public class Error {
    private final String serverErrorMessage;

    public Error(String serverErrorMessage) {
        this.serverErrorMessage = serverErrorMessage;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }
}
