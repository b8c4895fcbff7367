/*
 * Binds to DownloadService and keeps the bound instance in a static field shared by all callers.
 * registerProgressListener and stopAllDownloads act only while that field is set, so calls made
 * before onServiceConnected do nothing. Callers keep the returned token to unbind later.
 */
package com.zaltatro.game.sdk.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltatro.download.IProgressListener;

/**
 * 绑定下载服务
 */
public class DownloadServiceHelper {

	public interface ServiceCallback {
		void onServiceConnected();
	}

	/**
	 * 绑定句柄，用于解除绑定
	 */
	public static class ServiceToken {
		private final Context context;
		private final ServiceConnection connection;

		/**
		 * Keeps the context the bind was made with, since unbindService must be called on that
		 * same context.
		 */
		ServiceToken(Context context, ServiceConnection connection) {
			this.context = context;
			this.connection = connection;
		}
	}

	private static DownloadService service;

	/**
	 * @return the bind handle, or null when the service could not be bound
	 */
	public static ServiceToken bindToService(Context context, final ServiceCallback callback) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// The service field is set before the callback runs, so the callback can already
				// register listeners.
				if (binder instanceof DownloadService.LocalBinder) {
					service = ((DownloadService.LocalBinder) binder).getService();
				}
				if (callback != null) {
					callback.onServiceConnected();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		if (context.bindService(new Intent(context, DownloadService.class), connection,
				Context.BIND_AUTO_CREATE)) {
			return new ServiceToken(context, connection);
		}
		// When bindService returns false, no token is made and the connection is never called.
		return null;
	}

	public static void unbindFromService(ServiceToken token) {
		if (token != null) {
			token.context.unbindService(token.connection);
			// Cleared here because onServiceDisconnected is not called for an unbind the client
			// asks for.
			service = null;
		}
	}

	public static void registerProgressListener(IProgressListener listener) {
		if (service != null) {
			service.registerProgressListener(listener);
		}
	}

	public static void stopAllDownloads() {
		if (service != null) {
			service.stopAllDownloads();
		}
	}
}
