/*
 * Runs file downloads on a thread pool and reports each outcome to an HttpCallback, wrapping it in
 * an HttpResponse that carries a status code string. getInstance lazily creates one shared
 * instance through a compare-and-set loop, but the public constructor also allows separate
 * instances, each with its own pool. downloadFile queues a task that reads the whole URL body into
 * a byte array and retries on errors. The private helpers log each outcome and dismiss progress
 * before they deliver success or failure to the callback.
 */
package com.zalrerix.aws.cropper.http;

import com.zalrerix.map.view.map.bean.C2JavaTypeSwitch;
import com.zalrerix.util.LogUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class HttpUtil {
    public final static String SUCCESS = "200";
    public final static String FAILURE = "201";
    public final static String ERROR_PARAMS = "400";
    /**
     * Holds the shared instance; it stays null until the first getInstance call wins the
     * compare-and-set.
     */
    private static final AtomicReference<HttpUtil> INSTANCE = new AtomicReference<HttpUtil>();
    private ExecutorService mExecutorService;


    public static HttpUtil getInstance() {
        // Loops until an instance is returned: if two threads race, the loser's newly built
        // HttpUtil is discarded and the next pass returns the winner's.
        for (; ; ) {
            HttpUtil httpUtil = INSTANCE.get();
            if (httpUtil != null) return httpUtil;

            httpUtil = new HttpUtil();
            if (INSTANCE.compareAndSet(null, httpUtil)) {
                return httpUtil;
            }
        }
    }

    public HttpUtil() {
        // A cached pool starts threads as needed and reuses idle ones, so concurrent downloads do
        // not wait behind each other.
        mExecutorService = Executors.newCachedThreadPool();
    }

    private void showProgress(String identify, HttpCallback<HttpResponse> callback) {
        if (null != callback)
            callback.onShowProgress(identify);
    }

    private void dismissProgress(String identify, HttpCallback<HttpResponse> callback) {
        if (null != callback)
            callback.onDismissProgress(identify);
    }

    /**
     * Dismisses progress before delivering the result, so callers need not hide it in onSuccess;
     * the status is always SUCCESS.
     */
    private void onSuccess(String identify, String response, Object data, HttpCallback<HttpResponse> callback) {
        LogUtils.e(identify + "-请求成功，message：" + response + "，data：" + data);
        if (null != callback) {
            callback.onDismissProgress(identify);
            callback.onSuccess(identify, new HttpResponse(SUCCESS, response, data));
        }

    }

    /**
     * 下载进度
     *
     * @param identify
     * @param progress
     * @param callback
     */
    private void onDownloadProgress(String identify, int progress, HttpCallback<HttpResponse> callback) {
        LogUtils.e(identify + "-下载进度：" + progress);
        if (null != callback) {
            callback.onDownloadProgress(identify, progress);
        }

    }

    /**
     * Shorter form that reports the generic FAILURE status code.
     */
    private void onFailure(String identify, String response, Object data, HttpCallback<HttpResponse> callback) {
        onFailure(identify, FAILURE, response, data, callback);
    }

    private void onFailure(String identify, String statusCode, String response, Object data, HttpCallback<HttpResponse> callback) {
        LogUtils.e(identify + "-请求失败，message：" + response + "，data：" + data);
        if (null != callback) {
            callback.onDismissProgress(identify);
            callback.onFailure(identify, new HttpResponse(statusCode, response, data));
        }
    }


    /**
     * Returns at once and the work runs on a pool thread, so every callback fires off the caller's
     * thread.
     */
    public void downloadFile(String identify, final String fileUrl, final int maxRetries, final HttpCallback<HttpResponse> httpCallback) {
        LogUtils.e(identify + "-下载：" + fileUrl);
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // maxRetries counts extra attempts: with maxRetries 2 the loop runs at most three
                // times (i = 0, 1, 2).
                for (int i = 0; i <= maxRetries; i++) {
                    try {
                        URL url = new URL(fileUrl);
                        URLConnection conn = url.openConnection();
                        InputStream inputStream = conn.getInputStream();

                        byte[] bitmapByte = C2JavaTypeSwitch.toByteArray(inputStream);
                        onSuccess(identify, null, bitmapByte, httpCallback);
                        break; // 成功，跳出循环
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // A missing file ends the loop at once and is delivered through onSuccess,
                        // with the exception text as the message and null data.
                        onSuccess(identify, e + "", null, httpCallback);
                        break; // 文件不存在，不再重试
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only the last attempt reports failure; earlier attempts log and sleep
                        // one second, and an interrupted sleep is printed before the loop goes on.
                        if (i < maxRetries) {
                            // 重试
                            LogUtils.e("1重试中... 尝试 " + (i + 1));
                            try {
                                Thread.sleep(1000); // 每次重试之间等待1秒
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            // 达到最大重试次数，回调失败
                            onFailure(identify, e + "", null, httpCallback);
                        }
                    }
                }
            }
        });

    }
}
