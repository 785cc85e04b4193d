package com.netease.pangu.tysite.yukaxiu;

import com.netease.pangu.tysite.yukaxiu.model.YukaShowInfo;

import java.util.List;

/**
 * request returns the shows from the given offset, and onDataChanged receives an updated list.
 */
public interface YuKaDetailRequestListener {
	List<YukaShowInfo> request(int offset);
	void onDataChanged(List<YukaShowInfo> list);
}
