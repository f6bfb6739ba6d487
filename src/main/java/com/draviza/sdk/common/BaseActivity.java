/*
 * Base fragment activity whose subclasses get a debug log line, tagged with their own simple class
 * name, when they are created and when they are destroyed.
 */
package com.draviza.sdk.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.draviza.sdk.log.LogHelper;

public class BaseActivity extends FragmentActivity {
    /**
     * Taken from getClass(), so it holds the subclass's name rather than this class's.
     */
    public final String className = getClass().getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.logDebug(className + " onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogHelper.logDebug(className + " onDestroy");
    }
}
