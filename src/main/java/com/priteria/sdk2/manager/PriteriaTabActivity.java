package com.priteria.sdk2.manager;

import android.app.TabActivity;

/**
 * Base class of an app's tab activities; AppSafeCheck.Extends4PriteriaBase requires it.
 */
@SuppressWarnings("deprecation")
public class PriteriaTabActivity extends TabActivity {
}
