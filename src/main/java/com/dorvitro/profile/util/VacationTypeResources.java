/*
 * Maps a VacationType to its string resource id or to its localized label. Both methods check the
 * same five types in the same order and differ only at the end. getVacationTypeResId returns the
 * "etc" resource for any other value, including null. getVacationTypeLabel returns the "etc" label
 * only for ETC and the caller's default for anything else.
 */
package com.dorvitro.profile.util;

import android.content.Context;

import com.dorvitro.entity.VacationType;
import com.dorvitro.profile.R;

public class VacationTypeResources {

    public static int getVacationTypeResId(VacationType vacationType) {
        // Calling equals on the constant lets a null vacationType fall through to the else branch
        // instead of throwing.
        if (VacationType.BUSINESS_TRIP.equals(vacationType)) {
            return R.string.business_trip;
        } else if (VacationType.EDUCATION.equals(vacationType)) {
            return R.string.education;
        } else if (VacationType.SICK_LEAVE.equals(vacationType)) {
            return R.string.sick_leave;
        } else if (VacationType.TEMPORARY_REST.equals(vacationType)) {
            return R.string.temporary_rest;
        } else if (VacationType.VACATION.equals(vacationType)) {
            return R.string.vacation;
        } else {
            return R.string.etc;
        }
    }

    public static String getVacationTypeLabel(Context context, VacationType vacationType, String defaultValue) {
        if (VacationType.BUSINESS_TRIP.equals(vacationType)) {
            return context.getString(R.string.business_trip);
        } else if (VacationType.EDUCATION.equals(vacationType)) {
            return context.getString(R.string.education);
        } else if (VacationType.SICK_LEAVE.equals(vacationType)) {
            return context.getString(R.string.sick_leave);
        } else if (VacationType.TEMPORARY_REST.equals(vacationType)) {
            return context.getString(R.string.temporary_rest);
        } else if (VacationType.VACATION.equals(vacationType)) {
            return context.getString(R.string.vacation);
        } else if (VacationType.ETC.equals(vacationType)) {
            return context.getString(R.string.etc);
        }

        // Reached for null or any value not matched above; defaultValue is returned as given, even
        // if it is null.
        return defaultValue;
    }
}
