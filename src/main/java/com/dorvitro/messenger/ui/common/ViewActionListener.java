package com.dorvitro.messenger.ui.common;

/**
 * 화면 액션 리스너
 */
public interface ViewActionListener {
    /**
     * Both take no arguments; implementers keep any state they need.
     */
    void onPrimaryAction();
    void onSecondaryAction();
}
