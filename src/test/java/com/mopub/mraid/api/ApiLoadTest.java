/*
 * Runs Api.load against a local AdServer that shares the AES key and IV. A full parameter map
 * gives an AdResponse built from the request. A missing or empty parameter fails as SERVER_ERROR
 * before any request is sent, and a wrong key reaches the server and fails as NETWORK_NO_FILL.
 * Api.fromHex and AdResponse.fromJson are also checked directly.
 */
package com.mopub.mraid.api;

import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiLoadTest {

    /**
     * Each is 32 hex digits, or 16 bytes: an AES-128 key and the 16-byte IV that CBC needs.
     */
    private static final String KEY = "000102030405060708090a0b0c0d0e0f";
    private static final String IV = "0f0e0d0c0b0a09080706050403020100";

    private final List<Object> results = new ArrayList<>();
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server on a free port, so its url and its request count start
        // fresh.
        server = new AdServer(KEY, IV);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each of these nine keys is required, as the missing-parameter test shows by removing them
     * one at a time.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("url", server.url());
        params.put("pubid", "pub-7");
        params.put("channel", "store");
        params.put("app_id", "app-3");
        params.put("type", "interstitial");
        params.put("ad_id", "ad-42");
        params.put("ad_size", "320x480");
        params.put("key", KEY);
        params.put("iv", IV);
        return params;
    }

    /** Loads and waits, idling the main looper, until the callback has been called. */
    private Object load(Map<String, String> params) throws InterruptedException {
        results.clear();
        Api.load(RuntimeEnvironment.getApplication(), params, new Api.Callback() {
            @Override
            public void onSuccess(Api.AdResponse response) {
                results.add(response);
            }

            @Override
            public void onFailed(MoPubErrorCode code) {
                results.add(code);
            }
        });
        // Gives up after 1000 passes of 10 ms, about 10 s. The single-result assert then catches
        // both a timeout and a second callback.
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void loadGivesTheServersReplyToThisRequest() throws Exception {
        Api.AdResponse response = (Api.AdResponse) load(params());

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The server builds its reply from the request: msg comes from pubid, version from the
        // sdk_vername that Api sends, and data joins type, ad_size, ad_id and the app's package
        // name.
        assertEquals("ok", response.getStatus());
        assertEquals("ad for pub-7", response.getMsg());
        assertEquals("1.0.3", response.getVersion());
        assertEquals(server.url() + "ads/ad-42", response.getData().getUrl());
        assertEquals("interstitial 320x480 ad ad-42 for " + pkg, response.getData().getData());
        assertEquals(30000, response.getData().getTimeout());
        assertEquals(server.url() + "impressions/ad-42", response.getData().getImpression_url());
    }

    @Test
    public void missingParametersOrARefusedRequestFail() throws Exception {
        assertEquals(MoPubErrorCode.SERVER_ERROR, load(null));
        // Each parameter, whether absent or empty, fails as SERVER_ERROR. The request count stays
        // at 0, so none of these calls reached the server.
        for (String name : Arrays.asList("url", "pubid", "channel", "app_id", "type", "ad_id", "ad_size", "key", "iv")) {
            Map<String, String> params = params();
            params.remove(name);
            assertEquals(name, MoPubErrorCode.SERVER_ERROR, load(params));
            params.put(name, "");
            assertEquals(name, MoPubErrorCode.SERVER_ERROR, load(params));
        }
        assertEquals(0, server.requests());

        Map<String, String> otherKey = params();
        // With a different key the server cannot decrypt and answers 400; that single request ends
        // as NETWORK_NO_FILL.
        otherKey.put("key", "ffeeddccbbaa99887766554433221100");
        assertEquals(MoPubErrorCode.NETWORK_NO_FILL, load(otherKey));
        assertEquals(1, server.requests());
    }

    @Test
    public void hexAndReplyParsingRules() throws Exception {
        // "0aFF" gives 0x0a = 10 and 0xFF = 255, which is stored as the signed byte -1. Upper and
        // lower case both parse.
        assertEquals(Arrays.toString(new byte[] {10, -1}), Arrays.toString(Api.fromHex("0aFF")));
        // A non-hex digit and an odd number of digits both throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Api.fromHex("0g"));
        assertThrows(IllegalArgumentException.class, () -> Api.fromHex("0a1"));

        Api.AdResponse response = new Api.AdResponse();
        // Absent fields read back as null strings and a timeout of 0.
        response.fromJson(new JSONObject("{\"status\":\"ok\",\"data\":{\"url\":\"u\"}}"));
        assertNull(response.getMsg());
        assertNull(response.getData().getImpression_url());
        assertEquals(0, response.getData().getTimeout());
    }
}
