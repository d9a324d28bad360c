// Stand-in for the InMobi ad SDK (its served build lacks the listener types the modules use):
// init records the account, and ads loaded before it fail.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.InMobiAdRequestStatus;

import java.util.function.Consumer;

public final class InMobiSdk {
    public enum LogLevel { DEBUG }

    private static String sAccountId = null;

    public static void init(Context context, String accountId) {
        sAccountId = accountId;
    }

    public static void setLogLevel(LogLevel level) {
    }

    /** An ad's load, reported later on the main thread as a network load would be. */
    public static void load(Runnable loaded, Consumer<InMobiAdRequestStatus> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sAccountId == null) {
                failed.accept(new InMobiAdRequestStatus("InMobiSdk.init was not called"));
            } else {
                loaded.run();
            }
        });
    }
}
