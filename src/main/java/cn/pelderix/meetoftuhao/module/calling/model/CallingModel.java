/*
 * Contract for loading hot anchors by page number and last id, and for reading the loaded list.
 */
package cn.pelderix.meetoftuhao.module.calling.model;

import java.util.ArrayList;

import cn.pelderix.meetoftuhao.module.calling.data.AnchorInfo;

/** 热门主播列表；结果以 Handler 消息送达（0 成功，1 失败） */
public interface CallingModel {
	void loadHotAnchors(int pageNum, String lastId);

	ArrayList<AnchorInfo> getAnchorList();
}
