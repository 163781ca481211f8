/*
 * Analytics events for launch-time popups: maintenance, forced update, optional update and notice
 * screens. Each is paired with the Action constant of the same name under Category.Launching.
 * Every label is null, so the action string alone identifies the event.
 */
package com.dorvitro.messenger.analytics;

public enum EventLaunching implements TrackingEvent {
    /**
     * Each popup has one constant for being shown plus one for each button response. Forced update
     * has only the app store response, while optional update also allows postponing.
     */
    LaunchingMaintainingPopup(Category.Launching, Action.LaunchingMaintainingPopup, null),
    LaunchingMaintainingShowDetail(Category.Launching, Action.LaunchingMaintainingShowDetail, null),
    LaunchingForcedUpdatePopup(Category.Launching, Action.LaunchingForcedUpdatePopup, null),
    LaunchingForcedUpdateOpenAppStore(Category.Launching, Action.LaunchingForcedUpdateOpenAppStore, null),
    LaunchingOptionalUpdatePopup(Category.Launching, Action.LaunchingOptionalUpdatePopup, null),
    LaunchingOptionalUpdateOpenAppStore(Category.Launching, Action.LaunchingOptionalUpdateOpenAppStore, null),
    LaunchingOptionalUpdatePostpone(Category.Launching, Action.LaunchingOptionalUpdatePostpone, null),
    LaunchingNoticePopup(Category.Launching, Action.LaunchingNoticePopup, null),
    LaunchingNoticeConfirm(Category.Launching, Action.LaunchingNoticeConfirm, null),
    LaunchingNoticeShowDetail(Category.Launching, Action.LaunchingNoticeShowDetail, null),
    ;

    private final Category category;
    private final Action action;
    private final String label;

    EventLaunching(Category category, Action action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }

    @Override
    public String getCategory() {
        return category.toString();
    }

    @Override
    public String getAction() {
        return action.toString();
    }

    /**
     * Always null for this enum.
     */
    @Override
    public String getLabel() {
        return label;
    }
}
