/*
 * Checks that UserCoreInfo values start empty or zero, keep the last value written and outlive
 * removing the token.
 */
package com.quaranor.laiqiang.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserCoreInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesSurviveInTheStore() {
        assertEquals("", UserCoreInfo.getUserName(context));
        assertEquals(0, UserCoreInfo.getLoginFlag(context));

        UserCoreInfo.setUserName(context, "张三13800000001");
        UserCoreInfo.setAccesstoken(context, "token");
        UserCoreInfo.setLoginFlag(context, 1);
        // The second set overwrites the first, so 2 is read back.
        UserCoreInfo.setLoginFlag(context, 2);
        assertEquals("张三13800000001", UserCoreInfo.getUserName(context));
        // The raw value under CORE_USER_INFO and UserName must not contain "138", so the name is
        // not kept as written.
        assertFalse(AppCoreInfo.getCoreDB(context).getStrValue("CORE_USER_INFO", "UserName").contains("138"));
        assertEquals(2, UserCoreInfo.getLoginFlag(context));

        // Removing the token blanks only the token; the user name stays.
        UserCoreInfo.removeAccesstoken(context);
        assertEquals("", UserCoreInfo.getAccesstoken(context));
        assertEquals("张三13800000001", UserCoreInfo.getUserName(context));
    }
}
