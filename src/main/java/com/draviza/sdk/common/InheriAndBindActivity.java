/*
 * Shows the inheritance-and-Twitter-binding menu, or runs without a UI, depending on the
 * bbg_game_is_show_ui string resource. Every launch queries the account's Twitter binding status
 * through AccountLoginManager. In UI mode the reply sets the bind button's label; otherwise it is
 * published as an SDK event and the activity finishes. Button taps either switch to the Twitter
 * confirm layout or hand off to DraviZaSdk to create an inheritance code, bind or unbind, and then
 * finish. The status code kept in twitterBindStatus decides whether confirm binds or unbinds.
 */
package com.draviza.sdk.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.draviza.sdk.DraviZaSdk;
import com.draviza.sdk.R;
import com.draviza.sdk.callback.CodeCallback;
import com.draviza.sdk.api.AccountLoginManager;
import com.draviza.sdk.event.SDKEventKey;
import com.draviza.sdk.util.ResourceLookup;
import com.draviza.sdk.event.EventPublisher;

public class InheriAndBindActivity extends Activity implements View.OnClickListener{

    /**
     * Assigned only in UI mode; it stays null without a UI, and no code path touches it then.
     */
    Button twitterBindButton;
    private boolean showUi = false;

    /**
     * Set from the code passed to onSuccess. A value of 1 turns the confirm button into an unbind;
     * any other value binds.
     */
    int twitterBindStatus = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Without the resource, showUi keeps its default false and the activity runs without a UI;
        // parseBoolean is true only for "true" in any letter case.
        int resourceId = ResourceLookup.getResourceId(this, "bbg_game_is_show_ui");
        if (resourceId != 0){
            showUi = Boolean.parseBoolean(getString(resourceId));
        }
        if (showUi) {
            setContentView(R.layout.bbg_activity_inheritances_and_bind);
            findViewById(R.id.btn_inheritances_release).setOnClickListener(this);
            twitterBindButton = findViewById(R.id.btn_twitter_bind);
            twitterBindButton.setOnClickListener(this);
            findViewById(R.id.twitter_bind_close).setOnClickListener(this);
        }
        // Runs in both modes; without a UI, this query is the activity's only job and its callback
        // finishes it.
        queryTwitterBindStatus();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_twitter_bind) {
            // Replaces the whole content view. The cancel button on this layout calls recreate(),
            // which runs onCreate again, restores the menu and queries the status anew.
            setContentView(R.layout.bbg_activity_inheritances_twitter);
            findViewById(R.id.btn_cancel).setOnClickListener(this);
            findViewById(R.id.btn_inheritance_twitter_confirm).setOnClickListener(this);
        }
        if (id == R.id.btn_inheritances_release) {
            DraviZaSdk.defaultSdk().createInheritances(InheriAndBindActivity.this, null);
            finish();
        }
        if (id == R.id.btn_inheritance_twitter_confirm) {
            // twitterBindStatus stays 0 until the query returns, so a confirm tapped before then
            // binds.
            if(twitterBindStatus == 1) {
                DraviZaSdk.defaultSdk().unbindTwitter(this, null);
            } else {
                DraviZaSdk.defaultSdk().bindTwitter(InheriAndBindActivity.this, null);
            }
            finish();
        }
        if (id == R.id.btn_cancel) {
            recreate();
        }
        if (id == R.id.twitter_bind_close) {
            finish();
        }
    }

    public void queryTwitterBindStatus() {
        AccountLoginManager.getInstance().checkTwitterBindStatus(this, new CodeCallback() {
            @Override
            public void onSuccess(int code, String message) {
                twitterBindStatus = code;
                if (showUi) {
                    // post queues the label change on the UI thread that owns the button.
                    twitterBindButton.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: code 1 with message m gives the unbind label followed by
                            // "(m)"; any other code gives the plain bind label.
                            String text = twitterBindStatus == 1 ? getString(R.string.bbg_text_twitter_unbind)+String.format("(%s)", message)
                                    : getString(R.string.bbg_text_twitter_bind);
                            twitterBindButton.setText(text);
                        }
                    });
                } else {
                    EventPublisher.instance().publish(SDKEventKey.OBTAIN_TWITTER_BINDING_STATUS_SUCCESS, code, message);
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // In UI mode a failure leaves the button with the text from its layout.
                if (!showUi) {
                    EventPublisher.instance().publish(SDKEventKey.OBTAIN_TWITTER_BINDING_STATUS_FAIL,
                            "Failed to query the Twitter binding status:" + code);
                    finish();
                }
            }
        });
    }

    @Override
    public Resources getResources() {
        // Forces font scale 1: when the system scale differs, the whole configuration is reset to
        // defaults and pushed into these resources, so text sizes ignore the user's font setting.
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

}
