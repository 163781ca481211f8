/*
 * Event description whose category, action and label are sent by the tracker.
 */
package com.dorvitro.messenger.analytics;

public interface TrackingEvent {

    String getCategory();

    String getAction();

    String getLabel();
}
