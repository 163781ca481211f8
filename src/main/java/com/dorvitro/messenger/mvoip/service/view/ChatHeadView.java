/*
 * Floating overlay window that stands for an ongoing call above other apps, showing either a
 * profile picture or the video view it registers with VoipRepository. Construction inflates the
 * layout, adds it to the window manager as an overlay, hides it and loads the avatar. After that,
 * callers toggle its visibility and content, and removeFromWindow takes it down.
 * onInterceptTouchEvent drags the window by raw touch deltas within the screen. A tap that was not
 * a drag opens CallActivity once per showing. The attached flag records whether the window was
 * added and guards removal and visibility changes.
 */
package com.dorvitro.messenger.mvoip.service.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventClick;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.service.renderer.SurfaceScreenRenderer;
import com.dorvitro.messenger.mvoip.ui.CallActivity;
import com.dorvitro.messenger.util.image.AvatarLoader;
import com.pridalio.android.toastappbase.log.BaseLog;

public class ChatHeadView extends RelativeLayout {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Display size, read once when the window is added; moveBy uses it to keep the head on screen.
     */
    private Point screenSize = new Point();

    private View rootView;
    private RelativeLayout chatHeadLayout;
    private RelativeLayout renderLayout;
    private RelativeLayout profileLayout;
    private ImageView profileImage;

    /**
     * Raw screen coordinates of the press and of the last handled move. Window deltas come from
     * the last point, and drag distance comes from the press point.
     */
    private float downRawX = 0, downRawY = 0;
    private float lastRawX = 0, lastRawY = 0;
    /**
     * Set once a drag passes 10 px, so the following up event is consumed instead of becoming a
     * click.
     */
    private boolean moved = false;
    /**
     * Blocks a second CallActivity launch from repeated taps until setVisibleChatHead resets it.
     */
    private boolean activityLaunched = false;
    /**
     * True only after addView succeeded; removal and visibility changes do nothing while it is
     * false.
     */
    private boolean attached = false;

    public ChatHeadView(Context context) {
        super(context);
        // In a layout preview nothing is inflated, registered or added to a window.
        if (isInEditMode()) {
            return;
        }

        this.init(context);
    }

    public ChatHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }

        this.init(context);
    }

    public ChatHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            return;
        }

        this.init(context);
    }

    private void init(Context context) {
        // With this as the parent, inflate attaches the layout and returns this view, so rootView
        // is the view added to the window.
        rootView = inflate(getContext(), R.layout.call_service_main, this);
        chatHeadLayout = rootView.findViewById(R.id.cheathead_layout);
        renderLayout = rootView.findViewById(R.id.render_layout);
        profileLayout = rootView.findViewById(R.id.profile_layout);
        profileImage = (ImageView) rootView.findViewById(R.id.itemPicture);

        chatHeadLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activityLaunched) {
                    Intent i = new Intent(context, CallActivity.class);
                    i.setAction("ACTION_SWITCH_FOREGROUND");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    activityLaunched = true;

                    // Analytics records whether the tapped head belonged to a voice call or a
                    // video call.
                    if (VoipRepository.instance.getCallType() == VoipRepository.CALL_TYPE.VOICE_CALL) {
                        AnalyticsHolder.logEventWithParam(EventClick.ClickVoipChatHead, "VoiceChatHeadView");
                    } else {
                        AnalyticsHolder.logEventWithParam(EventClick.ClickVoipChatHead, "VideoChatHeadView");
                    }
                }
            }
        });

        SurfaceScreenRenderer screenRenderer = rootView.findViewById(R.id.fullscreen_video_view);
        // Hands the overlay's video view to VoipRepository; nothing in this class draws into it.
        VoipRepository.instance.setChatheadScreenRenderer(screenRenderer);

        // The head is added hidden. setVisibleChatHead(false) hides it, and that call does nothing
        // if adding failed.
        this.addToWindow();
        this.setVisibleChatHead(false);
        this.setProfileImageUrl();
    }

    private void addToWindow() {
        try {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getSize(screenSize);

            // The window type follows the platform level: application overlay from O, system alert
            // from M, and phone before that. From O on, the older types are not accepted for app
            // overlays.
            int windowFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT :
                WindowManager.LayoutParams.TYPE_PHONE;

            // From M on, the window also keeps the screen on and may extend past the screen
            // bounds. Before M it is only non-focusable, so key input still goes to the window
            // below.
            int inputModeFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS :
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            // Wraps content and starts at offset (10, 10) from the top-left corner set by the
            // gravity below.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    10, 10, windowFlag,
                    inputModeFlag,
                    PixelFormat.TRANSLUCENT);

            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            windowManager.addView(rootView, layoutParams);

            attached = true;
        } catch (BadTokenException e) {
            BaseLog.w(e);
        } catch (Exception e) {
            BaseLog.w(e);
        }
    }

    private void moveBy(int x, int y) {

        // Moves are relative to the current window position: from x 100, a delta of -30 gives 70.
        int newX = layoutParams.x + x;
        int newY = layoutParams.y + y;

        // A move that would cross any edge is dropped whole, not clamped. From x 20, a delta of
        // -30 would give -10, so the head stays at 20.
        if (newX < 0 || newY < 0) {
            return;
        }

        try {
            // The right and bottom limits subtract the view's own size so the whole head stays on
            // screen.
            if (newX > screenSize.x - getWidth() || newY > screenSize.y - getHeight()) {
                return;
            }

            if (layoutParams != null) {
                layoutParams.x = newX;
                layoutParams.y = newY;

                windowManager.updateViewLayout(rootView, layoutParams);
            }
        } catch (BadTokenException e) {
            BaseLog.w(e);
        } catch (Exception e) {
            BaseLog.i(e.getMessage() + " / (x,y) = (" + x + ", " + y + ")");
        }
    }

    public void removeFromWindow() {
        try {
            if (attached) {
                // The flag is cleared before removing, so a failed removeView is not retried. The
                // profile layout is restored before the window goes away.
                attached = false;
                setRendererVisible(false);
                windowManager.removeView(rootView);
            }
        } catch (BadTokenException e) {
            BaseLog.w(e);
        } catch (Exception e) {
            BaseLog.i(e.getMessage() + " / " + attached);
        }
    }

    public void setVisibleChatHead(boolean visible) {
        if(!attached) {
            return;
        }

        // Every show or hide re-arms tapping, so the next tap can launch CallActivity again.
        activityLaunched = false;
        if (visible) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Video and profile picture are exclusive: one layout is visible while the other is GONE.
     */
    public void setRendererVisible(boolean visible) {
        if (visible) {
            profileLayout.setVisibility(View.GONE);
            renderLayout.setVisibility(View.VISIBLE);
        } else {
            profileLayout.setVisibility(View.VISIBLE);
            renderLayout.setVisibility(View.GONE);
        }
    }

    public void setProfileImageUrl() {
        try {
            // The avatar load is skipped when there is no connection model.
            if (profileImage != null && VoipRepository.instance.getConnectionModel() != null) {
                String profile = VoipRepository.instance.getConnectionModel().getProfileUrl();
                String emailAddress = VoipRepository.instance.getConnectionModel().getEmailAddress();

                AvatarLoader.loadProfileImage(getContext(), profileImage, profile, emailAddress, 74);
            }
        } catch (NullPointerException e) {
            BaseLog.w(e);
        } catch (Exception e) {
            BaseLog.w(e);
        }
    }

    /**
     * Intercepting lets a drag work even when the touch starts on the clickable child. Only the up
     * event of a completed drag is taken from the child.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int dx = 0;
        int dy = 0;
        float currentRawX = 0;
        float currentRawY = 0;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();

                lastRawX = downRawX;
                lastRawY = downRawY;
                break;

            case MotionEvent.ACTION_MOVE:
                currentRawX = event.getRawX();
                currentRawY = event.getRawY();
                // The delta from the previous move is truncated to int. Moving from 100.0 to 103.7
                // moves the window 3 px, and the 0.7 is lost because lastRawX still advances to
                // 103.7.
                dx = (int) (currentRawX - lastRawX);
                dy = (int) (currentRawY - lastRawY);
                moveBy(dx, dy);

                lastRawX = currentRawX;
                lastRawY = currentRawY;

                // Drag is measured from the press point. Once either axis passes 10 px, moved
                // stays set until the up event.
                float moveSizeX = Math.abs(downRawX - currentRawX);
                float moveSizeY = Math.abs(downRawY - lastRawY);
                if (moveSizeX > 10 || moveSizeY > 10) {
                    moved = true;
                }
                break;

            // Returning true on a drag's up event keeps the child's click listener from firing. A
            // plain tap falls through to the default handling.
            case MotionEvent.ACTION_UP:
                if (moved) {
                    moved = false;
                    return true;
                }

            default:
                break;
        }

        return super.onInterceptTouchEvent(event);
    }
}
