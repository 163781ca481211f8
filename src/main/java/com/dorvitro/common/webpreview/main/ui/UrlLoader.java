/*
 * Single-method abstraction for loading a URL into the preview.
 */
package com.dorvitro.common.webpreview.main.ui;

public interface UrlLoader {
    void load(String url);
}
