/*
 * Sends queued tracking paths to one server on a single daemon worker thread. send appends a path
 * to an unbounded queue. The thread started by execute takes paths in FIFO order, prefixes
 * serverUrl to each and issues a GET, logging only failures. terminate interrupts that thread,
 * which exits while blocked in take or at the next loop check.
 */
package jp.co.galterix.android.tracking;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * トラッキングURLをバックグラウンドでサーバーへ送信する。
 */
public final class TrackSendTask {

    private static final String TAG = "TrackSendTask";

    private final String serverUrl;
    /**
     * The queue is unbounded, so send does not block. Paths queued before execute are sent once
     * the thread starts.
     */
    private final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
    private Thread thread = null;

    /**
     * @param serverUrl 送信先サーバーのURL
     */
    public TrackSendTask(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * 送信スレッドを開始する。
     */
    public void execute() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        get(serverUrl + queue.take());
                    }
                } catch (InterruptedException e) {
                    // terminate() で終了
                }
            }
        }, TAG);
        // As a daemon thread, a non-empty queue does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * 送信するパスをキューに積む。
     * @param url サーバーURLに続くパス
     */
    public void send(String url) {
        queue.add(url);
    }

    /**
     * 送信スレッドを停止する。
     */
    public void terminate() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    private static void get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            // Only the response code is requested, which completes the exchange. The code is not
            // inspected.
            conn.getResponseCode();
        } catch (IOException e) {
            Log.w(TAG, "track not sent: " + url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
