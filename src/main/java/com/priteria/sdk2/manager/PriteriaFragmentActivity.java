package com.priteria.sdk2.manager;

import android.support.v4.app.FragmentActivity;

/**
 * Base class of an app's fragment activities; AppSafeCheck.Extends4PriteriaBase requires it.
 */
public class PriteriaFragmentActivity extends FragmentActivity {
}
