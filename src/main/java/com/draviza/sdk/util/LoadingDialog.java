/*
 * Keeps at most one ProgressDialog for the whole process in a lazily created singleton.
 * showLoading posts the work to the activity's UI thread, where it closes any earlier dialog and
 * shows a new one. dismissLoading closes and forgets the dialog right away on the calling thread.
 * A dismissLoading that runs before the posted show finds nothing to close.
 */
package com.draviza.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.draviza.sdk.log.LogHelper;

/**
 * Loading dialog
 */
public class LoadingDialog {

    private ProgressDialog loadingDialog;

    public static LoadingDialog getInstance() {
        return SingletonHolder.instance;
    }

    /*
     * Display the loading prompt
     */
    public void showLoading(final Activity activity) {
        showLoading(activity, null);
    }

    /*
     * Displays the message prompt loaded
     */
    public void showLoading(final Activity activity, final String message) {
        showLoading(activity, message, false);
    }

    /**
     * Does nothing for a null or finishing activity. Through the shorter overloads the dialog is
     * not cancelable and shows "Loading..." unless a message is given.
     */
    public void showLoading(final Activity activity, final String message, final boolean cancel) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    try {
                        // The earlier dialog may belong to another activity; an error while
                        // dismissing it is printed and ignored.
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadingDialog = new ProgressDialog(activity);
                    if (message != null)
                        loadingDialog.setMessage(message);
                    else
                        loadingDialog.setMessage("Loading...");
                    loadingDialog.setCancelable(cancel);
                    loadingDialog.show();
                }
            }
        });
    }

    /*
     * Off load screen
     */
    public void dismissLoading() {
        if (loadingDialog == null) {
            LogHelper.logObject("mLoadingDialog is null in function dismissLoadingDialog");
        } else {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * The instance is created once, when getInstance first loads this holder class.
     */
    private static class SingletonHolder {
        private static LoadingDialog instance = new LoadingDialog();
    }
}
