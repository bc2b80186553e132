/*
 * Reports bytes read, total content length, and whether the download has finished.
 */
package com.example.djkg.net.download;

public interface DownloadProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
