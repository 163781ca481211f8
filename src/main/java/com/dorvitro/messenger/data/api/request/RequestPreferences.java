/*
 * Pairs a category with a value whose type the caller chooses.
 */
package com.dorvitro.messenger.data.api.request;

import lombok.ToString;

@ToString
public class RequestPreferences<T> {
    public String category;
    public T value;
}
