/*
 * Provides a static helper that starts this login activity through an explicit intent built from
 * the caller's context.
 */
package com.dalnera.business.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The login page.
 */
public class Aivc extends Activity {

    public static void showLoginPage(Context ctx) {
        ctx.startActivity(new Intent(ctx, Aivc.class));
    }
}
