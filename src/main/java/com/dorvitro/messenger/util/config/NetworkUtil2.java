/*
 * Answers connectivity and power-saving questions through the ConnectivityManager and PowerManager
 * captured by init, and classifies throwables as network errors. Before init, getNetworkType
 * reports 3 and isPowerSaveMode reports false instead of failing. The network type is an int: 0
 * means no usable network, 1 Wi-Fi, 2 mobile, and 3 another type or not initialized.
 * isNetworkConnected is built on that code.
 */
package com.dorvitro.messenger.util.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;

import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.ClosedChannelException;

import javax.net.ssl.SSLException;

public class NetworkUtil2 {

	private static ConnectivityManager connectivityManager;
	private static PowerManager powerManager;

	public static void init(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
	}

	public static int getNetworkType() {
		if (connectivityManager == null) {
			return 3;
		}
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// A network that exists but is unavailable, or neither connected nor connecting, still
		// counts as 0.
		if (activeNetwork == null || !activeNetwork.isAvailable() || !activeNetwork.isConnectedOrConnecting()) {
			return 0;
		}
		if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
			return 2;
		} else {
			return 3;
		}
	}

	public static boolean isNetworkConnected() {
		int networkType = getNetworkType();
		// Only Wi-Fi and mobile count as connected. Other network types, such as ethernet, and the
		// uninitialized state (both 3) report false.
		if (networkType == 2 || networkType == 1) {
			return true;
		}
		return false;
	}

	public static boolean isPowerSaveMode() {
		if (powerManager == null) {
			return false;
		}

		boolean ret = false;
		// isPowerSaveMode exists from API 21, so older devices always report false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ret = powerManager.isPowerSaveMode();
		}
		return ret;
	}

	/**
	 *  Returns whether the throwable is a network-level I/O error.
	 */
	public static boolean isNetworkException(Throwable error) {
		// Every match returns true, so the order of checks does not change the result. Subclasses
		// match too, and a null error matches nothing and gives false.
		if (error instanceof BindException) {
			return true;
		} else if (error instanceof ClosedChannelException) {
			return true;
		} else if (error instanceof ConnectException) {
			return true;
		} else if (error instanceof InterruptedIOException) {
			return true;
		} else if (error instanceof NoRouteToHostException) {
			return true;
		} else if (error instanceof PortUnreachableException) {
			return true;
		} else if (error instanceof ProtocolException) {
			return true;
		} else if (error instanceof SocketException) {
			return true;
		} else if (error instanceof SocketTimeoutException) {
			return true;
		} else if (error instanceof SSLException) {
			return true;
		} else if (error instanceof UnknownHostException) {
			return true;
		} else if (error instanceof UnknownServiceException) {
			return true;
		}
		return false;
	}
}
