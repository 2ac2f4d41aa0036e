package com.milario.prilelix.social.feeds;

import android.app.Activity;

/**
 * Base of the chart screens.
 */
public abstract class DemoBase extends Activity {
}
