// Stand-in for the Audience Network SDK's AdSize: the banner size the app asks for.
package com.facebook.ads;

public final class AdSize {
    /** Full width, 50 dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
