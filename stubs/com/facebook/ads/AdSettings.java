// Stand-in for the Audience Network SDK's AdSettings: there is no ad server here to tell the
// test devices to, so they are ignored.
package com.facebook.ads;

import java.util.Collection;

public final class AdSettings {
    private AdSettings() {}

    public static void addTestDevices(Collection<String> deviceIds) {}
}
