package com.dalnera.business.activity;

import android.app.Activity;

/**
 * The secondary page.
 */
public class Acl2 extends Activity {
}
