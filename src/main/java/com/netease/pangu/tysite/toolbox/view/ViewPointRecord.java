/*
 * Shows a user's points balance and two paged lists, redeemed awards and points transactions, each
 * in a pull-to-refresh list under its own tab. init() wires the tabs, adapters, pull listeners and
 * a refresh button, then starts LoadAllAsyncTask to fetch the first page of both lists from
 * PointsService. Pull-down reloads one list from offset 0, and pull-up asks for the next page at
 * the current list size. Tasks run on the SystemContext executor and write mListConsumeRecord and
 * mPointsRecord on the main thread; both adapters read those fields on every call. The show*
 * helpers switch between the loading, failure, placeholder and list views.
 */
package com.netease.pangu.tysite.toolbox.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.view.ViewNothing;
import com.netease.pangu.tysite.userinfo.model.AwardRecord;
import com.netease.pangu.tysite.userinfo.model.PointRecord;
import com.netease.pangu.tysite.userinfo.model.PointRecordAll;
import com.netease.pangu.tysite.userinfo.service.PointsService;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewPointRecord extends LinearLayout {
 
 private TextView mTvRemainPoints; // 剩余谛票
 private TextView mTvTotalPoints; // 总谛票
 private TextView mTvUsedPoints; // 已用谛票
 
 /**
  * Loading and failure panels: each show* helper leaves at most one of them visible.
  */
 private LinearLayout mLlLoading;
 private PullToRefreshListView mPullRefreshConsume; // 消费记录
 private PullToRefreshListView mPullRefreshPoints; // 积分流水
 private ListView mListViewPoints, mListViewConsume;
 private ViewGroup mVgConsumeRecord, mVgPointsRecord;
 private ImageButton mBtnRefresh;
 private LinearLayout mllLoadFail;
 private ViewNothing mViewNothing;
 
 private Context mCtx;
 
 /**
  * Set only at the end of init(), so later init() calls do nothing.
  */
 private boolean mIsInited;
 
 /**
  * Page size for every request. Pull-up paging uses the current list size as the offset, so with
  * 40 rows loaded the next request is limit 20, offset 40.
  */
 private static final int LOAD_LIMIT_ONCE = 20; // 一次下载数据条数
 
 // 消费记录列表
 private List<AwardRecord> mListConsumeRecord = new ArrayList<AwardRecord>();
 
 // 谛票流水记录
 private PointRecordAll mPointsRecord = new PointRecordAll();
 
 // 选项卡点击事件
 OnClickListener mOnTabClick = new OnClickListener() {
  
  // Any clicked view other than the consume tab opens the points tab; init() registers only the
  // two tab groups here.
  @Override
  public void onClick(View v) {
   if (v.getId() == R.id.vg_consume_record) {
    // 消费记录
    showViewConsumeRecord();
   } else {
    // 谛票流水记录
    showViewPointsRecord();
   }
  }
 };
 
 // 谛票流水适配器
 private PointsRecordAdapter mPointsAdapter;
 // 消费记录适配器
 private ConsumeRecordAdapter mConsumeAdapter;
 
 /**
  * The constructors only keep the context. The view stays empty until init() is called.
  */
 public ViewPointRecord(Context context) {
  super(context);
  mCtx = context;
 }
 
 public ViewPointRecord(Context context, AttributeSet attrs) {
  super(context, attrs);
  mCtx = context;
 }
 
 /**
  * Must run before any tab click or loading task, because those use the views and adapters
  * assigned here. It ends by starting the first full load.
  */
 public void init() {
  if (!mIsInited) {
   setOrientation(LinearLayout.VERTICAL);
   // With attachToRoot set to true the inflater returns this layout itself, so the lookups below
   // search the inflated children.
   View view = LayoutInflater.from(mCtx).inflate(
     R.layout.view_point_record, this, true);
   
   mLlLoading = (LinearLayout) view.findViewById(R.id.ll_loading);
   mllLoadFail = (LinearLayout) view.findViewById(R.id.ll_load_fail);
   
   mTvRemainPoints = (TextView) view.findViewById(R.id.tv_remain_points);
   mTvTotalPoints = (TextView) view.findViewById(R.id.tv_total_points);
   mTvUsedPoints = (TextView) view.findViewById(R.id.tv_used_points);
   
   mPullRefreshPoints = (PullToRefreshListView) view
     .findViewById(R.id.prlv_point_record);
   
   // Adapters are set on the inner ListView, not on the pull-to-refresh wrapper.
   mListViewPoints = mPullRefreshPoints.getRefreshableView();
   
   mVgConsumeRecord = (ViewGroup) view
     .findViewById(R.id.vg_consume_record);
   mVgPointsRecord = (ViewGroup) view.findViewById(R.id.vg_ticket_record);
   
   mPullRefreshConsume = (PullToRefreshListView) view
     .findViewById(R.id.prlv_consume_record);
   mViewNothing = (ViewNothing) view.findViewById(R.id.view_nothing);
   mViewNothing.initView(
     mCtx.getString(R.string.pointrecord_noany_conusme), "", "");
   
   mListViewConsume = mPullRefreshConsume.getRefreshableView();
   
   mVgConsumeRecord.setOnClickListener(mOnTabClick);
   mVgPointsRecord.setOnClickListener(mOnTabClick);
   
   mPointsAdapter = new PointsRecordAdapter();
   mListViewPoints.setAdapter(mPointsAdapter);
   mPullRefreshPoints.setBackgroundColor(mCtx.getResources().getColor(
     android.R.color.white));
   // BOTH enables pull-down (reload from offset 0) and pull-up (next page). The labels below are
   // set on the header proxy (true, false), the footer proxy (false, true) or both.
   mPullRefreshPoints.setMode(PullToRefreshBase.Mode.BOTH);
   mPullRefreshPoints.getLoadingLayoutProxy(false, true).setPullLabel(
     "上拉加载更多");
   mPullRefreshPoints.getLoadingLayoutProxy(true, false).setPullLabel(
     "下拉刷新数据");
   mPullRefreshPoints.getLoadingLayoutProxy(true, true).setReleaseLabel(
     "松开加载数据");
   mPullRefreshPoints.getLoadingLayoutProxy(true, true).setRefreshingLabel(
     "正在加载...");
   mPullRefreshPoints
     .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
       new LoadPointRecordAsyncTask(LOAD_LIMIT_ONCE, 0)
         .executeOnExecutor(SystemContext.getInstance()
           .getExecutor());
      }
      
      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
       
       // The offset is the number of transaction rows already held, so the next page follows them.
       // The pull-up flag keeps the full-screen loading panel hidden.
       new LoadPointRecordAsyncTask(LOAD_LIMIT_ONCE,
         mPointsRecord.pointRecords.size())
         .setIsPullupRefresh(true)
         .executeOnExecutor(
           SystemContext.getInstance().getExecutor());
      }
      
     });
   
   mConsumeAdapter = new ConsumeRecordAdapter();
   mListViewConsume.setAdapter(mConsumeAdapter);
   mPullRefreshConsume.setBackgroundColor(mCtx.getResources().getColor(
     android.R.color.white));
   mPullRefreshConsume.setMode(PullToRefreshBase.Mode.BOTH);
   mPullRefreshConsume.getLoadingLayoutProxy(false, true).setPullLabel(
     "上拉加载更多");
   mPullRefreshConsume.getLoadingLayoutProxy(true, false).setPullLabel(
     "下拉刷新数据");
   mPullRefreshConsume.getLoadingLayoutProxy(true, true).setReleaseLabel(
     "松开加载数据");
   mPullRefreshConsume.getLoadingLayoutProxy(true, true).setRefreshingLabel(
     "正在加载...");
   mPullRefreshConsume
     .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
       new LoadConsumeRecordAsyncTask(LOAD_LIMIT_ONCE, 0)
         .executeOnExecutor(SystemContext.getInstance()
           .getExecutor());
      }
      
      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
       // Same paging rule as the points list: the offset is the count of consume rows already
       // loaded.
       new LoadConsumeRecordAsyncTask(LOAD_LIMIT_ONCE, mListConsumeRecord
         .size()).setIsPullupRefresh(true).executeOnExecutor(
         SystemContext.getInstance().getExecutor());
      }
      
     });
   
   mBtnRefresh = (ImageButton) view.findViewById(R.id.btn_refresh);
   mBtnRefresh.setOnClickListener(new OnClickListener() {
    
    @Override
    public void onClick(View v) {
     // Reloads both lists from offset 0, which shows the loading panel while waiting.
     new LoadAllAsyncTask().executeOnExecutor(SystemContext.getInstance()
       .getExecutor());
    }
   });
   
   new LoadAllAsyncTask().executeOnExecutor(SystemContext.getInstance()
     .getExecutor());
   mIsInited = true;
  }
 }
 
 /**
  * Fetches the first page of both lists one after the other. Results are held in the task's own
  * fields and copied to the view's fields only in onPostExecute, on the main thread, so the
  * adapters never see a load that is half done.
  */
 class LoadAllAsyncTask extends AsyncTask<Void, Void, Boolean> {
  private List<AwardRecord> mCurListConsumeRecord;
  private PointRecordAll mCurPointRecordAll;
  
  @Override
  protected void onPreExecute() {
   showLoading();
  }
  
  @Override
  protected Boolean doInBackground(Void... params) {
   mCurListConsumeRecord = PointsService.getInstance().getAwardRecord(
     LOAD_LIMIT_ONCE, 0);
   mCurPointRecordAll = PointsService.getInstance().getPointRecord(
     LOAD_LIMIT_ONCE, 0);
   // Succeeds only when both requests return non-null. One failed request discards the other's
   // data and shows the failure panel.
   return mCurPointRecordAll != null && mCurListConsumeRecord != null;
  }
  
  @Override
  protected void onPostExecute(Boolean result) {
   // Skips all view updates when ContextUtils reports the context as finishing.
   if (ContextUtils.isFinishing(getContext())) {
    return;
   }
   if (!result) {
    showLoadFail();
    HttpUpDownUtil.checkAndTipsNetworkError();
   } else {
    mPointsRecord = mCurPointRecordAll;
    mListConsumeRecord = mCurListConsumeRecord;
    refreshPointsViews();
    mConsumeAdapter.notifyDataSetChanged();
    // After a full load the consume tab is shown, whichever tab was selected before.
    showViewConsumeRecord();
   }
  }
  
 }
 
 private void showLoading() {
  mLlLoading.setVisibility(View.VISIBLE);
  mllLoadFail.setVisibility(View.GONE);
  mPullRefreshConsume.setVisibility(View.GONE);
  mPullRefreshPoints.setVisibility(View.GONE);
 }
 
 private void showLoadFail() {
  mLlLoading.setVisibility(View.GONE);
  mllLoadFail.setVisibility(View.VISIBLE);
  mPullRefreshConsume.setVisibility(View.GONE);
  mPullRefreshPoints.setVisibility(View.GONE);
 }
 
 /**
  * 显示消费记录
  */
 private void showViewConsumeRecord() {
  mVgConsumeRecord.setSelected(true);
  mVgPointsRecord.setSelected(false);
  mLlLoading.setVisibility(View.GONE);
  mllLoadFail.setVisibility(View.GONE);
  
  mPullRefreshPoints.setVisibility(View.GONE);
  // An empty consume list shows the ViewNothing placeholder in place of the list.
  if (mListConsumeRecord.size() == 0) {
   mPullRefreshConsume.setVisibility(View.GONE);
   mViewNothing.setVisibility(View.VISIBLE);
  } else {
   mPullRefreshConsume.setVisibility(View.VISIBLE);
   mViewNothing.setVisibility(View.GONE);
  }
 }
 
 /**
  * 显示谛票流水记录
  */
 private void showViewPointsRecord() {
  mVgConsumeRecord.setSelected(false);
  mVgPointsRecord.setSelected(true);
  mLlLoading.setVisibility(View.GONE);
  mllLoadFail.setVisibility(View.GONE);
  // The points tab has no placeholder, so its list is shown even when it holds no rows.
  mViewNothing.setVisibility(View.GONE);
  
  mPullRefreshConsume.setVisibility(View.GONE);
  mPullRefreshPoints.setVisibility(View.VISIBLE);
 }
 
 /**
  * 刷新积分显示
  */
 private void refreshPointsViews() {
  mTvRemainPoints.setText("剩余谛票：" + mPointsRecord.point + "点");
  mTvTotalPoints.setText(mPointsRecord.totalGainPoint + "点");
  // Used points are derived, not fetched: total gained minus remaining. For example, 120 gained
  // with 30 left shows 90.
  mTvUsedPoints
    .setText((mPointsRecord.totalGainPoint - mPointsRecord.point) + "点");
  // This call also redraws the transaction list, so any code that changes pointRecords relies on
  // it.
  mPointsAdapter.notifyDataSetChanged();
 }
 
 class LoadConsumeRecordAsyncTask extends
   AsyncTask<Void, Void, List<AwardRecord>> {
  
  private int mLimit, mOffset;
  private boolean mIsPullupRefresh = false;
  
  public LoadConsumeRecordAsyncTask(int limit, int offset) {
   super();
   this.mLimit = limit;
   this.mOffset = offset;
  }
  
  public LoadConsumeRecordAsyncTask setIsPullupRefresh(boolean isPullupRefresh) {
   mIsPullupRefresh = isPullupRefresh;
   return this;
  }
  
  @Override
  protected void onPreExecute() {
   // The full-screen loading panel appears only when the list is empty and the request is not a
   // pull-up. Otherwise only the pull indicator shows progress.
   if (mListConsumeRecord.size() == 0 && !mIsPullupRefresh) {
    showLoading();
   }
  }
  
  @Override
  protected List<AwardRecord> doInBackground(Void... params) {
   return PointsService.getInstance().getAwardRecord(mLimit, mOffset);
  }
  
  @Override
  protected void onPostExecute(List<AwardRecord> result) {
   // Stops the pull indicator first, whatever the outcome.
   mPullRefreshConsume.onRefreshComplete();
   if (result == null) {
    // On failure, rows already loaded stay visible. The failure panel replaces them only when the
    // list is empty.
    if (mListConsumeRecord.size() == 0) {
     showLoadFail();
    }
    HttpUpDownUtil.checkAndTipsNetworkError();
   } else {
    showViewConsumeRecord();
    // An empty page from a pull-up past the first page means everything is loaded, so a toast is
    // shown and the list is left unchanged. An empty result at offset 0 still replaces the list.
    if (result.size() == 0 && mIsPullupRefresh && mOffset != 0) {
     ToastUtil.showToast(
       mCtx.getString(R.string.already_load_all),
       Gravity.CENTER, Toast.LENGTH_SHORT);
    } else {
     if (mOffset == 0) {
      // Offset 0 means a pull-down reload, so the old rows are replaced instead of extended.
      mListConsumeRecord = result;
     } else {
      mListConsumeRecord.addAll(result);
     }
     mConsumeAdapter.notifyDataSetChanged();
    }
   }
  }
  
 }
 
 class LoadPointRecordAsyncTask extends
   AsyncTask<Void, Void, PointRecordAll> {
  private int mLimit, mOffset;
  private boolean mIsPullupRefresh = false;
  
  public LoadPointRecordAsyncTask(int limit, int offset) {
   super();
   this.mLimit = limit;
   this.mOffset = offset;
  }
  
  public LoadPointRecordAsyncTask setIsPullupRefresh(boolean isPullupRefresh) {
   mIsPullupRefresh = isPullupRefresh;
   return this;
  }
  
  @Override
  protected void onPreExecute() {
   // Same rule as the consume task: the loading panel appears only on a non-pull-up request while
   // no transaction rows are held.
   if (mPointsRecord.pointRecords.size() == 0 && !mIsPullupRefresh) {
    showLoading();
   }
  }
  
  @Override
  protected PointRecordAll doInBackground(Void... params) {
   return PointsService.getInstance().getPointRecord(mLimit, mOffset);
  }
  
  @Override
  protected void onPostExecute(PointRecordAll result) {
   // Stops the pull indicator before the result is checked. On failure, existing rows are kept
   // unless there are none.
   mPullRefreshPoints.onRefreshComplete();
   if (result == null) {
    if (mPointsRecord.pointRecords.size() == 0) {
     showLoadFail();
    }
    HttpUpDownUtil.checkAndTipsNetworkError();
   } else {
    showViewPointsRecord();
    // An empty pull-up page after offset 0 only shows the already-loaded toast and leaves the
    // balance and rows untouched.
    if (result.pointRecords.size() == 0 && mIsPullupRefresh
      && mOffset != 0) {
     ToastUtil.showToast(
       mCtx.getString(R.string.already_load_all),
       Gravity.CENTER, Toast.LENGTH_SHORT);
    } else {
     // Balance and total are taken from every non-empty page, so they also update on pull-up.
     mPointsRecord.point = result.point;
     mPointsRecord.totalGainPoint = result.totalGainPoint;
     if (mOffset == 0) {
      // The list reference is swapped here. This works because the adapter reads
      // mPointsRecord.pointRecords on each call.
      mPointsRecord.pointRecords = result.pointRecords;
     } else {
      mPointsRecord.pointRecords.addAll(result.pointRecords);
     }
     refreshPointsViews();
    }
    
   }
  }
 }
 
 /************************ adapters ****************************/
 
 class PointsRecordAdapter extends BaseAdapter {
  
  @Override
  public int getCount() {
   // Reads mPointsRecord on each call, so it follows a replaced record object or list.
   return mPointsRecord.pointRecords.size();
  }
  
  @Override
  public Object getItem(int position) {
   return mPointsRecord.pointRecords.get(position);
  }
  
  @Override
  public long getItemId(int position) {
   return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
   
   // Rows are reused when convertView is given. Every field is set again below, so a recycled row
   // shows no stale data.
   if (convertView == null) {
    convertView = LayoutInflater.from(mCtx).inflate(
      R.layout.view_point_record_item, null);
   }
   
   TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
   TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
   TextView tvPoints = (TextView) convertView.findViewById(R.id.tv_points);
   
   PointRecord itemData = mPointsRecord.pointRecords.get(position);
   
   tvTitle.setText(itemData.approachStr);
   
   // time is read as epoch milliseconds and shown as a date only.
   tvTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(
     itemData.time)));
   
   // Negative counts show in blue with their own minus sign. Zero and positive counts show in gold
   // with a plus, so 10 becomes "+10" and 0 becomes "+0".
   if (itemData.count < 0) {
    tvPoints.setTextColor(mCtx.getResources().getColor(
      R.color.text_common_blue_color));
    tvPoints.setText("" + itemData.count);
   } else {
    tvPoints.setTextColor(mCtx.getResources().getColor(
      R.color.common_gold_color));
    tvPoints.setText("+" + itemData.count);
   }
   
   return convertView;
  }
  
 }
 
 class ConsumeRecordAdapter extends BaseAdapter {
  
  @Override
  public int getCount() {
   // Reads mListConsumeRecord on each call, so a list replaced by a task is picked up on the next
   // notifyDataSetChanged.
   return mListConsumeRecord.size();
  }
  
  @Override
  public Object getItem(int position) {
   return position;
  }
  
  @Override
  public long getItemId(int position) {
   return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
   if (convertView == null) {
    convertView = LayoutInflater.from(mCtx).inflate(
      R.layout.view_consume_record_item, null);
    // Inflating with a null parent drops the item root's layout params, so the row height is set
    // here from a dimension resource. The 0 passed in is overwritten on the next line.
    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
      AbsListView.LayoutParams.MATCH_PARENT, 0);
    lp.height = getResources().getDimensionPixelSize(
      R.dimen.pointrecord_consume_item_height);
    convertView.setLayoutParams(lp);
   }
   TextView tvGoodsName = (TextView) convertView
     .findViewById(R.id.tv_goodsname);
   TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
   TextView tvConsumeCode = (TextView) convertView
     .findViewById(R.id.tv_consume_code);
   
   // Each row is filled from the record at the same index in mListConsumeRecord, whether the row
   // view is new or recycled.
   AwardRecord item = mListConsumeRecord.get(position);
   tvGoodsName.setText(item.getGoodsName());
   tvTime.setText(StringUtil.getReadableTime(item.getTime()));
   tvConsumeCode.setText(item.getCode());
   
   return convertView;
  }
  
 }
}
