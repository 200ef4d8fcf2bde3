/*
 * Builds page-transition tracking URLs and hands them to a background TrackSendTask. start() gets
 * a fresh track ID from the config and replaces any running send task with a new one for the
 * config's server URL. trackPage() builds a URL that pairs the current page with the one before
 * it, then queues it only when tracking is enabled. stop() terminates the task and clears the
 * track ID, so trackPage throws until start() runs again. The app ID and unique ID are read from
 * the config once, at construction.
 */
package jp.co.galterix.android.tracking;

import jp.co.galterix.android.TrackingConfig;
import jp.co.galterix.android.Tracker;
import jp.co.galterix.android.TextFormatter;

/**
 * ページビュートラッキングを行う。
 */
public final class PageViewTracker implements Tracker {

    private String trackId = null;
    private String appId = null;
    private String uniqueId = null;
    private TrackingConfig config = null;
    private String previousPage = null;
    private TrackSendTask sendTask = null;

    /**
     * PageViewTrackerを構築する。
     * @param config {@link TrackingConfig}
     */
    public PageViewTracker(TrackingConfig config) {
        this.config = config;
        // Starts as an empty string rather than null, so the first trackPage after construction
        // sends an empty previous page.
        this.previousPage = "";
        this.appId = config.getAppId();
        this.uniqueId = config.getUniqueId();
    }

    /**
     * トラックIDを取得する。
     * @return トラックID
     */
    private String getTrackId() {
        return this.trackId;
    }

    /**
     * トラッキングを開始する。
     */
    @Override
    public void start() {
        this.trackId = this.config.createTrackId();

        // Terminates the old task before replacing it, so calling start() twice does not leave two
        // send tasks running.
        if (sendTask != null) {
            sendTask.terminate();
        }

        sendTask = new TrackSendTask(this.config.getServerUrl());
        sendTask.execute();
    }

    /**
     * ページ遷移のトラッキングを行う。
     * @param page カレントページ
     */
    public void trackPage(String page) {
        if (this.trackId == null)
            throw new IllegalStateException("tracking task is not started.");

        String url = buildTrackUrl(this.getTrackId(), page, this.previousPage);
        // The previous page advances even when tracking is disabled, so the page chain stays
        // correct if tracking is turned on later.
        this.previousPage = page;

        if (this.config.isTrackingEnabled())
            this.sendTask.send(url);
    }

    /**
     * トラッキング処理を停止する。
     */
    public void stop() {
        this.sendTask.terminate();
        this.sendTask = null;
        this.trackId = null;
    }

    /**
     * 実際にサーバーに送信するURLを生成する。
     * @param id トラックID
     * @param page カレントページ
     * @param prevPage 前のページ
     * @return 送信するURL
     */
    private String buildTrackUrl(String id, String page, String prevPage) {
        // Placeholders {0} to {4} are filled in array order: appId, track ID, uniqueId, current
        // page, previous page.
        return TextFormatter.format("/p/track?_app={0}&_xtid={1}&_xuniq={2}&_xtrack={3}&_pre_xtrack={4}",
                new String[] {appId, id, uniqueId, page, prevPage});
    }
}
