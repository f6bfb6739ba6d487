// Stand-in for the Unity engine's UnityPlayer (Unity is not rebuilt here): the current
// activity, and UnitySendMessage, which prints "object.method(message)" and keeps each message so a
// run or a test sees what the game would receive.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        messages.add(line);
        System.out.println(line);
    }
}
