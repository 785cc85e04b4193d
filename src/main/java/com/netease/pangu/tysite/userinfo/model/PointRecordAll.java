/*
 * Parses a points summary and its record list from a JSON object into public fields.
 */
package com.netease.pangu.tysite.userinfo.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointRecordAll{
	
	/**
	 * Starts empty, so a parsed summary with no records has an empty list.
	 */
	public List<PointRecord> pointRecords =new ArrayList<PointRecord>();
	public long point;
	public long totalGainPoint;
	
	
	/**
	 * Every key is required. A missing or mistyped field, at the top level or in any record,
	 * throws JSONException, and the method then returns null and discards records already parsed.
	 * An empty pointRecords array yields an empty list.
	 */
	public static PointRecordAll parsePointRecords(JSONObject pJsonObject) {
		PointRecordAll pointRecordAll = new PointRecordAll();
		try {
			pointRecordAll.point = pJsonObject.getLong("point");
			pointRecordAll.totalGainPoint = pJsonObject.getLong("totalGainPoint");
			JSONArray array = pJsonObject.getJSONArray("pointRecords");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				PointRecord pointRecord = new PointRecord();
				pointRecord.id = jsonObject.getInt("id");
				pointRecord.status = jsonObject.getInt("status");
				pointRecord.checkManager = jsonObject.getString("checkManager");
				pointRecord.playerId = jsonObject.getInt("playerId");
				pointRecord.urs = jsonObject.getString("urs");
				pointRecord.approach = jsonObject.getInt("approach");
				pointRecord.approachStr = jsonObject.getString("approachStr");
				pointRecord.time = jsonObject.getLong("time");
                pointRecord.count = jsonObject.getInt("count");
				pointRecordAll.pointRecords.add(pointRecord);
			}
		} catch (JSONException e) {
			pointRecordAll = null;
			e.printStackTrace();
		}
		return pointRecordAll;

	}

}
