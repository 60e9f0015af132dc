/*
 * Robolectric tests of HttpTools against a local com.sun HttpServer, which records each request's
 * method, URI, Content-Type and body in received. Recorder captures the HttpCallback events. await
 * drives the main looper until an expected event appears, then checks that no callback ran off the
 * main thread. The tests cover GET and POST encodings, multipart upload, error paths, and
 * downloads, including a queue that quitDownloadQueue cancels. The server holds /slow replies on
 * the release latch, so a download can be caught mid-flight.
 */
package com.android.volley.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.ext.tools.HttpTools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpToolsTest {

    private HttpServer server;
    private String base;
    /**
     * Server threads write this under a lock on itself.
     */
    private final List<String> received = new ArrayList<String>();
    /**
     * Holds /slow replies until it is counted down. JUnit makes a new instance per test, so each
     * test gets a fresh latch.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpTools httpTools;

    /** Records the callbacks in order, and whether each came on the main thread. */
    private static class Recorder implements HttpCallback {
        final List<String> events = new ArrayList<String>();
        /**
         * Sticky: once any callback runs off the main thread, this stays true.
         */
        boolean offMain;

        private void add(String event) {
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            events.add(event);
        }

        public void onResult(String result) { add("result:" + result); }
        public void onStart() { add("start"); }
        public void onCancelled() { add("cancelled"); }
        public void onFinish() { add("finish"); }
        public void onError(Exception e) { add("error"); }
        public void onErrorFaild(Exception e) { add("failed"); }
        public void onLoading(long count, long current) { add("loading:" + current + "/" + count); }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool, so a /slow handler waiting on release does not stall the other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = readAll(exchange.getRequestBody());
                synchronized (received) {
                    // A request with no Content-Type header and no body gives an entry ending in
                    // "null ", as the GET assertion expects.
                    received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                            + exchange.getRequestHeaders().getFirst("Content-Type") + " " + new String(body, "UTF-8"));
                }
                byte[] reply = "{\"code\":0,\"msg\":\"好\"}".getBytes("UTF-8");
                int status = path.equals("/fail") ? 500 : 200;
                // Waits at most 10 seconds, then replies anyway.
                if (path.startsWith("/slow")) {
                    try {
                        release.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                // /file and /slow answer with 3000 bytes of z, which the download test measures.
                if (path.startsWith("/file") || path.startsWith("/slow")) {
                    reply = new byte[3000];
                    Arrays.fill(reply, (byte) 'z');
                }
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        httpTools = new HttpTools(RuntimeEnvironment.getApplication());
        httpTools.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        // Frees any handler still waiting on release before the server stops.
        release.countDown();
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private boolean receivedContains(String text) {
        synchronized (received) {
            return received.toString().contains(text);
        }
    }

    /**
     * Gives up after 15 seconds without failing by itself; the assertions that follow catch a
     * missing event.
     */
    private static void await(Recorder recorder, String last) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!recorder.events.contains(last) && System.currentTimeMillis() < end) {
            // Callbacks posted to the main looper run during this idle call.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(recorder.offMain);
    }

    @Test
    public void getSendsParamsInTheUrlAndPostSendsFormOrJson() throws Exception {
        RequestInfo get = new RequestInfo(base + "/ok", new HashMap<String, String>());
        // The value goes out UTF-8 percent-encoded in the query, as the first expected entry
        // shows.
        get.put("name", "张三");
        Recorder getRecorder = new Recorder();
        httpTools.sendRequest(Request.Method.GET, get, getRecorder);
        await(getRecorder, "finish");
        assertEquals(Arrays.asList("start", "result:{\"code\":0,\"msg\":\"好\"}", "finish"), getRecorder.events);

        RequestInfo form = new RequestInfo(base + "/ok", new HashMap<String, String>());
        form.put("uid", "7");
        Recorder formRecorder = new Recorder();
        // These params go out as a form body, uid=7&, with a trailing ampersand.
        httpTools.sendRequest(true, Request.Method.POST, form, formRecorder);
        await(formRecorder, "finish");

        RequestInfo json = new RequestInfo(base + "/ok", new HashMap<String, String>());
        // putJson makes the body the JSON text, sent with an application/json type.
        json.putJson(new JSONObject().put("data", new JSONObject().put("id", "7")));
        Recorder jsonRecorder = new Recorder();
        httpTools.sendRequest(Request.Method.POST, json, jsonRecorder);
        await(jsonRecorder, "finish");

        // received lists the three requests in send order, because each await waits for finish
        // before the next request is sent.
        assertEquals(Arrays.asList(
                "GET /ok?name=%E5%BC%A0%E4%B8%89 null ",
                "POST /ok application/x-www-form-urlencoded; charset=UTF-8 uid=7&",
                "POST /ok application/json; charset=UTF-8 {\"data\":{\"id\":\"7\"}}"), received);
    }

    @Test
    public void uploadSendsFieldsAndFilesAsMultipart() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write("MP3DATA".getBytes("UTF-8"));
        out.close();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", "42");
        params.put("file", file);
        Recorder recorder = new Recorder();
        httpTools.upload(base + "/up", params, recorder);
        await(recorder, "finish");

        // Index 0 is start, so the result follows right after it.
        assertTrue(recorder.events.get(1).startsWith("result:"));
        String request = received.get(0);
        assertTrue(request, request.startsWith("POST /up multipart/form-data; boundary="));
        // Each multipart field has a name header, a blank line, then its value. The File part also
        // carries its filename and an octet-stream type.
        assertTrue(request, request.contains("name=\"uid\"\r\n\r\n42\r\n"));
        assertTrue(request, request.contains("name=\"file\"; filename=\"rec.mp3\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\nMP3DATA\r\n"));
    }

    @Test
    public void serverErrorAndUnreachableServerReachOnError() throws Exception {
        Recorder failed = new Recorder();
        // A 500 reply reaches onError, not onErrorFaild, and still ends with finish.
        httpTools.sendRequest(Request.Method.GET, new RequestInfo(base + "/fail", null), failed);
        await(failed, "finish");
        assertEquals(Arrays.asList("start", "error", "finish"), failed.events);

        // Binding port 0 and then closing the socket yields a port that nothing listens on.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        Recorder unreachable = new Recorder();
        httpTools.sendRequest(Request.Method.POST, new RequestInfo("http://127.0.0.1:" + closedPort + "/ok",
                new HashMap<String, String>()), unreachable);
        await(unreachable, "finish");
        assertEquals(Arrays.asList("start", "error", "finish"), unreachable.events);
    }

    @Test
    public void downloadWritesTheFileAndQuitCancelsTheQueue() throws Exception {
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/dl/unit.zip";
        Recorder recorder = new Recorder();
        // The file is written under a dl subfolder with all 3000 bytes.
        httpTools.download(base + "/file", path, false, recorder);
        await(recorder, "finish");
        assertEquals("start", recorder.events.get(0));
        // Progress is reported as current/count, and it reaches the full 3000 of 3000.
        assertTrue(recorder.events.contains("loading:3000/3000"));
        assertEquals(Arrays.asList("result:" + path, "finish"),
                recorder.events.subList(recorder.events.size() - 2, recorder.events.size()));
        assertEquals(3000, new File(path).length());

        Recorder slow = new Recorder();
        Recorder queued = new Recorder();
        String queuedPath = path + ".2";
        httpTools.download(base + "/slow", path + ".1", false, slow);
        // The slow download is running (its reply held back) before another one queues.
        long end = System.currentTimeMillis() + 10000;
        // The server records /slow before it waits on release, so seeing it means that download is
        // in flight.
        while (!receivedContains("/slow") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        httpTools.download(base + "/file", queuedPath, false, queued);
        // Cancels both the running download and the waiting one; release then frees the held
        // reply.
        httpTools.quitDownloadQueue();
        release.countDown();
        await(queued, "cancelled");
        await(slow, "cancelled");
        // Lets any late callback from the released download reach the looper before the event
        // lists are checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The queued download never started: its only event is cancelled, and its file was never
        // created.
        assertEquals(Arrays.asList("cancelled"), queued.events);
        assertFalse(slow.events.contains("finish"));
        assertFalse(new File(queuedPath).exists());
    }
}
