// Stand-in for the Facebook SDK (its served POMs do not resolve as they come): routes an activity
// result to the dialog that registered for its request code.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, FacebookDialogBase<?, ?>> dialogs = new HashMap<>();

    public void registerCallback(int requestCode, FacebookDialogBase<?, ?> dialog) {
        dialogs.put(requestCode, dialog);
    }

    /** Returns false when no dialog registered for the request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookDialogBase<?, ?> dialog = dialogs.get(requestCode);
        if (dialog == null) {
            return false;
        }
        dialog.onActivityResult(resultCode, data);
        return true;
    }
}
