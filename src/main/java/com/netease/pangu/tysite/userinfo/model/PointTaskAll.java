/*
 * Parses the points-task summary and its task list from JSON and caches it in a file under the
 * app's internal cache directory. saveFileSystem encodes the object and its tasks to JSON and
 * writes that file. readFileSystem feeds the file back through parsePointTask, so the saved JSON
 * must carry every key that parser requires, or the read returns null.
 */
package com.netease.pangu.tysite.userinfo.model;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.JSONUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointTaskAll{
	public static final String POINTTASK_FILE = "pointtask.data";
	public static final String POINTTASK_FILE_PATH = "/TY/pointtasks/";
	public int continuousSigninDays;
	public int totalSigninDays;
	public int unfinishedCount;
	public boolean isAllMustTodoListDone;
	public boolean signInToday;
	public List<PointTask> tasks =new ArrayList<PointTask>();
	
	
	/**
	 * The five summary fields, the tasks array and all ten keys of each task are mandatory; any
	 * JSONException makes the whole result null, even when some tasks were already added.
	 */
	public static PointTaskAll parsePointTask(JSONObject pJsonObject) {
		PointTaskAll allPointTask = new PointTaskAll();
		try {
			allPointTask.unfinishedCount = pJsonObject.getInt("unfinishedCount");
			allPointTask.totalSigninDays = pJsonObject.getInt("totalSigninDays");
			allPointTask.continuousSigninDays = pJsonObject.getInt("continuousSigninDays");
			allPointTask.signInToday = pJsonObject.getBoolean("signInToday");
			allPointTask.isAllMustTodoListDone = pJsonObject.getBoolean("isAllMustTodoListDone");
			JSONArray array = pJsonObject.getJSONArray("tasks");
			for (int i = 0; i < array.length(); i++) {
				PointTask pointTask = new PointTask();
				JSONObject jsonObject = array.getJSONObject(i);
				pointTask.id = jsonObject.getInt("id");
				pointTask.app = jsonObject.getInt("app");
				pointTask.point = jsonObject.getInt("point");
				pointTask.title = jsonObject.getString("title");
				pointTask.status = jsonObject.getInt("status");
				pointTask.introducton = jsonObject.getString("introducton");
				pointTask.appNative = jsonObject.getInt("appNative");
                pointTask.type = jsonObject.getInt("type");
				pointTask.href = jsonObject.getString("href");
				pointTask.star = jsonObject.getInt("star");
				allPointTask.tasks.add(pointTask);
			}
		} catch (JSONException e) {
			allPointTask = null;
			e.printStackTrace();
		}
		return allPointTask;

	}

	public static PointTaskAll readFileSystem(){
		// The file sits at the internal cache path plus /TY/pointtasks/pointtask.data, the same
		// path saveFileSystem writes.
		File cacheFile = new File(SystemContext.getInstance().getInternalCachePath() + POINTTASK_FILE_PATH,
				POINTTASK_FILE);
		if (cacheFile.exists()){
			try {
				String json = FileUtils.readInStream(new FileInputStream(cacheFile));
				return PointTaskAll.parsePointTask(new JSONObject(json));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached when the file is absent, cannot be opened or fails to parse, so the caller gets
		// null in each case.
		return  null;
	}
	
	public static void saveFileSystem(PointTaskAll pPointTaskAll ){

        try {
            // The put below replaces whatever the encoder produced under "tasks" with an array of
            // individually encoded PointTask objects.
            JSONObject result =JSONUtils.encodeObjectToJson(pPointTaskAll);
            JSONArray array = new JSONArray();
            for(PointTask p : pPointTaskAll.tasks){
                array.put(JSONUtils.encodeObjectToJson(p));
            }
            result.put("tasks",array);
            FileUtils.writeFile(result.toString().getBytes(),SystemContext.getInstance().getInternalCachePath() + POINTTASK_FILE_PATH,POINTTASK_FILE);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
