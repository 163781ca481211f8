/*
 * Holds the list of translated strings; toString embeds the list's own string form, so a null list
 * prints as translatedText=null.
 */
package com.dorvitro.common.data.model.response.translator;

import java.util.List;

public class ResponseTranslate {
    List<String> translatedText;

    @Override
    public String toString() {
        return "ResponseTranslate(" +
                "translatedText=" + getTranslatedText() +
                ")";
    }
    public List<String> getTranslatedText() {
        return translatedText;
    }
}
