package jp.co.galterix.android;

/**
 * トラッキングを行う。
 */
public interface Tracker {

    /**
     * トラッキングを開始する。
     */
    void start();
}
