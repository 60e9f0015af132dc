package com.android.volley.ext.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's HTTP client. Requests go through one shared Volley queue; downloads stream to their
 * file one after another on a worker thread (the download queue). Callbacks come on the main
 * thread: onStart, then onResult, or onError when the exchange with the server failed (no
 * connection, timeout, an error status) or onErrorFaild when the request could not be made here
 * (a file to send or to save cannot be opened); then onFinish. A download left by
 * quitDownloadQueue gets onCancelled and nothing more.
 */
public class HttpTools {

    private static final int TIMEOUT_MS = 20000;
    /**
     * Callbacks of downloads and quitDownloadQueue are posted here.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * One thread, so downloads run strictly one after another in the order queued.
     */
    private static final ExecutorService DOWNLOAD_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Downloads queued or running, guarded by its own lock; run removes its own entry when done.
     */
    private static final List<Download> DOWNLOADS = new ArrayList<Download>();
    /**
     * Shared by every HttpTools and created once under the class lock.
     */
    private static RequestQueue requestQueue;

    public HttpTools(Context context) {
        init(context);
    }

    /**
     * Starts the shared request queue once; later calls keep it. Replies are never cached, so
     * the queue has no cache.
     */
    public void init(Context context) {
        synchronized (HttpTools.class) {
            if (requestQueue == null) {
                requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
                requestQueue.start();
            }
        }
    }

    public void sendRequest(int method, RequestInfo info, HttpCallback callback) {
        sendRequest(true, method, info, callback);
    }

    /**
     * GET-like methods send info.params in the url. POST, PUT and PATCH send info.fileParams with
     * the params as a multipart form, else a non-empty info.jsonListObject as a JSON body (params in
     * the url), else the params as a form. isAsys false runs the exchange on the calling thread
     * and calls back there.
     */
    public void sendRequest(boolean isAsys, int method, RequestInfo info, HttpCallback callback) {
        // Called on the calling thread before the body is built, so a file error still gives
        // onStart, onErrorFaild, onFinish in that order.
        callback.onStart();
        // Any other method sends no body and carries its params in the url.
        boolean hasBody = method == Request.Method.POST || method == Request.Method.PUT
                || method == Request.Method.PATCH;
        String url = info.url;
        byte[] body = null;
        String contentType = null;
        try {
            // Order of choice: files make a multipart body, then a JSON body, then Volley's form
            // built from getParams.
            if (hasBody && info.fileParams != null && !info.fileParams.isEmpty()) {
                body = multipartBody(info);
                contentType = "multipart/form-data; boundary=" + info.boundary;
            } else if (hasBody && info.jsonListObject != null && info.jsonListObject.length() > 0) {
                body = info.getJsonObj().toString().getBytes("UTF-8");
                contentType = "application/json; charset=UTF-8";
                url = info.getFullUrl();
            } else if (!hasBody) {
                url = info.getFullUrl();
            }
        } catch (IOException e) {
            callback.onErrorFaild(e);
            callback.onFinish();
            return;
        }
        TextRequest request = new TextRequest(method, url, info, body, contentType, callback);
        if (isAsys) {
            // The queue calls deliverResponse or deliverError on the main thread.
            requestQueue.add(request);
            return;
        }
        try {
            // A fresh network outside the queue, so the callbacks run on the calling thread.
            request.deliverResponse(request.parseNetworkResponse(
                    new BasicNetwork(new HurlStack()).performRequest(request)).result);
        } catch (VolleyError e) {
            // performRequest reports timeouts, no connection and error statuses as VolleyError.
            request.deliverError(e);
        }
    }

    /**
     * Sends the String values of params as form fields and the File values as files, in one
     * multipart POST (a plain form POST when there is no file).
     */
    public void upload(String url, Map<String, Object> params, HttpCallback callback) {
        RequestInfo info = new RequestInfo(url, new HashMap<String, String>());
        info.putAllParams(params);
        // Always a POST, so any File value makes it multipart.
        sendRequest(Request.Method.POST, info, callback);
    }

    /**
     * Queues a download of url into savePath. isResume continues a partial file with a Range
     * request. onLoading reports (total, done) bytes when the server gives the size; onResult
     * gets savePath.
     */
    public void download(String url, String savePath, boolean isResume, HttpCallback callback) {
        Download download = new Download(url, new File(savePath), isResume, callback);
        synchronized (DOWNLOADS) {
            // Listed before execute so quitDownloadQueue reaches it while it still waits in the
            // executor.
            DOWNLOADS.add(download);
        }
        DOWNLOAD_EXECUTOR.execute(download);
    }

    /**
     * Stops the running download and drops the queued ones; each gets onCancelled.
     */
    public void quitDownloadQueue() {
        synchronized (DOWNLOADS) {
            for (final Download download : DOWNLOADS) {
                // A queued one returns at once when run; the running one stops at its next read.
                download.cancelled = true;
                // Posted straight to MAIN, since Download.post drops every task once cancelled is
                // set.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        download.callback.onCancelled();
                    }
                });
            }
            DOWNLOADS.clear();
        }
    }

    private static byte[] multipartBody(RequestInfo info) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Text fields come before the files; pairs with a null key or value are skipped.
        if (info.params != null) {
            for (Map.Entry<String, String> param : info.params.entrySet()) {
                if (param.getKey() != null && param.getValue() != null) {
                    out.write(("--" + info.boundary + "\r\nContent-Disposition: form-data; name=\""
                            + param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
        }
        for (Map.Entry<String, File> file : info.fileParams.entrySet()) {
            // RequestInfo stores a repeated field name with the boundary and a count appended.
            String name = file.getKey();
            // With boundary B, the key "photo" + B + "1" is sent as the name "photo".
            int cut = name.indexOf(info.boundary);
            out.write(("--" + info.boundary + "\r\nContent-Disposition: form-data; name=\""
                    + (cut > 0 ? name.substring(0, cut) : name) + "\"; filename=\"" + file.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // Each file is read whole into memory; the body is the sum of the files plus the part
            // headers.
            InputStream in = new FileInputStream(file.getValue());
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing delimiter ends the form.
        out.write(("--" + info.boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    /**
     * A request whose answer is the body as text, in the charset the server names (UTF-8 when
     * it names none).
     */
    private static class TextRequest extends Request<String> {
        private final RequestInfo info;
        private final byte[] body;
        private final String contentType;
        private final HttpCallback callback;

        TextRequest(int method, String url, RequestInfo info, byte[] body, String contentType,
                    HttpCallback callback) {
            // No error listener: errors go to the overridden deliverError.
            super(method, url, null);
            this.info = info;
            this.body = body;
            this.contentType = contentType;
            this.callback = callback;
            setShouldCache(false);
            // No retry: a repeated POST would upload the same scores twice.
            setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        }

        @Override
        public Map<String, String> getHeaders() {
            return info.headers != null ? info.headers : new HashMap<String, String>();
        }

        @Override
        protected Map<String, String> getParams() {
            // Pairs with a null key or value are left out, as getFullUrl leaves them out of a url.
            Map<String, String> params = new HashMap<String, String>();
            if (info.params != null) {
                for (Map.Entry<String, String> param : info.params.entrySet()) {
                    if (param.getKey() != null && param.getValue() != null) {
                        params.put(param.getKey(), param.getValue());
                    }
                }
            }
            return params;
        }

        @Override
        public String getBodyContentType() {
            // Without a body of its own, Volley's form type and getParams encoding apply.
            return contentType != null ? contentType : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws com.android.volley.AuthFailureError {
            return body != null ? body : super.getBody();
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String text;
            try {
                text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // The server named a charset the platform lacks: decode with the default charset.
                text = new String(response.data);
            }
            // A null cache entry, so nothing is stored.
            return Response.success(text, null);
        }

        @Override
        protected void deliverResponse(String response) {
            callback.onResult(response);
            callback.onFinish();
        }

        @Override
        public void deliverError(VolleyError error) {
            callback.onError(error);
            callback.onFinish();
        }
    }

    private static class Download implements Runnable {
        final String url;
        final File target;
        final boolean isResume;
        final HttpCallback callback;
        /**
         * Set on the caller's thread, read on the download thread and on the main thread.
         */
        volatile boolean cancelled;

        Download(String url, File target, boolean isResume, HttpCallback callback) {
            this.url = url;
            this.target = target;
            this.isResume = isResume;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Cancelled while queued: no callback here, onCancelled was already posted.
            if (cancelled) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
            HttpURLConnection connection = null;
            OutputStream out = null;
            // True only while the target file is being opened, so a failure there counts as local
            // (onErrorFaild) instead of a network error.
            boolean opening = false;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // Resumes from the file's size; 0 when not resuming or when no file exists yet.
                long start = isResume && target.exists() ? target.length() : 0;
                if (start > 0) {
                    connection.setRequestProperty("Range", "bytes=" + start + "-");
                }
                int status = connection.getResponseCode();
                if (status < 200 || status >= 300) {
                    throw new IOException("HTTP " + status + " for " + url);
                }
                // Only a 206 appends; a 200 answer to a Range request is the whole file and
                // overwrites it.
                boolean append = status == HttpURLConnection.HTTP_PARTIAL;
                int length = connection.getContentLength();
                // The total counts the part on disk: 600 bytes kept plus a 400-byte 206 reply
                // gives 1000; -1 when the server gives no length.
                final long total = length < 0 ? -1 : length + (append ? start : 0);
                InputStream in = connection.getInputStream();
                opening = true;
                if (target.getParentFile() != null) {
                    target.getParentFile().mkdirs();
                }
                out = new FileOutputStream(target, append);
                opening = false;
                long done = append ? start : 0;
                long reported = -1;
                byte[] buffer = new byte[8192];
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress only with a known size, at most once a percent.
                    if (total > 0 && (done * 100 / total != reported || done == total)) {
                        // For example, total 1000 and done 15 report 1 percent; the next report
                        // comes at done 20.
                        reported = done * 100 / total;
                        final long current = done;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoading(total, current);
                            }
                        });
                    }
                }
                in.close();
                // A cancelled download keeps its partial file and posts nothing more.
                if (!cancelled) {
                    out.close();
                    finish(null, false);
                }
            } catch (IOException e) {
                finish(e, opening);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // already reported or cancelled
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                // Removed in every case, also after a cancel or an error.
                synchronized (DOWNLOADS) {
                    DOWNLOADS.remove(this);
                }
            }
        }

        private void finish(final IOException error, final boolean local) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        callback.onResult(target.getPath());
                    } else if (local) {
                        callback.onErrorFaild(error);
                    } else {
                        callback.onError(error);
                    }
                    callback.onFinish();
                }
            });
        }

        /**
         * Runs task on the main thread unless the download has been cancelled by then.
         */
        private void post(final Runnable task) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // Tested when the task runs, so progress posted before a cancel is dropped
                    // too.
                    if (!cancelled) {
                        task.run();
                    }
                }
            });
        }
    }
}
