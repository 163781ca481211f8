/*
 * Response status: result code, message and success flag, built with Lombok.
 */
package com.dorvitro.common.data.model.response;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Builder
@ToString
@Getter
public class Header {
  int resultCode;
  String resultMessage;
  boolean isSuccessful;
}
