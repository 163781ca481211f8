/*
 * Replaces the WebView cookie store with a fixed pair of cookies for one domain. All cookies are
 * cleared, then a polling cookie built from the given key and value plus an App-Key cookie are
 * set, and then the store is flushed. syncCookies chains these as Completable steps, so setting
 * starts only after clearing has reported back. The result completes after the last cookie
 * callback and the flush. API 21 and above use the asynchronous callback methods, while older
 * versions use the synchronous ones and skip the flush.
 */
package com.dorvitro.messenger.util;

import android.os.Build;
import android.webkit.CookieManager;

import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CookieSync {

    public static Completable syncCookies(String pollingCookieKey,
                                          String pollingCookieValue,
                                          String domainUrl) {
        // toSingle turns the finished clear into the cookie list, which flatMapCompletable hands
        // to the setter; an error in any step ends the chain with that error.
        return clearAllCookies()
                .toSingle(() -> {
                    return CookieSync.buildCookieList(pollingCookieKey, pollingCookieValue);
                })
                .flatMapCompletable(cookies -> {
                    return CookieSync.setCookiesThenFlush(domainUrl, cookies);
                });
    }

    private static List buildCookieList(String pollingCookieKey,
                                        String pollingCookieValue) {
        return createCookieEntries(pollingCookieKey, pollingCookieValue);
    }

    private static CompletableSource setCookiesThenFlush(String domainUrl,
                                                         List cookies) {
        return setCookiesCompletable(domainUrl, cookies);
    }

    private static List<String> createCookieEntries(String pollingCookieKey,
                                                    String pollingCookieValue) {
        List cookies = new ArrayList();
        // Each entry is a "name=value" cookie string in the form CookieManager.setCookie takes,
        // with the key and value joined as given.
        cookies.add(pollingCookieKey + "=" + pollingCookieValue);
        cookies.add("App-Key=APP_KEY_PLACEHOLDER");
        return cookies;
    }

    private static Completable clearAllCookies() {
        // removeAllCookies with a callback exists from API 21 on; create defers the call to
        // subscription and completes from the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Completable.create((CompletableOnSubscribe) (emitter) ->
                    CookieSync.removeAllCookiesAsync(emitter));
        }

        // Below API 21 the removal runs as soon as clearAllCookies is called, during syncCookies
        // itself, not at subscription.
        CookieManager.getInstance().removeAllCookie();
        return Completable.complete();
    }

    private static void removeAllCookiesAsync(final CompletableEmitter emitter) {
        CookieManager.getInstance().removeAllCookies(value -> {
            CookieSync.onCookiesRemoved(emitter, value);
        });
    }

    private static void onCookiesRemoved(final CompletableEmitter emitter, final Boolean value) {
        BaseLog.i("removeAllCookies value : " + value);
        // Completes whatever the callback value says, so having no cookies to remove is not
        // treated as an error.
        emitter.onComplete();
    }

    private static Completable setCookiesCompletable(String domainUrl,
                                                     List<String> cookies) {
        return Completable.create((CompletableOnSubscribe) (emitter) -> {
            CookieSync.setCookiesInternal(cookies, domainUrl, emitter);
        });
    }

    private static void setCookiesInternal(List cookies,
                                           String domainUrl,
                                           final CompletableEmitter emitter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int cookieCount = cookies.size();
            // Counts down the pending setCookie callbacks so that only the last one flushes and
            // completes. With two cookies the first callback leaves 1 and the second reaches 0.
            final AtomicInteger remaining = new AtomicInteger(cookieCount);
            for (int i = 0; i < cookieCount; i++) {
                String cookie = (String) cookies.get(i);
                CookieManager.getInstance().setCookie(domainUrl, cookie, value -> {
                    if (remaining.decrementAndGet() == 0) {
                        flushCookies(emitter, value);
                    }
                });
            }
        } else {
            for (String cookie : (List<String>) cookies) {
                CookieManager.getInstance().setCookie(domainUrl, cookie);
            }

            // The synchronous setCookie calls have all returned by here, so completion follows
            // directly.
            emitter.onComplete();
        }
    }

    private static void flushCookies(final CompletableEmitter emitter, final Boolean value) {
        // flush writes the cookies to persistent storage before completion; the last callback's
        // value is not used.
        CookieManager.getInstance().flush();
        emitter.onComplete();
    }

}
