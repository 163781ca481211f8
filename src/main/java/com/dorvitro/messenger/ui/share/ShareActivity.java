/*
 * Receives share intents and lets a logged-in user pick a channel to send the shared text or files
 * to. onCreate either hands the intent to the login launcher or resolves it into an action. Text
 * and file shares show a channel list whose callbacks set the selected channel, while files are
 * first turned into local paths on an io thread. The toolbar share button is enabled only when a
 * channel is selected and file preparation has finished. Pressing it stores the channel on the
 * action, starts the action and closes the screen, while network state updates drive a
 * disconnected banner.
 */
package com.dorvitro.messenger.ui.share;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.DMApplication;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.constants.NetworkState;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.ui.common.BaseActivity;
import com.dorvitro.messenger.ui.common.widget.NetworkDisconnectedView;
import com.dorvitro.messenger.ui.intent.ActionResolver;
import com.dorvitro.messenger.ui.intent.ActivityAction;
import com.dorvitro.messenger.ui.intent.FileShareAction;
import com.dorvitro.messenger.ui.intent.TextShareAction;
import com.dorvitro.messenger.ui.main.MainActivity;
import com.dorvitro.messenger.ui.main.channelList.ChannelListFragment;
import com.dorvitro.messenger.ui.main.listener.ChannelListCallback;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.system.FileUtils;
import com.dorvitro.messenger.util.ui.LauncherIntents;
import com.dorvitro.messenger.util.ui.RepeatingToast;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.SingleSubject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseActivity implements ChannelListCallback {
    private ActivityAction shareContent;
    private NetworkDisconnectedView disconnectedView;
    private Menu menu;
    private String selectedChannelId;
    /**
     * Starts true so text shares are ready at once; prepareFiles clears it until the file paths
     * arrive.
     */
    private boolean shareReady = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isLogged()) {
            startLogin();
        } else {
            init();
        }
    }

    private void startLogin() {
         LauncherIntents.launchWithShareIntent(this, getIntent());
    }

    private void init() {
        shareContent = ActionResolver.resolve(getIntent());

        if (shareContent == null) {
            openMainScreen();
        } else if (shareContent instanceof TextShareAction) {
            showShareLayout();
        } else if (shareContent instanceof FileShareAction) {
            showShareLayout();
            // Up to 50 URIs are prepared. More than that shows a confirm dialog that cannot be
            // cancelled and whose callback finishes the activity.
            if (((FileShareAction) shareContent).getUris().size() <= 50) {
                prepareFiles();
            } else {
                CommonDialog confirmDialog = DialogFactory.createConfirmDialog(this,
                        getString(R.string.alert_select_attach_max), this::finish);
                confirmDialog.setCancelable(false);
                confirmDialog.show();
            }
        } else {
            // Any other resolved action is started directly, and the screen closes without ever
            // setting the share layout.
            BaseLog.e("Unexpected intent : " + shareContent.toString());
            shareContent.start(this);
            finish();
        }

        // Network 상태 LiveData observe
        DMApplication.getNetworkStateLiveData().observe(this, this::onNetworkStateChanged);
    }

    private void openMainScreen() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void showShareLayout() {
        setContentView(R.layout.activity_share);
        disconnectedView = findViewById(R.id.disconnect);

        setSupportActionBar(findViewById(R.id.toolbar));
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // A recreated activity already holds its restored fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.channel_list_container) != null) {
            return;
        }
        ChannelListFragment channelListFragment = ChannelListFragment.newInstance(true);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.channel_list_container, channelListFragment);
        ft.commit();
    }

    private void prepareFiles() {
        // Keeps the share button disabled while files are copied; a repeating toast shows progress
        // until the result arrives.
        shareReady = false;
        RepeatingToast repeatingToast = new RepeatingToast(this, R.string.share_loading_file).show();
        onDownloadResult((FileShareAction) shareContent)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<String>>() {
                    @Override
                    public void onSuccess(List<String> pathList) {
                        // Delivered on the main thread, so the menu can be touched here; the
                        // button is re-evaluated because a channel may already have been clicked
                        // during the copy.
                        shareReady = true;
                        ((FileShareAction) shareContent).setFilePaths(pathList);
                        updateShareButton();
                        repeatingToast.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        BaseLog.w(e);
                        repeatingToast.cancel();
                        finish();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Kept so updateShareButton can toggle the share item later; until the menu exists, those
        // updates change nothing.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.toolbar_share) {
            submitShare();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    private void submitShare() {
        // The selected channel is stored on the action before it starts. The activity finishes in
        // every case, including when shareContent is neither type.
        if (shareContent instanceof TextShareAction) {
            ((TextShareAction)shareContent).setChannelId(selectedChannelId);
            shareContent.start(this);
        } else if (shareContent instanceof FileShareAction) {
            ((FileShareAction)shareContent).setChannelId(selectedChannelId);
            shareContent.start(this);
        }
        finish();
    }

    @Override
    public void onChannelListRefreshed() {
        // Each refresh clears the selection, which disables the button until another channel is
        // clicked.
        selectedChannelId = null;
        updateShareButton();
    }

    @Override
    public void onChannelClicked(Channel channel) {
        selectedChannelId = channel.getChannelId();
        updateShareButton();
    }

    private void updateShareButton() {
        // Both a selected channel and finished file preparation are needed to enable the item;
        // with no menu yet, nothing changes.
        if (this.menu != null && this.menu.findItem(R.id.toolbar_share) != null) {
            if ((selectedChannelId == null) || !shareReady) {
                this.menu.findItem(R.id.toolbar_share).setEnabled(false);
            } else {
                this.menu.findItem(R.id.toolbar_share).setEnabled(true);
            }
        }
    }

    @Override
    public void onNetworkStateChanged(NetworkState networkState) {
        updateNetworkState(networkState);
    }

    private void updateNetworkState(NetworkState networkState) {
        // Network updates are observed in every init branch, but only screens that set the share
        // layout have a banner to update.
        if(disconnectedView == null) {
            return;
        }

        disconnectedView.setNetworkState(networkState);
    }

    private Single<List<String>> onDownloadResult(FileShareAction fileShareAction) {
        // Each URI is copied in order on an io thread, and one list of usable paths is emitted
        // through the subject. An error in the stream still emits the paths gathered so far
        // instead of failing the Single.
        SingleSubject<List<String>> subject = SingleSubject.create();
        Observable.fromIterable(fileShareAction.getUris())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer() {

                    // Filled only in onNext, which observeOn delivers one item at a time on an io
                    // thread.
                    List<String> pathList = new ArrayList<>();
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        copyUri((Uri) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        subject.onSuccess(pathList);
                    }

                    @Override
                    public void onComplete() {
                        subject.onSuccess(pathList);
                    }

                    public void copyUri(Uri uri) {
                        // A file URI pointing inside the app's data directory is skipped, as is
                        // any URI whose resolved path lands there. Skipped or failed URIs simply
                        // add no entry to the list.
                        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && isAppPrivatePath(uri.getPath())) {
                            BaseLog.w("Unsupported share uri : " + uri);
                            return;
                        }
                        String path = FileUtils.getFilePath(ShareActivity.this, uri);
                        if (StringUtils.isNotEmpty(path) && isAppPrivatePath(path)) {
                            BaseLog.w("Unsupported share uri : " + uri);
                            return;
                        }
                        String extension = resolveExtension(uri, fileShareAction.getMimeType());
                        // With no resolvable path, the content is copied into the external cache.
                        // A path whose last segment has no dot is also copied, so the cached copy
                        // can carry an extension.
                        if(StringUtils.isEmpty(path)) {
                            BaseLog.d("COPY START");
                            path = copyToCache(uri, extension);
                            BaseLog.d("COPY END");
                        } else {
                            String name = lastPathSegment(path);
                            if(!name.contains(".")) {
                                path = copyToCache(uri, extension);
                            }
                        }

                        if(StringUtils.isNotEmpty(path)) {
                            pathList.add(path);
                        }
                    }
                });
        return subject.hide();
    }

    private String copyToCache(Uri uri, String extension) {
        ContentResolver contentResolver = getContentResolver();
        try {
            // Returns null when the stream can't be opened, the cache path can't be built, or the
            // write fails; the caller then leaves the URI out.
            InputStream inputStream = contentResolver.openInputStream(uri);
            if(inputStream != null) {
                String cachePath = buildCachePath(uri, extension);
                if(cachePath != null && FileUtils.writeStreamToFile(inputStream, cachePath)) {
                    return cachePath;
                }
            }
        } catch (FileNotFoundException e) {
            BaseLog.w(e);
        }
        return null;
    }

    /**
     * Builds a path under the external cache dir. Contacts shares get a unique temp file named
     * contacts*.vcf, and other files go into a fresh folder under the URI's last path segment. Any
     * exception, including a null cache dir, yields null.
     */
    private String buildCachePath(Uri uri, String extension) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(getExternalCacheDir().getPath());
            sb.append("/");

            if(isContactsVcf(uri, extension)) {
                sb.append(File.createTempFile("contacts", ".vcf", getExternalCacheDir()).getName());
            } else {
                // Each copy gets a folder of its own, so shared files of the same name keep their
                // own content.
                sb.append(FileUtils.createFolderIn(getExternalCacheDir()).getName()).append("/");
                // The name comes from the URI's own path, not from any resolved file path.
                String lastPathSegment = lastPathSegment(uri.getPath());
                sb.append(lastPathSegment);
                // For example, a URI path ending in /notes with extension txt becomes
                // <cache>/<folder>/notes.txt; with an empty extension the name becomes notes
                // followed by a bare dot.
                if (!lastPathSegment.contains(".")) {
                    sb.append(".");
                    sb.append(extension);
                }
            }
            return sb.toString();
        } catch (NullPointerException e) {
            BaseLog.w(e);
        } catch (Exception e) {
            BaseLog.w(e);
        }
        return null;
    }

    private boolean isAppPrivatePath(String path) {
        if (path == null) {
            return false;
        }
        try {
            // Canonical forms are compared so that '..' segments and symbolic links are resolved
            // before the prefix check. The separator suffix keeps a sibling such as
            // <dataDir>-other from matching. When canonicalization fails, the path is treated as
            // private and skipped.
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            BaseLog.w(e);
            return true;
        }
    }

    /**
     * Java's split drops trailing empty strings, so a trailing slash returns the segment before
     * it; for example, a/b/ gives b.
     */
    private String lastPathSegment(String uriPath) {
        String[] split = uriPath.split("/");
        return split[split.length - 1];
    }

    /**
     * Prefers the extension mapped from the share's mime type, then one derived from the URI. Only
     * 3- or 4-character results are accepted; anything else, or any exception, gives an empty
     * string.
     */
    private String resolveExtension(Uri uri, String mimeType) {
        try {
            String extension = FileUtils.getExtensionFromMimeType(mimeType);
            if (extension != null && (extension.length() == 3 || extension.length() == 4)) {
                return extension;
            }

            extension = FileUtils.getExtensionFromUri(this, uri);
            if (extension != null) {
                if (extension.length() == 3 || extension.length() == 4)
                    return extension;
                else
                    return "";
            }

            return "";
        }catch (NullPointerException e) {
            BaseLog.w("getExtention NPE : " + uri, e);
            return "";
        } catch (Exception e) {
            BaseLog.w(e);
            return "";
        }
    }

    /**
     * Requires an authority. With one, either the contacts provider authority or an extension
     * containing vcf routes the share to a contacts*.vcf cache file, regardless of the URI's own
     * name.
     */
    private boolean isContactsVcf(Uri uri, String extension) {
        return uri.getAuthority() != null && (uri.getAuthority().contains("com.android.contacts") || extension.contains("vcf"));
    }
}
