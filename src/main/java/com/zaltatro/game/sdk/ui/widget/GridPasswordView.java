/*
 * Has no fields or methods; only its nested listener interface is declared.
 */
package com.zaltatro.game.sdk.ui.widget;

/**
 * Grid password input; holds the change listener type PasswordView names.
 */
public class GridPasswordView {

	public interface OnPasswordChangedListener {
	}
}
