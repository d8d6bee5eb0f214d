package unnamed;

import android.app.Activity;
import android.util.TypedValue;

public class ThemeHelper {
	// The accent colour of the theme last applied.
	public static int accentColor;

	/**
	 * Sets the app's theme, with the framework action bar. Call it before setContentView.
	 */
	public static void apply(Activity activity) {
		activity.setTheme(android.R.style.Theme_Material_Light);
		TypedValue value = new TypedValue();
		activity.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
		accentColor = value.data;
	}
}
