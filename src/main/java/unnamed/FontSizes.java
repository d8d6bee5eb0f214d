package unnamed;

public class FontSizes {

	/**
	 * The default text size in sp, shown at seek bar progress 2.
	 */
	public static float getDefault() {
		return 18;
	}
}
