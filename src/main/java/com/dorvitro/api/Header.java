/*
 * Result header inside each Payload, filled by Gson; absent isSuccessful stays false.
 */
package com.dorvitro.api;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@SuppressWarnings("unused")
@ToString
@Getter
@NoArgsConstructor
class Header {
    int resultCode;
    String resultMessage;
    boolean isSuccessful;
}
