/*
 * Stores the user's UID in private preferences and reads it back; getUID returns null until setUID
 * has stored a value.
 */
package com.tc.cm;

import android.content.Context;

public class CMUserInfo {
	public static String getUID(Context context) {
		return context.getSharedPreferences("cm_user_info", Context.MODE_PRIVATE).getString("uid", null);
	}

	public static void setUID(Context context, String uid) {
		context.getSharedPreferences("cm_user_info", Context.MODE_PRIVATE).edit().putString("uid", uid).commit();
	}
}
