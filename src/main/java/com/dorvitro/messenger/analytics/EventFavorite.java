/*
 * Analytics events for adding and removing favorites, split by chat kind. The action field tells
 * add from remove, while the label, which each add and remove pair shares, tells direct chats from
 * group chats.
 */
package com.dorvitro.messenger.analytics;

public enum EventFavorite implements TrackingEvent {
    FavoriteDirectChatAdd(Category.Favorite, Action.FavoriteAdd, "1:1 대화"),
    FavoriteDirectChatRemove(Category.Favorite, Action.FavoriteRemove, "1:1 대화"),
    FavoriteGroupChatAdd(Category.Favorite, Action.FavoriteAdd, "주제 대화/그룹 대화"),
    FavoriteGroupChatRemove(Category.Favorite, Action.FavoriteRemove, "주제 대화/그룹 대화"),

    ;
    private final Category category;
    private final Action action;
    private final String label;

    EventFavorite(Category category, Action action, String label) {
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
     * Never null here, unlike the click events.
     */
    @Override
    public String getLabel() {
        return label;
    }
}
