package com.pridalio.android.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelephonyUtils {

    /**
     * May return null when the device exposes no telephony service; every method below checks for
     * that.
     */
    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Returns the MCC+MNC (mobile country code + mobile network code) of the current registered operator.
     * 5 or 6 decimal digits.
     *
     * @return The MCC+MNC of the current registered operator.
     */
    public static String getNetworkOperator(Context context) {
        final TelephonyManager telephonyManager = TelephonyUtils.getTelephonyManager(context);
        // Null here means there is no telephony service, not an empty operator.
        if (null == telephonyManager) {
            return null;
        }
        return telephonyManager.getNetworkOperator();
    }

    public static String getNetworkOperatorName(Context context) {
        final TelephonyManager telephonyManager = TelephonyUtils.getTelephonyManager(context);
        if (null == telephonyManager) {
            return null;
        }
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * Returns the ISO country code equivalent of the SIM provider's country code.
     * @return the ISO country code
     */
    public static String getSimCountryIso(Context context) {
        final TelephonyManager telephonyManager = TelephonyUtils.getTelephonyManager(context);
        if (null == telephonyManager) {
            return null;
        }
        // Passed through unchanged. AuditLogger treats both a null and an empty result as absent.
        return telephonyManager.getSimCountryIso();
    }

}
