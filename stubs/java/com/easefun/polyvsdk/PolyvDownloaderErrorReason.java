// Stand-in for the Polyv video SDK (com.easefun.polyvsdk): no video host here; written for this project from its callers.
package com.easefun.polyvsdk;

/** Why a PolyvDownloader failed. */
public class PolyvDownloaderErrorReason {
    public enum ErrorType {
        /** No download directory: neither setDownloadDir nor initDatabaseService was called. */
        NO_DOWNLOAD_DIR,
        /** The system property polyv.server is not set, so there is nowhere to fetch from. */
        NO_SERVER,
        /** The server answered with a status other than 200 or 206. */
        HTTP_ERROR,
        /** The connection or the file failed. */
        IO_ERROR
    }

    private final ErrorType type;
    private final String message;

    public PolyvDownloaderErrorReason(ErrorType type, String message) {
        this.type = type;
        this.message = message;
    }

    public ErrorType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return type + ": " + message;
    }
}
