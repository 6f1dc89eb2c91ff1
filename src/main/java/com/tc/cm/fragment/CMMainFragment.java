/*
 * Hosts the main metro map screen: an action bar with two side-panel buttons and a station search
 * box, a tile map fragment, and zoom and locate buttons. onCreateView builds the screen and calls
 * reLoad, which swaps in a fresh CMTileMapFragment for the current CMData metro; onResume reloads
 * again whenever the static needReLoad flag is set. The showAStation flag lets a freshly loaded
 * map, or a station picked from search, survive the next onResume without being reset by
 * checkCurrentStatus. Locating asks GPS and network for a fix, shows the nearest station for a fix
 * inside the city and gives up after 20 seconds. Two static helpers fetch promotion actions by id
 * and turn them into web view intents.
 */
package com.tc.cm.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.tc.TCStatusListener;
import com.tc.TCTrackAgent;
import com.tc.TCUtil;
import com.tc.cm.CMApplication;
import com.tc.cm.CMData;
import com.tc.cm.activity.CMLinesActivity;
import com.tc.cm.activity.CMMainActivity;
import com.tc.cm.activity.CMMultiSearchActivity;
import com.tc.cm.activity.CMRouteActivity;
import com.tc.cm.activity.CMWebViewActivity;
import com.tc.metro.seoul.R;
import com.tc.net.TCNetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

//地图首页
public class CMMainFragment extends CMBaseMainFragment implements
		View.OnClickListener {
	private static final String KEY_MAINPAGE_BROEADCAST_ID = "KEY_MAINPAGE_BROEADCAST_ID";

	/**
	 * Read and cleared here; once it is set to true, the next onResume rebuilds the map through
	 * reLoad.
	 */
	public static boolean needReLoad = false;

	private ImageView mainmap_zoom_in;
	private ImageView mainmap_zoom_out;
	private View mainmap_zoom_area;
	private View mainmap_bottom_center_area;
	private View mainmap_locate;

	private Dialog guideDialog;

	private CMData.Metro metro;

	private CMTileMapFragment main_tilemap_fragment;

	private LocationManager locationManager;
	private LocationListener locationListener;
	private Handler locationHandler;
	/**
	 * Guards doLocate so repeated taps do not register the listener twice; cleared on a fix, on
	 * timeout, when no provider is available, and in onDestroyView.
	 */
	private boolean isLocating;

	/**
	 * True right after reLoad or a search result, so the following onResume keeps the shown
	 * station instead of calling checkCurrentStatus.
	 */
	private boolean showAStation;
	private CMApplication cmApplication;
	private CMTileSearchFragment tileSearchFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		metro = CMData.getInstance().getMetro();
		cmApplication = (CMApplication) getActivity().getApplication();

		View ret = inflater.inflate(R.layout.fragment_mainmap, null);

		initTCActionbarFromView(ret);
		getTCActionBar().enableImmersiveMode(false);

		// The left and right buttons open the host activity's left and right panels through
		// showLeft and showRight, and log analytics events.
		getTCActionBar().setLeftAction(R.drawable.cm_action_bar_my, -7,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((CMMainActivity) getHostActivity()).showLeft();
						TCTrackAgent.onGoogleAgentEvent(CMData.getInstance()
								.getMetro().cityName + "首页", "我的");
						TCTrackAgent.onFlurryEvent("MenuBtn");
					}
				});
		getTCActionBar().setRightAction(R.drawable.cm_action_bar_fav, -7,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((CMMainActivity) getHostActivity()).showRight();
						TCTrackAgent.onGoogleAgentEvent(CMData.getInstance()
								.getMetro().cityName + "首页", "收藏");
						TCTrackAgent.onFlurryEvent("Bookmark");
					}
				});

		tileSearchFragment = new CMTileSearchFragment();
		// Once the search fragment reports it is ready, its height is set to the left action
		// button's measured height and its title is refreshed.
		tileSearchFragment.setOnInitListener(new TCStatusListener() {
			@Override
			public void onTCStatus(boolean isOK, Object msg) {
				tileSearchFragment.setHeight(getTCActionBar().tc_action_bar_left_btn
						.getMeasuredHeight());
				tileSearchFragment.refreshTitle();
			}
		});
		// Clearing the search makes the map recheck its current state.
		tileSearchFragment.setOnClearListener(new TCStatusListener() {
			@Override
			public void onTCStatus(boolean isOK, Object msg) {
				main_tilemap_fragment.checkCurrentStatus();
			}
		});
		getFragmentManager().beginTransaction()
				.replace(R.id.tc_action_bar_middle_container, tileSearchFragment).commit();

		mainmap_zoom_in = ret.findViewById(R.id.mainmap_zoom_in);
		mainmap_zoom_in.setOnClickListener(this);
		mainmap_zoom_out = ret.findViewById(R.id.mainmap_zoom_out);
		mainmap_zoom_out.setOnClickListener(this);
		// Zoom-out starts dimmed at alpha 150 of 255; onMapZoom sets both buttons from then on.
		mainmap_zoom_out.setAlpha(150);
		mainmap_locate = ret.findViewById(R.id.mainmap_locate);
		mainmap_locate.setOnClickListener(this);
		mainmap_zoom_area = ret.findViewById(R.id.mainmap_zoom_area);
		mainmap_bottom_center_area = ret
				.findViewById(R.id.mainmap_bottom_center_area);

		ret.findViewById(R.id.mainmap_stations).setOnClickListener(this);
		ret.findViewById(R.id.mainmap_search).setOnClickListener(this);

		reLoad();
		return ret;
	}

	/**
	 * Refreshes the metro and replaces the map fragment with a new one. The old one is removed
	 * with commitAllowingStateLoss, which does not throw if the activity state has already been
	 * saved.
	 */
	private void reLoad() {
		metro = CMData.getInstance().getMetro();
		needReLoad = false;

		if (main_tilemap_fragment != null) {
			getFragmentManager().beginTransaction()
					.remove(main_tilemap_fragment).commitAllowingStateLoss();
		}
		main_tilemap_fragment = new CMTileMapFragment();
		getFragmentManager().beginTransaction()
				.replace(R.id.mainmap_fragment_container, main_tilemap_fragment)
				.commit();
		main_tilemap_fragment.setIsDoDijkstra(false);

		main_tilemap_fragment
				.setCMTileMapListener(new CMTileMapFragment.CMTileMapFragmentListener() {
					@Override
					public void onRouteComputed(
							CMTileMapFragment.Route result) {
						startActivity(new Intent(getActivity(),
								CMRouteActivity.class));
					}

					@Override
					public void onStationSelect() {
						if (tileSearchFragment != null) {
							tileSearchFragment.refreshTitle();
						}
					}

					@Override
					public void onMapZoom(int level_max, int level) {
						// Alpha 150 dims a button at its limit and 255 restores it: with level_max
						// 4, level 0 dims zoom-in, level 4 dims zoom-out, and level 2 shows both
						// at full.
						if (level == 0) {
							mainmap_zoom_in.setAlpha(150);
						} else {
							mainmap_zoom_in.setAlpha(255);
						}
						if (level == level_max) {
							mainmap_zoom_out.setAlpha(150);
						} else {
							mainmap_zoom_out.setAlpha(255);
						}
					}
				});

		showAStation = true;
	}

	@Override
	public void onDestroyView() {
		// Stops pending location updates and the timeout so no callback reaches the map after the
		// view is gone, then clears the route stored in the application.
		cancelLocate();
		isLocating = false;
		cmApplication.setRouteEmpty();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needReLoad) {
			reLoad();
			TCTrackAgent
					.onGoogleAgentScreen(String.format("首页屏幕<%1$s>",
							metro.cityName));
		}

		if (tileSearchFragment != null) {
			tileSearchFragment.refreshTitle();
		}

		// Example: after reLoad sets showAStation to true, the first onResume skips
		// checkCurrentStatus and clears the flag, and a later resume with no new station calls it.
		if (showAStation == false) {
			main_tilemap_fragment.checkCurrentStatus();
		}
		showAStation = false;
	}

	@Override
	public int getLeftBtnWidth() {
		// A view's width is 0 until the action bar has been laid out.
		return getTCActionBar().tc_action_bar_left_btn.getWidth();
	}

	@Override
	public int getRightBtnWidth() {
		return getTCActionBar().tc_action_bar_right_btn.getWidth();
	}

	/**
	 * Request code shared by startActivityForResult in onClick and the check in onActivityResult.
	 */
	private static final int CALL_SEARCH_STATION = 7;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CALL_SEARCH_STATION) {
			if (resultCode == Activity.RESULT_OK) {
				// The search screen returns a station index under KET_STATION_RESULT, and a
				// missing extra reads as 0. Setting showAStation keeps the popup through the
				// onResume that follows.
				CMData.Metro.Station station = metro.stations
						.get(data.getIntExtra("KET_STATION_RESULT", 0));
				if (station != null) {
					main_tilemap_fragment.showPopView(station);
					showAStation = true;
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void doLocate() {
		Toast.makeText(getActivity(), "定位中......", Toast.LENGTH_SHORT).show();
		// The toast shows on every tap, but a request made while isLocating is true returns before
		// registering anything.
		if (isLocating) {
			return;
		}

		isLocating = true;

		// The manager, listener and timeout handler are created on first use and reused by later
		// locate attempts.
		if (locationManager == null) {
			locationManager = (LocationManager) getHostActivity()
					.getSystemService(Context.LOCATION_SERVICE);
		}

		if (locationListener == null) {
			locationListener = new LocationListener() {

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {

				}

				@Override
				public void onProviderDisabled(String provider) {

				}

				@Override
				public void onLocationChanged(Location location) {
					// 当坐标改变时触发此函数
					if (location != null) {
						CMData.Metro metro = CMData.getInstance().getMetro();
						// A fix outside the current city shows an alert instead of a popup;
						// otherwise the nearest station is shown on the map.
						if (metro.isLocationInThisCity(location.getLatitude(),
								location.getLongitude())) {
							CMData.Metro.Station station = metro.getNearestStation(
									location.getLatitude(),
									location.getLongitude(), false);
							main_tilemap_fragment.showPopView(station);
						} else {
							new AlertDialog.Builder(getActivity())
									.setTitle("提示")
									.setMessage("您当前不在首尔！")
									.setPositiveButton(android.R.string.ok, null)
									.show();
						}
					} else {
						Toast.makeText(getActivity(), "定位失败，请重试",
								Toast.LENGTH_SHORT).show();
					}

					// The first fix from either provider ends the attempt, removing both the
					// updates and the pending timeout.
					cancelLocate();

					isLocating = false;
				}
			};
		}

		// Handles the delayed message 0 posted below, which arrives only if no fix came within 20
		// seconds.
		if (locationHandler == null) {
			// 定位超时
			locationHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Toast.makeText(getActivity(), "定位失败，请重试",
							Toast.LENGTH_SHORT).show();

					cancelLocate();

					isLocating = false;
				}
			};
		}

		// GPS and network are both asked with 0 ms and 0 m limits, so whichever reports first
		// wins, and 20 * 1000 ms sets the timeout. With no available provider the user is asked to
		// enable location, and the flag is reset at once.
		if (TCUtil.getBestProvider(locationManager) != null) {
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			locationHandler.sendEmptyMessageDelayed(0, 20 * 1000);
		} else {
			new AlertDialog.Builder(getActivity()).setTitle("提示")
					.setMessage("请开启手机位置服务并允许本程序获取位置信息")
					.setPositiveButton(android.R.string.ok, null).show();
			isLocating = false;
		}
	}

	/**
	 * Skips whatever was never created, so it can run from onDestroyView even if no locate was
	 * started.
	 */
	private void cancelLocate() {
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}

		if (locationHandler != null) {
			locationHandler.removeMessages(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mainmap_stations:
			startActivity(new Intent(getActivity(), CMLinesActivity.class));
			TCTrackAgent.onFlurryEvent("StationBtn");
			TCTrackAgent.onGoogleAgentEvent(CMData.getInstance().getMetro().cityName
					+ "地铁查询页面", "车站");
			break;
		case R.id.mainmap_search:
			// Started for a result with CALL_SEARCH_STATION so the chosen station comes back to
			// onActivityResult.
			startActivityForResult(new Intent(cmApplication,
					CMMultiSearchActivity.class), CALL_SEARCH_STATION);
			TCTrackAgent.onGoogleAgentEvent(CMData.getInstance().getMetro().cityName
					+ "地铁查询页面", "搜索");
			break;
		case R.id.mainmap_locate:
			doLocate();
			TCTrackAgent.onFlurryEvent("Locate");
			TCTrackAgent.onGoogleAgentEvent(CMData.getInstance().getMetro().cityName,
					"定位");
			TCTrackAgent.onGoogleAgentEvent("地铁图", "定位");
			break;
		case R.id.mainmap_zoom_in:
			main_tilemap_fragment.zoomIn();
			TCTrackAgent.onGoogleAgentEvent(CMData.getInstance().getMetro().cityName,
					"放大");
			break;
		case R.id.mainmap_zoom_out:
			main_tilemap_fragment.zoomOut();
			TCTrackAgent.onGoogleAgentEvent(CMData.getInstance().getMetro().cityName,
					"缩小");
			break;
		}
	}

	public static Intent getMainPageActionIntent(Context context, int entityID,
			String action, boolean isSlideView) {
		Intent intent = null;
		if (action.startsWith("http")) {
			intent = new Intent(context, CMWebViewActivity.class).putExtra(
					"WEBVIEW_URL", action);
		} else {
			String scheme = "app://openUrl/";
			if (action.startsWith(scheme)) {
				intent = new Intent(context, CMWebViewActivity.class);
				String url = action.split(scheme)[1];
				try {
					url = URLDecoder.decode(url, "UTF-8");
					intent.putExtra("WEBVIEW_URL", url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					intent = null;
				}
			}
		}
		return intent;
	}

	/**
	 * Fetches the action for an ad slide or a promotion: isSlideView picks the adSlide/id/ or
	 * promotion/id/ path, with entityID appended. The action field is returned only when the JSON
	 * status is OK; a null body, any other status or a JSON error gives null.
	 */
	public static String getMainPageActionById(boolean isSlideView, int entityID) {
		String responBody = TCNetUtil
				.httpGet2String(
						"https://service.example/businesssvcs/"
								+ (isSlideView ? "adSlide/id/"
										: "promotion/id/") + entityID, null,
						true);
		String action = null;
		try {
			if (responBody != null) {
				JSONObject respon = new JSONObject(responBody);
				if ("OK".equals(respon.getString("status"))) {
					action = respon.getString("action");
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return action;
	}
}
