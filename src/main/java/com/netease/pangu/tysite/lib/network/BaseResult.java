/*
 * Carries a response's raw text and integer code. NetworkManager reports its own failures by
 * setting only raw, which leaves rawCode at 0.
 */
package com.netease.pangu.tysite.lib.network;

public class BaseResult {

	protected String raw;

	protected int rawCode;

	public void setRaw(String raw) {
		this.raw = raw;
	}

	public String getRaw() {
		return raw;
	}

	public void setRawCode(int rawCode) {
		this.rawCode = rawCode;
	}

	public int getRawCode() {
		return rawCode;
	}

	@Override
	public String toString() {
		return "[ raw" + raw + ",rawCode:" + rawCode + "]";
	}
}
