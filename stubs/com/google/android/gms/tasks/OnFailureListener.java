// Stand-in for Google Play services (the served 17.x builds are on AndroidX, which does not mix with
// this project's support library): a task's failure
// listener.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
