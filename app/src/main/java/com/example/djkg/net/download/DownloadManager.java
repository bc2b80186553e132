/*
 * Streams a file from a URL to disk and reports progress on the main thread. downloadAPK makes the
 * request on an io thread and writes the body in the map step. It then delivers the File to the
 * subscriber on the main thread. writeFile posts each progress update through a main-looper
 * Handler, so listener calls arrive in order while the copy continues.
 */
package com.example.djkg.net.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 下载文件：边下载边写入 file，进度在主线程通过 DownloadProgressListener 回调，写完后在主线程通知 subscriber
 */
public class DownloadManager {

    private Retrofit retrofit;
    private DownloadProgressListener listener;
    /**
     * Bound to the main looper so update can post listener calls from the io thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public DownloadManager(String baseUrl, DownloadProgressListener listener) {
        this.listener = listener;
        // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        // No converter factory is added, so the download reaches map as a raw ResponseBody.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public void downloadAPK(String url, final File file, Subscriber<Object> subscriber) {
        retrofit.create(DownloadService.class)
                .download(url)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, Object>() {
                    @Override
                    public Object call(ResponseBody responseBody) {
                        // Runs on the io thread; an IOException from writeFile leaves as a runtime
                        // error and ends in the subscriber's onError.
                        writeFile(responseBody, file);
                        return file;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void writeFile(ResponseBody body, File file) {
        // contentLength is -1 when the server sends no length, and that value is passed unchanged
        // to the listener.
        final long contentLength = body.contentLength();
        long bytesRead = 0;
        InputStream in = body.byteStream();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                bytesRead += len;
                // One update per read: a 20000-byte body read in full buffers gives 8192, 16384
                // and 20000, then a final call with done true.
                update(bytesRead, contentLength, false);
            }
            update(bytesRead, contentLength, true);
        } catch (IOException e) {
            throw Exceptions.propagate(e);
        } finally {
            // Closing the body also closes its byte stream in.
            body.close();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void update(final long bytesRead, final long contentLength, final boolean done) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.update(bytesRead, contentLength, done);
            }
        });
    }
}
