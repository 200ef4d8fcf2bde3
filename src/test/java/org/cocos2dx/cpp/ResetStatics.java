/*
 * Runs before each test's application is set up and writes fixed values into static fields of the
 * app and its libraries. FIELDS gives, for each field, the class name, the field name and the
 * value to store. The Header enum's headers field is reset separately, on its first constant. Any
 * reflective failure stops setup with an IllegalStateException.
 */
package org.cocos2dx.cpp;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Gives each test a new process as Android would: the app and its stand-ins keep state in static
 * fields, which outlive a test in Robolectric's sandbox. Registered through META-INF/services.
 */
public final class ResetStatics implements TestEnvironmentLifecyclePlugin {
    /**
     * Each value must fit its field's type: null for references, false for booleans and a boxed
     * int for ints. Field.set unboxes these, and a value that does not fit throws
     * IllegalArgumentException, which the catch below does not cover.
     */
    private static final Object[][] FIELDS = {
        {"org.cocos2dx.cpp.AppActivity", "m_instance", null},
        {"org.cocos2dx.cpp.util.MySharedPreferences", "pref", null},
        {"org.cocos2dx.cpp.util.Utilities", "mcontext", null},
        {"org.cocos2dx.cpp.util.Utilities", "imei", null},
        {"org.cocos2dx.cpp.util.Utilities", "userId", null},
        {"org.cocos2dx.cpp.util.Utilities", "isBannerFlg", false},
        {"jp.cysaria.libs.AppLibrary", "m_instance", null},
        {"org.cocos2dx.lib.Cocos2dxActivity", "sContext", null},
        {"org.cocos2dx.lib.Cocos2dxWebViewHelper", "sInstance", null},
        {"jp.noahapps.sdk.Noah", "commitResult", 900},
        {"jp.noahapps.sdk.Noah", "sActivity", null},
        {"jp.noahapps.sdk.Noah", "sConnected", false},
        {"jp.noahapps.sdk.Noah", "sGuid", null},
        {"jp.noahapps.sdk.Noah", "sBanner", null},
        {"jp.noahapps.sdk.Noah", "sCommits", 0},
        {"net.metaps.sdk.Factory", "sInstallReports", 0},
        {"com.kamcord.android.Kamcord", "sKey", null},
        {"com.kamcord.android.Kamcord", "sActivity", null},
        {"com.kamcord.android.Kamcord", "sRecording", false},
        {"com.kamcord.android.Kamcord", "sPaused", false},
        {"com.amazon.inapp.purchasing.PurchasingManager", "observer", null},
        {"com.amazon.inapp.purchasing.PurchasingManager", "payNext", false},
    };

    @Override
    public void onSetupApplicationState() {
        // The current thread's context class loader is used so that the classes changed are the
        // ones the test's code runs against.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (Object[] f : FIELDS) {
                Field field = Class.forName((String) f[0], false, loader).getDeclaredField((String) f[1]);
                // setAccessible lets set reach fields that are not public.
                field.setAccessible(true);
                field.set(null, f[2]);
            }
            Class<?> header = Class.forName("org.cocos2dx.cpp.util.Header", false, loader);
            Field headers = header.getDeclaredField("headers");
            headers.setAccessible(true);
            // Only the headers field of the first enum constant is set to null.
            headers.set(header.getEnumConstants()[0], null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
