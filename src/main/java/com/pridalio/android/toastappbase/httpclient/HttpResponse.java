package com.pridalio.android.toastappbase.httpclient;

/**
 * Mutable result filled in by HttpsRequest.doRequest. Fields that were never set keep their
 * defaults: null strings, 0 length and 0 status.
 */
public class HttpResponse {
    private String content;
    /**
     * Filled with content.length(), a count of characters after line breaks are dropped. It is not
     * a byte count, and not the Content-Length header.
     */
    private long contentLength;
    private String contentType;
    private String responseHeader;
    /**
     * Stays 0 when no connection could be created, or when an IOException came before the status
     * was read.
     */
    private int statusCode;
    private String statusMessage;

    /**
     * Gets the content of the response.
     *
     * @return Content of the response.
     */
    public String getContent() {
        return this.content;
    }

    /**
     * Gets the content length of the response.
     *
     * @return Content length of the response.
     */
    public long getContentLength() {
        return this.contentLength;
    }

    /**
     * Gets the content type of the response.
     *
     * @return Content type of the response.
     */
    public String getContentType() {
        return this.contentType;
    }

    /**
     * Gets the header of the response.
     *
     * @return Header of the response.
     */
    public String getResponseHeader() {
        return this.responseHeader;
    }

    /**
     * Gets the status code of the response.
     *
     * @return Status code of the response.
     */
    public int getStatusCode() {
        return this.statusCode;
    }

    /**
     * Gets the status message of the response.
     *
     * @return Status message of the response.
     */
    public String getStatusMessage() {
        return this.statusMessage;
    }

    /**
     * Sets the content of the response.
     *
     * @param content Content of the response.
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Sets the content length of the response.
     *
     * @param contentLength Content length of the response.
     */
    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    /**
     * Sets the content type of the response.
     *
     * @param contentType Content type of the response.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Sets the header of the response.
     *
     * @param responseHeader Header of the response.
     */
    public void setResponseHeader(String responseHeader) {
        this.responseHeader = responseHeader;
    }

    /**
     * Sets the status code of the response.
     *
     * @param statusCode Status code of the response.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Sets the status message of the response.
     *
     * @param statusMessage Status message of the response.
     */
    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
