package com.fr.stable.web;

/**
 * The kind of device a request comes from. Mobile
 * devices get touch pages and images in forms they can show (for example map paths in the
 * Android form).
 */
public enum Device {

    /** A desktop or laptop browser, or anything not known as mobile. */
    PC(false, false),
    /** An Android phone or tablet. */
    ANDROID(true, true),
    /** An iPhone or iPod. */
    IPHONE(true, false),
    /** An iPad. */
    IPAD(true, false);

    /**
     * In every constant, android implies mobile, and PC is the only non-mobile device. A new
     * constant should keep that pairing, or callers that test only one flag may disagree.
     */
    private final boolean mobile;
    private final boolean android;

    Device(boolean mobile, boolean android) {
        this.mobile = mobile;
        this.android = android;
    }

    /**
     * Whether the device is a phone or tablet.
     */
    public boolean isMobile() {
        return mobile;
    }

    /**
     * Whether the device runs Android.
     */
    public boolean isAndroid() {
        return android;
    }
}
