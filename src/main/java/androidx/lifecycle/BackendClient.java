package androidx.lifecycle;

import android.content.Context;
import android.content.SharedPreferences;

import app.sync.HttpException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Two roles: built from a Context, the auth store (prefs, the "ponto_auth" preferences); built from a
 * store, the backend client that posts JSON with its tokens.
 */
public final class BackendClient {
    public final int kind;
    public final SharedPreferences prefs;

    public BackendClient(Context context) {
        kind = 0;
        prefs = context.getApplicationContext().getSharedPreferences("ponto_auth", Context.MODE_PRIVATE);
    }

    public BackendClient(int kind, BackendClient store) {
        this.kind = kind;
        prefs = store.prefs;
    }

    /** POSTs json to path under the base URL; a 401 refreshes the tokens once and retries. */
    public String post(String path, String json) throws Exception {
        HttpURLConnection connection = send(path, json, prefs.getString("access", null));
        if (connection.getResponseCode() == 401) {
            connection.disconnect();
            refreshTokens();
            connection = send(path, json, prefs.getString("access", null));
        }
        return read(connection);
    }

    /** Trades the refresh token for new tokens; a refusal marks the login expired. */
    public void refreshTokens() throws Exception {
        HttpURLConnection connection = send("/auth/refresh",
                "{\"refresh\":" + JSONObject.quote(prefs.getString("refresh", null)) + "}", null);
        if (connection.getResponseCode() / 100 != 2) {
            prefs.edit().putBoolean("expired", true).commit();
            throw new HttpException("sessão expirada", 401);
        }
        JSONObject tokens = new JSONObject(read(connection));
        prefs.edit().putString("access", tokens.getString("access")).putString("refresh", tokens.getString("refresh"))
                .commit();
    }

    public HttpURLConnection send(String path, String json, String access) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(prefs.getString("base_url", null) + path)
                .openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (access != null) {
            connection.setRequestProperty("Authorization", "Bearer " + access);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    /** The body of a 2xx answer; any other status is an HttpException. */
    public static String read(HttpURLConnection connection) throws Exception {
        int status = connection.getResponseCode();
        if (status / 100 != 2) {
            connection.disconnect();
            throw new HttpException("HTTP " + status, status);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
