package com.common.android;

import static org.junit.Assert.*;

import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void runs() {
        assertTrue(TestSupport.app() instanceof BaseApplication);
        TestSupport.putMetaData("Phone Rewarded", "abc");
        assertEquals("abc", AppUtils.getMetaData(TestSupport.app(), "Phone Rewarded"));
        assertNotNull(CustomActivityManager.getInstance().getApplicationContext());
        assertEquals("com.common.android", TestSupport.app().getPackageName());
    }
}
