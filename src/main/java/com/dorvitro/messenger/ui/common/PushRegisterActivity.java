package com.dorvitro.messenger.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.push.registration.PushRegistrar;
import com.dorvitro.messenger.util.common.PlayStoreUtil;
import com.dorvitro.messenger.util.common.StringUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

/**
 * Registers push for every tenant on create, on restart and when request 12456 returns. It does
 * nothing without the Play Store or when the SIM country is China.
 */
public abstract class PushRegisterActivity extends BaseActivity{
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseLog.d("@@ ToastPush init at onCreate - "+ this.getClass().getSimpleName());
        registerToastPush();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BaseLog.d("@@ ToastPush init at onRestart - "+ this.getClass().getSimpleName());
        registerToastPush();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // Registration runs again whatever the result code; other request codes go to super.
            case 12456:
                registerToastPush();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void registerToastPush() {
        boolean block = !PlayStoreUtil.isPlayStoreInstalled(this) || isChinaRegion();

        if (block) { return; }

        // concatMapCompletable prepares each tenant and registers its token one at a time, in list
        // order.
        disposables.add(tenantUseCase.getAllTenants()
                .observeOn(Schedulers.io())
                .flatMapObservable(Observable::fromIterable)
                .concatMapCompletable(this::prepareTenantRegistration)
                .subscribe(this::registerAllTenants, BaseLog::w));
    }

    /**
     * prepareTenant runs before the token Completable is built, so a tenant is prepared before its
     * registration is created.
     */
    private CompletableSource prepareTenantRegistration(final MultiTenantItem tenantItem) {
        tenantUseCase.prepareTenant(tenantItem);
        return registerPushToken(tenantItem);
    }

    /**
     * This is a second pass over the tenants the use case returns for push; each gets its own
     * tenant registration.
     */
    private void registerAllTenants() {
        disposables.add(tenantUseCase.getTenantsForPush()
                .observeOn(Schedulers.io())
                .flatMapObservable(Observable::fromIterable)
                .subscribe(this::registerTenantPush));
    }

    private void registerTenantPush(final MultiTenantItem tenantItem) {
        disposables.add(PushRegistrar
                .refreshPushRegistration(this,
                        tenantItem.getTenantId(),
                        tenantItem.getMemberId(),
                        tenantItem.getLoginType(),
                        tenantItem.getSession().getKeyValue(),
                        true)
                .subscribe(()-> markTenantRegistered(tenantItem), BaseLog::w));
    }

    private void markTenantRegistered(final MultiTenantItem tenantItem) {
        tenantUseCase.markPushRegistered(tenantItem);
    }

    private Completable registerPushToken(final MultiTenantItem tenantItem) {
        return PushRegistrar
                .registerPush(this,
                        tenantItem.getSession().getKeyValue(),
                        tenantItem.getTenantId(),
                        tenantItem.getLoginType(),
                        tenantItem.getMemberId());
    }

    /**
     * Compares the SIM's ISO country code with "CN", ignoring case. An empty code, as with no SIM,
     * is logged and returns false, so registration goes ahead.
     */
    private boolean isChinaRegion(){
        // 현재 위치한 국가
        String mcc = getSimCountry();
        BaseLog.d("@@MCC : "+mcc);
        if (StringUtils.isEmpty(mcc)){
            logNoGooglePlayAndNoSim();
            return false;
        }
        // 중국 국가 코드와 일치
        return Locale.CHINA.getCountry().equalsIgnoreCase(mcc);
    }

    private void logNoGooglePlayAndNoSim() {
        BaseLog.w("[TECENT_TEST]"
                + " logForNoGooglePlayAndNoSim"
                + " -> hasGooglePlay [" + PlayStoreUtil.isPlayStoreInstalled(this) + "]"
                + ", Locale [" + Locale.getDefault().getCountry() + "]"
                + ", DeviceModel [" + Build.MODEL +"]"
        );
    }

    /**
     * getSimCountryIso gives the SIM provider's ISO country code and an empty string when it is
     * unavailable.
     */
    private String getSimCountry() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimCountryIso();
    }
}
