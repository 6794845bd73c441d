// Stand-in for the Audience Network SDK's AudienceNetworkAds: initialize() marks the stand-in
// initialised and tells the listener so at once; nothing is contacted.
package com.facebook.ads;

import android.content.Context;

/**
 * Initialisation state is one process-wide flag, and the listener runs at once on the calling
 * thread, where the real SDK reports later.
 */
public final class AudienceNetworkAds {
    private static volatile boolean initialized;

    private AudienceNetworkAds() {}

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static final class InitResult {
        private final boolean success;
        private final String message;

        private InitResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    public static final class InitSettingsBuilder {
        private InitListener initListener;

        public InitSettingsBuilder withInitListener(InitListener initListener) {
            this.initListener = initListener;
            return this;
        }

        public void initialize() {
            initialized = true;
            if (initListener != null) {
                initListener.onInitialized(new InitResult(true, "Initialized; this stand-in loads no ads."));
            }
        }
    }
}
