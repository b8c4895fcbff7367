/*
 * Holds an amount range from min to max and a ratio; getRatio returns the value set through
 * setPercent.
 */
package com.zaltatro.game.sdk.entity;

/**
 * 一个金额区间（min 到 max）及其比例
 */
public class ExchangeRatio {

	private int min;
	private int max;
	private double percent;

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public double getRatio() {
		return percent;
	}
}
