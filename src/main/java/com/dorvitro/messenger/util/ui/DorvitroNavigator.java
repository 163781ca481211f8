package com.dorvitro.messenger.util.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.DMApplication;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.dorvitro.DorvitroResponse;
import com.dorvitro.messenger.data.dorvitro.Post;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;

public final class DorvitroNavigator {

    public static void navigateTo(Context context, String url, String tenantId) {
        BaseLog.d("@@ moveTo " + url);

        // deep link handling
        if (tryDeepLink(context, url, tenantId))
            return;

        if (tryMailLink(context, url, tenantId))
            return;

        // open project task
        if (tryProjectPost(context, url, tenantId))
            return;

        // dorvitro wiki
        if (tryDriveFile(context, url, tenantId)) {
            return;
        }

        if (tryDorvitroDriveUrl(context, url, tenantId)) {
            return;
        }

        openInBrowser(context, url);
    }

    private static boolean tryMailLink(Context context, String url, String tenantId) {
        if (url.contains(".dorvitro.com/mail/")) {
            int idx = url.lastIndexOf("mails/");
            if (idx != -1) {
                try {
                    URL urlParser = new URL(url);
                    String mailId = url.substring(idx + "mails/".length());
                    openMail(context, mailId, tenantId, urlParser.getHost());
                    return true;
                } catch (MalformedURLException e) {
                    BaseLog.e(e);
                }
            }
        }

        return false;
    }

    private static boolean tryDeepLink(Context context, String url, String tenantId) {
        if (url.contains("dorvitro://")) {
            Uri uri = Uri.parse(url);
            String deepLink;
            Set<String> queryParameters = uri.getQueryParameterNames();
            if (queryParameters.isEmpty()) {
                deepLink = url + "?tenantId=" + tenantId;
            } else {
                deepLink = url + "&tenantId=" + tenantId;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(deepLink));

            launchIntent(context, intent, null);

            return true;
        }

        return false;
    }

    private static boolean tryProjectPost(Context context, String url, String tenantId) {
        boolean isLinkParsed;
        ProjectUrlChecker projectUrlChecker = new ProjectUrlChecker(url);
        // The short form is tried first; the full form is parsed only if the short form does not
        // match.
        isLinkParsed = projectUrlChecker.parseShortUrl() || projectUrlChecker.parseFullUrl();

        if (isLinkParsed) {
            // With both a project code and a post number the task can be opened straight away; a
            // link that yields only a post id needs a server lookup to get them.
            if (!TextUtils.isEmpty(projectUrlChecker.getProjectCode()) && !TextUtils.isEmpty(projectUrlChecker.getPostNumber())) {
                try {
                    URL urlParser = new URL(url);
                    openTask(context, projectUrlChecker.getProjectCode(), projectUrlChecker.getPostNumber(), projectUrlChecker.getCommentId(), tenantId, urlParser.getHost());
                    return true;
                } catch (MalformedURLException e) {
                    BaseLog.e(e);
                }
            } else if (!TextUtils.isEmpty(projectUrlChecker.getPostId())) {
                // Returns true before the lookup finishes, so navigateTo stops here and any
                // browser fallback comes from the response or error handler.
                loadPostAndOpen(context, url, projectUrlChecker, tenantId);
                return true;
            }
        }

        return false;
    }

    /**
     * Opens wiki pages: the link is claimed only when the parse yields both a wiki id and a page
     * id; the comment id is optional.
     */
    private static boolean tryDriveFile(Context context, String url, String tenantId) {
        WikiUrlChecker.WikiData wikiData = WikiUrlChecker.parseWikiUrl(url);
        if (wikiData != null && wikiData.wikiId != null && wikiData.pageId != null) {
            try {
                URL urlParser = new URL(url);
                openPage(context, wikiData.wikiId, wikiData.pageId, wikiData.commentId, tenantId, urlParser.getHost());
                return true;
            } catch (MalformedURLException e) {
                BaseLog.e(e);
            }
        }

        return false;
    }

    private static boolean tryDorvitroDriveUrl(Context context, String url, String tenantId) {
        DorvitroDriveUrlPatternChecker.DriveData driveData = DorvitroDriveUrlPatternChecker.parse(url);
        if (driveData != null) {
            try {
                URL urlParser = new URL(url);
                // The file id is checked first. Per DorvitroDriveUrlPatternChecker, a drive-files
                // URL sets only fileId, a drive URL sets driveId and possibly folderId, and the
                // important URL sets driveId to important; a drive-files URL with no trailing
                // number sets neither, so this returns false and the link goes to the browser.
                if (driveData.fileId != null) {
                    openDriveFile(context, driveData.fileId, tenantId, urlParser.getHost());
                    return true;
                } else if (driveData.driveId != null) {
                    openDrive(context, driveData.driveId, tenantId, driveData.folderId, urlParser.getHost());
                    return true;
                }
            } catch (MalformedURLException e) {
                BaseLog.e(e);
            }
        }

        return false;
    }

    /**
     * Fetches the post by id and handles the result on the main thread, since both handlers start
     * activities; a failed request opens the original URL in the browser.
     */
    private static void loadPostAndOpen(Context context, String url, ProjectUrlChecker projectUrlChecker, String tenantId) {
        DataComponent.getDorvitroService().getPostInfo(projectUrlChecker.getPostId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> handlePostResponse(context, url, projectUrlChecker, tenantId, response),
                        throwable -> handlePostError(context, url, throwable)
                );
    }

    private static void handlePostResponse(Context context, String url, ProjectUrlChecker projectUrlChecker,
                                           String tenantId, DorvitroResponse response) throws MalformedURLException {
        if (response != null && response.getHeader() != null && response.getHeader().isSuccessful) {
            URL urlParser = new URL(url);
            // The result content is cast to Post; a successful response with no result or content
            // falls back to the browser. Project code and number come from the server, while the
            // comment id still comes from the original URL.
            Post post = response.getResult() != null ? (Post) response.getResult().getContent() : null;
            if (post != null) {
                openTask(context, post.getProjectCode(), post.getNumber(), projectUrlChecker.getCommentId(), tenantId, urlParser.getHost());
            } else {
                openInBrowser(context, url);
            }
        } else {
            openInBrowser(context, url);
        }
    }

    private static void handlePostError(Context context, String url, Throwable t) {
        openInBrowser(context, url);
    }

    private static void openTask(Context context, String projectCode, String postNumber, String commentId, String tenantId, String domain) {
        String url = "dorvitro://tasks.dorvitro.com?projectCode=" + projectCode
                + "&postNum=" + postNumber
                + "&tenantId=" + tenantId
                + "&domain=" + domain;
        if (commentId != null && !commentId.isEmpty()) {
            url += ("&eventId=" + commentId);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        launchIntent(context, intent, null);
    }

    private static void openMail(Context context, String mailId, String tenantId, String domain) {
        String url = "dorvitro://mail.dorvitro.com?mailId=" + mailId
                + "&tenantId=" + tenantId
                + "&domain=" + domain;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        launchIntent(context, intent, null);
    }

    private static void openPage(Context context, String wikiId, String pageId, String commentId, String tenantId, String domain) {
        String url = "dorvitro://page.dorvitro.com?wikiId=" + wikiId
                + "&pageId=" + pageId
                + "&tenantId=" + tenantId
                + "&domain=" + domain;
        // Unlike openTask, an empty comment id is still appended here; only null is skipped.
        if (commentId != null) {
            url += ("&commentId=" + commentId);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));

        launchIntent(context, intent, null);
    }

    private static void openDriveFile(Context context, String fileId, String tenantId, String domain) {
        String url = "dorvitro://drive.dorvitro.com?fileId=" + fileId
                + "&tenantId=" + tenantId
                + "&domain=" + domain;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));

        launchIntent(context, intent, null);
    }

    private static void openDrive(Context context, String driveId, String tenantId, String folderId, String domain) {
        String url = "dorvitro://drive.dorvitro.com?driveId=" + driveId
                + "&tenantId=" + tenantId
                + "&domain=" + domain;

        // folderId는 fileId 파라미터로 전달
        if (!TextUtils.isEmpty(folderId)) {
            url += ("&fileId=" + folderId);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));

        launchIntent(context, intent, null);
    }

    /**
     * Fallback for links nothing else claims: a plain VIEW intent on the raw URL, without the
     * isInstalled check or the new-task flag that launchIntent uses. Any failure to start, not
     * only a missing handler, shows the app-not-found toast; only the generic case is logged.
     */
    private static void openInBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.alert_app_not_found, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, R.string.alert_app_not_found, Toast.LENGTH_SHORT).show();
            BaseLog.i(e);
        }
    }

    /**
     * The write methods share one pattern: the action is the app package name plus .action.WRITE,
     * and every query value goes through Uri.encode, so a title with spaces or & stays a single
     * parameter.
     */
    public static void writeProject(Context context, String toUserId, String title, String tenantId, String domain) {
        String action = DMApplication.getAppPackageName() + ".action.WRITE";
        Intent intent = new Intent(action);
        intent.setData(Uri.parse(String.format("dooray://project?toUserId=%s&title=%s&tenantId=%s&domain=%s", Uri.encode(toUserId), Uri.encode(title), Uri.encode(tenantId), Uri.encode(domain))));
        launchIntent(context, intent, null);
    }

    public static void writeCalendarEvent(Context context, String toUserName, String toUserEmail, String title, String tenantId, String domain) {
        String action = DMApplication.getAppPackageName() + ".action.WRITE";
        Intent intent = new Intent(action);
        intent.setData(Uri.parse(String.format("dorvitro://calendar?toUserName=%s&toUserEmail=%s&title=%s&tenantId=%s&domain=%s", Uri.encode(toUserName), Uri.encode(toUserEmail), Uri.encode(title), Uri.encode(tenantId), Uri.encode(domain))));
        launchIntent(context, intent, null);
    }

    public static void writeMail(Context context, String toUserName, String toUserEmail, String title, String tenantId, String domain) {
        String action = DMApplication.getAppPackageName() + ".action.WRITE";
        Intent intent = new Intent(action);
        intent.setData(Uri.parse(String.format("dooray://mail?toUserName=%s&toUserEmail=%s&title=%s&tenantId=%s&domain=%s", Uri.encode(toUserName), Uri.encode(toUserEmail), Uri.encode(title), Uri.encode(tenantId), Uri.encode(domain))));
        launchIntent(context, intent, null);
    }

    /**
     * Every caller in this class passes a null elseAction, so in practice a failed start is only
     * logged and, when isInstalled() reports false, the download dialog is shown.
     */
    private static void launchIntent(Context context, Intent intent, Runnable elseAction) {
        if (DMApplication.instance.isInstalled()) {
            try {
                // Android requires this flag when starting an activity from a context that is not
                // an Activity, such as the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if (elseAction != null) {
                    BaseLog.d("else action execute", e);
                    elseAction.run();
                } else {
                    BaseLog.w("Nothing to do when exception occurred.", e);
                }
            }
        } else if (elseAction != null) {
            elseAction.run();
        } else {
            showDownloadDialog(context);
        }
    }
    /**
     * Only the confirm button gets a listener here; it opens the store listing.
     */
    private static void showDownloadDialog(Context context) {
        DialogFactory.createTwoButtonDialog(context, null, context.getString(R.string.download_dorvitro_app),
                R.string.label_download, R.string.dialog_label_cancel)
                .setConfirmListener(() -> openMarketPage(context))
                .show();
    }

    private static void openMarketPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorvitro.all"));
        context.startActivity(intent);
    }
}
