/*
 * Hosts a web view fragment that loads a URL, either built from the order number in an incoming
 * data URI or taken from an intent extra, and adjusts the action bar in response to events from
 * the page. The fragment's init listener starts the load, and onCreate sets url before it
 * registers that listener. When the page reports a detail item, favourite and share buttons are
 * added. Favouriting needs a logged-in user, and a toggle that was interrupted by login is
 * replayed in onActivityResult. Sina sharing may first go through a bind screen, and back handling
 * follows the page's history and flags set by the page.
 */
package com.tc.cm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.tc.TCActivity;
import com.tc.TCStatusListener;
import com.tc.TCTrackAgent;
import com.tc.TCUtil;
import com.tc.cm.CMActivity;
import com.tc.cm.CMApplication;
import com.tc.cm.CMData;
import com.tc.cm.CMUserInfo;
import com.tc.cm.fragment.CMRightFragment;
import com.tc.cm.fragment.CMWebviewFragment;
import com.tc.metro.seoul.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class CMWebViewActivity extends CMActivity {
	/**
	 * Extra key for the URL to load, read only when the intent carries no data URI.
	 */
	public static final String INTENT_KEY_URL = "WEBVIEW_URL";// 传入url
	
	/**
	 * Request code for the Sina bind screen; a RESULT_OK result for it runs doWeiboShare.
	 */
	private static final int CALL_BIND_SINA = 7;//为了分享跳转
	/**
	 * Request code for the login screen opened from a favourite tap; onActivityResult then
	 * performs the toggle the tap could not.
	 */
	private static final int CALL_LOGIN_TO_FAV = 17;
	
	private String url;
	private CMWebviewFragment webviewFragment;
	/**
	 * File path the share screenshot is written to by getShareBitmap, assigned at the end of
	 * onCreate.
	 */
	private String sharePic;// 分享的截屏图片
	/**
	 * When true, onKeyDown swallows the back key; disableBack stores the inverse of its argument
	 * here.
	 */
	private boolean isDisableBack;
	
	/**
	 * Id and name of the detail item reported by the page, used as the favourite key and inside
	 * every share text.
	 */
	private String detailId;
	private String detailName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_simple_container_layout);
		
		// Records a push-open event keyed by city name, using an empty name when no metro is
		// loaded.
		if(getIntent().getBooleanExtra("KEY_IS_COME_FROM_PUSH", false)){
			CMData.Metro metro = CMData.getInstance().getMetro();
			TCTrackAgent.onGoogleAgentEvent((metro == null ? "" : metro.cityName) + "广播+推送", "推送打开");
		}
		
		// A data URI ending in "/A100" gives orderNo "A100", which getOrderDetailUrl turns into a
		// signed detail URL.
		Uri data = getIntent().getData();
		if(data != null) {
			String orderNo = data.getLastPathSegment();
			url = getOrderDetailUrl(orderNo);
		} else {
			url = getIntent().getStringExtra(INTENT_KEY_URL);
		}
		
		webviewFragment = new CMWebviewFragment();
		
		getFragmentManager().beginTransaction().replace(R.id.tc_simple_container, webviewFragment).commitAllowingStateLoss();
		
		// Loading waits until the fragment reports it is initialised; an empty url leaves the page
		// blank.
		webviewFragment.setOnInitListener(new TCStatusListener() {
			
			@Override
			public void onTCStatus(boolean newStatus, Object newObject) {
				
				if(!TextUtils.isEmpty(url)) {					
					webviewFragment.loadUrl(url);
				}
			}
		});
		
		webviewFragment.setCMWebEventListener(new CMWebviewFragment.CMWebEventListener() {
			
			@Override
			public void setTitle(String title) {
				CMWebViewActivity.this.setTitle(title);
			}
			
			@Override
			public void gotoMyOrder() {
				finish();
			}
			
			@Override
			public void onPageFinished() {
			}

			@Override
			public void disableBack(boolean isDisable) {
				// With isDisable true the left button is shown and the flag is false, so the back
				// key passes through; false hides the button and blocks the key.
				isDisableBack = !isDisable;
				getTCActionBar().tc_action_bar_left_btn.setVisibility(isDisable ? View.VISIBLE : View.GONE);
			}

			@Override
			public void disableFav(boolean isDisable) {
				// The favourite and share buttons are shown or hidden together.
				if(isDisable){
					getTCActionBar().tc_action_bar_right_second_btn.setVisibility(View.VISIBLE);
					getTCActionBar().tc_action_bar_right_btn.setVisibility(View.VISIBLE);
				}else{
					getTCActionBar().tc_action_bar_right_second_btn.setVisibility(View.GONE);
					getTCActionBar().tc_action_bar_right_btn.setVisibility(View.GONE);
				}
			}

			@Override
			public void detailInfo(String id, String name) {
				detailId = id;
				detailName = name;
				
				// The favourite button sends a user without a UID to login; otherwise it removes
				// or adds the favourite according to its selected state and then flips that state.
				getTCActionBar().setRightAction(R.drawable.cm_webapp_right_fav_bg, -7, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(CMUserInfo.getUID(cmApplication) == null){
							startActivityForResult(new Intent(cmApplication, CMLoginActivity.class), CALL_LOGIN_TO_FAV);
							overridePendingTransition(com.tc.R.anim.tc_activity_downup_open_enter, com.tc.R.anim.tc_activity_downup_open_exit);
							return ;
						}
						
						if(v.isSelected()){
							CMRightFragment.setNotFav(cmApplication, detailId);
							Toast.makeText(tcApplication, "取消收藏", Toast.LENGTH_SHORT).show();
						}else{
							CMRightFragment.setDetailFav(cmApplication, detailId, detailName);
							Toast.makeText(tcApplication, "收藏成功", Toast.LENGTH_SHORT).show();
						}
						v.setSelected(!v.isSelected());
					}
				});
				// The initial selected state reflects whether a stored favourite id exists for
				// detailId.
				getTCActionBar().tc_action_bar_right_btn.setSelected(CMRightFragment.getDetailFavoriteId(cmApplication, detailId) != null);
				getTCActionBar().setRightSecondAction(com.tc.R.drawable.tc_action_bar_share, -7, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getTCShareDialog(new TCActivity.TCShareListener() {
							
							@Override
							public void onWeixinTimeline() {
								// Timeline shares use an empty description, and the last argument
								// is false, where onWeixin passes true with a formatted
								// description.
								if(cmApplication.getTCWeiXin().isTimeLineSupport(cmApplication, true)){
									cmApplication.getTCWeiXin().shareWebpage2WeiXin(detailName, "", TCUtil.bitmap2Bytes(BitmapFactory.decodeResource(getResources(), R.drawable.seoul_icon)), url, false);
								}
							}
							
							@Override
							public void onWeixin() {
								if(cmApplication.getTCWeiXin().isWeiXinInstalledOrSupport(getApplicationContext(), true)){
									cmApplication.getTCWeiXin().shareWebpage2WeiXin(detailName,
											String.format("我在#%1$s#发现了[%2$s]", CMApplication.appName, detailName),
											TCUtil.bitmap2Bytes(BitmapFactory.decodeResource(getResources(), R.drawable.seoul_icon)), url, true);
								}
							}
							
							@Override
							public void onTencentWeibo() {
							}
							
							@Override
							public void onSinaWeibo() {
								// If the user is already authorised the weibo is posted at once;
								// otherwise it is posted after the bind screen returns RESULT_OK.
								if(cmApplication.getTCSinaWeibo().isAuthorised()){
									doWeiboShare(CALL_BIND_SINA);
								}else{
									startActivityForResult(new Intent(cmApplication, CMBindActivity.class).putExtra("BIND_TYPE", "SINA"), CALL_BIND_SINA);
									overridePendingTransition(com.tc.R.anim.tc_activity_downup_open_enter, com.tc.R.anim.tc_activity_downup_open_exit);
								}
							}

							@Override
							public void onSMS() {
							}

							@Override
							public void onQQ() {
								// Uses the icon file under appFileRoot if present; otherwise
								// cpIcon2SDCard supplies the image path.
								tcApplication.getTCQQ().share2Friend(
										CMWebViewActivity.this,
										String.format("我在#%1$s#发现了[%2$s]推荐给你", CMApplication.appName, detailName),
										String.format("我在#%1$s#发现了[%2$s]推荐给你", CMApplication.appName, detailName),
										url, TCUtil.isFileExist(CMApplication.appFileRoot+"icon.png") ? CMApplication.appFileRoot+"icon.png" : cmApplication.cpIcon2SDCard(),
										new IUiListener() {
											
											@Override
											public void onError(UiError error) {
												Toast.makeText(tcApplication, error.errorMessage, Toast.LENGTH_SHORT).show();
											}
											
											@Override
											public void onComplete(Object response) {
											}
											
											@Override
											public void onCancel() {
											}
										});
								
							}

							@Override
							public void onMail() {
								
							}
						}).show();
					}
				});
			}
		});
		
		// The cache path is taken once per activity, so repeated shares overwrite the same file.
		sharePic = tcApplication.getAppCachePicByTime();
		
	}
	
	@Override
	protected void onInitActionBar() {
		getTCActionBar().setLeftJustBack();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the event, so onBackPressed is never reached.
		if(isDisableBack && keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// On the order check page back does nothing at all; elsewhere it walks the page history
		// first and leaves only if isNeedcheckEmpty is false.
		if(webviewFragment.isOrderCheckPage()){
			return;
		}
		
		if(webviewFragment.canGoBack()) {
			webviewFragment.goBack();
		}else if(!webviewFragment.isNeedcheckEmpty()) {
			super.onBackPressed();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled bind returns a code other than RESULT_OK and nothing is shared.
		if(requestCode == CALL_BIND_SINA){
			if(resultCode == RESULT_OK){
				doWeiboShare(requestCode);
			}
		}else if(requestCode == CALL_LOGIN_TO_FAV){
			// Login was abandoned, so no toggle happens.
			if(CMUserInfo.getUID(cmApplication) == null){
				return ;
			}
			// Same toggle as the click handler, reading the right button's state directly because
			// no view is passed here.
			if(getTCActionBar().tc_action_bar_right_btn.isSelected()){
				CMRightFragment.setNotFav(cmApplication, detailId);
				Toast.makeText(tcApplication, "取消收藏", Toast.LENGTH_SHORT).show();
			}else{
				CMRightFragment.setDetailFav(cmApplication, detailId, detailName);
				Toast.makeText(tcApplication, "收藏成功", Toast.LENGTH_SHORT).show();
			}
			getTCActionBar().tc_action_bar_right_btn.setSelected(!getTCActionBar().tc_action_bar_right_btn.isSelected());
		}
	}
	
	/**
	 * 生成分享的截屏图片
	 */
	private boolean getShareBitmap(){
		// Returns true only when a screenshot existed and was written as PNG to sharePic; if the
		// asset overlay fails, the plain screenshot is still saved.
		Bitmap bitmap = webviewFragment.getViewShot(false);
		boolean isGet = false;
		try {
			if(bitmap != null){
				try {
				InputStream in = getAssets().open("route_share_added_pic.png");
				bitmap = TCUtil.add2Bitmap(bitmap, BitmapFactory.decodeStream(in));
				in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				FileOutputStream out = new FileOutputStream(sharePic);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				// Recycled after compressing, since the bitmap is not used again.
				bitmap.recycle();
				isGet = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isGet;
	}
	
	/**
	 * 微博分享
	 */
	private void doWeiboShare(int callBindType){
		// The sending notification is shown before the request code is checked; only
		// CALL_BIND_SINA posts anything.
		cmApplication.showSendingNotification();
		if(callBindType == CALL_BIND_SINA){
			// If getShareBitmap fails, the weibo is sent with a null image.
			cmApplication.getTCSinaWeibo().sendWeibo(
					String.format("我在#%1$s#发现了[%2$s]推荐给你。查看详情%3$s 。(分享自%4$s@ExampleMaker)",
							CMApplication.appName, detailName,url, CMApplication.appName), false, 0
							, 0,
							getShareBitmap() ? sharePic : null, new TCStatusListener() {

								@Override
								public void onTCStatus(boolean newStatus,Object newObject) {
									if(newStatus){
										cmApplication.showSendSuccessNotification();
									}else{
										cmApplication.showSendFailedNotification(false);
									}
								}
							});
		}
	}
	
	private String getOrderDetailUrl(String orderno) {
		// TreeMap keeps keys sorted, so the signature is computed over appid, noncestr and orderno
		// in a fixed order, and the query lists appid, noncestr, orderno, sign.
		Map<String, Object> params = new TreeMap<String, Object>();
		params.put("appid", "YOUR_APP_ID");
		params.put("orderno", orderno);
		params.put("noncestr", CMApplication.getNoncestr());
		params.put("sign", CMApplication.getSign(params));

		String url = MY_ORDER_DETAIL_URL + "?";
		Iterator<?> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) iter.next();
			// Each pair is followed by "&", and the final one is cut off afterwards, e.g.
			// "...detail?appid=X&...&sign=S&" becomes "...&sign=S".
			url += entry.getKey() + "=" + entry.getValue();
			url += "&";
		}

		// 去掉末尾的&
		url = url.substring(0, url.length() - 1);
		return url;
	}

	
	/**
	 * Base address of the order detail page that the signed query is appended to.
	 */
	private static final String MY_ORDER_DETAIL_URL = "http://b2b.example/duoqu/orders/detail";
	
	
}
