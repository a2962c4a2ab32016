/*
 * Singleton broadcast receiver that, once started with a context, registers for connectivity
 * changes. On each change it looks up the connected active network and passes its type, or -1, to
 * every registered listener. start and stop are synchronized and guard on the stored context, so a
 * repeated start registers only once and stop unregisters only when started; stop also drops all
 * listeners.
 */
package push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens for connectivity changes and tells each listener the new network state.
 */
public class NetworkMonitor extends BroadcastReceiver {
	private static final NetworkMonitor instance = new NetworkMonitor();

	/**
	 * Copy-on-write, so onReceive can iterate while listeners are added or cleared on another
	 * thread without a ConcurrentModificationException.
	 */
	private final List<NetworkStateListener> listeners = new CopyOnWriteArrayList<NetworkStateListener>();
	/**
	 * Non-null exactly while the receiver is registered, so it doubles as the started flag.
	 */
	private Context context;

	public static NetworkMonitor getInstance() {
		return instance;
	}

	public synchronized void start(Context context) {
		if (this.context == null) {
			this.context = context;
			context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public synchronized void stop() {
		if (context != null) {
			context.unregisterReceiver(this);
			context = null;
		}
		listeners.clear();
	}

	public void addListener(NetworkStateListener listener) {
		// A listener already present is not added again, so it hears each change once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = NetworkUtils.getActiveNetwork(context);
		// -1 covers both no active network and one that is not connected, since getActiveNetwork
		// returns null for either.
		int state = info == null ? -1 : info.getType();
		for (NetworkStateListener listener : listeners) {
			listener.onStateChanged(state);
		}
	}
}
