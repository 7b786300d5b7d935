package com.meldavo.imagesmanager;

import android.os.Bundle;

/**
 * A part of a screen that follows the lifecycle of the fragment or activity holding it.
 */
public abstract class ActivityComponent {

	public abstract void onCreate(Bundle savedInstanceState);

	public abstract void onDestroy();

	public abstract void onPause();

	public abstract void onResume();
}
