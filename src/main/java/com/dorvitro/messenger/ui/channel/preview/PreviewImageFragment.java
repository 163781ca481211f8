/*
 * Displays one attached file as a zoomable image inside the preview pager. newInstance stores the
 * file's id, MIME type, channel id and forbidden-extension flag in the arguments. onViewCreated
 * binds the views, and each onStart reads those arguments and starts a Glide request with session
 * headers. The request's outcome toggles the progress, photo and no-image views and is reported to
 * PreviewImageListener. Taps on the photo ask the listener to toggle the host's controls.
 */
package com.dorvitro.messenger.ui.channel.preview;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorvitro.account.LoginRepository;
import com.dorvitro.messenger.AppConfig;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.FileMessage;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.repository.RepositoryHolder;
import com.github.chrisbanes.photoview.PhotoView;
import com.pridalio.android.toastappbase.log.BaseLog;

public class PreviewImageFragment extends Fragment {

    /**
     * The adapter sets the listener after creation and it is not kept in the arguments, so every
     * use checks it for null.
     */
    private PreviewImageListener listener;

    /**
     * The headers are built in loadFromArguments just before loadImage uses them.
     */
    private LazyHeaders glideHeaders;
    private View progressLayout;
    private PhotoView photoView;
    private View noImageView;

    /**
     * A null fileMessage leaves the arguments empty, so loadFromArguments finds no file id and
     * loads nothing.
     */
    public static PreviewImageFragment newInstance(FileMessage fileMessage) {
        PreviewImageFragment fragment = new PreviewImageFragment();

        Bundle args = new Bundle();
        if (fileMessage != null) {
            args.putString("ATTACH_FILE_ID", fileMessage.getAttachFile().getId());
            args.putString("ATTACH_FILE_MIME_TYPE", fileMessage.getAttachFile().getMimeType());
            args.putString("ATTACH_FILE_CHANNEL_ID", fileMessage.getAttachFile().getChannelId());
            args.putBoolean("ATTACH_FILE_IS_FORBIDDEN_EXTENSION", fileMessage.getAttachFile().isForbiddenExtension());
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_image, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loading here reruns the request each time the fragment starts, for example when the
        // screen returns from the background.
        loadFromArguments();
    }

    private void bindViews(View view) {
        photoView = view.findViewById(R.id.photo_view);
        progressLayout = view.findViewById(R.id.progress_layout);
        noImageView = view.findViewById(R.id.no_image_view);

        photoView.setOnClickListener(this::onPhotoClicked);
    }

    private void onPhotoClicked(View view) {
        if (listener != null) {
            listener.onToggleControls();
        }
    }

    private void loadFromArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) return;

        final String attachFileId = arguments.getString("ATTACH_FILE_ID");
        String mimeType = arguments.getString("ATTACH_FILE_MIME_TYPE");
        String channelId = arguments.getString("ATTACH_FILE_CHANNEL_ID");
        boolean isForbiddenExtension = arguments.getBoolean("ATTACH_FILE_IS_FORBIDDEN_EXTENSION", false);

        LoginRepository accountManager = new RepositoryHolder().getTenantContext();

        // Both ids are needed to build the file URL, so the request is skipped if either is
        // missing.
        if (null != attachFileId && null != channelId) {
            String cookie = accountManager.getSession().getKeyValue();
            // The request carries the session cookie, the app key and the device user agent.
            glideHeaders = new LazyHeaders.Builder()
                    .addHeader("Cookie", cookie)
                    .addHeader("App-key", AppConfig.getProjectId())
                    .addHeader("User-Agent", PreferenceProvider.getDevicePreference().getUserAgent())
                    .build();

            loadImage(attachFileId, channelId, mimeType, isForbiddenExtension);
        }
    }

    private void loadImage(String attachFileId, String channelId, String mimeType, boolean isForbiddenExtension) {
        if (getActivity() == null) return;

        // A forbidden extension shows the no-image view and reports a failure without any network
        // request.
        if (isForbiddenExtension) {
            showLoadError(attachFileId);
            return;
        }

        try {
            // The visibilities are reset first, so a retry after an earlier error shows the
            // progress view and the photo again.
            progressLayout.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.VISIBLE);
            noImageView.setVisibility(View.GONE);

            // This cast needs the fragment to be hosted by PreviewActivity, which owns
            // buildFileUri.
            Uri fileUri = ((PreviewActivity) getActivity()).buildFileUri(channelId, attachFileId);
            GlideUrl url = new GlideUrl(fileUri.toString(), glideHeaders);

            RequestBuilder requestBuilder = Glide.with(getContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener() {
                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            return handleResourceReady((Drawable) resource, model, target, dataSource, isFirstResource);
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                            BaseLog.i("onException e " + e + " / " + model);
                            showLoadError(attachFileId);
                            // Returning true marks the failure as handled, so Glide sets no error
                            // drawable on the target and the fragment's own no-image view shows
                            // instead.
                            return true;
                        }

                        public boolean handleResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressLayout.setVisibility(View.GONE);

                            if (listener != null) {
                                listener.onImageLoaded(attachFileId);
                            }

                            // Returning false lets Glide go on to put the drawable into photoView.
                            return false;
                        }
                    });

            // Any MIME type containing "gif", such as "image/gif", is loaded at its original size.
            if (mimeType != null && mimeType.contains("gif")) {
                requestBuilder.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            }

            requestBuilder.into(photoView);
        } catch (NullPointerException e) {
            BaseLog.d(e);
        } catch (Exception e) {
            BaseLog.d(e);
        }
    }

    private void showLoadError(String fileId) {
        progressLayout.setVisibility(View.GONE);
        photoView.setVisibility(View.GONE);
        noImageView.setVisibility(View.VISIBLE);

        if (listener != null) {
            listener.onImageLoadFailed(fileId);
        }
    }

    public void setListener(PreviewImageListener listener) {
        this.listener = listener;
    }

    public interface PreviewImageListener {
        void onToggleControls();

        void onImageLoadFailed(String fileId);

        void onImageLoaded(String fileId);
    }
}
