package com.dalnera.business.activity;

import android.app.Activity;

/**
 * The business page.
 */
public class A6li extends Activity {
}
