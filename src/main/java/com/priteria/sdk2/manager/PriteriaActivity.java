package com.priteria.sdk2.manager;

import android.app.Activity;

/**
 * Base class of an app's activities; AppSafeCheck.Extends4PriteriaBase requires it.
 */
public class PriteriaActivity extends Activity {
}
