package com.example.webviewapp;

/** Build flags that MainActivity reads; each feature is on. */
public final class BuildConfig {
    public static final boolean LOADING_BAR = true;
    public static final boolean FOOTER_HIDE = true;
    public static final boolean SHOW_BOTTOM_MENU = true;
    public static final boolean CUSTOM_BOTTOM_MENU_COLOR = true;
    public static final boolean FACEBOOK_LOGIN_HIDE = true;
}
