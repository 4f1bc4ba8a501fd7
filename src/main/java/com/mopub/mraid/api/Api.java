/*
 * Builds an ad request that describes the host app, device, network and requested ad slot, sends
 * it to a server, and parses the reply into AdResponse and Ad objects. load checks the caller's
 * params on the calling thread, then hands the blocking work to a cached thread pool through
 * AdFetchTask. fetchAd gathers the fields, and postRequest wraps the JSON under a path, gzips it
 * and AES-CBC encrypts it with the hex key and IV from the params. It then POSTs the result and
 * decrypts the reply. Outcomes reach the Callback on the main looper through notifySuccess and
 * notifyFailure. init runs once to start the Play install referrer lookup, whose result is kept in
 * shared preferences and read back into later requests.
 */
package com.mopub.mraid.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.network.Networking;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

public class Api {
    /**
     * Handler on the main looper. notifySuccess and notifyFailure post through it, so the callback
     * runs on the UI thread whichever thread reports the result.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each load submits one task. Threads are created on demand and reused when idle, so
     * concurrent loads do not queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Set by init after its first call so that later calls return at once.
     */
    private static boolean initialized = false;
    private static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    /**
     * SSLContext.init treats a null trust manager array as the platform's default trust managers,
     * so allowUnsafeHttps keeps default certificate checking.
     */
    private static final TrustManager[] trustManagers = null;
    /**
     * Advertising ID shared across worker threads. It is volatile so a value fetched on one thread
     * is seen by the others. Only a non-empty value is reused; null or empty triggers a new
     * lookup.
     */
    private static volatile String googleAdId;
    /**
     * Play Store version code, filled lazily by checkInstallReferrer. It is -1 when the package
     * lookup fails.
     */
    private static Integer vendingVersionCode = null;

    /**
     * Repeat calls are no-ops. The application context is passed on so the referrer client does
     * not hold an Activity.
     */
    public static void init(Context context) {
        if (initialized) {
            return;
        }

        checkInstallReferrer(context.getApplicationContext());

        // The referrer check is asynchronous, so this flag only means the lookup was started, not
        // that a referrer is stored.
        initialized = true;
    }

    /**
     * Reports SERVER_ERROR through the main-thread handler when params is null or any of the nine
     * required entries is null or empty. In that case nothing is submitted and the callback still
     * runs later, never inside this call.
     */
    public static void load(final Context context, final Map<String, String> params, final Callback callback) {
        if (params == null) {
            notifyFailure(callback, MoPubErrorCode.SERVER_ERROR);
            return;
        }

        final String pubid = params.get("pubid");
        final String channel = params.get("channel");
        final String serverUrl = params.get("url");
        final String appId = params.get("app_id");
        final String type = params.get("type");
        final String adId = params.get("ad_id");
        final String adSize = params.get("ad_size");
        // key and iv are hex strings decoded by fromHex. They must have even length and contain
        // only hex digits. The decoded key must be 16, 24 or 32 bytes and the IV 16 bytes, or
        // encrypt throws RuntimeException.
        final String aesKey = params.get("key");
        final String aesIv = params.get("iv");

        if (TextUtils.isEmpty(pubid) ||
                TextUtils.isEmpty(channel) ||
                TextUtils.isEmpty(serverUrl) ||
                TextUtils.isEmpty(appId) ||
                TextUtils.isEmpty(type) ||
                TextUtils.isEmpty(adId) ||
                TextUtils.isEmpty(adSize) ||
                TextUtils.isEmpty(aesKey) ||
                TextUtils.isEmpty(aesIv)) {
            notifyFailure(callback, MoPubErrorCode.SERVER_ERROR);
            return;
        }

        // The returned Future is discarded; the outcome travels only through the callback.
        executor.submit(new AdFetchTask(context, pubid, channel, serverUrl, appId, type, adId, adSize, aesKey, aesIv, callback));
    }

    /**
     * Blocking, because it performs an advertising ID lookup and a network round trip, so it runs
     * on a pool thread. Encoding, network, crypto and JSON exceptions all propagate to the caller.
     */
    static AdResponse fetchAd(Context context, String pubid, String channel, String serverUrl, String appId, String type, String adId, String adSize, String aesKey, String aesIv) throws Exception {
        AdRequest adRequest = new AdRequest();
        adRequest.setPubid(pubid);
        adRequest.setChannel(channel);
        adRequest.setPkgname(getPackageName(context));
        adRequest.setVercode(getVersionCode(context));
        adRequest.setVername(getVersionName(context));
        // The SDK identifiers are fixed constants sent with every request.
        adRequest.setSdk_vercode(3);
        adRequest.setSdk_vername("1.0.3");
        adRequest.setFirst_install(getFirstInstallTime(context));
        adRequest.setLast_update(getLastUpdateTime(context));
        adRequest.setReferrer(getReferrer(context));
        // Raw ApplicationInfo flags bitmask of the host app, sent as one integer rather than a
        // boolean.
        adRequest.setSystem(context.getApplicationInfo().flags);
        adRequest.setInstall_referrer(getInstallReferrer(context));
        // The first call blocks on Play services; later calls reuse the cached ID.
        adRequest.setGaid(getGoogleAdId(context));

        // On newer Android versions this field holds a placeholder rather than the device serial.
        adRequest.setSe(Build.SERIAL);
        adRequest.setOs("android");
        adRequest.setOs_ver(Build.VERSION.RELEASE);
        adRequest.setOs_sdk(Build.VERSION.SDK_INT);
        adRequest.setBrand(Build.BRAND);
        adRequest.setModel(Build.MODEL);
        adRequest.setDpi(getDisplayDpi(context));
        adRequest.setLang(Locale.getDefault().getLanguage());
        adRequest.setTimezone(TimeZone.getDefault().getID());
        adRequest.setInstaller(getInstaller(context));

        // Each lookup yields -1 when the package is absent, so one number carries both presence
        // and version.
        adRequest.setGp(getVersionCode(context, "com.android.vending"));
        adRequest.setGms(getVersionCode(context, "com.google.android.gms"));
        adRequest.setFb(getVersionCode(context, "com.facebook.katana"));

        // ConnectivityManager type constant, or -1 with no active network.
        adRequest.setNet_type(getNetworkType(context));
        adRequest.setOperator(getSimOperator(context));
        adRequest.setOperator_name(getNetworkOperatorName(context));

        adRequest.setAd_app_id(appId);
        adRequest.setAd_type(type);
        adRequest.setAd_id(adId);
        adRequest.setAd_size(adSize);

        // The path "v3/mraid" travels inside the encrypted envelope, not in the URL; serverUrl is
        // opened exactly as given.
        JSONObject json = new JSONObject(postRequest(context, serverUrl, "v3/mraid", adRequest.toJson().toString().getBytes("utf-8"), aesKey, aesIv));
        AdResponse adResponse = new AdResponse();
        // Keys missing from the reply leave the matching fields null.
        adResponse.fromJson(json);

        return adResponse;
    }

    /**
     * Returns null without connecting when no network is active, and null when the status is 400
     * or higher. Otherwise it returns the decrypted reply decoded as UTF-8. The outgoing order is
     * wrap, gzip, encrypt, so the server must decrypt, gunzip and then parse. The reply is only
     * decrypted, never decompressed.
     */
    private static String postRequest(Context context, String baseUrl, String path, byte[] body, String aesKey, String aesIv) throws Exception {
        if (!isNetworkAvailable(context)) {
            return null;
        }

        byte[] realBody = encrypt(compress(wrapBody(path, body)), aesKey, aesIv);

        Map<String, String> params = new HashMap<>();
        List<String> keys = new ArrayList<>(params.size());
        keys.addAll(params.keySet());
        Collections.sort(keys);

        // The cast holds for http and https URLs; any other scheme fails with ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl).openConnection();

        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);

        for (String key : params.keySet()) {
            connection.setRequestProperty(key, params.get(key));
        }

        connection.setRequestProperty("User-Agent", Networking.getUserAgent(context));
        // Thirty-second connect and read timeouts, so a stalled server can hold a worker thread
        // that long in each phase.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        // The body is binary ciphertext, hence octet-stream.
        connection.setRequestProperty("Content-Type", "application/octet-stream");

        try {
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(realBody);
            outputStream.flush();
            outputStream.close();

            // Every 4xx and 5xx status collapses into the same null result. Same-protocol
            // redirects are followed by HttpURLConnection by default.
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                return null;
            }

            // The whole reply is read into memory before decrypting. A wrong key or a truncated
            // body makes decrypt throw RuntimeException to the caller.
            byte[] responseBody = decrypt(toBytes(connection.getInputStream()), aesKey, aesIv);
            return new String(responseBody, "utf-8");
        } finally {
            // Runs on success and on exception alike, releasing the connection.
            connection.disconnect();
        }
    }

    /**
     * Splices raw bytes into {"path":"<path>","body":<oldBody>}, so oldBody must already be valid
     * JSON and path must need no JSON escaping. Example: path v3/mraid with body {"a":1} gives
     * {"path":"v3/mraid","body":{"a":1}}.
     */
    private static byte[] wrapBody(String path, byte[] oldBody) throws IOException {
        String pre = new StringBuilder(64).append("{")
                .append("\"").append("path").append("\":").append("\"").append(path).append("\",")
                .append("\"").append("body").append("\":").toString();
        // Capacity is only an initial size; the stream grows as needed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(oldBody.length + pre.length() + 1);
        bos.write(pre.getBytes("utf-8"));
        bos.write(oldBody);
        bos.write("}".getBytes("utf-8"));

        return bos.toByteArray();
    }

    /**
     * AES-CBC with PKCS5 padding. The ciphertext is the plain length rounded up to the next
     * multiple of 16, so 20 bytes become 32 and exactly 16 also become 32. Checked exceptions are
     * rethrown unchecked with only the message, so the original cause and stack do not reach the
     * caller.
     */
    private static byte[] encrypt(byte[] plain, String aesKey, String aesIv) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(fromHex(aesKey), "AES");
            IvParameterSpec iv = new IvParameterSpec(fromHex(aesIv));

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            return cipher.doFinal(plain);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Mirror of encrypt using the same key and IV. Padding is checked and stripped, so altered
     * input or a length not divisible by 16 throws RuntimeException.
     */
    private static byte[] decrypt(byte[] crypted, String aesKey, String aesIv) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(fromHex(aesKey), "AES");
            IvParameterSpec iv = new IvParameterSpec(fromHex(aesIv));

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            return cipher.doFinal(crypted);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Gzips in memory with an initial capacity guess of one eighth of the input.
     */
    private static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length / 8);
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(bos);
        gzipOutputStream.write(data);
        gzipOutputStream.flush();
        // close writes the gzip trailer; without it the bytes returned would not form a complete
        // gzip stream.
        gzipOutputStream.close();
        return bos.toByteArray();
    }

    /**
     * Wraps the callback and response in SuccessNotifier and posts it to the main thread.
     */
    static void notifySuccess(Callback callback, AdResponse response) {
        mainHandler.post(new SuccessNotifier(callback, response));
    }

    /**
     * Same as notifySuccess but carries the error code in a FailureNotifier.
     */
    static void notifyFailure(Callback callback, MoPubErrorCode errorCode) {
        mainHandler.post(new FailureNotifier(callback, errorCode));
    }

    /**
     * Holder for one request. Each setter's snake_case name matches the JSON key that toJson
     * writes.
     */
    public static class AdRequest {
        private String pubid;
        private String channel;
        private String pkgname;
        private int vercode;
        private String vername;
        private int sdkVercode;
        private String sdkVername;
        private long firstInstall;
        private long lastUpdate;
        private String referrer;
        private int system;
        private String installReferrer;
        private String gaid;

        private String se;
        private String os;
        private String osVer;
        private int osSdk;
        private String brand;
        private String model;
        private String dpi;
        private String lang;
        private String timezone;
        private String installer;

        private int gp;
        private int gms;
        private int fb;

        private int netType;
        private String operator;
        private String operatorName;

        private String adAppId;
        private String adType;
        private String adId;
        private String adSize;

        public void setPubid(String pubid) {
            this.pubid = pubid;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setPkgname(String pkgname) {
            this.pkgname = pkgname;
        }

        public void setVercode(int vercode) {
            this.vercode = vercode;
        }

        public void setVername(String vername) {
            this.vername = vername;
        }

        public void setSdk_vercode(int sdk_vercode) {
            this.sdkVercode = sdk_vercode;
        }

        public void setSdk_vername(String sdk_vername) {
            this.sdkVername = sdk_vername;
        }

        public void setFirst_install(long first_install) {
            this.firstInstall = first_install;
        }

        public void setLast_update(long last_update) {
            this.lastUpdate = last_update;
        }

        public void setReferrer(String referrer) {
            this.referrer = referrer;
        }

        public void setSystem(int system) {
            this.system = system;
        }

        public void setInstall_referrer(String install_referrer) {
            this.installReferrer = install_referrer;
        }

        public void setGaid(String gaid) {
            this.gaid = gaid;
        }

        public void setSe(String se) {
            this.se = se;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public void setOs_ver(String os_ver) {
            this.osVer = os_ver;
        }

        public void setOs_sdk(int os_sdk) {
            this.osSdk = os_sdk;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setDpi(String dpi) {
            this.dpi = dpi;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public void setTimezone(String timezone) {
            this.timezone = timezone;
        }

        public void setInstaller(String installer) {
            this.installer = installer;
        }

        public void setGp(int gp) {
            this.gp = gp;
        }

        public void setGms(int gms) {
            this.gms = gms;
        }

        public void setFb(int fb) {
            this.fb = fb;
        }

        public void setNet_type(int net_type) {
            this.netType = net_type;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public void setOperator_name(String operator_name) {
            this.operatorName = operator_name;
        }

        public void setAd_app_id(String ad_app_id) {
            this.adAppId = ad_app_id;
        }

        public void setAd_type(String ad_type) {
            this.adType = ad_type;
        }

        public void setAd_id(String ad_id) {
            this.adId = ad_id;
        }

        public void setAd_size(String ad_size) {
            this.adSize = ad_size;
        }

        /**
         * Writes every field under its snake_case key. With org.json, putting a null String
         * removes the key, so unset strings such as a missing gaid are absent rather than JSON
         * null. A swallowed exception would return whatever was added so far.
         */
        JSONObject toJson() {
            JSONObject ret = null;
            try {
                ret = new JSONObject();
                ret.put("pubid", pubid);
                ret.put("channel", channel);
                ret.put("pkgname", pkgname);
                ret.put("vercode", vercode);
                ret.put("vername", vername);
                ret.put("sdk_vercode", sdkVercode);
                ret.put("sdk_vername", sdkVername);
                ret.put("first_install", firstInstall);
                ret.put("last_update", lastUpdate);
                ret.put("referrer", referrer);
                ret.put("system", system);
                ret.put("install_referrer", installReferrer);
                ret.put("gaid", gaid);

                ret.put("se", se);
                ret.put("os", os);
                ret.put("os_ver", osVer);
                ret.put("os_sdk", osSdk);
                ret.put("brand", brand);
                ret.put("model", model);
                ret.put("dpi", dpi);
                ret.put("lang", lang);
                ret.put("timezone", timezone);
                ret.put("installer", installer);

                ret.put("gp", gp);
                ret.put("gms", gms);
                ret.put("fb", fb);

                ret.put("net_type", netType);
                ret.put("operator", operator);
                ret.put("operator_name", operatorName);

                ret.put("ad_app_id", adAppId);
                ret.put("ad_type", adType);
                ret.put("ad_id", adId);
                ret.put("ad_size", adSize);
                return ret;
            } catch (Exception e) {
            }
            return ret;
        }
    }

    /**
     * Top-level reply holding status, msg and version strings plus an optional Ad.
     */
    public static class AdResponse {
        private String status;
        private String msg;
        private String version;
        private Ad data;

        public String getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }

        public String getVersion() {
            return version;
        }

        public Ad getData() {
            return data;
        }

        public void fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }

            status = jsonObject.optString("status", null);
            msg = jsonObject.optString("msg", null);
            version = jsonObject.optString("version", null);

            // data is created whenever the key exists. If its value is not an object,
            // optJSONObject returns null and the Ad keeps its defaults: timeout 0, everything else
            // null.
            if (jsonObject.has("data")) {
                data = new Ad();
                data.fromJson(jsonObject.optJSONObject("data"));
            }
        }

        /**
         * Omits null fields, so a reply parsed by fromJson serializes back without adding keys.
         */
        public JSONObject toJson() {
            JSONObject ret = new JSONObject();
            try {
                if (status != null) {
                    ret.put("status", status);
                }
                if (msg != null) {
                    ret.put("msg", msg);
                }
                if (version != null) {
                    ret.put("version", version);
                }
                if (data != null) {
                    ret.put("data", data.toJson());
                }
            } catch (Exception e) {
            }
            return ret;
        }
    }

    /**
     * Ad payload holding a URL, raw data, a timeout and an impression URL.
     */
    public static class Ad {
        private String url;
        private String data;
        private long timeout;
        private String impressionUrl;

        public String getUrl() {
            return url;
        }

        public String getData() {
            return data;
        }

        public long getTimeout() {
            return timeout;
        }

        public String getImpression_url() {
            return impressionUrl;
        }

        public void fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            
            url = jsonObject.optString("url", null);
            data = jsonObject.optString("data", null);
            // The timeout is 0 when the key is absent or not numeric; its unit is not defined
            // here.
            timeout = jsonObject.optLong("timeout", 0L);
            impressionUrl = jsonObject.optString("impression_url", null);
        }

        public JSONObject toJson() {
            JSONObject ret = new JSONObject();
            try {
                if (url != null) {
                    ret.put("url", url);
                }
                if (data != null) {
                    ret.put("data", data);
                }
                // The timeout is always written, even when 0, unlike the optional string fields.
                ret.put("timeout", timeout);
                if (impressionUrl != null) {
                    ret.put("impression_url", impressionUrl);
                }
            } catch (Exception e) {
            }
            return ret;
        }
    }

    /**
     * The notifiers deliver outcomes to these methods on the main thread.
     */
    public interface Callback {
        void onSuccess(AdResponse response);
        void onFailed(MoPubErrorCode code);
    }

    /**
     * Value of one hex digit in either case: 'c' and 'C' give 12, '7' gives 7. Any other character
     * throws IllegalArgumentException.
     */
    public static int fromHex(char c) {
        if (c >= 'a' && c <= 'f')
            return c - 'a' + 10;

        if (c >= 'A' && c <= 'F')
            return c - 'A' + 10;

        if (c >= '0' && c <= '9')
            return c - '0';

        throw new IllegalArgumentException();
    }

    /**
     * Two characters make each byte, high nibble first. For example, "1aFF" gives bytes 0x1A and
     * 0xFF, that is 26 and -1 as signed values. Null yields null; odd length or a non-hex
     * character throws IllegalArgumentException.
     */
    public static byte[] fromHex(String hex) {
        if (hex == null)
            return null;

        if (hex.length() % 2 != 0)
            throw new IllegalArgumentException();

        byte[] ret = new byte[hex.length() / 2];
        for (int i = 0; i < ret.length; ++i) {
            ret[i] = (byte) ((fromHex(hex.charAt(i * 2)) << 4) | (fromHex(hex.charAt(i * 2 + 1))));
        }

        return ret;
    }

    public static long copy(InputStream input, OutputStream output) throws IOException {
        // Uses a default buffer of 8024 bytes.
        return copy(input, output, 8024);
    }

    /**
     * Copies until read returns zero or less and returns the number of bytes written. Neither
     * stream is closed.
     */
    public static long copy(InputStream input, OutputStream output, int buffer) throws IOException {
        int n;
        long count = 0;
        byte[] data = new byte[buffer];
        while ((n = input.read(data)) > 0) {
            output.write(data, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Reads the stream to its end into memory and leaves it open.
     */
    public static byte[] toBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes =  new ByteArrayOutputStream();
        copy(in, bytes);
        return bytes.toByteArray();
    }

    /**
     * Returns "" instead of propagating an exception.
     */
    public static String getPackageName(Context context) {
        try {
            return context.getPackageName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns "" when the lookup throws, and null when the package has no versionName.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns -1 when the host package is not found; only NameNotFoundException is caught.
     */
    public static int getVersionCode(Context context) {
        int code = -1;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns -1 when pkgName is not installed or is hidden from this app by package visibility
     * rules on newer Android.
     */
    public static int getVersionCode(Context context, String pkgName) {
        int code = -1;
        try {
            code = context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Epoch milliseconds of the first install, or 0 on any failure.
     */
    public static long getFirstInstallTime(Context context) {
        long result = 0;
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Epoch milliseconds of the last update, or 0 on any failure.
     */
    public static long getLastUpdateTime(Context context) {
        long result = 0;
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Package name of the installing store. Null when the platform reports none or the lookup
     * throws.
     */
    public static String getInstaller(Context context) {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Defaults to true, so a failing query still lets the request go out. It returns false only
     * when there is no active network or that network is neither connected nor connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = true;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            isAvailable = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Caches the first non-empty ID. Any Throwable, including a missing Play services library or a
     * main-thread call, yields null and leaves the cache untouched.
     */
    public static String getGoogleAdId(Context context) {
        try {
            if (googleAdId != null && !googleAdId.isEmpty()) {
                return googleAdId;
            }
            googleAdId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            return googleAdId;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Maps an exact density to a bucket name. Any other value is reported raw: 2.625 becomes
     * "density:2.625" and 4.0 becomes "density:4.0". Any failure returns "unknown".
     */
    public static String getDisplayDpi(Context context) {
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float density = displayMetrics.density;
            if (density == 0.75f) {
                return "ldpi";
            } else if (density == 1.0f) {
                return "mdpi";
            } else if (density == 1.5f) {
                return "hdpi";
            } else if (density == 2f) {
                return "xhdpi";
            } else if (density == 3f) {
                return "xxhdpi";
            } else {
                return "density:" + density;
            }
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * MCC plus MNC of the SIM as reported by TelephonyManager. Returns "" when that is null or the
     * call throws.
     */
    public static String getSimOperator(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonyManager.getSimOperator();
            if (operator == null) {
                return "";
            }

            return operator;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the platform value unchanged, or "" when the call throws.
     */
    public static String getNetworkOperatorName(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * ConnectivityManager type constant, for example TYPE_MOBILE 0 or TYPE_WIFI 1. Returns -1 with
     * no active network or on error.
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return -1;
            }
            return activeNetwork.getType();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Affects only HttpsURLConnection. It installs the default hostname verifier and a fresh TLS
     * context with default key and trust managers, so certificate checks follow platform defaults.
     * It must be called before the connection is opened to take effect.
     */
    public static void allowUnsafeHttps(URLConnection conn) throws NoSuchAlgorithmException, KeyManagementException {
        if (conn instanceof HttpsURLConnection) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection)conn;
            httpsURLConnection.setHostnameVerifier(hostnameVerifier);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
        }
    }

    /**
     * Any Throwable, including a missing ReferrerManager class, gives null.
     */
    public static String getReferrer(Context context) {
        try {
            return com.referrer.ReferrerManager.getInstance().getReferrer(context);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Private preferences file shared by getInstallReferrer and saveInstallReferrerInfo.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("install_referrer_state", Context.MODE_PRIVATE);
    }

    /**
     * Null until the asynchronous referrer lookup has saved a value.
     */
    public static String getInstallReferrer(Context context) {
        try {
            return getPrefs(context).getString("install_referrer", null);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 保存安装信息
     */
    public static void saveInstallReferrerInfo(Context context, ReferrerDetails referrerInfo) {
        // Writes are applied asynchronously. The two timestamp entries are multiplied by 1000
        // before they are stored.
        if (referrerInfo == null) {
            return;
        }
        getPrefs(context)
                .edit()
                .putString("install_referrer", referrerInfo.getInstallReferrer())
                .putLong("referrer_click_timestamp_seconds", referrerInfo.getReferrerClickTimestampSeconds() * 1000)
                .putLong("install_begin_timestamp_seconds", referrerInfo.getInstallBeginTimestampSeconds() * 1000)
                .apply();
    }

    /**
     * Stops when the Play Store version code is below 80837300, which includes -1 when the package
     * is absent. It also skips the lookup once a referrer is stored, so the client is started only
     * until the first successful save. The connection result arrives later on
     * InstallReferrerListener, and setup exceptions are swallowed.
     */
    public static void checkInstallReferrer(Context context) {
        if (vendingVersionCode == null) {
            // Computed on first use and reused by later calls.
            vendingVersionCode = getVersionCode(context, "com.android.vending");
        }
        if (vendingVersionCode < 80837300) {
            // 当前手机Google Play版本太低
            return;
        }
        String referrer = getInstallReferrer(context);
        if (referrer == null || referrer.isEmpty()) {
            try {
                final InstallReferrerClient installReferrerClient = InstallReferrerClient.newBuilder(context.getApplicationContext()).build();
                installReferrerClient.startConnection(new InstallReferrerListener(installReferrerClient, context));
            } catch (Exception e) {
            }
        }
    }
}
