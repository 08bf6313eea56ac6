package com.calbevex.assistivetouch.holo;

import android.app.ActivityManager;
import android.hardware.Camera;
import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowCamera;

/**
 * The system's part where Robolectric's own services stay silent.
 */
public class SystemShadows {

	/** Frees cache space and answers on a binder thread, as the package manager service does. */
	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class CacheFreeing extends ShadowApplicationPackageManager {

		@Implementation
		protected void freeStorageAndNotify(long freeStorageSize, final IPackageDataObserver observer) {
			new Thread() {
				public void run() {
					try {
						// Success is reported with no package name.
						observer.onRemoveCompleted(null, true);
					} catch (RemoteException e) {
						// run() cannot throw a checked exception, so the RemoteException is
						// wrapped.
						throw new RuntimeException(e);
					}
				}
			}.start();
		}
	}

	/** A camera that opens but fails to start its preview, as a busy one does. */
	@Implements(Camera.class)
	public static class PreviewFailing extends ShadowCamera {
		/**
		 * Static, so it keeps the camera that last failed across tests until overwritten.
		 */
		public static PreviewFailing last;

		@Implementation
		protected void startPreview() {
			last = this;
			// Every call fails, not only the first.
			throw new RuntimeException("preview failed");
		}
	}

	/** A background app gives 50 MB back the first time it is killed. */
	@Implements(ActivityManager.class)
	public static class MemoryFreeing extends ShadowActivityManager {
		private final Set<String> killed = new HashSet<String>();
		private long freed;

		@Implementation
		protected void killBackgroundProcesses(String packageName) {
			super.killBackgroundProcesses(packageName);
			// add() answers false for a package already killed, so each package counts once.
			if (killed.add(packageName)) {
				// 50L << 20 = 52,428,800 bytes.
				freed += 50L << 20;
			}
		}

		@Implementation
		protected void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
			super.getMemoryInfo(outInfo);
			// The freed memory is added on top of what the base shadow reports.
			outInfo.availMem += freed;
		}
	}
}
