/*
 * Keeps analytics events in a file-backed blocking queue and uploads them one at a time from a
 * background thread while the device is online. enqueue hands each valid event to an executor task
 * that blocks in put until the file has room. SenderThread reads the head with take, posts it
 * through EventUploader and then removes it. A network receiver registered in the constructor
 * starts or stops the sender. startSender and stopSender synchronize on the instance, so
 * connectivity changes replace at most one sender at a time.
 */
package com.pridalio.android.push.analytics.upload;

import android.content.Context;
import android.net.NetworkInfo;

import com.pridalio.android.network.NetworkMonitor;
import com.pridalio.android.network.NetworkReceiver;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.analytics.queue.BlockingFileQueue;
import com.pridalio.android.push.analytics.queue.QueueFile;
import com.pridalio.android.push.concurrent.NamedExecutorFactory;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public class EventDispatcher {
    private static final String LOG_TAG = "c";

    /**
     * Created lazily and guarded by the synchronized getInstance.
     */
    private static EventDispatcher instance;
    /**
     * 이벤트를 큐에 넣기 위한 스레드풀
     */
    private final Executor executor = new NamedExecutorFactory("push-analytics").newExecutor();
    /**
     * 이벤트 큐
     */
    private final BlockingFileQueue<AnalyticsEvent> queue;
    /**
     * 이벤트 전송 스레드
     */
    private SenderThread sender;

    /**
     * EventDispatcher의 인스턴스를 반환
     *
     * @param context 컨텍스트
     * @return 인스턴스
     */
    public static synchronized EventDispatcher getInstance(Context context) throws IOException {
        // Only the first call's context is used; later calls return the same dispatcher whatever
        // context they pass.
        if (instance == null) {
            instance = new EventDispatcher(context);
        }

        return instance;
    }

    /**
     * EventDispatcher 생성자
     */
    private EventDispatcher(final Context context) throws IOException {
        File queueFile = new File(context.getFilesDir(), "toast/push/analytics-queue");
        QueueFile file = new QueueFile(queueFile, 20 * 1024, true);
        queue = new BlockingFileQueue<AnalyticsEvent>(file, new EventSerializer());

        // The receiver and every sender get the application context, not the context passed in.
        Context appContext = context.getApplicationContext();

        // When offline at creation, the sender first starts on a later connectivity callback.
        if (NetworkMonitor.isConnected(appContext)) {
            startSender(appContext);
        }

        NetworkMonitor.registerReceiver(appContext, new NetworkReceiver() {
            @Override
            public void onNetworkChanged(NetworkInfo info) {
                // A null NetworkInfo counts as disconnected and stops the sender.
                final boolean connected = (info != null) && info.isConnected();

                if (connected) {
                    startSender(appContext);
                } else {
                    stopSender();
                }
            }
        });
    }

    /**
     * 이벤트를 큐에 넣는다.
     *
     * @param event 이벤트 객체
     */
    public void enqueue(final AnalyticsEvent event) {
        // Invalid events are dropped here and never reach the queue file.
        if (!event.isValid()) {
            return;
        }

        // put can block until the sender removes entries and frees bytes, so it runs on the
        // executor rather than on the caller's thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    queue.put(event);
                } catch (InterruptedException e) {
                    // On interrupt the event is logged and not queued.
                    PushLog.e(LOG_TAG, "Failed to put event", e);
                }
            }
        });
    }

    /**
     * 이벤트 전송 스레드를 시작
     *
     * @param context 컨텍스트
     */
    private void startSender(Context context) {
        synchronized (this) {
            // A new thread replaces one that has died or been interrupted by cancel; an active
            // sender is left running.
            if ((sender == null) || !sender.isActive()) {
                sender = new SenderThread(context);
                sender.start();
            }
        }
    }

    /**
     * 이벤트 전송 스레드를 정지
     */
    private void stopSender() {
        synchronized (this) {
            // Interrupting breaks the thread out of a blocking take or sleep, and its catch block
            // keeps the interrupt flag set, so isActive turns false and run ends.
            if (sender != null) {
                sender.cancel();
                sender = null;
            }
        }
    }

    /**
     * 이벤트 전송 스레드
     */
    private class SenderThread extends Thread {
        private final Context context;

        SenderThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            while (isActive()) {
                try {
                    // take only peeks. The head is removed after the send, also after a failed
                    // one, so an event the collector rejects doesn't hold up the later ones.
                    AnalyticsEvent e = queue.take();
                    // A null head, which peek gives on an empty or unreadable entry, is neither
                    // sent nor removed, and the loop tries again.
                    if (e != null && e.isValid()) {
                        boolean success = new EventUploader(context, e).send();
                        if (!success) {
                            PushLog.e(LOG_TAG, "Failed to send analytics event." +
                                    " remaining event count is " + queue.size());
                        }
                        queue.removeHead();
                    }

                    // Short pause between iterations so the loop does not spin continuously.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // interrupt
                    Thread.currentThread().interrupt();
                } catch (IOException e) {
                    // IOException from removeHead is printed and the loop goes on with the same
                    // head.
                    e.printStackTrace();
                }
            }
        }

        /**
         * True only after start and before any interrupt; cancel clears it by interrupting.
         */
        boolean isActive() {
            return isAlive() && !isInterrupted();
        }

        void cancel() {
            this.interrupt();
        }
    }
}
