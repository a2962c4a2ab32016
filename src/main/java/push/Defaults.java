package push;

/**
 * Holds the one NewsActivityLauncher.
 */
final class Defaults {
	static final NewsActivityLauncher shared = new NewsActivityLauncher();

	private Defaults() {
	}
}
