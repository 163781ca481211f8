/*
 * Refreshes credentials when a refresh is requested. It logs in again with the stored session and
 * login type and resets the footprints, then calls the validate endpoint and stores the returned
 * access token. Any failure is reported once through the error listener as an auth, network or
 * unknown error, and is then swallowed so the chain completes. The chain is fire-and-forget: no
 * Disposable is kept.
 */
package com.dorvitro.messenger.ui.common;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.error.HttpException;
import com.dorvitro.messenger.constants.NetworkState;
import com.dorvitro.messenger.data.Me;
import com.dorvitro.messenger.data.api.ValidatorService;
import com.dorvitro.messenger.data.api.response.DMResponse;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 토큰 갱신 로직을 담당하는 클래스
 */
public class TokenRefresher implements CommonCallbacks.RefreshListener {
    private final LoginRepository accountManager;
    private final CommonCallbacks.ErrorListener errorListener;

    public TokenRefresher(CommonCallbacks.ErrorListener errorListener, LoginRepository accountManager) {
        this.errorListener = errorListener;
        this.accountManager = accountManager;
    }

    @Override
    public void onRefreshRequested() {
        // buildValidateRequest runs when the chain is assembled, before login, so the tenant URL
        // is read at that point; the HTTP call itself runs only after login completes. doOnError
        // comes before onErrorComplete so that errors are reported before they are swallowed.
        accountManager.login(accountManager.getSession(), accountManager.getLoginType())
            .doOnComplete(this::clearSession)
            .andThen(buildValidateRequest())
            .doOnError(this::handleRefreshError)
            .onErrorComplete()
            .subscribe();
    }

    private void clearSession() {
        accountManager.resetFootPrints();
    }

    private void handleRefreshError(Throwable t) {
        // Maps errors to callbacks: HTTP 401 becomes error code -3, network exceptions report
        // UNAVAILABLE, and anything else is logged and reported as unknown.
        if (t instanceof HttpException && ((HttpException) t).getCode() == 401) {
            errorListener.onErrorCode(-3);
        } else if (NetworkUtil2.isNetworkException(t)) {
            errorListener.onNetworkStateChanged(NetworkState.UNAVAILABLE);
        } else {
            BaseLog.d(t);
            errorListener.onUnknownError();
        }
    }

    /**
     * A new Retrofit instance is built on every call, with the base URL read from getTenantUrl.
     * Retrofit rejects a base URL that does not end in "/".
     */
    private Completable buildValidateRequest() {
        // Runs the validate call on the io scheduler, then unwraps the result, its content and the
        // Me object down to the access token, which is stored before the value is dropped. A null
        // at any map step fails the chain, and that failure reaches handleRefreshError as an
        // unknown error.
        return new Retrofit.Builder()
            .baseUrl(accountManager.getTenantUrl())
            .client(HttpClientFactory.getAuthenticatedClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ValidatorService.class)
            .validate()
            .subscribeOn(Schedulers.io())
            .map(DMResponse::getResult)
            .map(DMResponse.Result::getContent)
            .map(Me::getAccessToken)
            .doOnSuccess(accountManager::setAccessToken)
            .ignoreElement();
    }
}
