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
 * Two roles: built from a Context, the auth store (d_3, the "ponto_auth" preferences); built from a
 * store, the backend client that posts JSON with its tokens.
 */
public final class v_2 {
    public final int kind;
    public final Object d_3;

    public v_2(Context context) {
        kind = 0;
        d_3 = context.getApplicationContext().getSharedPreferences("ponto_auth", 0);
    }

    public v_2(int kind, v_2 store) {
        this.kind = kind;
        d_3 = store.d_3;
    }

    /** POSTs json to path under the base URL; a 401 refreshes the tokens once and retries. */
    public String post(String path, String json) throws Exception {
        SharedPreferences prefs = (SharedPreferences) d_3;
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
        SharedPreferences prefs = (SharedPreferences) d_3;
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
        SharedPreferences prefs = (SharedPreferences) d_3;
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
