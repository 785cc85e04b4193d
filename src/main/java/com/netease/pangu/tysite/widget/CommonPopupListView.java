/*
 * Builds a drop-down popup that shows a list of single-line strings and reports which one was
 * tapped. The constructor creates a ListView backed by the inner adapter and wraps it in a
 * PopupWindow. It wires item clicks to close the window and pass the index to the listener. show
 * records the index to highlight before dropping the window below an anchor, so rows pick up the
 * highlight when they are bound. refreshList swaps the shared string array and asks the adapter to
 * rebuild its rows. The adapter reads the array, colours, text size and gravity from the outer
 * fields each time it binds a row.
 */
package com.netease.pangu.tysite.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.pangu.tysite.R;

public class CommonPopupListView {

	private String[] mStrList;
	private PopupWindow mViewPopwindow;//显示的PopupWindow
	private ListView mLvPopup;
	private PopupAdapter mPopAdapter;
	private int mWidth;
	private int mItemHeight;
	private int mSelectColor;
	private int mUnSelectColor;
	private int mMarginColor;
	private int mTextSize;
	private int mGravity;
	/**
	 * -1 means no row is highlighted until show passes an index; an index outside the list also
	 * highlights nothing.
	 */
	private int mSelectIndex = -1;
	private Context mCtx;
	private OnPopItemSelectListener mListener;

	public interface OnPopItemSelectListener{
		public void onPopItemSelect(int position);
	}

	/**
	 * @param width 弹出窗口的宽
	 * @param height 弹出窗口的高
	 * @param itemHeight 列表Item的高度
	 * @param bgColor 弹出窗口整个背景色
	 * @param selectColor Item被选中时文字颜色
	 * @param unSelectColor Item默认文字颜色
	 * @param marginColor 分割线颜色
	 * @param textSize Item内文字字体大小
	 * @param gravity Item标题位置 Gravity.LEFT Gravity.CENTER_HORIZONTAL
	 * @param l Item点击监听器
	 */
	public CommonPopupListView(Context ctx,String[] strList,int width,int height,int itemHeight,int bgColor, int selectColor, int unSelectColor, int marginColor, int textSize, int gravity,OnPopItemSelectListener l){
		mCtx = ctx;
		mStrList = strList;
		mWidth = width;
		mItemHeight = itemHeight;
		mSelectColor = selectColor;
		mUnSelectColor = unSelectColor;
		mMarginColor = marginColor;
		mTextSize = textSize;
		mGravity = gravity;
		mListener = l;
		mLvPopup = new ListView(ctx);

		mLvPopup.setBackgroundColor(bgColor);
		mLvPopup.setVerticalScrollBarEnabled(false);
		mLvPopup.setDivider(new ColorDrawable(marginColor));  //设置分割线颜色
		mLvPopup.setDividerHeight(ctx.getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_width));  //设置分割线高度
		mLvPopup.setHeaderDividersEnabled(false);  //设置HeaderView和ListView的分割线
		mLvPopup.setFooterDividersEnabled(true);  //设置FooterView和ListView的分割线
		mLvPopup.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mPopAdapter = new PopupAdapter();
		mLvPopup.setAdapter(mPopAdapter);
		mViewPopwindow = new PopupWindow(mLvPopup,width,height);
		// A background drawable together with setOutsideTouchable lets a touch outside the window
		// dismiss it, and setFocusable lets the window take focus, so for example the back key
		// closes it.
		mViewPopwindow.setBackgroundDrawable(new ColorDrawable(bgColor));
		mViewPopwindow.setOutsideTouchable(true);
		mViewPopwindow.setFocusable(true);
		mLvPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the current array length, such as a footer row, are
				// ignored. For a real item the window is dismissed first and then the listener
				// gets the same index the adapter used.
				if(position < mStrList.length){
					mViewPopwindow.dismiss();
					if(mListener!= null){
						mListener.onPopItemSelect(position);
					}
				}
			}
		});

	}


	/**
	 * The highlighted index is not reset, so the index from the last show call applies to the new
	 * array as well.
	 */
	public void refreshList(String[] strList){
		mStrList = strList;
		mPopAdapter.notifyDataSetChanged();
	}

	public void setHeight(int height){
		mViewPopwindow.setHeight(height);
	}

	/**
	 * Only the field is set here, with no notifyDataSetChanged; the value takes effect as the list
	 * binds its rows while the window is laid out.
	 */
	public void show(View anchor,int selectItem){
		mSelectIndex = selectItem;
		mViewPopwindow.showAsDropDown(anchor);
	}
	private class PopupAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mStrList.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the string, so callers of getItem get an Integer.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// Recycled rows are always TextViews created here, which makes the cast below valid.
			if(convertView == null){
				view = new TextView(mCtx);
			}else{
				view = convertView;
			}
			TextView tv = (TextView)view;
			tv.setGravity(mGravity);
			tv.setSingleLine();
			tv.setText(mStrList[position]);
			// COMPLEX_UNIT_PX makes mTextSize a raw pixel size, not sp.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			if(position == mSelectIndex){
				tv.setTextColor(mSelectColor);
			}else{
				tv.setTextColor(mUnSelectColor);
			}
			// subDiv is a strip one line-width wide and one item tall; used as both the left and
			// right compound drawable, it draws a thin vertical line at each side of the text.
			ColorDrawable subDiv = new ColorDrawable(mMarginColor);
			subDiv.setBounds(0, 0, mCtx.getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_width), mItemHeight);
			ColorDrawable divider = new ColorDrawable(mMarginColor);
			divider.setBounds(0, 0, mWidth, mCtx.getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_width));
			tv.setCompoundDrawables(subDiv, null, subDiv, null); 			//列表间隔线
			// AbsListView.LayoutParams is the type a list child needs; it fixes every row at
			// mItemHeight pixels and the full list width.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,mItemHeight));
			return view;
		}
	}

}
