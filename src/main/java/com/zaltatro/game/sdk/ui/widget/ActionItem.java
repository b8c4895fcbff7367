package com.zaltatro.game.sdk.ui.widget;

/**
 * An entry a KGPopupWindow subclass may add in populateActionItems.
 */
public class ActionItem {
}
