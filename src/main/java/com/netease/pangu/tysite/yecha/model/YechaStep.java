/*
 * Holds one mutable int step value, set at construction and changed through its setter.
 */
package com.netease.pangu.tysite.yecha.model;

public class YechaStep {


	public YechaStep(int yechaStep){
		this.yechaStep = yechaStep;
	}
	private int yechaStep;

	public int getYechaStep() {
		return yechaStep;
	}

	public void setYechaStep(int yechaStep) {
		this.yechaStep = yechaStep;
	}
}
