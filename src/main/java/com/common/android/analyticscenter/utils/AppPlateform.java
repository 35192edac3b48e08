/*
 * Tells the engine by probing for classes with Class.forName. Unity is found by its player class,
 * and plain Android means that neither the Unity class nor the Cocos2d-x activity class can be
 * loaded.
 */
package com.common.android.analyticscenter.utils;

/**
 * The engine the app runs on, told by the engine classes that the app holds.
 */
public class AppPlateform {

    public static boolean isUnity3D() {
        return hasClass("com.unity3d.player.UnityPlayer");
    }

    public static boolean isAndroid() {
        return !isUnity3D() && !hasClass("org.cocos2dx.lib.Cocos2dxActivity");
    }

    private static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
