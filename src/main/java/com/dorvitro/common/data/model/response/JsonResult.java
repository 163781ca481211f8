/*
 * Single-item response: one typed content plus the references map that JsonContent parses.
 */
package com.dorvitro.common.data.model.response;

import java.io.Serializable;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Builder
@ToString
@Getter
public class JsonResult<T> extends JsonContent implements Serializable {
    T content;
    Map<String, Map> references;
}
