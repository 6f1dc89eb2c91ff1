/*
 * Static helpers for bitmaps, files, location providers, platform version checks, installed-app
 * checks and building send intents aimed at one app.
 */
package com.tc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class TCUtil {
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public static Bitmap add2Bitmap(Bitmap top, Bitmap bottom) {
		// The result takes the top image's width: a 100x40 top and a 100x60 bottom give 100x100,
		// and any extra width in the bottom image is cropped at the right.
		Bitmap result = Bitmap.createBitmap(top.getWidth(), top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(top, 0, 0, null);
		canvas.drawBitmap(bottom, 0, top.getHeight(), null);
		return result;
	}

	public static String getBestProvider(LocationManager locationManager) {
		// Only enabled providers are considered, so the result is null when none is enabled.
		return locationManager.getBestProvider(new Criteria(), true);
	}

	public static boolean isKitkatOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static Intent getShareIntent(String packageName, String subject, String text, String picPath) {
		// NEW_TASK lets the intent start from a context that is not an activity, such as the
		// application.
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(packageName).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (picPath != null) {
			// With a picture, the type becomes image/png and the file goes as a file URI in
			// EXTRA_STREAM, sent along with the text.
			intent.setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picPath)));
		}
		return intent;
	}
}
