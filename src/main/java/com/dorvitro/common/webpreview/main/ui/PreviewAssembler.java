/*
 * Builds the object graph behind a WebPreviewFragment and returns the screen it displays. It
 * resolves a session from the tenant login state and reads the preview arguments from the
 * fragment. From them it creates a downloader, a tenant-setting repository over Retrofit and
 * OkHttp, and a PreviewChecker. Three middlewares, wrapping the checker and a navigation listener,
 * go into a reducer kept by the fragment's ViewModelProvider. The returned WebPreviewView sends
 * user actions to that reducer and re-renders on each state it publishes. Everything is built
 * again on each call except the reducer, which is reused while the fragment's view-model store
 * lives.
 */
package com.dorvitro.common.webpreview.main.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.common.data.repository.FileRepositoryImpl;
import com.dorvitro.common.data.servicecache.ServiceCacheImpl;
import com.dorvitro.common.data.network.tenantsetting.TenantSettingApi;
import com.dorvitro.common.data.network.tenantsetting.TenantSettingDataSourceImpl;
import com.dorvitro.common.domain.entities.Attachment2;
import com.dorvitro.common.domain.entities.DorvitroService;
import com.dorvitro.common.domain.repository.SubscriptionRepository;
import com.dorvitro.common.main.downloader.DorvitroDownloaderImpl;
import com.dorvitro.common.main.error.ErrorMessageMapper;
import com.dorvitro.common.utils.FileUtil;
import com.dorvitro.common.webpreview.domain.permission.PreviewChecker;
import com.dorvitro.common.webpreview.main.R;
import com.dorvitro.common.webpreview.main.view.PreviewBinding;
import com.dorvitro.common.webpreview.main.interceptor.ApiVersionInterceptor;
import com.dorvitro.common.webpreview.main.interceptor.LanguageInterceptor;
import com.dorvitro.common.webpreview.main.interceptor.RetryInterceptor;
import com.dorvitro.common.webpreview.main.interceptor.SessionInterceptor;
import com.dorvitro.common.webpreview.main.interceptor.UserAgentInterceptor;
import com.dorvitro.common.webpreview.presentation.WebPreviewReducer;
import com.dorvitro.common.webpreview.presentation.WebPreviewViewModelFactory;
import com.dorvitro.common.webpreview.presentation.action.WebPreviewAction;
import com.dorvitro.common.webpreview.presentation.listener.WebPreviewEventListener;
import com.dorvitro.common.webpreview.presentation.middleware.ContentInteractor;
import com.dorvitro.common.webpreview.presentation.middleware.NavigationInteractor;
import com.dorvitro.common.webpreview.presentation.middleware.WebPreviewInteractor;
import com.dorvitro.common.webpreview.presentation.factory.WebPreviewModelFactory;
import com.dorvitro.common.webpreview.presentation.result.WebPreviewResult;
import com.dorvitro.common.webpreview.presentation.viewstate.ViewStateType;
import com.dorvitro.common.webpreview.presentation.viewstate.WebPreviewState;
import com.dorvitro.entity.Session;
import com.dorvitro.repository.RepositoryHolder;

import com.pridalio.architecture.v2.contract.middleware.MiddlewareV2;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PreviewAssembler {
    public PreviewScreen createPreviewScreen(WebPreviewFragment fragment) {
        Session session;
        // When the user is not logged in, a session with key SESSION and an empty value is used,
        // so the headers, cookie, cache and interceptors below still get values.
        LoginRepository tenantContext = new RepositoryHolder().getTenantContext();
        if (tenantContext.isLogged()) {
            session = tenantContext.getSession();
        } else {
            session = new Session("SESSION", "");
        }

        // Besides building the checker, this registers the downloader as an observer of the
        // fragment's lifecycle.
        PreviewChecker previewChecker = createPreviewUseCase(fragment, tenantContext, session);
        WebPreviewState defaultViewState = WebPreviewState.builder()
                .viewStateType(ViewStateType.INITIAL)
                .build();
        PreviewBinding binding = PreviewBinding.inflate(LayoutInflater.from(fragment.getContext()));
        // ViewModelProvider calls the factory only when no reducer exists yet for this fragment.
        // On a later attach it returns the stored reducer with the middlewares it was first built
        // with, and the ones built here are not used.
        WebPreviewReducer reducer = new ViewModelProvider(fragment, new WebPreviewViewModelFactory(
                defaultViewState,
                createPresenters(fragment, previewChecker)
        )).get(WebPreviewReducer.class);

        // reducer::dispatch fills the ActionDispatcher slot, so every action the view raises goes
        // straight to the reducer.
        WebPreviewView view = new WebPreviewView(
                binding,
                createHeaders(session),
                reducer::dispatch,
                new ErrorMessageMapper(fragment.getResources()));

        // With the fragment as owner, states are delivered only while the fragment is started, and
        // observation stops on destroy. LiveData also replays the latest state to this new view.
        reducer.getStateLiveData().observe(fragment, view::render);
        return view;
    }

    private PreviewChecker createPreviewUseCase(WebPreviewFragment fragment, LoginRepository repository, Session session) {
        String previewName = WebPreviewFragment.getPreviewName(fragment);
        String previewMimeType = WebPreviewFragment.getPreviewMimeType(fragment);
        String previewUrl = WebPreviewFragment.getPreviewUrl(fragment);
        String downloadUrl = WebPreviewFragment.getDownloadUrl(fragment);
        String extension = WebPreviewFragment.getExtension(fragment);
        DorvitroService workType = WebPreviewFragment.getWorkType(fragment);

        // Stays empty for a signed-out user.
        String organizationId = "";

        if (repository.isLogged()) {
            organizationId = repository.getDefaultOrgId();
        }

        // A new downloader is created for each screen and tied to the fragment's lifecycle so that
        // it receives its lifecycle events.
        final DorvitroDownloaderImpl downloader = new DorvitroDownloaderImpl(fragment.getContext(), session.getKey(), session.getValue(), "YOUR_APP_KEY");
        fragment.getLifecycle().addObserver(downloader);

        return new PreviewChecker(
                previewName,
                previewMimeType,
                previewUrl,
                downloadUrl,
                extension,
                createDownloadGateway(downloader),
                createRepository(repository, session),
                workType,
                organizationId
        );
    }

    /**
     * Tenant settings come through a Retrofit API, wrapped in a data source and paired with a
     * cache built from the session key and value.
     */
    private SubscriptionRepository createRepository(LoginRepository repository, Session session) {
        TenantSettingApi service = createApiService(repository, session);
        TenantSettingDataSourceImpl dataSource = new TenantSettingDataSourceImpl(service);
        ServiceCacheImpl serviceCache = new ServiceCacheImpl(session.getKey(), session.getValue());
        return new FileRepositoryImpl(dataSource, serviceCache);
    }

    /**
     * The session is sent twice: inside the cookie string, and as its own header named by the
     * session key. For example, key sid with value abc gives a cookie header starting
     * sid=abc;sid-alpha=abc, plus a header sid: abc.
     */
    private Map<String, String> createHeaders(Session session) {
        Map<String, String> headers = new HashMap<>();
        headers.put("cookie", buildCookie(session.getKey(), session.getValue()));
        headers.put(session.getKey(), session.getValue());
        headers.put("App-Key", "YOUR_APP_KEY");
        headers.put("Dorvitro-Api-Version", "1.2");
        return headers;
    }

    // Repeats the session cookie for every environment suffix.
    private String buildCookie(String key, String value) {
        String keyAlpha = key + "-alpha";
        String keyBeta = key + "-beta";
        String keyDev = key + "-dev";
        String keyStage = key + "-stage";
        String keyDelta = key + "-delta";
        // With key sid and value abc, the result is
        // sid=abc;sid-alpha=abc;sid-beta=abc;sid-dev=abc;sid-stage=abc;sid-delta=abc, followed by
        // ;App-Key= and the app key. When signed out, every session value is empty, as in
        // SESSION=;SESSION-alpha=.
        StringBuilder cookieBuilder = new StringBuilder();
        cookieBuilder.append(key).append("=").append(value);
        cookieBuilder.append(";").append(keyAlpha).append("=").append(value);
        cookieBuilder.append(";").append(keyBeta).append("=").append(value);
        cookieBuilder.append(";").append(keyDev).append("=").append(value);
        cookieBuilder.append(";").append(keyStage).append("=").append(value);
        cookieBuilder.append(";").append(keyDelta).append("=").append(value);
        cookieBuilder.append(";").append("App-Key").append("=").append("YOUR_APP_KEY");
        return cookieBuilder.toString();
    }

    private List<MiddlewareV2<WebPreviewAction,
            WebPreviewResult,
            WebPreviewState>> createPresenters(WebPreviewFragment fragment, PreviewChecker previewChecker) {
        // Arrays.asList gives a fixed-size list holding the content, preview and navigation
        // interactors in that order; the first two share the same checker.
        return Arrays.asList(new ContentInteractor(previewChecker, new WebPreviewModelFactory()),
                new WebPreviewInteractor(previewChecker),
                new NavigationInteractor(createNavigator(fragment))
        );
    }

    private WebPreviewEventListener createNavigator(WebPreviewFragment fragment) {
        return new WebPreviewEventListener() {
            @Override
            public void onFileAction(Attachment2 attachment2, String localPath) {
                fragment.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(localPath)));
                Resources resources = fragment.getResources();
                File file = new File(localPath);
                Intent viewIntent = createViewIntent(file, attachment2.getMimeType());
                if (null != viewIntent) {
                    try {
                        fragment.startActivity(viewIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(fragment.getContext(), resources.getString(R.string.alert_found_not_viewer), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(fragment.getContext(), resources.getString(R.string.alert_found_not_viewer), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void goBack() {
                // Goes through the activity's back handling, so an enabled back callback on its
                // dispatcher, such as the one WebPreviewFragmentResult registers, runs before the
                // default behavior.
                fragment.getActivity().onBackPressed();
            }
        };
    }

    private Intent createViewIntent(File file, String mimeType) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            String extension = FileUtil.getFileExtension(file);
            // Null means no type can be determined, because both the file name's extension and the
            // given MIME type are empty.
            if (TextUtils.isEmpty(extension) && TextUtils.isEmpty(mimeType)) {
                return null;
            }

            // A given MIME type wins. Otherwise the type is looked up from the lower-cased
            // extension: for example, PDF becomes pdf and maps to application/pdf. An unknown
            // extension yields a null type, which setDataAndType accepts.
            if (TextUtils.isEmpty(mimeType)) {
                extension = extension.toLowerCase();
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            intent.setDataAndType(Uri.fromFile(file), mimeType);
            return intent;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adapts the downloader to the checker's source interface. getEntries exposes its stream of
     * completed downloads as attachment-to-local-path pairs, and checkAccess starts a download of
     * the file and returns its Single<Boolean>.
     */
    private PreviewChecker.PreviewSource createDownloadGateway(DorvitroDownloaderImpl dorvitroDownloader) {
        return new PreviewChecker.PreviewSource() {
            @Override
            public Observable<Map.Entry<Attachment2, String>> getEntries() {
                return dorvitroDownloader.getCompletionObservable();
            }

            @Override
            public Single<Boolean> checkAccess(Attachment2 file) {
                return dorvitroDownloader.downloadFile(file);
            }
        };
    }

    private TenantSettingApi createApiService(LoginRepository repository, Session session) {
        // Uses a 15000 ms read timeout; passing false also turns off redirect following, as
        // createHttpClientBuilder shows.
        OkHttpClient okHttpClient = createHttpClientBuilder(createInterceptors(session), 15000, false).build();
        // Signed-out users get a fixed fallback base URL, because Retrofit will not build without
        // a valid base URL.
        String baseUrl = repository.isLogged() ? repository.getTenantUrl() : "https://localhost/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(io.reactivex.schedulers.Schedulers.io()))
                .addConverterFactory(new NullableBodyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(TenantSettingApi.class);
    }

    private OkHttpClient.Builder createHttpClientBuilder(List<Interceptor> interceptorList, long timeout, boolean useLongTermRetry) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The flag is used only here. It decides whether redirects are followed and has no effect
        // on retries.
        builder.followRedirects(useLongTermRetry);
        builder.readTimeout(timeout, TimeUnit.MILLISECONDS);
        // Keeps at most 5 idle connections, each evicted after one idle minute.
        ConnectionPool pool = new ConnectionPool(5, 1, TimeUnit.MINUTES);
        builder.connectionPool(pool);
        builder.retryOnConnectionFailure(true);
        // A null list adds no interceptors; otherwise they are added as application interceptors
        // in list order.
        if (interceptorList != null) {
            for (Interceptor interceptor : interceptorList) {
                builder.addInterceptor(interceptor);
            }
        }
        return builder;
    }

    private List<Interceptor> createInterceptors(Session session) {
        List<Interceptor> interceptors = new ArrayList<>();
        // OkHttp runs application interceptors in the order they are added. The session
        // interceptor is therefore outermost and RetryInterceptor innermost, seeing the request
        // after the other four have handled it.
        interceptors.add(new SessionInterceptor(session.getKey(), session.getValue()));
        interceptors.add(new UserAgentInterceptor());
        interceptors.add(new ApiVersionInterceptor());
        interceptors.add(new LanguageInterceptor());
        interceptors.add(new RetryInterceptor(true));
        return interceptors;
    }

    /**
     * Retrofit converter factory that sits in front of the next converter for the same type and
     * wraps it.
     */
    public static class NullableBodyConverterFactory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                                Annotation[] annotations,
                                                                Retrofit retrofit) {
            // nextResponseBodyConverter skips this factory, so the delegate is the next registered
            // converter able to handle the type.
            final Converter<ResponseBody, Object> delegate =
                    retrofit.nextResponseBodyConverter(this, type, annotations);
            return body -> convertNullableBody(delegate, body);
        }

        private static Object convertNullableBody(Converter<ResponseBody, Object> delegate,
                                                  ResponseBody body) throws IOException {
            //return null if body is emptyBody
            if (body.contentLength() == 0) {
                // contentLength is -1 when the length is unknown, as with chunked responses. Only
                // a declared length of 0 returns null; bodies of unknown length still reach the
                // delegate.
                return null;
            }
            return delegate.convert(body);
        }
    }
}
