/*
 * Declares the password input operations: toggling or setting visibility, choosing a PasswordType,
 * listening for changes, clearing, reading and writing the password.
 */
package com.zaltatro.game.sdk.ui.widget;

interface PasswordView {

	void togglePasswordVisibility();
	
	void setPasswordType(PasswordType type);
	
	void setPasswordVisibility(boolean visible);

	void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener onPasswordChangedListener);

	void clearPassword();

	String getPassWord();

	void setPassword(String password);
}
