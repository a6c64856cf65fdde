package com.norvario.core.base.coordinators;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ThrowableDelegate;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The NetworkCoordinator class contains methods related to networking.
 */
public class NetworkCoordinator extends Coordinator {
	private static NetworkCoordinator instance;
	@SuppressWarnings("rawtypes")
	private Map<String, AsyncTask> tasks;
	private ConcurrentLinkedQueue<java.lang.Thread> threads = new ConcurrentLinkedQueue<>();

    public NetworkCoordinator(@NonNull CoordinatorActivity ca) {
        super(ca);

        // The most recently constructed coordinator replaces any earlier one as the shared
        // instance.
        instance = this;
    }
	
	/**
	 * Run the network code in the background. Simpler than setting up AsyncTasks.
	 */
	@SuppressLint("StaticFieldLeak")
	public void runAsync(@Nullable final Delegate setup, @Nullable final Delegate async, @Nullable final Delegate post) {
		// Setup and post run on the main thread, and async runs on a background thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				if (setup != null)
					setup.execute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				if (async != null)
					async.execute();

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);

				if (post != null)
					post.execute();
			}
		}.execute();
	}

	/**
	 * Check if the device has Internet, using the current NetworkCoordinator instance.
	 * @return boolean - whether an active network is available.
	 */
	@NonNull
	public static boolean hasInternet() {
		return NetworkCoordinator.getInstance().checkInternet();
	}

	/**
	 * Does the device have internet?
	 */
	@NonNull
	public boolean checkInternet() {
		ConnectivityManager connectivityManager =
				(ConnectivityManager) mAct.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = (connectivityManager != null) ?
				connectivityManager.getActiveNetworkInfo() : null;
		// Only checks that an active network exists, not that it actually reaches the Internet.
		return activeNetworkInfo != null;
	}
	
	/**
	 * Return an Instance of NetworkCoordinator in case it is needed in another Coordinator.
	 */
	public static NetworkCoordinator getInstance() {
		return instance;
	}

	/**
	 * A Networking Keep-Alive Method. It will try a Delegate for 10 seconds in Intervals of 500-750ms.
	 * Must not be called from the main thread.
	 * @param delegate The Delegate with networking code.
	 * @return int count - The number of attempts made.
	 */
	public static int retryForTenSeconds(@NonNull ThrowableDelegate delegate) {
		final long START = System.currentTimeMillis();
		final long TEN_SECONDS = 10 * (long) 1000;
		int howManyAttempts = 0;
		boolean noErrorYet = true;

		// Fails before any attempt is made, so a main-thread call never runs the delegate.
		if(Looper.myLooper() == Looper.getMainLooper()){
			throw new NetworkOnMainThreadException();
		}

		while (System.currentTimeMillis() - START < TEN_SECONDS) {
			++howManyAttempts;
			OCVLog.i("OCV - Information", System.currentTimeMillis() - START + "ms Attempt # " + howManyAttempts);

			if (!noErrorYet)
				OCVLog.d("OCV - Warning", "There was an error. Retrying the method..");

			try {
				// Relies on the static instance, so a NetworkCoordinator must have been
				// constructed before this runs.
				if (NetworkCoordinator.hasInternet()) {
					delegate.execute();
					// Success and timeout both return the attempt count, so the count alone does
					// not show which one happened.
					return howManyAttempts;
				} else {
					OCVLog.e("OCV - No Internet Connection", "No internet connection.");
				}
			} catch (Exception e) {
				OCVLog.d("OCV - Network Error", "Couldn't get a proper response");
				// Once set, this stays false, so the retry warning is logged on every later
				// attempt.
				noErrorYet = false;
			}

			try {
				// Math.random() is in [0, 1), so the extra delay rounds to 0–250 ms and each pause
				// lasts 500–750 ms.
				java.lang.Thread.sleep(500 + Math.round((500 * Math.random())/2));
			} catch (InterruptedException e) {
				OCVLog.e("OCV - Critical Error", "The networking thread was exited early.");
				java.lang.Thread.currentThread().interrupt();
				break;
			}
		}

		return howManyAttempts;
	}

	/**
	 * Interrupt and remove all running threads in this Coordinator.
	 */
	public void cancelThreads() {
        for (java.lang.Thread t : threads) {
            if(t.isAlive()) {
                t.interrupt();
                // ConcurrentLinkedQueue allows removal while iterating. Threads that are no longer
                // alive stay in the queue.
                threads.remove(t);
            }
        }
    }
    
    /**
     * Add the thread so it can be possibly destroyed later.
     */
    @SuppressWarnings("WeakerAccess")
	public void addThread(java.lang.Thread thread) {
		threads.add(thread);
	}
}
