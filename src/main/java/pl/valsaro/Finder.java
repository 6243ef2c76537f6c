/*
 * Builds the app's action and preference keys by prefixing one shared namespace.
 */
package pl.valsaro;

public final class Finder {

	public static final String NAME_SPACE = "pl.finder.";

	public static final String NAME_SPACE_PREFERENCES = NAME_SPACE
			+ "preferences.";

	/**
	 * Set as the intent action of activities that the logout helpers in FinderApplication.Tools
	 * finish.
	 */
	public static final String LOGOUT_ACTION = NAME_SPACE + "LOGOUT";

	private Finder() {
	}
}
