package jp.co.cysaria.abarbarossa;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
