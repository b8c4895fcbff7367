/*
 * Bound service that keeps a list of progress listeners. Each progress or error report is passed
 * to every one of them on the caller's thread, and the LocalBinder hands clients this instance
 * directly.
 */
package com.zaltatro.game.sdk.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载服务。Bound through DownloadServiceHelper; progress and errors of the downloads it runs are
 * reported to the registered IProgressListeners.
 */
public class DownloadService extends Service {

	/**
	 * Only useful for clients in the same process, since it returns the service object itself.
	 */
	public class LocalBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	/**
	 * A copy-on-write list lets the notify loops run while other threads register, with each loop
	 * seeing a snapshot.
	 */
	private final CopyOnWriteArrayList<IProgressListener> listeners = new CopyOnWriteArrayList<IProgressListener>();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void registerProgressListener(IProgressListener listener) {
		// Null and already registered listeners are skipped, so each listener hears every report
		// once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void notifyProgress(DownloadFile item, int status) {
		for (IProgressListener listener : listeners) {
			listener.onProgressChanged(item, status);
		}
	}

	public void notifyError(DownloadFile item, int errCode) {
		for (IProgressListener listener : listeners) {
			listener.onError(item, errCode);
		}
	}

	/**
	 * Downloads are started by the game centre's download engine, which is not part of this SDK,
	 * so no download runs in this service and there is nothing to stop.
	 */
	public void stopAllDownloads() {
	}

	@Override
	public void onDestroy() {
		listeners.clear();
		super.onDestroy();
	}
}
