/*
 * Drives the storage-limit warning for a messenger channel. The constructor calls init, which
 * builds a metering use case and a usage service from the logged-in session. loadWarnings fetches
 * the current limits and keeps at most one warning that fits the personal or public mode and
 * hasn't been dismissed, then posts it through warningEvent. Dismissals are kept in private shared
 * preferences under keys per tenant, member and limit, either permanently or for 24 hours, and
 * closeWarning posts an UNREGISTERED event. Separately, getUsageText fetches usage figures and
 * builds a colored, shrunk "used / limit" text.
 */
package com.dorvitro.messenger.ui.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.common.data.metering.MeteringPreferences;
import com.dorvitro.common.data.servicecache.ServiceCacheImpl;
import com.dorvitro.common.data.network.metering.MeteringApi;
import com.dorvitro.common.data.network.metering.MeteringDataSourceImpl;
import com.dorvitro.common.data.network.tenantsetting.TenantSettingApi;
import com.dorvitro.common.data.network.tenantsetting.TenantSettingDataSourceImpl;
import com.dorvitro.common.data.repository.FileRepositoryImpl;
import com.dorvitro.common.data.repository.MeteringRepositoryImpl;
import com.dorvitro.common.domain.usecase.MeteringLimitUseCase;
import com.dorvitro.common.domain.entities.DorvitroService;
import com.dorvitro.common.domain.entities.MeteringLimit;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.api.MessengerApiClientFactory;
import com.dorvitro.messenger.data.api.MeteringService;
import com.dorvitro.messenger.data.api.response.DMMemberUsageResponse;
import com.dorvitro.messenger.data.api.response.DMMessengerUsageResponse;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Created through MeteringViewModelFactory; the personal flag is fixed at construction and selects
 * the limit pair, the usage source and the label in every method.
 */
public class MeteringViewModel extends ViewModel {
    private final Application application;
    private final LoginRepository accountManager;
    /**
     * True selects the PERSONAL_* limits, member usage and the personal label; false selects the
     * PUBLIC_* limits and tenant usage.
     */
    private final boolean personal;
    private MeteringLimitUseCase meteringUseCase;
    private MeteringService meteringService;
    private SharedPreferences preferences;

    /**
     * Receives DMException failures from loadWarnings, set on the main thread.
     */
    private final MutableLiveData<DMException> errorEvent = new MutableLiveData<>();
    /**
     * Carries the value setWarning returns on REGISTERED with the limit to show, or on
     * UNREGISTERED with the limit just dismissed.
     */
    private final MutableLiveData<WarningEvent> warningEvent = new MutableLiveData<>();

    /**
     * Holds the loadWarnings subscriptions so onCleared can dispose them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public MeteringViewModel(Activity activity, LoginRepository accountManager, boolean personal) {
        // Only the application is kept, as this view model outlives the activity on rotation.
        this.application = activity.getApplication();
        this.accountManager = accountManager;
        this.personal = personal;
        // Every collaborator is built here, so each one uses the tenant domain and session current
        // at construction time.
        init();
    }

    private void init() {
        // Three API clients are made against the same tenant domain and session: metering limits,
        // usage details and tenant settings.
        MeteringApi meteringApi = MessengerApiClientFactory.create(
                accountManager.getTenantDomain(),
                MeteringApi.class,
                accountManager.getSession()
        );
        this.meteringService = MessengerApiClientFactory.create(
                accountManager.getTenantDomain(),
                MeteringService.class,
                accountManager.getSession()
        );
        MeteringRepositoryImpl meteringRepository = new MeteringRepositoryImpl(
                new MeteringPreferences(application, accountManager.getMemberId(), Collections.EMPTY_MAP),
                new MeteringDataSourceImpl(meteringApi)
        );

        TenantSettingApi tenantSettingApi = MessengerApiClientFactory.create(
                accountManager.getTenantDomain(),
                TenantSettingApi.class,
                accountManager.getSession()
        );

        FileRepositoryImpl fileRepository = new FileRepositoryImpl(
                new TenantSettingDataSourceImpl(tenantSettingApi),
                new ServiceCacheImpl(accountManager.getSession().getKey(), accountManager.getSession().getValue())
        );

        this.meteringUseCase = new MeteringLimitUseCase(meteringRepository, fileRepository, null, null);

        // closeWarning writes the dismissal flags to this file and isClosed reads them back.
        this.preferences = application.getSharedPreferences("metering_messenger_setting_preference", Context.MODE_PRIVATE);
    }

    /**
     * The three keys share the prefix tenant URL, member id and limit name, so a dismissal applies
     * only to that tenant, member and limit; for PUBLIC_OVER this key ends in
     * PUBLIC_OVER_is_closed.
     */
    private String closedKey(MeteringLimit meteringLimit) {
        return accountManager.getTenantUrl() + "_" + accountManager.getMemberId() + "_" + meteringLimit.name() + "_is_closed";
    }

    /**
     * Set with oneDayLastTimeKey when a warning is hidden for a day.
     */
    private String oneDayClosedKey(MeteringLimit meteringLimit) {
        return accountManager.getTenantUrl() + "_" + accountManager.getMemberId() + "_" + meteringLimit.name() + "_is_oneday_closed";
    }

    /**
     * Stores the dismissal time in epoch milliseconds.
     */
    private String oneDayLastTimeKey(MeteringLimit meteringLimit) {
        return accountManager.getTenantUrl() + "_" + accountManager.getMemberId() + "_" + meteringLimit.name() + "_is_oneday_last_time";
    }

    public LiveData<WarningEvent> getWarningEvent() {
        return warningEvent;
    }

    @Override
    protected void onCleared() {
        // Disposes pending loadWarnings subscriptions so no result is posted after the view model
        // is gone.
        disposables.clear();
        super.onCleared();
    }

    /**
     * filterTargets, which reads preferences, runs before the switch to the main thread, and the
     * main thread is where setValue must be called. Failures go to onError. Each call adds one
     * more subscription.
     */
    public void loadWarnings() {
        disposables.add(meteringUseCase.getMeteringLimits(DorvitroService.MESSENGER)
                .map(this::filterTargets)  // 경고를 보여주는 대상만 필터링
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showWarning, this::onError));
    }

    /**
     * Keeps at most one limit of the current mode, and OVER takes precedence over ALMOST_OVER. If
     * OVER is present but dismissed, ALMOST_OVER is not checked, so the result is empty. For
     * example, personal mode with {PERSONAL_OVER, PERSONAL_ALMOST_OVER} and PERSONAL_OVER closed
     * gives an empty set. Limits of the other mode are ignored.
     */
    private Set<MeteringLimit> filterTargets(Set<MeteringLimit> resources) {
        Set<MeteringLimit> targets = new HashSet<>();
        if (personal) {
            if (resources.contains(MeteringLimit.PERSONAL_OVER)) {
                if (!isClosed(MeteringLimit.PERSONAL_OVER)) {
                    targets.add(MeteringLimit.PERSONAL_OVER);
                }
            } else if (resources.contains(MeteringLimit.PERSONAL_ALMOST_OVER)) {
                if (!isClosed(MeteringLimit.PERSONAL_ALMOST_OVER)) {
                    targets.add(MeteringLimit.PERSONAL_ALMOST_OVER);
                }
            }
        } else {
            if (resources.contains(MeteringLimit.PUBLIC_OVER)) {
                if (!isClosed(MeteringLimit.PUBLIC_OVER)) {
                    targets.add(MeteringLimit.PUBLIC_OVER);
                }
            } else if (resources.contains(MeteringLimit.PUBLIC_ALMOST_OVER)) {
                if (!isClosed(MeteringLimit.PUBLIC_ALMOST_OVER)) {
                    targets.add(MeteringLimit.PUBLIC_ALMOST_OVER);
                }
            }
        }
        return targets;
    }

    /**
     * A permanent close wins. Otherwise a one-day close hides the warning for 24 hours (86,400,000
     * ms) after the stored time.
     */
    private boolean isClosed(MeteringLimit meteringLimit) {
        // 사용자가 경고창을 닫은 경우 다시 보여주지 않음
        if (preferences.getBoolean(closedKey(meteringLimit), false)) {
            return true;
        }
        if (preferences.getBoolean(oneDayClosedKey(meteringLimit), false)) {
            // A missing time defaults to 0, so the elapsed time becomes the whole clock value, far
            // more than a day.
            long lastTime = preferences.getLong(oneDayLastTimeKey(meteringLimit), 0);
            // 사용자가 경고창을 닫고 하루가 지나지 않은 경우
            if (System.currentTimeMillis() - lastTime < 24 * 60 * 60 * 1000) {
                return true;
            } else {
                // Once a day has passed, both one-day keys are removed so later checks skip
                // straight to false; the permanent flag is left untouched.
                preferences.edit().remove(oneDayClosedKey(meteringLimit)).apply();
                preferences.edit().remove(oneDayLastTimeKey(meteringLimit)).apply();
            }
        }
        return false;
    }

    /**
     * The set comes from filterTargets, so it holds at most one limit. An empty set posts nothing
     * and leaves the previous event value in place.
     */
    private void showWarning(Set<MeteringLimit> resources) {
        if (personal) {
            if (resources.contains(MeteringLimit.PERSONAL_OVER)) {
                warningEvent.setValue(WarningEvent.REGISTERED.setWarning(MeteringLimit.PERSONAL_OVER));
            } else if (resources.contains(MeteringLimit.PERSONAL_ALMOST_OVER)) {
                warningEvent.setValue(WarningEvent.REGISTERED.setWarning(MeteringLimit.PERSONAL_ALMOST_OVER));
            }
        } else {
            if (resources.contains(MeteringLimit.PUBLIC_OVER)) {
                warningEvent.setValue(WarningEvent.REGISTERED.setWarning(MeteringLimit.PUBLIC_OVER));
            } else if (resources.contains(MeteringLimit.PUBLIC_ALMOST_OVER)) {
                warningEvent.setValue(WarningEvent.REGISTERED.setWarning(MeteringLimit.PUBLIC_ALMOST_OVER));
            }
        }
    }

    /**
     * With oneDay, a flag and the current time are stored, and isClosed honours them for 24 hours.
     * Otherwise a permanent flag is stored. apply updates the in-memory values at once, so the
     * next isClosed sees them. setValue must be called on the main thread.
     */
    public void closeWarning(MeteringLimit meteringLimit, boolean oneDay) {
        if (oneDay) {
            preferences.edit().putBoolean(oneDayClosedKey(meteringLimit), true).apply();
            preferences.edit().putLong(oneDayLastTimeKey(meteringLimit), System.currentTimeMillis()).apply();
        } else {
            preferences.edit().putBoolean(closedKey(meteringLimit), true).apply();
        }
        warningEvent.setValue(WarningEvent.UNREGISTERED.setWarning(meteringLimit));
    }

    /**
     * A DMException is posted to errorEvent on the main thread. A network failure is logged at
     * info level only, and anything else is logged as a warning.
     */
    private void onError(Throwable throwable) {
        if (throwable instanceof DMException) {
            Observable.just((DMException) throwable).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(errorEvent::setValue, BaseLog::w);
        } else if (NetworkUtil2.isNetworkException(throwable)) {
            BaseLog.i(throwable.getMessage());
        } else {
            BaseLog.w(throwable);
        }
    }

    /**
     * Personal limits read the member's detail usage, and public limits read the messenger usage.
     * blockingGet blocks the calling thread until the response arrives and throws if the call
     * fails.
     */
    public SpannableStringBuilder getUsageText(MeteringLimit meteringLimit, boolean oneDay) {
        if (meteringLimit == MeteringLimit.PERSONAL_ALMOST_OVER || meteringLimit == MeteringLimit.PERSONAL_OVER) {
            return meteringService.getDetailUsage()
                    .map(
                            memberUsageResponse -> formatMemberUsage(meteringLimit, oneDay, memberUsageResponse)
                    )
                    .blockingGet();
        } else {
            return meteringService.getMessengerUsage()
                    .map(
                            messengerUsageResponse -> formatMessengerUsage(meteringLimit, oneDay, messengerUsageResponse)
                    )
                    .blockingGet();
        }
    }

    /**
     * The member total and limit come from the result. The messenger usage is taken from the
     * service whose code is "messenger": 0 if there is none, the last one if several match.
     */
    private SpannableStringBuilder formatMemberUsage(MeteringLimit meteringLimit, boolean oneDay, DMMemberUsageResponse memberUsageResponse) {
        DMMemberUsageResponse.Result result = memberUsageResponse.getResult();
        long memberUsage = result.getUsageBytes();
        long limit = result.getLimitBytes();
        long messengerUsage = 0;
        for (DMMemberUsageResponse.Service service : memberUsageResponse.getResult().getServices()) {
            if (service.getCode().equals("messenger")) {
                messengerUsage = service.getUsageBytes();
            }
        }
        return formatUsage(meteringLimit, memberUsage, limit, messengerUsage, oneDay);
    }

    /**
     * In public mode, the tenant's totals give the main figure and the limit, and the result's own
     * bytes give the messenger part.
     */
    private SpannableStringBuilder formatMessengerUsage(MeteringLimit meteringLimit, boolean oneDay, DMMessengerUsageResponse messengerUsageResponse) {
        DMMessengerUsageResponse.Result result = messengerUsageResponse.getResult();
        DMMessengerUsageResponse.Result.Tenant tenant = result.getTenant();
        long tenantUsage = tenant.getUsageBytes();
        long limit = tenant.getLimitBytes();
        long messengerUsage = result.getUsageBytes();
        return formatUsage(meteringLimit, tenantUsage, limit, messengerUsage, oneDay);
    }

    /**
     * Builds "label used (messenger-name used) / limit". For example, personal mode with 1536
     * bytes used, 512 for messenger and a limit of 1048576 gives "label 1.50KB (name 512.00Byte) /
     * 1.00MB". Only the numbers are colored, not the units.
     */
    private SpannableStringBuilder formatUsage(MeteringLimit meteringLimit, long tenantOrMemberUsage, long limit, long messengerUsage, boolean oneDay) {
        StringBuilder builder = new StringBuilder();
        if (personal) {
            builder.append(application.getString(R.string.metering_personal_usage));
        } else {
            builder.append(application.getString(R.string.metering_public_usage));
        }
        builder.append(" ");
        String[] memberSize = toSizeParts(tenantOrMemberUsage);
        // memberStart is the offset where the number begins and memberEnd is the number's length,
        // so the span runs from memberStart to memberStart + memberEnd.
        int memberStart = builder.length();
        int memberEnd = memberSize[0].length();
        builder.append(memberSize[0]);
        builder.append(memberSize[1]);
        // -1 marks the messenger figure as absent; it stays -1 when oneDay is true, so no span is
        // set for it.
        int messengerStart = -1;
        int messengerEnd = 0;
        // The one-day variant leaves out the messenger breakdown.
        if (!oneDay) {
            builder.append(" (");
            builder.append(application.getString(R.string.metering_messenger_name));
            builder.append(" ");
            String[] messengerSize = toSizeParts(messengerUsage);
            messengerStart = builder.length();
            messengerEnd = messengerSize[0].length();
            builder.append(messengerSize[0]);
            builder.append(messengerSize[1]);
            builder.append(")");
        }
        builder.append(" / ");
        String[] limitSize = toSizeParts(limit);
        builder.append(limitSize[0]);
        builder.append(limitSize[1]);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(builder.toString());
        // ALMOST_OVER colors the numbers blue and OVER colors them red.
        if (meteringLimit == MeteringLimit.PERSONAL_ALMOST_OVER || meteringLimit == MeteringLimit.PUBLIC_ALMOST_OVER) {
            if (memberStart != -1) {
                spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), memberStart, memberEnd + memberStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (messengerStart != -1) {
                spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), messengerStart, messengerEnd + messengerStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (meteringLimit == MeteringLimit.PERSONAL_OVER || meteringLimit == MeteringLimit.PUBLIC_OVER) {
            if (memberStart != -1) {
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), memberStart, memberEnd + memberStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (messengerStart != -1) {
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), messengerStart, messengerEnd + messengerStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Shrinks the whole text to 80% size.
        spannableString.setSpan(new RelativeSizeSpan(0.8f), 0, builder.toString().length(), 0);
        return spannableString;
    }

    /**
     * Divides by 1024 until the value is under 1024 to pick the unit, then divides the original
     * bytes by the same power and keeps two decimals. 1536 steps once to give 1.50 and KB; 1048576
     * steps twice to give 1.00 and MB.
     */
    private String[] toSizeParts(long bytes) {
        String[] symbols = new String[]{"Byte", "KB", "MB", "GB", "TB", "PB"};
        float divider = 1;
        long size = bytes;
        int i = 0;

        while (size >= 1024) {
            size = size / 1024;
            divider *= 1024;
            i++;
        }
        // %.2f follows the default locale, so the decimal mark may be a comma.
        return new String[]{String.format("%.2f", (float) bytes / divider), symbols[i]};
    }

    /**
     * Passes the activity, account and mode to MeteringViewModel's constructor.
     */
    public static class MeteringViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private final Activity activity;
        private final LoginRepository accountManager;
        private final boolean personal;

        public MeteringViewModelFactory(Activity activity, LoginRepository accountManager, boolean personal) {
            this.activity = activity;
            this.accountManager = accountManager;
            this.personal = personal;
        }

        /**
         * modelClass is ignored: every request returns a MeteringViewModel, cast unchecked to T.
         */
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection unchecked
            return (T) new MeteringViewModel(activity, accountManager, personal);
        }
    }
}
