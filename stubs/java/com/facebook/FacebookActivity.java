/*
 * Part of the stand-in for the Facebook Android SDK, written for this project (not the SDK's
 * code): the screen where the user signs in as the local account, or posts what the app shares
 * as that account. It returns its result to the activity that started it, whose CallbackManager
 * passes it on. It has to be declared in the app's manifest, as the SDK's own FacebookActivity.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

public class FacebookActivity extends Activity {

    public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";
    public static final String ACTION_SHARE = "com.facebook.standin.SHARE";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_POST_ID = "post_id";

    private static final String TAG = "FacebookActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean login = ACTION_LOGIN.equals(getIntent().getAction());
        final String name = LocalAccount.name();

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(this);
        Button okButton = new Button(this);
        Button cancelButton = new Button(this);
        if (login) {
            message.setText("Log in with Facebook as " + name + "?\n"
                    + getApplicationInfo().loadLabel(getPackageManager()) + " receives: "
                    + TextUtils.join(", ", getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS)));
            okButton.setText("Continue");
        } else {
            message.setText("Share on Facebook as " + name + ":\n\n"
                    + getIntent().getStringExtra(EXTRA_CONTENT));
            okButton.setText("Post");
        }
        cancelButton.setText("Cancel");
        layout.addView(message);
        layout.addView(okButton);
        layout.addView(cancelButton);
        setContentView(layout);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                if (login) {
                    result.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString().replace("-", ""));
                    result.putExtra(EXTRA_USER_ID, LocalAccount.id());
                    Log.i(TAG, "logged in as " + name);
                } else {
                    String postId = LocalAccount.nextPostId(FacebookActivity.this);
                    result.putExtra(EXTRA_POST_ID, postId);
                    Log.i(TAG, "posted " + postId + ": " + getIntent().getStringExtra(EXTRA_CONTENT));
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
