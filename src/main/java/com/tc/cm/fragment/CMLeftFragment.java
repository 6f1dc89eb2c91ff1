/*
 * Builds the slide-out menu as a ListView created in code, with three rows whose order is fixed by
 * the POSITION_ constants. The adapter fills each row from one inflated layout. A tap on a row
 * passes its position to the host CMMainActivity through showMid, so the constants must agree with
 * both the adapter's switch and what showMid expects.
 */
package com.tc.cm.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.TCFragment;
import com.tc.TCUtil;
import com.tc.cm.CMApplication;
import com.tc.cm.activity.CMMainActivity;
import com.tc.metro.seoul.R;

//侧滑菜单
public class CMLeftFragment extends TCFragment {

	/**
	 * Row indices shared by getView and the click listener; getCount returns 3, so only these
	 * three positions ever occur.
	 */
	public static final int POSITION_MAINPAGE = 0;
	public static final int POSITION_REPORT = 1;
	public static final int POSITION_RATE = 2;

	private CMMainActivity cmMainActivity;

	private CMLeftAdapter leftAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cast without a check: the host must be a CMMainActivity, since showMid and dp2px are
		// called on it.
		cmMainActivity = (CMMainActivity) getHostActivity();

		ListView listView = new ListView(getActivity());
		// On KitKat or later the list is padded down by the status bar height, so the first row is
		// not drawn under the status bar.
		if (TCUtil.isKitkatOrHigher()) {
			listView.setPadding(0, CMApplication.statusBarHeight, 0, 0);
			getTCActionBar().enableImmersiveMode(false);
		}
		listView.setBackgroundColor(Color.parseColor("#364048"));
		listView.setCacheColorHint(getResources().getColor(
				android.R.color.transparent));
		// A transparent selector and cache hint mean a pressed row shows no highlight and
		// scrolling shows no background flash.
		listView.setSelector(android.R.color.transparent);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.cm_divider_dark)));
		listView.setDividerHeight(cmMainActivity.dp2px(1));

		leftAdapter = new CMLeftAdapter();
		listView.setAdapter(leftAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions outside the three constants are ignored.
				switch (position) {
				case POSITION_MAINPAGE:
				case POSITION_REPORT:
				case POSITION_RATE:
					cmMainActivity.showMid(position);
					break;
				}
			}
		});
		return listView;
	}

	private class CMLeftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new view gets a ViewHolder, which stores itself as the view's
			// tag, and a reused view reads that holder back.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.layout_fragment_left_item_normal, null);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Hidden on every bind because a recycled row may still show whatever state it had
			// before.
			holder.left_item_tip.setVisibility(View.GONE);
			switch (position) {
			case POSITION_MAINPAGE:
				holder.left_item_icon
						.setImageResource(R.drawable.left_item_mainpage);
				holder.left_item_txt.setText("首页");
				break;
			case POSITION_REPORT:
				holder.left_item_icon
						.setImageResource(R.drawable.left_item_report);
				holder.left_item_txt.setText("意见与建议");
				break;
			case POSITION_RATE:
				holder.left_item_icon
						.setImageResource(R.drawable.left_item_rate);
				holder.left_item_txt.setText("求好评");
				break;
			}
			return convertView;
		}

		/**
		 * Caches a row's three child views so findViewById runs once per inflated view rather than
		 * on every bind.
		 */
		private class ViewHolder {
			ImageView left_item_icon;
			View left_item_tip;
			TextView left_item_txt;

			public ViewHolder(View convertView) {
				left_item_icon = convertView
						.findViewById(R.id.left_item_icon);
				left_item_tip = convertView.findViewById(R.id.left_item_tip);
				left_item_txt = convertView
						.findViewById(R.id.left_item_txt);
				convertView.setTag(this);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("CMLeftFragment onActivityResult", requestCode + ":" + resultCode);
	}

}
