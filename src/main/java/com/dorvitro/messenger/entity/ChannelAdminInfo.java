/*
 * Pairs a flag for admin usage with a list of admin strings, as a Lombok data object with a
 * builder.
 */
package com.dorvitro.messenger.entity;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ChannelAdminInfo {
    private boolean useAdmin;
    private List<String> admins;
}
