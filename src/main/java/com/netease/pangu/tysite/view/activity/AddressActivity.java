/*
 * Lets the user edit a postal contact (name, province and city, street address, postcode, phone,
 * email) and save it to the server. onCreate clones the logged-in user's UserInfo, binds six
 * AddressInfoItem rows, configures them and fills them from the clone; text watchers then set
 * isModified. Province and city come from a two-wheel dialog and are written into the clone at
 * once, while the other fields are copied in by submit after an empty-field check. SaveAddressTask
 * sends the clone off the main thread and, on success, stores it in LoginInfo and takes a fresh
 * clone. The back key and the toolbar back both go through confirmDiscard.
 */
package com.netease.pangu.tysite.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.ChannelUtil;
import com.netease.pangu.tysite.common.RegionData;
import com.netease.pangu.tysite.net.api.UserApi;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.utils.LoadingUtil;
import com.netease.pangu.tysite.utils.NetworkUtil;
import com.netease.pangu.tysite.utils.ToastUtils;
import com.netease.pangu.tysite.view.adapter.EmailSuggestAdapter;
import com.netease.pangu.tysite.view.views.AddressInfoItem;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class AddressActivity extends BaseActivity {

	private AddressInfoItem nameItem;
	private AddressInfoItem provinceCityItem;
	private AddressInfoItem detailAddressItem;
	private AddressInfoItem postcodeItem;
	private AddressInfoItem phoneItem;
	private AddressInfoItem emailItem;

	/**
	 * A clone, so edits do not reach the LoginInfo copy until a save succeeds; leaving without
	 * saving simply drops it.
	 */
	private UserInfo userInfo;
	private EmailSuggestAdapter emailAdapter;
	private String[] emailSuffixes;

	/**
	 * Set by any watcher on a text change and cleared by fillItems and by a successful save;
	 * confirmDiscard reads it to decide whether leaving needs a prompt.
	 */
	private boolean isModified;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		setLeftIcon(R.drawable.ic_back);
		setRightText(getString(R.string.save));
		setTitle(getString(R.string.title_contact_address));

		com.netease.a.a.a(this, "YOUR_MA_APP_KEY", ChannelUtil.getChannel(this), "Download");

		userInfo = (UserInfo) LoginInfo.getInstance().getUserInfo().clone();
		bindViews();
		setupItems();
		fillItems();
	}

	@Override
	protected void navigateBack() {
		super.navigateBack();
		// confirmDiscard returns true when it has shown the save/discard dialog, whose buttons
		// then decide whether to finish, so finish here only when nothing was changed.
		if (!confirmDiscard())
			this.finish();
	}

	@Override
	protected void onSaveClick() {
		super.onSaveClick();
		// false: after a save from the toolbar the screen stays open.
		submit(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.netease.a.a.b().d();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.netease.a.a.b().c();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 在此处理back返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed in both branches, so the default back handling cannot close
			// the screen behind the discard prompt.
			if (!confirmDiscard())
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void bindViews() {
		nameItem = (AddressInfoItem) findViewById(R.id.view_name);
		provinceCityItem = (AddressInfoItem) findViewById(R.id.view_province_city);
		detailAddressItem = (AddressInfoItem) findViewById(R.id.view_detail_address);
		postcodeItem = (AddressInfoItem) findViewById(R.id.view_postcode);
		phoneItem = (AddressInfoItem) findViewById(R.id.view_phonenum);
		emailItem = (AddressInfoItem) findViewById(R.id.view_email);
		// Suffixes that buildEmailSuggestions appends to the typed text.
		emailSuffixes = this.getResources().getStringArray(R.array.email_array);
	}

	private void setupItems() {
		nameItem.setItem(getString(R.string.address_item_name), getString(R.string.address_hint_name), false, false, true);
		provinceCityItem.setItem(getString(R.string.address_item_province_city), getString(R.string.address_hint_provice_city), true, false, true);
		detailAddressItem.setItem(getString(R.string.address_item_detail_address), getString(R.string.address_hint_detail_address), false, false, false);
		postcodeItem.setItem(getString(R.string.address_item_post_code), getString(R.string.address_hint_post_code), false, false, true);
		phoneItem.setItem(getString(R.string.address_item_phonenum), getString(R.string.address_hint_phonenum), false, true, true);
		emailItem.setItem(getString(R.string.address_item_email), getString(R.string.address_hint_email), false, false, true);

		// The province/city row opens the wheel picker on click.
		provinceCityItem.setOnClickListener(pickerClickListener);
		emailAdapter = new EmailSuggestAdapter(this);
		emailItem.setAutoCompleteAdapter(emailAdapter);
	}

	private void fillItems() {
		nameItem.setText(userInfo.getReceiverName());
		// Shown as province and city joined with no separator, the same form the picker writes
		// back.
		provinceCityItem.setText(userInfo.getReceiverProvince() + userInfo.getReceiverCity());
		detailAddressItem.setText(userInfo.getReceiverAddress());
		postcodeItem.setText(userInfo.getReceiverPostcode());
		phoneItem.setText(userInfo.getReceiverPhonenum());
		emailItem.setText(userInfo.getReceiverEmail());

		// Watchers are attached only after the initial texts are set, and isModified is reset at
		// the end, so the screen starts unmodified.
		nameItem.setTextWatcher(inputWatcher);
		provinceCityItem.setTextWatcher(inputWatcher);
		detailAddressItem.setTextWatcher(inputWatcher);
		postcodeItem.setTextWatcher(inputWatcher);
		phoneItem.setTextWatcher(inputWatcher);
		// The email row gets its own watcher, which also refreshes the suggestion drop-down.
		emailItem.setTextWatcher(emailWatcher);

		isModified = false;
	}

	private TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			isModified = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	private TextWatcher emailWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			isModified = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit and reopens the drop-down even when the new list is empty.
			String input = s.toString();
			List<String> data = buildEmailSuggestions(input);
			emailAdapter.updateData(data);
			emailItem.showDropDown();
		}
	};

	/**
	 * Without an '@', each suffix is appended to the whole input. With one, the text after the
	 * first '@' is the filter, and only suffixes containing it are kept, each appended to the text
	 * before that '@'; e.g. 'tom@q' keeps the suffixes that contain 'q' and yields 'tom' plus each
	 * of them. Input ending in '@' gives an empty filter, which every suffix contains, so all are
	 * offered. Empty input gives an empty list.
	 */
	private List<String> buildEmailSuggestions(String input) {
		List<String> data = new ArrayList<String>();
		if (input.length() > 0) {
			for (int i = 0; i < emailSuffixes.length; i++) {
				if (input.contains("@")) {
					String filter = input.substring(input.indexOf("@") + 1, input.length());
					System.out.println("filter-->" + filter);
					if (emailSuffixes[i].contains(filter))
						data.add(input.substring(0, input.indexOf("@")) + emailSuffixes[i]);
				} else {
					data.add(input + emailSuffixes[i]);
				}
			}
		}
		return data;
	}

	private WheelView provinceWheel;
	private WheelView cityWheel;
	private View.OnClickListener pickerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showProvinceCityPicker();
		}
	};

	/**
	 * Inflates a new picker on each call, with the province wheel at index 0 and the city wheel
	 * loaded with province 0's cities; both wheels are kept in fields so the scroll listener and
	 * the OK button can read them.
	 */
	private void showProvinceCityPicker() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout pickerView = (LinearLayout) inflater.inflate(R.layout.view_provincecity_pick, null);
		provinceWheel = (WheelView) pickerView.findViewById(R.id.wv_province);
		cityWheel = (WheelView) pickerView.findViewById(R.id.wv_city);
		provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, RegionData.getInstance().getProvinces()));
		provinceWheel.setVisibleItems(5);
		provinceWheel.setCurrentItem(0);
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, RegionData.getInstance().getCities(0)));
		provinceWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView paramWheelView) {
			}

			@Override
			public void onScrollingFinished(WheelView paramWheelView) {
				// Once the province wheel stops, the city list is replaced with that province's
				// cities and the city selection goes back to 0, keeping the two wheels matched.
				cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(AddressActivity.this, RegionData.getInstance().getCities(paramWheelView
						.getCurrentItem())));
				cityWheel.setCurrentItem(0);
			}
		});

		AlertDialog.Builder picker = new AlertDialog.Builder(this, 4);
		picker.setTitle(getString(R.string.please_select_provincecity)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The wheels are read only on OK; cancel and touching outside leave userInfo and
				// the row unchanged.
				String province = RegionData.getInstance().getProvinces()[provinceWheel.getCurrentItem()];
				String city = "";
				String[] cities;
				if ((cities = RegionData.getInstance().getCities(provinceWheel.getCurrentItem())).length > 0)
					city = cities[Math.min(cityWheel.getCurrentItem(), cities.length - 1)];
				// Written straight into the clone; submit only checks the row text, so this is
				// where province and city are set.
				userInfo.setReceiverProvince(province);
				userInfo.setReceiverCity(city);
				provinceCityItem.setText(province + city);

			}
		});
		AlertDialog pickerDialog = picker.create();
		pickerDialog.setCanceledOnTouchOutside(true);
		pickerDialog.setView(pickerView);
		pickerDialog.show();
	}

	/**
	 * Returns false with no UI when nothing changed. Otherwise it shows a dialog and returns true:
	 * '不保存' finishes without saving, '保存' runs submit(true) so the screen closes only after a
	 * successful save, and touching outside just dismisses it and keeps the user here.
	 */
	private boolean confirmDiscard() {
		boolean hasModified = false;
		if (!isModified)
			hasModified = false;
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog dialog = builder.setTitle("提醒").setMessage(getString(R.string.tips_not_have_save_info)).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AddressActivity.this.finish();
				}
			}).setPositiveButton("保存", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					submit(true);
				}
			}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			hasModified = true;
		}
		return hasModified;
	}

	/**
	 * Checks the rows in display order and stops at the first empty one with its own toast; e.g. a
	 * filled name with an empty province/city row reports only the province/city message. When all
	 * pass, the typed rows are copied into the clone and the save task starts with finishOnSuccess
	 * as its single parameter.
	 */
	private void submit(boolean finishOnSuccess) {
		String userName = nameItem.getText();
		String provinceCity = provinceCityItem.getText();
		String address = detailAddressItem.getText();
		String postcode = postcodeItem.getText();
		String phonenum = phoneItem.getText();
		String email = emailItem.getText();

		if (userName.length() == 0) {
			ToastUtils.show(getString(R.string.please_input_realname), Gravity.CENTER, Toast.LENGTH_SHORT);
			return;
		} else if (provinceCity.length() == 0) {
			ToastUtils.show(getString(R.string.please_input_provincecity), Gravity.CENTER, Toast.LENGTH_SHORT);
			return;
		} else if (address.length() == 0) {
			ToastUtils.show(getString(R.string.please_input_detailaddress), Gravity.CENTER, Toast.LENGTH_SHORT);
			return;
		} else if (postcode.length() == 0) {
			ToastUtils.show(getString(R.string.please_input_postcode), Gravity.CENTER, Toast.LENGTH_SHORT);
			return;
		} else if (phonenum.length() == 0) {
			ToastUtils.show(getString(R.string.please_input_phonenum), Gravity.CENTER, Toast.LENGTH_SHORT);
			return;
		} else if (email.length() == 0) {
			ToastUtils.show(getString(R.string.please_input_email), Gravity.CENTER, Toast.LENGTH_SHORT);
			return;
		}

		userInfo.setReceiverName(userName);
		userInfo.setReceiverAddress(address);
		userInfo.setReceiverPostcode(postcode);
		userInfo.setReceiverPhonenum(phonenum);
		userInfo.setReceiverEmail(email);
		// Runs on the thread-pool executor rather than AsyncTask's serial one.
		new SaveAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finishOnSuccess);
	}

	private class SaveAddressTask extends AsyncTask<Boolean, Void, HttpResult> {
		/**
		 * Set from the task parameter in the background and read in onSaveResult, which AsyncTask
		 * runs on the main thread after doInBackground returns.
		 */
		private boolean finishOnSuccess;

		@Override
		protected HttpResult doInBackground(Boolean... params) {
			return saveInBackground(params);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			onSaveResult(result);
		}

		@Override
		protected void onPreExecute() {
			LoadingUtil.show(AddressActivity.this, "提醒", "正在保存...");
			// The flag is cleared only once the server accepts the save (see onSaveResult), so a
			// failed save still prompts on back.
		}

		protected HttpResult saveInBackground(Boolean... params) {
			finishOnSuccess = params[0].booleanValue();
			// Sends the clone's receiver fields: province and city from the picker, the rest from
			// submit.
			return UserApi.getInstance().updateAddress(userInfo.getReceiverName(), 
					userInfo.getReceiverProvince(),
					userInfo.getReceiverCity(), 
					userInfo.getReceiverAddress(), 
					userInfo.getReceiverPhonenum(), 
					userInfo.getReceiverPostcode(),
					userInfo.getReceiverEmail());
		}

		/**
		 * A null result means no reply, and the network check picks between the network-error text
		 * and a generic failure. A nonzero resCode shows the server's resReason, concatenated into
		 * a String. Only resCode 0 clears isModified, publishes the clone to LoginInfo and
		 * re-clones it so further edits stay private, then finishes when requested.
		 */
		protected void onSaveResult(HttpResult result) {
			LoadingUtil.dismiss();
			if (result == null) {
				if (!NetworkUtil.isNetworkAvailable(AddressActivity.this))
					ToastUtils.show(getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
				else
					ToastUtils.show("保存失败", Gravity.CENTER, Toast.LENGTH_SHORT);
			} else if (result.resCode != 0) {
				ToastUtils.show(result.resReason + "", Gravity.CENTER, Toast.LENGTH_SHORT);
			} else {
				ToastUtils.show("保存成功", Gravity.CENTER, Toast.LENGTH_SHORT);
				isModified = false;
				LoginInfo.getInstance().setUserInfo(userInfo);
				userInfo = (UserInfo) LoginInfo.getInstance().getUserInfo().clone();
				if (finishOnSuccess)
					finish();
			}
		}
	}
}
