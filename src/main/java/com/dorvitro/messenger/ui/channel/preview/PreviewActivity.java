/*
 * Shows a swipeable full-screen gallery of attached files, opened on the file whose id arrives in
 * the intent. readIntent builds the file list from one of two sources: image messages in the
 * message repository when no gathering type is given, or cached search files otherwise. It then
 * finds the starting index and hands the list to PreviewPagerAdapter. Page changes and image-load
 * callbacks from PreviewImageFragment go through selectPage or refreshButtons, which update the
 * "n/total" counter, the download button and the delete button. Delete and download work on the
 * entry at the current position.
 */
package com.dorvitro.messenger.ui.channel.preview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.account.ServiceRepository;
import com.dorvitro.entity.MessengerSetting;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.FileMessage;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.GatheringType;
import com.dorvitro.messenger.domain.MessageRepository;
import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.ui.common.BaseActivity;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;
import com.dorvitro.messenger.ui.filter.FilterType;
import com.dorvitro.messenger.ui.search.viewmodel.SearchRepository;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.dorvitro.repository.RepositoryHolder;
import com.google.android.gms.common.util.CollectionUtils;
import com.gun0912.tedpermission.TedPermissionResult;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class PreviewActivity extends BaseActivity {

    private ImageView backButton;
    private ImageView downloadButton;
    private ImageView deleteButton;
    private TextView countText;
    private View buttonLayout;

    private ViewPager viewPager;
    private PreviewPagerAdapter adapter;
    /**
     * The same list object is handed to the adapter, so removing an entry here also changes what
     * the pager shows.
     */
    private List<FileMessage> fileMessages;
    private int currentPosition = 0;
    private String channelId;
    /**
     * Holds the ids of files whose image failed to load. The download button is disabled for them,
     * and the list is only ever added to.
     */
    private List<String> failedFileIds = new ArrayList<>();
    private GatheringType gatheringType;

    private CompositeDisposable disposables = new CompositeDisposable();
    private final ChannelRepository channelRepository = DataComponent.getChannelRepository();
    private final RepositoryHolder repositoryComponent = new RepositoryHolder();
    private final ServiceRepository settingRepository = repositoryComponent.getSettingRepository();
    private final LoginRepository accountManager = repositoryComponent.getTenantContext();
    private final MessageRepository messageRepository = DataComponent.getMessageRepository();

    /**
     * Without a gathering type, readIntent takes its images from the message repository rather
     * than the search cache.
     */
    public static Intent createIntent(Activity from, String imageFileId, String channelId) {
        return createIntentForType(from, imageFileId, channelId, null);
    }

    public static Intent createIntentForType(Activity from, String imageFileId, String channelId, GatheringType gatheringType) {
        Intent intent = new Intent(from, PreviewActivity.class);
        intent.putExtra("extra_attach_image_id", imageFileId);

        // The channel id extra is put only when non-empty, so readIntent then reads null for
        // channelId.
        if (!TextUtils.isEmpty(channelId)) {
            intent.putExtra("extra_channel_id", channelId);
        }
        if (null != gatheringType) {
            intent.putExtra("extra_gathering_type", gatheringType);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();

        Intent intent = getIntent();
        if (intent != null) {
            readIntent(intent);
            InAppNotificationUtil.observeNotifications(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing drops any pending delete request, so its callback cannot touch views after the
        // activity is destroyed.
        if (disposables != null && !disposables.isDisposed()) disposables.clear();
    }

    private void setupViews() {
        setContentView(R.layout.activity_preview);

        viewPager = findViewById(R.id.preview_viewpager);
        buttonLayout = findViewById(R.id.btn_layout);
        backButton = findViewById(R.id.btn_back);
        downloadButton = findViewById(R.id.btn_download);
        deleteButton = findViewById(R.id.btn_delete);
        countText = findViewById(R.id.count_text);

        backButton.setOnClickListener(this::onBackClicked);
        downloadButton.setOnClickListener(this::onDownloadClicked);
        deleteButton.setOnClickListener(this::onDeleteClicked);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onDownloadClicked(View view) {
        // Both storage permissions must already be held. Otherwise they are requested, and a grant
        // downloads whichever page is current at that moment.
        if (hasPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            downloadFile(viewPager.getCurrentItem());
        } else {
            requestPermission();
        }
    }

    private void onDeleteClicked(View view) {
        // The entry is captured before the asynchronous delete. The later removal therefore
        // targets this object even if the user swipes to another page meanwhile.
        final FileMessage deleteFile = fileMessages.get(currentPosition);
        disposables.add(messageRepository.delete(channelId, fileMessages.get(currentPosition).getMessageId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> removeMessage(deleteFile), error -> showRequestError(error))
        );
    }

    private void removeMessage(FileMessage file) {
        // Removal is by object, not by index. The adapter returns POSITION_NONE, so
        // notifyDataSetChanged rebuilds the pages, and an empty list closes the screen.
        fileMessages.remove(file);
        adapter.notifyDataSetChanged();
        if (fileMessages.isEmpty()) {
            finish();
        } else {
            selectPage(currentPosition);
        }
    }

    private void showRequestError(Throwable error) {
        Toast.makeText(this, R.string.alert_request_message_fail, Toast.LENGTH_SHORT).show();
    }

    private void readIntent(Intent intent) {
        String imageFileId = intent.getStringExtra("extra_attach_image_id");
        channelId = intent.getStringExtra("extra_channel_id");
        gatheringType = (GatheringType) intent.getSerializableExtra("extra_gathering_type");

        if (null == gatheringType) {
            fileMessages = loadImageMessages();
        } else {
            // When channelId equals the fake id of FilterType.CHANNEL, null is passed as the
            // channel to the cache lookup.
            List<Pair<String, AttachFile>> _files = SearchRepository.getCachedFiles(FilterType.CHANNEL.getFakeId().equals(channelId) ? null : channelId, gatheringType);
            fileMessages = toFileMessages(_files);
        }
        // Falls back to the first file when no file id matches.
        currentPosition = indexOfFile(imageFileId, fileMessages);

        // The counter is one-based. For example, index 0 of 5 files shows "1/5".
        countText.setText((currentPosition + 1) + "/" + fileMessages.size());

        setupPagerAdapter();
    }

    private List<FileMessage> loadImageMessages() {
        List<Message> messages = DataComponent.getMessageRepository()
                .getMessageList();

        List<FileMessage> imageMessage = new ArrayList<>();

        // Keeps only messages whose MIME top-level type is "image" and that have a thumbnail. For
        // example, "image/png" splits to "image", while a null MIME type leaves "" and is skipped.
        for (Message message : messages) {
            if (null != message.getFile()) {
                String type = "";
                if (null != message.getFile().mimeType) {
                    type = message.getFile().mimeType.split("/")[0];
                }
                if ("image".equals(type) && message.getFile().thumbnail != null) {
                    imageMessage.add(new FileMessage(message.getId(), message.getFile()));
                }
            }
        }

        return imageMessage;
    }

    private List<FileMessage> toFileMessages(List<Pair<String, AttachFile>> _files) {

        List<FileMessage> _messages = new ArrayList<>();
        for (Pair<String, AttachFile> _file : _files) {
            // The pair's first element becomes the message id, and the attachment is its second
            // element.
            _messages.add(new FileMessage(_file.first, _file.second));
        }

        return _messages;
    }

    private void setupPagerAdapter() {
        // Load callbacks refresh the buttons for currentPosition, not for the reported file,
        // because only the current page's buttons are on screen.
        adapter = new PreviewPagerAdapter(getSupportFragmentManager(), fileMessages, new PreviewImageFragment.PreviewImageListener() {

            @Override
            public void onToggleControls() {
                if (buttonLayout.getVisibility() == View.VISIBLE) {
                    buttonLayout.setVisibility(View.GONE);
                } else {
                    buttonLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onImageLoadFailed(String fileId) {
                failedFileIds.add(fileId);
                refreshButtons(currentPosition);
            }

            @Override
            public void onImageLoaded(String fileId) {
                refreshButtons(currentPosition);
            }
        });

        viewPager.setAdapter(adapter);
        // The page-change listener is added only after setCurrentItem, so this jump does not call
        // selectPage. That is why readIntent sets the counter itself.
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * This is the single place where the current index, the counter and the buttons change
     * together on a page switch.
     */
    private void selectPage(int position) {
        currentPosition = position;
        countText.setText((currentPosition + 1) + "/" + fileMessages.size());
        refreshButtons(position);
    }

    private void downloadFile(int position) {
        AttachFile file = null;
        // Any RuntimeException, such as a missing attachment or an out-of-range index, is logged
        // together with the file details if they were read, and the user sees a failure toast.
        try {
            FileMessage fileMessage = fileMessages.get(position);
            file = fileMessage.getAttachFile();
            Uri fileUri = buildFileUri(file.channelId, file.id);
            downloadFile(fileUri.toString(), file.fileName, file.mimeType);
        } catch (RuntimeException e) {
            StringBuilder builder = new StringBuilder(String.valueOf(e.getMessage()));
            if (null != file) {
                builder.append("\n");
                builder.append(file.toString());
            }

            BaseLog.w(Logger.LogType.TRACKING_LOG, builder.toString());
            Toast.makeText(this, R.string.message_download_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts the entries before the first id match. For ids [a, b, c], "b" gives 1. With "x" the
     * loop ends at 3, which equals the size, so the result is 0.
     */
    private int indexOfFile(String fileId, List<FileMessage> fileMessages) {
        int index = 0;
        for (FileMessage fileMessage : fileMessages) {
            if (fileMessage.getAttachFile().getId().equals(fileId)) {
                break;
            }
            index++;
        }
        return index < fileMessages.size() ? index : 0;
    }

    /**
     * Returns false for an empty list or a position past the end, which keeps the download button
     * enabled.
     */
    private boolean isDownloadFailed(int position) {
        if (CollectionUtils.isEmpty(fileMessages)) {
            return false;
        }
        if (fileMessages.size() <= position) {
            return false;
        }
        return failedFileIds.contains(fileMessages.get(position).getAttachFile().id);
    }

    /**
     * The checks run in order. An empty list or an out-of-range position gives false. A ME channel
     * allows deletion regardless of who posted the file. Otherwise the file must be the user's
     * own, the channel must not be archived, the setting must allow deletion, and the file must
     * still be within the deletable period. blockingGet waits on the calling thread for each
     * value.
     */
    private boolean canDelete(int position) {
            if(CollectionUtils.isEmpty(fileMessages)){
                return false;
            }
            if(fileMessages.size() <= position) {
                return false;
            }

            FileMessage fileMessage = fileMessages.get(position);
            ChannelType channelType = channelRepository.getChannelType(channelId).blockingGet();
            if(channelType.equals(ChannelType.ME)){
                //나와의 채널이면 삭제가능
                return true;
            }

            String myId = accountManager.getMemberId();
            String fileMemberId = fileMessage.getAttachFile().memberId;
            String memberId = myId;

            if(!memberId.equals(fileMemberId)){
                //my memberId와 파일에 있는 memberId가 같지 않으면 삭제 못함.
                return false;
            }

            //보관된(archived) 채널은 삭제하지 않는다
            boolean archived = channelRepository.isArchived(channelId);
            if(archived){
                return false;
            }

            MessengerSetting messengerSetting = settingRepository.getMessengerSetting().blockingGet();

            // The period is in minutes, and a negative value means no limit.
            int userDeletablePeriod = messengerSetting.getMessageDeletablePeriodMinutes();
            boolean canDeleteMessage = messengerSetting.isCanDeleteMessage();
            boolean isWithinDeletablePeriod = isWithinDeletablePeriod(userDeletablePeriod, fileMessage.getAttachFile().createdAt);

            if(canDeleteMessage && isWithinDeletablePeriod){
                //메시지 삭제 권한이 있고, my 메시지이고, 메시지 삭제가능 기간 내이면
                return true;
            }

            return false;
    }

    /**
     * 메시지 삭제가능 기간내인지 확인
     * @param userDeletablePeriod 삭제 가능기간(분 단위), 음수이면 제한없음
     * @param timeSentUTC 전송되었던 시간
     * @return true : 제한없음이거나 삭제가능기간내일 때.
     *         false : 삭제 가능기간이 아닌 경우
     * */
    private boolean isWithinDeletablePeriod(int userDeletablePeriod, long  timeSentUTC){
        long currentTimeUTC = System.currentTimeMillis();
        // The 60L literal makes the multiplication long. For example, 5 minutes becomes 300000 ms.
        long userDeletablePeriodMillis = userDeletablePeriod * 60L * 1000;

        // Example with a period of 5 minutes: a file sent 2 minutes ago gives 300000 - 120000 =
        // 180000, so true. A file sent 6 minutes ago gives -60000, so false. A period of 0 gives
        // false once any time has passed.
        long subTimeDifference= userDeletablePeriodMillis   - (currentTimeUTC -timeSentUTC);

        if(userDeletablePeriod < 0){
            //음수(제한없음)일 때 무조건 true
            return true;
        }

        //0 이하일 때
        //currentTimeUTC - timeSentUTC >= userDeletablePeriodMillis
        if(subTimeDifference <= 0 ){
            return false;
        }else{
            return true;
        }

    }

    /**
     * Both buttons are recomputed together on each page change and each image load result.
     */
    private void refreshButtons(int position) {
        updateDownloadButton(position);
        updateDeleteButton(position);
    }

    private void updateDownloadButton(int position) {
        boolean failed = isDownloadFailed(position);
        // A failed file gets the disabled icon and a disabled button. Any other file gets the
        // normal icon and is clickable.
        downloadButton.setImageDrawable(ContextCompat.getDrawable(this,
                failed ? R.drawable.ic_file_download_disabled : R.drawable.ic_file_download));
        downloadButton.setEnabled(!failed);
    }

    private void updateDeleteButton(int position) {
        deleteButton.setVisibility(canDelete(position) ? View.VISIBLE : View.GONE);
    }

    private void requestPermission() {
        requestPermissions(R.string.permission_relation_title_check, R.string.permission_relation_message_for_download, -1, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPermissionGranted, PreviewActivity::logPermissionError);
    }

    private void onPermissionGranted(TedPermissionResult permissionResult) {
        downloadFile(viewPager.getCurrentItem());
    }

    private static void logPermissionError(Throwable throwable) {
        BaseLog.w(throwable);
    }

    public Uri buildFileUri(String channelId, String fileId) {
        // This one URL pattern serves both the download here and the image load in
        // PreviewImageFragment. The channel id and file id fill the two %s slots after the base
        // URL.
        return Uri.parse(String.format(Locale.getDefault(), HttpClientFactory.getBaseUrl() + "/messenger/v1/api/channel/%s/file/%s", channelId, fileId));
    }
}
