/*
 * Tracks, per numeric channel id, which server requests have been pending long enough to be shown
 * in the UI, and publishes the current list to subscribers. The static entry points parse the
 * string key into a channel id and forward to a per-channel queue that is created on first use. A
 * request schedules a delayed handler message, and if the request is neither removed nor failed
 * before the delay runs out, the status is added and a snapshot array is emitted. Failing emits
 * one snapshot with the entry flagged as error and then drops it. Clearing completes the channel's
 * stream and forgets its queue.
 */
package com.dorvitro.messenger.ui;

import android.os.Handler;
import android.os.Message;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 채널별로 서버 요청 상태 중 UI에 표시해야 하는 것을 관리한다.
 * 요청 후 제한 시간 안에 완료되지 않은 상태만 목록에 추가되어 전달된다.
 */
public class ServerEventModule {
    private static final int TIMEOUT_SEC = 2;
    /**
     * Filled lazily by getQueue and keyed by the parsed channel id; a queue leaves the map only
     * through clear.
     */
    private static Map<Long, ChannelQueue> channelQueues = null;
    public enum StatusMessage {
        STATUS_GET_CHANNELLIST,
        STATUS_GET_CHANNEL,
        STATUS_GET_LOG
    }

    public static class StatusEntry {
        public final StatusMessage status;
        private boolean error;

        public StatusEntry(StatusMessage status) {
            this.status = status;
            this.error = false;
        }

        public boolean isError() {
            return error;
        }

        public void setError() {
            this.error = true;
        }
    }

        /**
         * Each string-keyed entry point parses the key with Long.parseLong, so a non-numeric key
         * throws NumberFormatException before any queue is touched.
         */
        public static void requestStatus(String key, StatusMessage status) {
            getQueue(Long.parseLong(key)).request(status);
        }

        public static void removeStatus(String key, StatusMessage status) {
            getQueue(Long.parseLong(key)).remove(status);
        }

        public static void failStatus(String key, StatusMessage status) {
            getQueue(Long.parseLong(key)).fail(status);
        }

    public static ChannelQueue getQueue(long channelId) {
        if (channelQueues == null) {
            channelQueues = new HashMap<>();
        }

        ChannelQueue queue;
        if (channelQueues.containsKey(channelId)) {
            queue = channelQueues.get(channelId);
        } else {
            queue = new ChannelQueue();
            channelQueues.put(channelId, queue);
        }

        return queue;
    }

    /**
     * getQueue runs first, so clearing an unknown channel creates a queue only to complete and
     * drop it. Completing the subject ends every stream obtained from observeMessages for this
     * channel, and a later call for the same id gets a fresh queue with a new subject.
     */
    public static void clear(String channelId) {
        long id = Long.parseLong(channelId);
        ChannelQueue queue = getQueue(id);
        queue.clear();
        channelQueues.remove(id);
    }

    public static Observable<StatusEntry[]> observeMessages(String key) {
        // hide() exposes only the Observable side, so callers cannot push values; as a
        // PublishSubject it delivers only snapshots emitted after subscription, not the current
        // list.
        return getQueue(Long.parseLong(key)).subject.hide();
    }

    private static class ChannelQueue {
        PublishSubject<StatusEntry[]> subject;
        List<StatusEntry> messageList;
        Handler handler;

        public ChannelQueue() {
            subject = PublishSubject.create();
            messageList = new ArrayList<>();
            // The no-argument Handler binds to the looper of the thread that creates the queue, so
            // timeouts run there. Each message uses the status ordinal as its what and the status
            // as its obj, which lets remove and fail cancel by ordinal.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    StatusMessage status = (StatusMessage)msg.obj;
                    StatusEntry entry = find(status);
                    // A status already listed is not added again, so a duplicate timeout emits
                    // nothing.
                    if (entry == null) {
                        messageList.add(new StatusEntry(status));
                        subject.onNext(snapshot());
                    }
                }
            };
        }

        /**
         * Copies into a new array so an emitted snapshot does not change when the list changes
         * later.
         */
        private StatusEntry[] snapshot() {
            StatusEntry[] snapshot = new StatusEntry[messageList.size()];
            return messageList.toArray(snapshot);
        }

        public void request(StatusMessage status) {
            // 아직 없을 경우에만 동작한다.
            int timeoutMultiplier = ((status == StatusMessage.STATUS_GET_CHANNELLIST) ? 2 : 1);
            // A second request made while the first is still pending schedules another message,
            // but handleMessage's lookup keeps only one entry per status.
            if (find(status) == null) {
                handler.sendMessageDelayed(
                        handler.obtainMessage(status.ordinal(), status),
                        TIMEOUT_SEC * 1000 * timeoutMultiplier);
            }
        }

        public void remove(StatusMessage status) {
            // Removing by ordinal cancels every pending timeout for this status, so a request that
            // completes in time never appears.
            handler.removeMessages(status.ordinal());
            StatusEntry entry = find(status);
            if (entry == null) {
                return;
            }

            messageList.remove(entry);
            subject.onNext(snapshot());
        }

        public void fail(StatusMessage status) {
            handler.removeMessages(status.ordinal());
            StatusEntry foundEntry = find(status);
            // A failure that arrives before the timeout still creates an entry so the error can be
            // shown.
            if (foundEntry == null) {
                foundEntry = new StatusEntry(status);
                messageList.add(foundEntry);
            }

            foundEntry.setError();
            subject.onNext(snapshot());

            // The entry is dropped right after the emit, so the error appears in exactly one
            // snapshot; that emitted array keeps the flagged entry, and the next emission no
            // longer lists it.
            messageList.remove(foundEntry);
        }

        /**
         * Linear search by status identity; handleMessage and fail only add a status after this
         * returns null, which keeps at most one entry per status.
         */
        public StatusEntry find(StatusMessage status) {
            for (StatusEntry entry : messageList) {
                if (entry.status == status) {
                    return entry;
                }
            }
            return null;
        }

        public void clear() {
            messageList.clear();
            subject.onComplete();
        }
    }
}
