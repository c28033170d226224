/*
 * One activity serves the home page and every named page: each static show method starts As92 with
 * a fixed page name in the page extra, and onCreate turns that name into the title. Launched
 * without the extra, as from the launcher, it keeps the title the manifest gives it. The names are
 * exact, user-visible titles that tests compare verbatim.
 */
package com.dalnera.business.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The home page and its pages. The page opened is named by the "page" extra and shown as the
 * title; the pages' own content is not part of this project.
 */
public class As92 extends Activity {
    /**
     * Public so callers and tests can read the page name back from a started intent.
     */
    public static final String EXTRA_PAGE = "page";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only in onCreate, from the intent that created this instance.
        String page = getIntent().getStringExtra(EXTRA_PAGE);
        // Without this check a launch with no page would set a null title; the default is kept
        // instead.
        if (page != null) {
            setTitle(page);
        }
    }

    public static void showBackupsPage(Context ctx) {
        showPage(ctx, "Backups");
    }

    public static void showUpdatePage(Context ctx) {
        showPage(ctx, "Update");
    }

    public static void showPrivacyPage(Context ctx) {
        showPage(ctx, "Privacy");
    }

    public static void showBugsFixPage(Context ctx) {
        showPage(ctx, "Bugs fix");
    }

    public static void showDevOptionsPage(Context ctx) {
        showPage(ctx, "Dev options");
    }

    public static void showBotPage(Context ctx) {
        showPage(ctx, "Bot");
    }

    public static void showToolsPage(Context ctx) {
        showPage(ctx, "Tools");
    }

    public static void showThemeUiPage(Context ctx) {
        showPage(ctx, "Theme UI");
    }

    public static void showSpecialFeaturesPage(Context ctx) {
        showPage(ctx, "Special features");
    }

    public static void showAccountPage(Context ctx) {
        showPage(ctx, "Account");
    }

    public static void showTutorialsPage(Context ctx) {
        showPage(ctx, "Tutorials");
    }

    private static void showPage(Context ctx, String page) {
        // For example, showBugsFixPage starts As92 with page set to Bugs fix, and onCreate titles
        // the activity Bugs fix.
        ctx.startActivity(new Intent(ctx, As92.class).putExtra(EXTRA_PAGE, page));
    }
}
