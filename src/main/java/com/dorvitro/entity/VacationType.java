/*
 * Absence kinds; each @SerializedName gives the string Gson reads and writes, e.g. JSON
 * "sick_leave" maps to SICK_LEAVE.
 */
package com.dorvitro.entity;

import com.google.gson.annotations.SerializedName;

public enum VacationType {
    @SerializedName("business_trip")
    BUSINESS_TRIP, //출장중

    @SerializedName("education")
    EDUCATION, //교육중

    @SerializedName("sick_leave")
    SICK_LEAVE, //병가중

    @SerializedName("vacation")
    VACATION, //휴가중

    @SerializedName("temporary_rest")
    TEMPORARY_REST, //휴식중

    @SerializedName("etc")
    ETC,

    @SerializedName("hidden")
    HIDDEN
}
