package app.navigation;

/**
 * Delegates uncaught exceptions to the default handler captured at class load.
 */
public class ChainedExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Captured once when the class loads, so a default handler installed later is never used here.
	 */
	private static Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	/* (非 Javadoc)
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		defaultHandler.uncaughtException(thread, e);
	}
}
