/*
 * Compares dotted version strings part by part and returns -1, 0 or 1.
 */
package com.dorvitro.messenger.util.common;

/**
 * Compares version strings in the format N(.N)*, for example 1, 1.0 or 1.0.7.
 */
public class VersionComparator {

    public static int compare(String thisVersion, String thatVersion) {
        String[] thisParts = thisVersion.split("\\.");
        String[] thatParts = thatVersion.split("\\.");
        int thisLength = thisParts.length;
        int thatLength = thatParts.length;
        int currentPart = 0;

        while (currentPart < thisLength &&
               currentPart < thatLength &&
               thisParts[currentPart].equals(thatParts[currentPart])) {
            ++currentPart;
        }

        // Parts are skipped while they are equal as text. The first differing part is then
        // compared as an integer, so 1.10 > 1.9. If one version runs out first, the longer one
        // wins: "1.0.7" against "1.0" gives 1, as does "1.0" against "1". A non-numeric part
        // throws NumberFormatException.
        if (currentPart < thisLength && currentPart < thatLength) {
            return Integer.signum((Integer.valueOf(thisParts[currentPart]))
                    .compareTo(Integer.valueOf(thatParts[currentPart])));
        } else {
            return Integer.signum(thisLength - thatLength);
        }
    }
}
