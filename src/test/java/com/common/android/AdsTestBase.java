/*
 * JUnit runs startMainActivity before a subclass's own @Before methods, so an activity is already
 * resumed when test code runs. setupAds installs recordUnityMessage as the Unity listener.
 * tearDownAds resets the AdsManager instance, its static state and the static full-screen flag, so
 * no test inherits another's ads.
 */
package com.common.android;

import static com.common.android.TestSupport.idle;

import android.app.Activity;

import com.common.android.ads.AdsManager;
import com.common.android.base.application.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's main activity on screen, AdsManager as the app drives it, and the messages it sends
 * to Unity; everything is torn down after each test.
 */
public abstract class AdsTestBase {
    protected ActivityController<Activity> mainActivity;
    protected final List<String> unityMessages = new ArrayList<>();

    @Before
    public void startMainActivity() {
        // setup() runs create, start and resume, so the activity is on screen.
        mainActivity = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDownAds() {
        // destory clears the instance and destroy clears the static state; both are called.
        AdsManager.getInstance().destory();
        AdsManager.destroy();
        mainActivity.pause().stop().destroy();
        // The flag is static, so it is reset here to keep one test's ad state out of the next.
        BaseApplication.isFullScreenAdShowing = false;
    }

    /**
     * Notes a message to Unity, its JSON with plain slashes.
     */
    protected void recordUnityMessage(String gameObjName, String method, String json) {
        // Slashes arrive escaped as \/ in the JSON; unescaping them lets the expected strings hold
        // ad unit ids as they are written.
        unityMessages.add(gameObjName + "." + method + json.replace("\\/", "/"));
    }

    /**
     * setup and preloadAll, as an app calls them, then the staggered first requests.
     */
    protected AdsManager setupAds(int adTypes) {
        AdsManager adsManager = AdsManager.getInstance();
        adsManager.setUnityMsgLister(this::recordUnityMessage);
        adsManager.setGameObjName("Ads");
        adsManager.setup(adTypes, true);
        adsManager.preloadAll();
        // Five simulated seconds let all of the first requests, which are spread out in time, go
        // out.
        idle(5000);
        return adsManager;
    }
}
