// Stand-in for Google Play services (the served 17.x builds are on AndroidX, which does not mix with
// this project's support library): a task's success
// listener.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
