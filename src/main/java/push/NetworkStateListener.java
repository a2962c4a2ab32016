package push;

public interface NetworkStateListener {
	/**
	 * state is the type of the active network (ConnectivityManager.TYPE_*), or -1 when there is
	 * none.
	 */
	void onStateChanged(int state);
}
