/*
 * Lets the user pick device images in a three-column grid and returns the selection to the caller.
 * On create it starts a load through ImageGalleryPresenter, which answers with onItemsLoaded and
 * showFolders. A folder popup anchored to the toolbar title filters the grid through selectFolder
 * and onFolderChanged. Selection lives in AttachItemAdapter, and each change rebuilds the options
 * menu. That menu's single attach item shows the selected count; tapping it puts the selected
 * AttachItems in the result intent. Storage permission is requested on every start, and a first
 * load made without it is repeated once the permission is granted.
 */
package com.dorvitro.messenger.ui.common.imageGallery;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.Screen;
import com.dorvitro.messenger.data.view.AttachFolder;
import com.dorvitro.messenger.data.view.AttachItem;
import com.dorvitro.messenger.permission.PermissionHelper;
import com.dorvitro.messenger.ui.common.BaseActivity;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;
import com.dorvitro.messenger.ui.common.imageGallery.adapter.AttachItemAdapter;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ImageGalleryActivity extends BaseActivity implements GalleryContract.GalleryView {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RelativeLayout progressLayout;
    
    private AttachItemAdapter attachAdapter;
    private PopupMenu folderMenu;
    /**
     * Created with the activity and registered as a lifecycle observer in onCreate, so its
     * subscriptions are disposed on destroy.
     */
    private GalleryContract.GalleryPresenter presenter = new ImageGalleryPresenter(this, new AttachItemLoader());
    
    private boolean isReplyMode;
    /**
     * True when the first load ran before read permission was granted. onAllGranted clears it
     * after reloading, so later grants do not reload again.
     */
    private boolean loadedWithoutPermission;
    
    /**
     * In reply mode the selection is limited to one image.
     */
    public static Intent newIntent(Context context, boolean isReplyMode) {
        Intent i = new Intent(context, ImageGalleryActivity.class);
        i.putExtra("EXTRA_IS_REPLY", isReplyMode);
        return i;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero for both animation resources turns off the enter transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_grid_gallery_new);
        isReplyMode = getIntent().getBooleanExtra("EXTRA_IS_REPLY", false);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        progressLayout = findViewById(R.id.progress_layout);
        
        attachAdapter = new AttachItemAdapter(this);
        // Errors from the click stream are only logged.
        attachAdapter.observeItemClicks().subscribe(this::onItemSelected, BaseLog::w);
        // The title starts as the plain all label until showFolders replaces it with the counted
        // entry.
        setFolderTitle(getString(R.string.all));
        recyclerView.setAdapter(attachAdapter);
        getLifecycle().addObserver(presenter);
        
        //Analytics
        AnalyticsHolder.logScreen(Screen.ChannelOpenGallery);
        // Recorded before the load starts, so onAllGranted knows whether this load had access.
        loadedWithoutPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
        // Loading does not wait for permission. Results are posted to the main thread later, so
        // the hideLoading in onItemsLoaded follows this showLoading.
        presenter.loadItems(getContentResolver());
        showLoading();
        InAppNotificationUtil.observeNotifications(this);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; cancelling the request or opening settings finishes the activity.
        requestStoragePermissions();
    }
    
    private void requestStoragePermissions() {
        requestPermissionsWithRationale(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, "", "", new PermissionHelper.PermissionListener() {
            @Override
            public void onOpenSettings() {
                finish();
            }
    
            @Override
            public void onCancel() {
                finish();
            }
    
            @Override
            public void onPermissionResult(String[] permissions, int[] grantResults, boolean isAllGranted) {
        
            }
    
            @Override
            public void onAllGranted(String[] permissions) {
                // Only a load that started without permission is repeated, and only once.
                if (loadedWithoutPermission) {
                    loadedWithoutPermission = false;
                    presenter.loadItems(getContentResolver());
                    showLoading();
                }
            }
        });
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 100 is the id buildOptionsMenu gives the attach item.
            case 100:
                finishWithAttachments();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu creation and every invalidation rebuild the menu, so buildOptionsMenu clears
        // it first to avoid duplicate items.
        super.onCreateOptionsMenu(menu);
        buildOptionsMenu(menu);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        buildOptionsMenu(menu);
        return true;
    }
    
    private void buildOptionsMenu(Menu menu) {
        menu.clear();
        int selectedCount = attachAdapter.getSelectedIds().size();
        String attachTitle = getString(R.string.attachment);
        // Three selected items give "<attachment> (3)"; with none selected the plain label is
        // shown and the item is disabled.
        String title = (selectedCount > 0) ? String.format("%s (%d)", attachTitle, selectedCount) : attachTitle;
        MenuItem attachMenuItem = menu.add(Menu.NONE, 100, Menu.NONE, title);
        attachMenuItem.setEnabled(selectedCount > 0);
        attachMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
    
    /**
     * Adding is refused in two cases: in reply mode when one image is already chosen, and
     * otherwise once 50 are selected, so the 51st is blocked. After a toggle, the menu is
     * invalidated so the count in the title updates.
     */
    private void onItemSelected(AttachItem attachItem) {
        int selectedCount = attachAdapter.getSelectedIds().size();
        
        // 선택된 것을 선택해서 삭제할때는, 새로 추가되는 것이 아니기 때문에, 체크하지 않습니다.
        if (!attachAdapter.isSelected(attachItem.getId())) {
            if (isReplyMode && selectedCount >= 1) {
                DialogFactory.createConfirmDialogWithButton(this, null, getString(R.string.alert_reply_more_than_one_image), R.string.dialog_label_ok, null)
                        .show();
                return;
            }
            if (selectedCount >= 50) {
                DialogFactory.createConfirmDialogWithButton(this, null, getString(R.string.alert_select_attach_max), R.string.dialog_label_ok, null)
                        .show();
                return;
            }
        }
        
        attachAdapter.toggleSelection(attachItem);
        // 갤러리에서 사진 선택하면 상단에 글씨 표시되야 됨
        supportInvalidateOptionsMenu();
    }
    
    /**
     * Toolbar의 제목 TextView를 리플렉션으로 얻는다.
     *
     * @return TextView
     */
    private View findTitleView() {
        // Reads the Toolbar's private mTitleTextView field by reflection. Any failure, including a
        // missing field or a value that is not a TextView, is logged and yields null.
        View v = null;
        try {
            Field mTitleField = toolbar.getClass().getDeclaredField("mTitleTextView");
            mTitleField.setAccessible(true);
            v = (TextView) mTitleField.get(toolbar);
        } catch (NoSuchFieldException | NullPointerException | SecurityException e) {
            BaseLog.w("Reflection Exception", e);
        } catch (Exception e) {
            BaseLog.w(e);
        }
        return v;
    }
    
    private void finishWithAttachments() {
        // Ids are resolved against the presenter's full loaded list, not the current folder, so
        // items picked in other folders are included. The cast to ArrayList holds because
        // getSelectedItems builds an ArrayList.
        List<Long> selectedIds = attachAdapter.getSelectedIds();
        if (presenter != null) {
            List<AttachItem> selectedItems = presenter.getSelectedItems(selectedIds);
            Intent data = new Intent();
            data.putParcelableArrayListExtra(Intent.ACTION_ATTACH_DATA, (ArrayList) selectedItems);
            setResult(RESULT_OK, data);
        }
        
        // The result is set before leaving through onBackPressed.
        onBackPressed();
    }
    
    @Override
    public void onItemsLoaded(List<AttachItem> items) {
        hideLoading();
        attachAdapter.setItems(items);
    }
    
    @Override
    public void onFolderChanged(String folderName, List<AttachItem> items) {
        // The grid scrolls back to the top because the whole item set was replaced.
        supportInvalidateOptionsMenu();
        setFolderTitle(folderName);
        attachAdapter.setItems(items);
        recyclerView.scrollToPosition(0);
    }
    
    @Override
    public void onError(Throwable error) {
    }
    
    /**
     * Builds a new popup on each call, anchored to the title view. Entry 0 is always the all item,
     * followed by one "name(count)" entry per folder in the presenter's order. The all entry gets
     * "(total)" only when the total is above 0. The toolbar title is then taken from that entry,
     * for example "All(42)" followed by the triangle.
     */
    @Override
    public void showFolders(List<AttachFolder> folders, int totalCount) {
        folderMenu = new PopupMenu(this, findTitleView());
        Menu menu = folderMenu.getMenu();
        MenuItem all = menu.add(getString(R.string.all));
        for (AttachFolder folder : folders) {
            menu.add(buildFolderTitle(folder));
        }
        
        if (totalCount > 0) {
            all.setTitle(String.format("%s(%d)", getString(R.string.all), totalCount));
        }
        
        folderMenu.setOnMenuItemClickListener(this::onFolderMenuItemClicked);
        setFolderTitle(menu.getItem(0).getTitle());
    }
    
    /**
     * The folder name is everything before the last '(': "Camera(12) N" gives "Camera", and
     * "a(1)(3)" gives "a(1)". A title with no '(' (the all entry when the total is 0) makes
     * substring throw with index -1. That exception is logged and the folder stays unchanged. The
     * method returns false on every path.
     */
    private boolean onFolderMenuItemClicked(MenuItem item) {
        // 1. 제일 마지막 '(' 괄호 index를 구해서, 그 앞에 갯수까지만 짜른다.
        // 2. 뒤에 ')'는 사용하지 않는다. 이유는 가장 마지막 '(' 으로 이미 분리하기 때문이다.
        CharSequence title = item.getTitle();
        String origin = title == null ? null : title.toString();
        if (origin == null)
            return false;
        
        String folderTitle;
        try {
            int pos = origin.lastIndexOf("(");
            folderTitle = origin.substring(0, pos);
            if (presenter != null) {
                // The all label selects the full list; any other name filters by folder name.
                presenter.selectFolder(folderTitle.equals(getString(R.string.all)), folderTitle);
            }
        } catch (IndexOutOfBoundsException e) {
            BaseLog.e("NewGridGalleryActivity", "popup menu " + origin + " IndexOutOfBoundsException = " + e.getMessage());
        } catch (Exception e) {
            BaseLog.e("NewGridGalleryActivity", "popup menu onMenuItemClick " + origin + " exception = " + e.getMessage());
        }
        
        return false;
    }
    
    private void setFolderTitle(CharSequence title) {
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        // The appended triangle is only on the toolbar title; popup entries, which
        // onFolderMenuItemClicked parses, never contain it.
        builder.append(" \u25BD");
        setTitle(builder);
        TextView toolbarTitle = (TextView) findTitleView();
        if (toolbarTitle == null)
            return;
        // The listener is set again on every title change; if reflection returns null, the title
        // is not clickable.
        toolbarTitle.setOnClickListener(this::onTitleClicked);
    }
    
    private void onTitleClicked(View view) {
        // Taps before showFolders has built the popup are ignored.
        if (folderMenu == null)
            return;
        folderMenu.show();
    }
    
    /**
     * The count must be the last parenthesised part before any suffix, because
     * onFolderMenuItemClicked cuts at the last '('. The " N" marker for recent folders is drawn
     * blue at 80% size.
     */
    private Spannable buildFolderTitle(AttachFolder folder) {
        SpannableStringBuilder builder = new SpannableStringBuilder(folder.getFolderName());
        builder.append("(").append(String.valueOf(folder.getFileCount())).append(")");
        if (folder.isModifiedRecently()) {
            SpannableString newSpan = new SpannableString("N");
            newSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            newSpan.setSpan(new RelativeSizeSpan(.8f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" ").append(newSpan);
        }
        
        return builder;
    }
    
    public void showLoading() {
        // runOnUiThread lets these be called from any thread; on the main thread the change
        // happens immediately.
        runOnUiThread(this::showProgressLayout);
    }
    
    private void showProgressLayout() {
        if (progressLayout != null) progressLayout.setVisibility(View.VISIBLE);
    }
    
    public void hideLoading() {
        runOnUiThread(this::hideProgressLayout);
    }
    
    private void hideProgressLayout() {
        if (progressLayout != null) progressLayout.setVisibility(View.GONE);
    }
}
