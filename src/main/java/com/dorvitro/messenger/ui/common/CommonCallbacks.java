package com.dorvitro.messenger.ui.common;

import com.dorvitro.messenger.constants.NetworkState;

/**
 * 공통 콜백 인터페이스 정의
 */
interface CommonCallbacks {

    /**
     * 갱신 요청 콜백
     */
    interface RefreshListener {
        void onRefreshRequested();
    }

    /**
     * 에러 처리 콜백
     */
    interface ErrorListener {
        /**
         * The code is app-defined; TokenRefresher sends -3 when a refresh gets HTTP 401.
         */
        void onErrorCode(int code);
        void onUnknownError();
        void onNetworkStateChanged(NetworkState state);
    }
}
