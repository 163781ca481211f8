/*
 * Request body for translating a list of text strings between two languages, with the format fixed
 * to "text".
 */
package com.dorvitro.common.data.model.request.translator;

import java.util.List;

public class RequestTranslate {
    private final String format;
    private final List<String> text;
    private final String sourceLanguage;
    private final String targetLanguage;

    public RequestTranslate(List<String> text, String sourceLanguage, String targetLanguage) {
        this.format = "text";
        this.text = text;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
    }
}
