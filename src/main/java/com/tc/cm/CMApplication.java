/*
 * Loads the metro data at startup and holds the route start and end shared across screens. Also
 * owns the WeChat and Weibo helpers, signs request parameters, writes the app icon to a file and
 * posts notifications about sending.
 */
package com.tc.cm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.tc.TCApplication;
import com.tc.TCSinaWeibo;
import com.tc.TCWeiXin;
import com.tc.metro.seoul.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class CMApplication extends TCApplication {
	/**
	 * Read and written by the map, search title and route screens; null means that end of the
	 * route has not been chosen.
	 */
	public CMData.Metro.Station routeStart;
	public CMData.Metro.Station routeEnd;

	private TCWeiXin tcWeiXin = new TCWeiXin(this);
	private TCSinaWeibo tcSinaWeibo = new TCSinaWeibo(this);

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs after the base onCreate so the static values are already set; a broken data file
		// throws here and stops start-up.
		CMData.getInstance().load(this);
	}

	public TCWeiXin getTCWeiXin() {
		return tcWeiXin;
	}

	public TCSinaWeibo getTCSinaWeibo() {
		return tcSinaWeibo;
	}

	public void setRouteEmpty() {
		routeStart = null;
		routeEnd = null;
	}

	public static String getNoncestr() {
		// The 32 hex digits of a random UUID, without dashes.
		return UUID.randomUUID().toString().replace("-", "");
	}

	// MD5 of the sorted "k=v&...&key=<app key>", "sign" left out
	public static String getSign(Map<String, Object> params) {
		String text = "";
		// The TreeMap copy sorts the keys: {b=2, a=1, sign=x} yields "a=1&b=2&" before the key
		// part, and a null value appears as "null".
		for (Map.Entry<String, Object> param : new TreeMap<String, Object>(params).entrySet()) {
			if (!param.getKey().equals("sign")) {
				text += param.getKey() + "=" + param.getValue() + "&";
			}
		}
		try {
			// %032X gives uppercase hex and restores the leading zeros that BigInteger drops, so
			// the result is always 32 characters.
			return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest((text + "key=YOUR_APP_KEY").getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String cpIcon2SDCard() {
		String path = appFileRoot + "icon.png";
		try (FileOutputStream out = new FileOutputStream(path)) {
			BitmapFactory.decodeResource(getResources(), R.drawable.seoul_icon).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns the path even when writing failed; the error is only printed.
		return path;
	}

	public void showSendingNotification() {
		showSendNotification("正在发送...");
	}

	public void showSendSuccessNotification() {
		showSendNotification("发送成功");
	}

	public void showSendFailedNotification(boolean needBind) {
		showSendNotification(needBind ? "发送失败，请重新绑定" : "发送失败");
	}

	private void showSendNotification(String text) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		// From API 26 a notification needs a channel; creating a channel whose id already exists
		// leaves a single channel.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("send", appName, NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId("send");
		}
		// The fixed id 1 makes each status replace the previous one instead of stacking.
		manager.notify(1, builder.setSmallIcon(R.drawable.seoul_icon).setContentTitle(appName).setContentText(text).build());
	}
}
