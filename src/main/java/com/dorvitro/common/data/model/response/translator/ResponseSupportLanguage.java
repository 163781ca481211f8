/*
 * Holds a language name and its iso8391Code, and prints both through the getters in toString.
 */
package com.dorvitro.common.data.model.response.translator;

public class ResponseSupportLanguage {

    private String language;
    private String iso8391Code;

    /**
     * Null fields print as the text null, for example ResponseSupportLanguage(language=null,
     * iso8391Code=null).
     */
    @Override
    public String toString() {
        return "ResponseSupportLanguage(" +
                "language=" + getLanguage() +
                ", iso8391Code=" + getIso8391Code() +
                ")";
    }
    public String getLanguage() {
        return language;
    }

    public String getIso8391Code() {
        return iso8391Code;
    }
}
