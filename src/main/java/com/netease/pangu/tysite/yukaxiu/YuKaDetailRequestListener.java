package com.netease.pangu.tysite.yukaxiu;

import com.netease.pangu.tysite.yukaxiu.model.YukaShowInfo;

import java.util.List;

/**
 * request returns shows for a given type, and onDataChanged receives an updated list.
 */
public interface YuKaDetailRequestListener {
	List<YukaShowInfo> request(int type);
	void onDataChanged(List<YukaShowInfo> list);
}
