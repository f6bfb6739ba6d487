// Stand-in for the Facebook SDK (its served POMs do not resolve as they come): what the share and
// game-request dialogs share. show() posts the content and hands the answer (its new id) back the
// way the Facebook activity does: as an activity result for the dialog's request code, which the
// registered CallbackManager turns into onSuccess; a cancelled result gives onCancel, any other
// onError. What the user does in the dialog is userAnswer: RESULT_OK posts (the default); a run or
// a test may set RESULT_CANCELED (the user backs out) or another code (the dialog fails).
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.UUID;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    public static final String EXTRA_ID = "com.facebook.platform.extra.ID";
    public static volatile int userAnswer = Activity.RESULT_OK;
    private final int requestCode;
    private CallbackManager callbackManager;
    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(int requestCode) {
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
        callbackManager.registerCallback(requestCode, this);
    }

    public boolean canShow(CONTENT content) {
        return content != null;
    }

    public void show(CONTENT content) {
        String id = UUID.randomUUID().toString();
        final int answer = userAnswer;
        if (answer == Activity.RESULT_OK) {
            keep(content);
        }
        final Intent data = new Intent().putExtra(EXTRA_ID, id);
        final CallbackManager manager = callbackManager;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (manager != null) {
                    manager.onActivityResult(requestCode, answer, data);
                }
            }
        });
    }

    /** Keeps the content as posted. */
    protected abstract void keep(CONTENT content);

    protected abstract RESULT toResult(String id);

    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_ID)) {
            callback.onSuccess(toResult(data.getStringExtra(EXTRA_ID)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Facebook dialog failed, result " + resultCode));
        }
    }
}
