/*
 * Turns CrashData into a transaction crash log, sends it through the logger and blocks the
 * reporting thread until a transfer result returns or ten seconds pass. onCrashData and
 * onTransferComplete share the lock and the pending transaction id. The first sets the id and
 * waits, and the second wakes it when a result with the same id arrives.
 */
package com.pridalio.android.crash;

import android.util.Base64;

import com.pridalio.android.InternalLogger;
import com.pridalio.android.session.SessionState;
import com.pridalio.android.logger.LogObject;
import com.pridalio.android.logger.Logger;
import com.pridalio.android.util.StringUtils;

import java.util.Map;
import java.util.UUID;

/**
 * 크래시 로그 정보를 기반으로 로그를 전송하는 로거입니다.<br>
 * 크래시 발생 시 handle 가능한 상태는 세션 고려됨.
 */
public class CrashSender implements CrashDataListener {
    private final Object lock = new Object();
    private final Logger logger;
    private final SessionState settings;

    private String pendingTransactionId;
    private UserFieldsProvider userFieldsProvider;

    public CrashSender(Logger logger, SessionState settings) {
        this.logger = logger;
        this.settings = settings;
    }

    @Override
    public void onCrashData(CrashData data) {
        synchronized (lock) {
            // A fresh random UUID tags this log so that its transfer result can be told apart from
            // results for other logs.
            pendingTransactionId = UUID.randomUUID().toString();

            sendCrashLog(data, pendingTransactionId);

            try {
                // wait releases the lock, which lets onTransferComplete enter its synchronized
                // block and call notifyAll. If no matching result arrives, the thread resumes
                // after 10000 ms, and an interruption is printed and also ends the wait.
                lock.wait(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Cleared so that later transfer results no longer match and wake nothing.
            pendingTransactionId = null;
        }
    }

    void sendCrashLog(CrashData data, String transactionId) {
        // When the session is not started the id is null, which selects the inactive-state type
        // and leaves SessionID off the log.
        String sessionId = settings.isStarted() ? settings.getSessionId() : null;
        String type;
        if (StringUtils.isEmpty(sessionId)) {
            // Crash cause from outside of the toast session.
            type = "CRASH_FROM_INACTIVATED_STATE";
        } else {
            type = "CRASH";
        }

        Map<String, Object> userFields = null;
        if (this.userFieldsProvider != null) {
            userFields = this.userFieldsProvider.getUserFields();
        }

        byte[] dumpBytes = data.getDump();
        // NO_WRAP yields one line with no breaks, four characters per three bytes rounded up, so a
        // 1000-byte dump becomes 1336 characters.
        String dump = Base64.encodeToString(dumpBytes, Base64.NO_WRAP);
        InternalLogger.d("ToastCrashLogger", "Dump data size: " + dumpBytes.length + " bytes");
        InternalLogger.d("ToastCrashLogger", "Base64 dump data size: " + dump.length() + " bytes");

        TransactionCrashLog logEvent = new TransactionCrashLog.TransactionCrashLogBuilder()
                .setType(type)
                .setMessage(data.getMessage())
                .setCrashStyle(data.getCrashStyle())
                .setSymbolMethod(data.getSymbolMethod())
                .setDumpData(dump)
                .setSessionId(sessionId)
                .setTransactionId(transactionId)
                .setUserFields(userFields)
                .build();
        logger.log(logEvent);
    }

    /**
     * 로그 전송 결과 반환
     *
     * @param l 로그 객체
     */
    public void onTransferComplete(LogObject l) {
        String transactionId = l.getTransactionId();
        if (transactionId != null && transactionId.equals(pendingTransactionId)) {
            InternalLogger.i("ToastCrashLogger", "Crash log transfer was successful.");
            // CrashLog의 전송 결과가 전달되면 기다리던 로직을 풀어 줍니다.
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    public void setUserFieldsProvider(UserFieldsProvider provider) {
        this.userFieldsProvider = provider;
    }
}
