package fug.cleanran;

import android.app.Activity;

/**
 * Base of the app's screens. Settings only calls Activity's own members through it.
 */
public class BaseActivity extends Activity {
}
