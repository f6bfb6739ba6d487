/*
 * Caches findViewById results in a SparseArray kept as the parent view's tag, so that tag must not
 * hold anything else; ids not found are looked up again on each call.
 */
package com.draviza.sdk.util;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
    public static <T extends View> T findViewCached(View view, int id) {
        SparseArray<View> viewSparseArray = (SparseArray<View>) view.getTag();
        if (viewSparseArray == null) {
            viewSparseArray = new SparseArray<>();
            view.setTag(viewSparseArray);
        }

        View viewCached = viewSparseArray.get(id);
        if (viewCached == null) {
            viewCached = view.findViewById(id);
            viewSparseArray.put(id, viewCached);
        }

        return (T) viewCached;
    }
}
