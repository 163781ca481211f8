/*
 * A LinearLayout that renders one member's profile card. The constructor inflates the layout and
 * caches its child views, and setData fills them, hiding optional fields or showing "-" when a
 * value is empty. The profile image loads through Picasso as a circle over a circular background
 * layer. Its address is either the tenant base URL plus the profile path with a size parameter, or
 * an avatar URI built from the email when there is no path. Clicks on the phone, cellphone and
 * email fields go out as ProfileViewEvent values through a PublishSubject exposed as a hidden
 * Observable. The office-hour line shows a vacation in red instead of the hours when the member
 * has one.
 */
package com.dorvitro.profile.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvitro.common.utils.DisplayUtils;
import com.dorvitro.entity.Member;
import com.dorvitro.entity.Vacation;
import com.dorvitro.profile.ProfileViewEvent;
import com.dorvitro.profile.R;
import com.dorvitro.profile.util.AvatarUrl;
import com.dorvitro.profile.util.CircleTransformation;
import com.dorvitro.profile.util.VacationTypeResources;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ProfileView extends LinearLayout implements View.OnClickListener {
    private ImageView profileImage;
    private ImageView onOffMarkImage;
    private TextView nameText;
    private TextView nicknameText;
    private TextView telText;
    private TextView cellphoneText;
    private TextView emailText;
    private TextView officeHourText;
    private TextView corporateText;
    private TextView enoText;
    private View enoDivider;
    private TextView rankText;
    private ViewGroup positionContainer;
    /**
     * Fed only by onClick, and observers receive only events emitted after they subscribe.
     */
    private final PublishSubject<ProfileViewEvent> events = PublishSubject.create();

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches view_profile to this view, so initViews can find the children by id.
        inflate(context, R.layout.view_profile, this);
        initViews();
    }

    public void initViews() {
        profileImage = findViewById(R.id.profile_pic);
        nameText = findViewById(R.id.profile_name);
        nicknameText = findViewById(R.id.nick_name);
        telText = findViewById(R.id.profile_phone);
        cellphoneText = findViewById(R.id.profile_cellphone);
        onOffMarkImage = findViewById(R.id.onoff_mark);
        emailText = findViewById(R.id.profile_email);
        officeHourText = findViewById(R.id.profile_office_hour);
        corporateText = findViewById(R.id.profile_corporate);
        rankText = findViewById(R.id.rank);
        positionContainer = findViewById(R.id.position_container);
        enoText = findViewById(R.id.profile_eno);
        enoDivider = findViewById(R.id.profile_eno_divider);
    }

    public Observable<ProfileViewEvent> getProfileViewEventObservable() {
        return events.hide();
    }

    public void setData(Member member, int backgroundColor, String baseUrl, boolean statusVisibility, Picasso picasso, String eno, int placeholderRes) {
        // The image is requested first, and the fields are filled while it loads.
        loadProfileImage(picasso, baseUrl, member.getProfileUrl(), member.getEmailAddress(), backgroundColor, placeholderRes);
        onOffMarkImage.setVisibility(statusVisibility ? VISIBLE : GONE);
        setProfileNameText(member.getName());
        if (TextUtils.isEmpty(member.getNickname())) {
            nicknameText.setVisibility(GONE);
        } else {
            nicknameText.setText(member.getNickname());
        }

        if (TextUtils.isEmpty(member.getRank())) {
            rankText.setVisibility(GONE);
        } else {
            rankText.setText(member.getRank());
        }
        setPositionsVisibility(member);

        if (TextUtils.isEmpty(member.getCorporate())) {
            corporateText.setVisibility(GONE);
        } else {
            corporateText.setText(member.getCorporate());
        }
        // A click listener is set only when a value exists, so the "-" placeholder does not emit
        // an event.
        if (!TextUtils.isEmpty(member.getTel())) {
            telText.setText(member.getTel());
            telText.setOnClickListener(this);
        } else {
            telText.setText("-");
        }
        if (!TextUtils.isEmpty(member.getPhone())) {
            cellphoneText.setText(member.getPhone());
            cellphoneText.setOnClickListener(this);
        } else {
            cellphoneText.setText("-");
        }
        if (!TextUtils.isEmpty(member.getEmailAddress())) {
            emailText.setText(member.getEmailAddress());
            emailText.setOnClickListener(this);
        } else {
            emailText.setText("-");
        }

        // eno is the user code prepared by the caller; an empty value hides the divider and leaves
        // the text unchanged.
        if(!TextUtils.isEmpty(eno)) {
            enoDivider.setVisibility(VISIBLE);
            enoText.setText(eno);
        } else {
            enoDivider.setVisibility(GONE);
        }

        String vacationInfo = formatVacation(member);
        String officeHoursInfo = formatOfficeHours(member);

        // A vacation takes precedence over office hours, and only that case switches the text
        // color.
        if (!TextUtils.isEmpty(vacationInfo)) {
            officeHourText.setText(vacationInfo);
            officeHourText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fb3737));
        } else {
            officeHourText.setText(TextUtils.isEmpty(officeHoursInfo) ?  "-" : officeHoursInfo);
        }
    }

    /**
     * The member's main department and position become the first row. Each additional entry
     * follows after a 2dp Space, in the iteration order of the member's map.
     */
    private void setPositionsVisibility(Member member) {
        positionContainer.addView(createPositionItem(member.getDepartment(), member.getPosition()));
        Map<String, String> departmentToPosition = member.getAdditionalDepartmentToPosition();
        if (member.getAdditionalDepartmentToPosition() != null) {
            Set<Map.Entry<String, String>> entrySet = departmentToPosition.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                Space space = new Space(getContext());
                space.setMinimumHeight(DisplayUtils.dpToPx(2f));
                positionContainer.addView(space);
                positionContainer.addView(createPositionItem(entry.getKey(), entry.getValue()));
            }
        }
    }

    private View createPositionItem(String department, String position) {
        // With a null parent, the item root's layout_ attributes are ignored.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_department_to_position, null, false);
        TextView departmentView = itemView.findViewById(R.id.department);
        View middleBar = itemView.findViewById(R.id.divider);
        TextView positionView = itemView.findViewById(R.id.position);
        if (!TextUtils.isEmpty(department)) {
            departmentView.setText(department);
        }
        // The divider and position appear only when a position exists; an empty department keeps
        // the layout's default text.
        if (!TextUtils.isEmpty(position)) {
            positionView.setText(position);
            middleBar.setVisibility(View.VISIBLE);
            positionView.setVisibility(View.VISIBLE);
        }
        return itemView;
    }

    public ImageView getOnOffMarker() {
        return onOffMarkImage;
    }

    private void setProfileNameText(String text) {
        nameText.setText(text);
        // Posted so the check runs after layout, because getLineCount returns 0 before the text
        // has a layout.
        nameText.post(this::adjustNameTextSize);
    }

    private void adjustNameTextSize() {
        if (nameText.getLineCount() > 1) {
            // Names that wrap to more than one line get the double-line dimension; otherwise the
            // single-line one is used.
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.profile_activity_profile_name_double_line));
        } else {
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.profile_activity_profile_name_single_line));
        }
    }

    private void loadProfileImage(Picasso picasso, String baseUrl, String profileUrl, String emailAddress, int backgroundColor, int placeholderRes) {
        Uri uri = buildImageUri(baseUrl, profileUrl, emailAddress);
        // The image starts on the white circle until the load finishes.
        LayerDrawable errorBackground = createCircleBackground(ContextCompat.getColor(getContext(), R.color.white));
        LayerDrawable successBackground = createCircleBackground(backgroundColor);

        profileImage.setBackground(errorBackground);
        // errorBackground is passed as urlBg and successBackground as emptyBg. A loaded image
        // therefore keeps the white circle, and a failed load gets the circle in backgroundColor.
        loadImageInto(picasso, errorBackground, successBackground, uri.toString(), placeholderRes);
    }

    private LayerDrawable createCircleBackground(final int color) {
        LayerDrawable circleLayerDrawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.profile_circle_bg_line);
        if (circleLayerDrawable != null) {
            // mutate gives this drawable its own state, so setColor does not change other uses of
            // the same resource. If the drawable is missing, null is returned and the load
            // callbacks skip it.
            circleLayerDrawable = (LayerDrawable) circleLayerDrawable.mutate();
            GradientDrawable gradientDrawable = (GradientDrawable) circleLayerDrawable.findDrawableByLayerId(R.id.first_circle);
            gradientDrawable.setColor(color);
        }
        return circleLayerDrawable;
    }

    private Uri buildImageUri(String baseUrl, String profileUrl, String emailAddress) {
        int imageSize = getResources().getDimensionPixelSize(R.dimen.profile_activity_profile_image_size);
        // Without a profile path, the avatar URI is derived from the email address.
        if (TextUtils.isEmpty(profileUrl)) {
            return AvatarUrl.buildAvatarUri(emailAddress, imageSize);
        } else {
            return buildSizedUri(baseUrl, profileUrl, imageSize);
        }
    }

    private Uri buildSizedUri(String baseUrl, String profileUrl, int imageSize) {
        // baseUrl and profileUrl are joined with no separator added, then size is appended in
        // pixels; a 240px dimension gives size=240.
        return Uri.parse(baseUrl + profileUrl).buildUpon()
                .appendQueryParameter("size", String.valueOf(imageSize))
                .build();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the three fields that setData gave this listener reach here; other ids emit
        // nothing.
        if (id == R.id.profile_phone) {
            events.onNext(ProfileViewEvent.ACTION_TEL);
        } else if (id == R.id.profile_cellphone) {
            events.onNext(ProfileViewEvent.ACTION_CELLPHONE);
        } else if (id == R.id.profile_email) {
            events.onNext(ProfileViewEvent.ACTION_EMAIL);
        }
    }

    private void loadImageInto(Picasso picasso, Drawable urlBg, Drawable emptyBg, String uri, int placeholderRes) {
        picasso
                .load(uri)
                .placeholder(placeholderRes != 0 ? placeholderRes : R.drawable.ic_thumbnail_large)
                .transform(new CircleTransformation())
                .into(profileImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (urlBg != null) {
                            profileImage.setBackground(urlBg);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (emptyBg != null) {
                            profileImage.setBackground(emptyBg);
                        }
                        // On failure the placeholder is set again as the final image.
                        profileImage.setImageResource(placeholderRes != 0 ? placeholderRes : R.drawable.ic_thumbnail_large);
                    }
                });
    }

    /**
     * Examples: begin "09:00" and end "18:00" give "09:00~18:00"; only an end gives "~18:00";
     * neither gives "", which setData shows as "-".
     */
    private String formatOfficeHours(Member member) {
        if (member.getOfficeHours() != null) {
            StringBuilder officeHoursBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(member.getOfficeHours().getBegin())) {
                officeHoursBuilder.append(member.getOfficeHours().getBegin());
            }
            if (!TextUtils.isEmpty(member.getOfficeHours().getEnd())) {
                officeHoursBuilder.append("~").append(member.getOfficeHours().getEnd());
            }
            return officeHoursBuilder.toString();
        } else {
            return "";
        }
    }

    private String formatVacation(Member member) {
        // No vacation gives "", so setData falls back to office hours.
        if (member.getVacation() == null || !member.getVacation().hasVacation()) {
            return "";
        }
        StringBuilder vacationInfoBuilder = new StringBuilder();
        final Vacation vacation = member.getVacation();
        // The label for the vacation type comes first, and the range is added as " (start ~ end)"
        // only when both dates are present.
        vacationInfoBuilder.append(getContext().getString(VacationTypeResources.getVacationTypeResId(vacation.getType())));
        if(vacation.getStartedAt() != null && vacation.getEndedAt() != null) {
            vacationInfoBuilder.append(" (");
            vacationInfoBuilder.append(formatDate(vacation.getStartedAt()))
                                .append(" ~ ").append(formatDate(vacation.getEndedAt()));
            vacationInfoBuilder.append(")");
        }
        return vacationInfoBuilder.toString();
    }

    private String formatDate(Date date) {
        // The pattern comes from a string resource and is applied with the default locale; a new
        // formatter is made on each call.
        return new SimpleDateFormat(getContext().getString(R.string.profile_vacation_format), Locale.getDefault()).format(date);
    }
}
