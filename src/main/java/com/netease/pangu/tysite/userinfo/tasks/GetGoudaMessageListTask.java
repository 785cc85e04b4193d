/*
 * Loads the list of gouda names from the server at most once every two hours, and otherwise from a
 * file cache in the app's files directory. onPreExecute shows an optional dialog and reads the
 * time of the last saved fetch from settings. doInBackground either fetches the list or returns
 * null. onPostExecute falls back to the cache on null, saves a fresh list to the cache, and hands
 * the result to the listener.
 */
package com.netease.pangu.tysite.userinfo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.GoudaNameInfo;
import com.netease.pangu.tysite.userinfo.service.GoudaService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;

import java.io.File;
import java.util.List;

public class GetGoudaMessageListTask extends AsyncTask<Void, Void, List<GoudaNameInfo>> {

	/**
	 * This key holds the time of the last fetch whose list was written to the cache, not the time
	 * of every attempt.
	 */
	private static final String TAG_LAST_GET_LIST = "tag_last_get_gouda_message_list";

    private static final String CACHE_FILE_PATH = "/goudanames/";
    private static final String CACHE_FILE_NAME = "goudanames.data";

    ProgressDialog mProgressDialog;

	Context mContext;

	OnGetGoudaMessageListener mListener;

	boolean mShowDialog;

	/**
	 * Read on the main thread in onPreExecute and used by doInBackground. It is 0 when nothing was
	 * saved, so the first run always fetches.
	 */
	long mLastGetListTime;

	public GetGoudaMessageListTask(Context context, boolean showDialog,OnGetGoudaMessageListener listener) {
		mContext = context;
		mShowDialog = showDialog;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (mShowDialog) {
			mProgressDialog = DialogUtils.showProgressDialog(mContext, "", "加载中... ");
		}

		mLastGetListTime = SystemContext.getInstance().getSettingPreferences().getLong(TAG_LAST_GET_LIST, 0);
	}

	@Override
	protected List<GoudaNameInfo> doInBackground(Void... params) {

		long currentTime = System.currentTimeMillis();

        // Two hours is 1000*60*60*2 = 7,200,000 ms. For example, a save 90 minutes ago gives
        // 5,400,000 ms, so the cache is used; a save 121 minutes ago gives 7,260,000 ms, so the
        // server is asked.
        if(currentTime - mLastGetListTime < 1000 * 60 * 60 * 2 ){
			return null;
		}

		List<GoudaNameInfo> list = GoudaService.getInstance().getGoudaNames();

		return list;
	}

	@Override
	protected void onPostExecute(List<GoudaNameInfo> result) {

		if (mShowDialog) {
			// mProgressDialog exists only when mShowDialog was true, so the same flag guards the
			// dismiss.
			mProgressDialog.dismiss();
		}

		// null means either the two-hour window is still open or the fetch failed, and both fall
		// back to the cache. The listener still gets null when no cache file exists.
		if (result == null) {
			result = readFromCache();
		} else {
			writeToCache(result);
		}

		if (mListener != null) {
			mListener.onGetList(result);
		}
	}

    private List<GoudaNameInfo> readFromCache(){
        if(null == mContext){
            return null;
        }

        List<GoudaNameInfo> result = null;

        String filePath = mContext.getFilesDir() + CACHE_FILE_PATH;

        Object obj = FileUtils.readObject(filePath, CACHE_FILE_NAME);

        if(obj == null){
            return null;
        }

        // The cached object is cast unchecked to whatever writeToCache last stored.
        result = (List<GoudaNameInfo>) obj;

        return result;
    }

    private void writeToCache(List<GoudaNameInfo> result){
        if(null == mContext){
            return;
        }

        File saveFile = new File(mContext.getFilesDir() + CACHE_FILE_PATH);

        // The directory is created on first use so that writeObject has a place to write.
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }

        boolean suc = FileUtils.writeObject(saveFile.getAbsolutePath(), CACHE_FILE_NAME, result);

        // The timestamp moves forward only when the write succeeded, so a failed save makes the
        // next run fetch again.
        if(suc){

            Editor editor = SystemContext.getInstance().getSettingPreferences().edit();
            editor.putLong(TAG_LAST_GET_LIST, System.currentTimeMillis()).apply();
        }
    }

	public interface OnGetGoudaMessageListener {
		void onGetList(List<GoudaNameInfo> nameInfoList);
	}
}
