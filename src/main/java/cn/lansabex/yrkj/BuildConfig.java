package cn.lansabex.yrkj;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
