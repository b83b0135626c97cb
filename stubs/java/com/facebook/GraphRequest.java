/*
 * Stand-in for the Facebook Android SDK's GraphRequest, written for this project (not the SDK's
 * code): the "me" request, answered by the stand-in for the local account the token belongs to
 * with the fields asked for ("id", "name"; both when none are asked for). The answer comes on
 * the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", "id,name").split(",")) {
                        if (field.trim().equals("id")) {
                            me.put("id", accessToken.userId);
                        } else if (field.trim().equals("name")) {
                            me.put("name", LocalAccount.name());
                        }
                    }
                } catch (JSONException e) {
                    Log.e("GraphRequest", e.getMessage(), e);
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
