/*
 * Gives subclass fragments short and long toast helpers that build each toast from
 * AppContextHolder's Context instead of the fragment's own activity.
 */
package com.draviza.sdk.common;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.draviza.sdk.AppContextHolder;

public class BaseToastFragment extends Fragment {

    protected void showShortToast(String msg) {
        Toast.makeText(AppContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(String msg) {
        Toast.makeText(AppContextHolder.getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
