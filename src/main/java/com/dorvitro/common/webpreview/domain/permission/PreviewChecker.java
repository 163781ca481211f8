/*
 * Answers preview questions about one file, each as an RxJava Single or Observable built from
 * details supplied to the constructor. URL checks go through FileNameUtil.isValidUrl. The file
 * list and per-file access decisions are delegated to the injected PreviewSource. Subscription and
 * supported-name lookups go to SubscriptionRepository for the given service and organization. All
 * fields are final, so the methods may be called in any order.
 */
package com.dorvitro.common.webpreview.domain.permission;

import com.dorvitro.common.domain.repository.SubscriptionRepository;
import com.dorvitro.common.domain.entities.Attachment2;
import com.dorvitro.common.domain.entities.DorvitroService;
import com.dorvitro.common.utils.FileNameUtil;
import com.dorvitro.common.webpreview.domain.file.FileInfo;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

public class PreviewChecker {
    private final String name;
    private final String mimeType;
    private final String previewUrl;
    private final String url;
    private final String extension;
    private final PreviewSource source;
    private final SubscriptionRepository repository;
    private final DorvitroService service;
    private final String organizationId;

    public PreviewChecker(
            String name,
            String mimeType,
            String previewUrl,
            String url,
            String extension,
            PreviewSource source,
            SubscriptionRepository repository,
            DorvitroService service,
            String organizationId) {
        this.name = name;
        this.mimeType = mimeType;
        this.previewUrl = previewUrl;
        this.url = url;
        this.extension = extension;
        this.source = source;
        this.repository = repository;
        this.service = service;
        this.organizationId = organizationId;
    }

    /**
     * @return 파일 목록
     */
    public Observable<Map.Entry<Attachment2, String>> getEntries() {
        return source.getEntries();
    }

    /**
     * @return 파일명 (없으면 빈 문자열)
     */
    public Single<String> observeName() {
        // A null name becomes an empty string because RxJava 2 rejects a null returned from
        // fromCallable.
        return Single.fromCallable(() -> name == null ? "" : name);
    }

    /**
     * @return previewUrl (유효하지 않으면 빈 문자열)
     */
    public Single<String> observePreviewUrl() {
        // The validity check runs first and only its result picks the value, so an invalid
        // previewUrl never reaches subscribers.
        return observePreviewUrlValid().map(valid -> Boolean.TRUE.equals(valid) ? previewUrl : "");
    }

    /**
     * url 이 유효한지 체크
     */
    public Single<Boolean> observeUrlValid() {
        return Single.fromCallable(() -> FileNameUtil.isValidUrl(url));
    }

    /**
     * url 이 유효하지 않으면 false, 유효하면 파일 정보로 source 에 확인한 결과
     */
    public Single<Boolean> checkPreviewable() {
        // An invalid url gives false without calling source; otherwise the FileInfo is built only
        // on subscription, and source's answer is passed through unchanged.
        return observeUrlValid().flatMap(valid ->
                Boolean.FALSE.equals(valid) ?
                        Single.just(false) :
                        Single.fromCallable(this::buildFileInfo).flatMap(source::checkAccess)
        );
    }

    private FileInfo buildFileInfo() {
        return new FileInfo(name, url, mimeType);
    }

    private static FileInfo newFileInfo(String name, String url, String mimeType) {
        return new FileInfo(name, url, mimeType);
    }

    public Single<Boolean> checkFile(String name, String url, String mimeType) {
        // Checks a file other than the one held by this checker through the same
        // source.checkAccess path, with no URL validation first.
        return Single.fromCallable(() -> newFileInfo(url, name, mimeType))
                .flatMap(source::checkAccess);
    }

    /**
     * previewUrl 이 유효한지 체크
     */
    private Single<Boolean> observePreviewUrlValid() {
        return Single.fromCallable(() -> FileNameUtil.isValidUrl(previewUrl));
    }

    /**
     * 서비스가 preview 를 제공하지 않으면 true
     */
    public Single<Boolean> observeNotAvailable() {
        // The subscription result is inverted, so true here means the service has no subscription.
        return repository.hasSubscription(service)
                .map(previewSupportable -> !previewSupportable);
    }

    /**
     * 확장자가 목록에 없으면 true (preview 불가능한 확장자)
     */
    public Single<Boolean> observeExtensionUnsupported() {
        // Flattens the name list, keeps entries equal to extension ignoring case, and yields true
        // when none remain; e.g. [pdf, DOCX] with extension docx keeps one entry and gives false,
        // while an empty list gives true.
        return repository.getSubscribedServiceNames(service, organizationId).toObservable().flatMapIterable(names -> names)
                .filter(name-> name.equalsIgnoreCase(extension)).toList()
                .map(List::isEmpty);
    }

    /**
     * 파일명 또는 확장자가 목록에 있으면 true, 오류가 나도 true
     */
    public Single<Boolean> observeSupportedByService() {
        return repository.getServiceNamePairs()
                .map(pair -> pair.getKey() != null && pair.getKey().contains(name) || pair.getValue() != null && pair.getValue().contains(extension))
                .onErrorReturn(error -> Boolean.TRUE);
    }

    /**
     * Supplies the file list and the access decision that PreviewChecker delegates to; checkAccess
     * receives the FileInfo built by the checker.
     */
    public interface PreviewSource {
        /**
         * @return 파일 목록
         */
        Observable<Map.Entry<Attachment2, String>> getEntries();

        Single<Boolean> checkAccess(Attachment2 fileInfo);
    }
}
