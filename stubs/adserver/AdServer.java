/*
 * Stand-in for the ad server that Api.load posts to (an ad service, not rebuilt here). It runs on
 * 127.0.0.1 at a free port and does the server's side of the protocol: it decrypts the body
 * (AES/CBC/PKCS5Padding with the key and IV it shares with the client), un-gzips it and reads the
 * wrapper {"path": ..., "body": ...}. For "v3/mraid" it answers 200 with an encrypted ad reply
 * built from the request; another path, or a body it cannot read, gets 400.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AdServer {
    private final HttpServer server;
    private final SecretKeySpec key;
    private final IvParameterSpec iv;
    private final AtomicInteger requests = new AtomicInteger();

    /** Starts the server with the hex key and IV that it shares with the client. */
    public AdServer(String hexKey, String hexIv) throws IOException {
        key = new SecretKeySpec(HexFormat.of().parseHex(hexKey), "AES");
        iv = new IvParameterSpec(HexFormat.of().parseHex(hexIv));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** How many requests reached the server. */
    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        byte[] reply;
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, exchange.getRequestBody().readAllBytes());
            byte[] wrapped = new GZIPInputStream(new ByteArrayInputStream(plain)).readAllBytes();
            JSONObject wrapper = new JSONObject(new String(wrapped, StandardCharsets.UTF_8));
            if (!"v3/mraid".equals(wrapper.getString("path"))) {
                throw new IllegalArgumentException("unknown path " + wrapper.getString("path"));
            }
            reply = cipher(Cipher.ENCRYPT_MODE, adReply(wrapper.getJSONObject("body")).toString()
                    .getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(reply);
        }
    }

    private JSONObject adReply(JSONObject request) throws Exception {
        String adId = request.getString("ad_id");
        JSONObject ad = new JSONObject()
                .put("url", url() + "ads/" + adId)
                .put("data", request.getString("ad_type") + " " + request.getString("ad_size") + " ad " + adId
                        + " for " + request.getString("pkgname"))
                .put("timeout", 30000)
                .put("impression_url", url() + "impressions/" + adId);
        return new JSONObject()
                .put("status", "ok")
                .put("msg", "ad for " + request.getString("pubid"))
                .put("version", request.getString("sdk_vername"))
                .put("data", ad);
    }

    private byte[] cipher(int mode, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        return cipher.doFinal(input);
    }
}
