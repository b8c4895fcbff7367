/*
 * Lists the four password display types a PasswordView can be set to.
 */
package com.zaltatro.game.sdk.ui.widget;

public enum PasswordType {
	NUMBER, 
	TEXT, 
	TEXTVISIBLE, 
	TEXTWEB;
}
