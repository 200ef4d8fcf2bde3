/*
 * Immutable holder for an app id, a device unique id, a server base URL and an enabled flag, which
 * also generates new track ids.
 */
package jp.co.galterix.android;

import java.util.UUID;

/**
 * トラッキングの設定。
 */
public class TrackingConfig {

    private final String appId;
    private final String uniqueId;
    private final String serverUrl;
    private final boolean trackingEnabled;

    /**
     * @param appId アプリID
     * @param uniqueId 端末のユニークID
     * @param serverUrl 送信先サーバーのURL(パスの前まで)
     * @param trackingEnabled 送信を行うか
     */
    public TrackingConfig(String appId, String uniqueId, String serverUrl, boolean trackingEnabled) {
        this.appId = appId;
        this.uniqueId = uniqueId;
        this.serverUrl = serverUrl;
        this.trackingEnabled = trackingEnabled;
    }

    public String getAppId() {
        return appId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * 新しいトラックIDを生成する。
     * @return トラックID
     */
    public String createTrackId() {
        // Each call returns a fresh random UUID string of 36 characters, hyphens included. Nothing
        // is stored, so a caller that needs the same id again must keep it.
        return UUID.randomUUID().toString();
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }
}
