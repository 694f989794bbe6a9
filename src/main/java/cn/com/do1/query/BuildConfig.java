package cn.com.do1.query;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
