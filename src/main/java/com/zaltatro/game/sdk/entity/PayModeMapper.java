/*
 * Translates pay modes 0 to 5 into other int codes; any other input comes back unchanged.
 */
package com.zaltatro.game.sdk.entity;

public class PayModeMapper {

	/**
	 * For example 2 returns 28 and 3 returns 0, while 6 or -1 pass through as given.
	 */
	public static int convertMode(int mode) {
		if (mode == 0) {
			mode = 29;
		} else if (mode == 1) {
			mode = 48;
		} else if (mode == 2) {
			mode = 28;
		} else if (mode == 3) {
			mode = 0;
		} else if (mode == 4) {
			mode = 43;
		} else if (mode == 5) {
			mode = 44;
		}
		return mode;
	}
}
