// Stand-in for the Facebook SDK (its served POMs do not resolve as they come): how a dialog reports
// its outcome.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
