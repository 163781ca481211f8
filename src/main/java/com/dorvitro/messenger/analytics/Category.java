/*
 * Package-private analytics categories whose toString gives a display label; for example, Chat
 * yields "대화" as the reported category.
 */
package com.dorvitro.messenger.analytics;

enum Category {
    Chat("대화"),
    Message("메시지"),
    Setting("설정"),
    Favorite("즐겨찾기"),
    Click("클릭 지표"),
    Launching("Launching"),
    FirstRun("최초실행"),
    ReRun("재실행"),
    Uncategorized("기타");

    private final String name;

    Category(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
