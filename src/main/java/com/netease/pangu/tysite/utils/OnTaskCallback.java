package com.netease.pangu.tysite.utils;

import java.io.Serializable;

/**
 * 定义任务接口回调
 */
public interface OnTaskCallback extends Serializable {
	/**
	 * 成功时回调
	 */
	public void success();

	/**
	 * 接口调用失败，并提供默认提示文案
	 * 
	 * @param defaultDescId
	 */
	public void fail(int defaultDescId);
}
