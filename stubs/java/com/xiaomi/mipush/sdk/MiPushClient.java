/*
 * Stand-in for the Xiaomi push SDK's MiPushClient, which no package registry here serves.
 * It keeps the user accounts that the app sets for push messages in memory; nothing is pushed.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MiPushClient {

    private static final List<String> userAccounts = new ArrayList<String>();

    public static synchronized void setUserAccount(Context context, String userAccount, String category) {
        if (!userAccounts.contains(userAccount)) {
            userAccounts.add(userAccount);
        }
    }

    public static synchronized void unsetUserAccount(Context context, String userAccount, String category) {
        userAccounts.remove(userAccount);
    }

    public static synchronized List<String> getAllUserAccount(Context context) {
        return new ArrayList<String>(userAccounts);
    }
}
