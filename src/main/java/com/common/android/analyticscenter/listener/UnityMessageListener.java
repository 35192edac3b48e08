/*
 * One callback that carries the target object name, the method name and a JSON payload.
 */
package com.common.android.analyticscenter.listener;

/**
 * Sends a message to a Unity game object, as UnityPlayer.UnitySendMessage does.
 */
public interface UnityMessageListener {
    void sendMessage(String gameObjName, String method, String json);
}
