/*
 * Recognises push messages that carry a non-empty "push_command" entry. For those messages it
 * reads a start and end time from the body and asks the PushLogSink for a session key covering
 * that range. isCommandMessage and getCommandName read the same key. executeCommand parses both
 * times before handing the millisecond values to requestTimeRange, which runs the lookup in the
 * background and only logs the outcome.
 */
package com.dorvitro.messenger.push.command;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.dorvitro.messenger.push.PushCommandHandler;
import com.dorvitro.messenger.push.PushLogSink;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class TimeRangeCommandPushHandler implements PushCommandHandler {

    @Override
    public boolean isCommandMessage(Map bodyMap) {
        // If the value is not a CharSequence, the cast throws and the method answers false instead
        // of failing; a missing key gives null, which TextUtils.isEmpty treats as empty.
        try{
            return !TextUtils.isEmpty((CharSequence)bodyMap.get("push_command"));
        }catch(ClassCastException ignore){}
        return false;
    }

    @Override
    public String getCommandName(Map bodyMap) {
        try{
            return (String)bodyMap.get("push_command");
        }catch(ClassCastException ignore){}
        // Only a non-string value reaches this line; a missing key already returned null from the
        // cast above.
        return "";
    }

    @Override
    public void executeCommand(Map bodyMap, PushLogSink logSink) {
        String startString = (String) bodyMap.get("start_time");
        String endString = (String) bodyMap.get("end_time");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA);
        Date startDate;
        Date endDate;
        try {
            // If the start time fails to parse, the end time is never read and no request is made.
            // Only ParseException is caught, so a missing or non-string time still throws out of
            // this method.
            startDate = sdf.parse(startString);
            endDate = sdf.parse(endString);
            requestTimeRange(logSink, startDate.getTime(), endDate.getTime());
        } catch (ParseException pe) {
            BaseLog.w(pe);
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored"})
    private void requestTimeRange(PushLogSink logSink, long startTimeMillis, long endTimeMillis) {
        // The found key and any error are only logged; onErrorComplete stops errors from reaching
        // the bare subscribe().
        logSink.findSessionKey(startTimeMillis, endTimeMillis)
        .subscribeOn(Schedulers.io())
        .doOnSuccess(BaseLog::w)
        .ignoreElement()
        .doOnError((Consumer<Throwable>) BaseLog::w)
        .onErrorComplete()
        .subscribe();
    }

}
