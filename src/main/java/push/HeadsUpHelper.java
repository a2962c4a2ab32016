package push;

/**
 * The error a request fails with when the server answers with a status of 300 or more.
 */
public class HeadsUpHelper extends Exception {
	public HeadsUpHelper(Throwable cause) {
		super(cause);
	}
}
