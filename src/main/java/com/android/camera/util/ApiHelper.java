package com.android.camera.util;

import android.os.Build;

public class ApiHelper {
	// Notification.Builder.build() exists from API 16 on.
	public static final boolean HAS_NOTIFICATION_BUILD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
}
