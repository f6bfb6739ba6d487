package com.draviza.sdk.lib.network.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the response body as a JSON object and reports on the main thread: onSuccess with the
 * object, or onFailure with the HTTP status for an error status, and -1 for a transport error or
 * a body that is not a JSON object.
 */
public abstract class ResponseCallback implements Callback {

    public abstract void onSuccess(JSONObject response);

    public abstract void onFailure(int code, String message);

    @Override
    public void onFailure(Call call, IOException e) {
        postFailure(-1, e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            String body = response.body().string();
            if (!response.isSuccessful()) {
                postFailure(response.code(), response.message());
                return;
            }
            final JSONObject json = new JSONObject(body);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(json);
                }
            });
        } catch (IOException | JSONException e) {
            postFailure(-1, e.toString());
        } finally {
            response.close();
        }
    }

    private void postFailure(final int code, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onFailure(code, message);
            }
        });
    }
}
