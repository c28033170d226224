/*
 * Static helpers that build Intents and start activities for links, in-app pages, other apps,
 * files and sharing. Most bodies catch every exception, hand it to ErrorReporter.report and return
 * normally, so a failed navigation shows the caller nothing; isAppInstalled and getAppVersionName
 * return false or null instead. MIME types, URL prefixes, action names and class names come from
 * StringTable.get by numeric key. Two paths retry on failure: openLinkInApp and launchAppWithData
 * fall back to a browser-style view through openExternalLink or openWebLink. The class holds no
 * state, so its methods can be called in any order.
 */
package app.boot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.dalnera.business.activity.A6li;
import com.dalnera.business.activity.Acl2;
import com.dalnera.business.activity.Aivc;
import com.dalnera.business.activity.As92;

import java.io.File;

public class ActivityNavigator {

    /**
     * setDataAndType is used because setting data or type alone clears the other, and the URI must
     * carry the MIME type from key 80001. The chooser itself also gets FLAG_ACTIVITY_NEW_TASK
     * because it is the intent actually started. That lets a non-Activity context launch it. A
     * null uri makes Uri.parse throw, which is reported and ends the call.
     */
    public static void openMediaChooser(Context ctx, String uri, String msg) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setDataAndType(Uri.parse(uri), StringTable.get(80001));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooser = Intent.createChooser(intent, msg);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(chooser);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Same steps as openMediaChooser; only the MIME type differs, taken from key 80325.
     */
    public static void openFileChooser(Context ctx, String uri, String msg) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setDataAndType(Uri.parse(uri), StringTable.get(80325));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooser = Intent.createChooser(intent, msg);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(chooser);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Same steps as openMediaChooser, with the MIME type from key 80324.
     */
    public static void openVideoChooser(Context ctx, String uri, String msg) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setDataAndType(Uri.parse(uri), StringTable.get(80324));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooser = Intent.createChooser(intent, msg);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(chooser);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * An implicit ACTION_VIEW for whatever app handles the URI scheme. Unlike the chooser helpers
     * it adds no FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openExternalLink(Context ctx, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse(url);
            intent.setData(data);
            ctx.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Builds the URI as the key 80007 prefix followed by path. It targets a class loaded by name
     * from key 500039 inside this package. If that class cannot be loaded, Class.forName throws
     * and nothing starts.
     */
    public static void openInternalLink(Context ctx, String path) {
        try {
            Uri data = Uri.parse(StringTable.get(80007) + path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(ctx, Class.forName(StringTable.get(500039)));
            intent.setData(data);
            intent.setPackage(ctx.getPackageName());
            ctx.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Same explicit target as openInternalLink, but the caller supplies the whole URI with no
     * prefix added.
     */
    public static void openInternalUri(Context ctx, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(ctx, Class.forName(StringTable.get(500039)));
            intent.setData(Uri.parse(uri));
            intent.setPackage(ctx.getPackageName());
            ctx.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void openDefaultLoginPage(Context ctx) {
        openLoginPage(ctx, false);
    }

    /**
     * Delegates straight to Aivc.showLoginPage with no try/catch of its own, so exceptions reach
     * the caller.
     */
    public static void openLoginPage(Context ctx, boolean fromSecondary) {
        Aivc.showLoginPage(ctx);
    }

    public static void openHostedLink(Context ctx, String path) {
        openExternalLink(ctx, StringTable.get(80005) + path);
    }

    /**
     * Same steps as openExternalLink after prepending the key 80006 prefix. openProfileOrAccount
     * builds its URL through this.
     */
    public static void openPrefixedUrl(Context ctx, String path) {
        try {
            Uri url = Uri.parse(StringTable.get(80006) + path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(url);
            ctx.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * The intent is limited to the package named by key 80008. If that package cannot handle it,
     * startActivity throws. The error is reported and the same URL is opened without the package
     * limit.
     */
    public static void openLinkInApp(Context ctx, String path) {
        try {
            Uri uri = Uri.parse(StringTable.get(80004) + path);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(StringTable.get(80008));
            ctx.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.report(e);
            // Reporting runs before the retry, so every fallback also leaves an error report.
            openExternalLink(ctx, StringTable.get(80004) + path);
        }
    }

    /**
     * Explicit intent for A6li, started with no flags or data.
     */
    public static void openBusinessPage(Context ctx) {
        try {
            Intent intent = new Intent(ctx, A6li.class);
            ctx.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void openUrl(Context ctx, String url) {
        try {
            Uri data = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(data);
            ctx.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * This and the other As92 wrappers through openTutorialsPage each call one static As92 method
     * and swallow any exception it throws.
     */
    public static void openBackupsPage(Context ctx) {
        try {
            As92.showBackupsPage(ctx);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void openUpdatePage(Context ctx) {
        try {
            As92.showUpdatePage(ctx);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void openPrivacyPage(Context ctx) {
        try {
            As92.showPrivacyPage(ctx);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void openBugsFixPage(Context ctx) {
        try {
            As92.showBugsFixPage(ctx);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void openDevOptionsPage(Context ctx) {
        try {
            As92.showDevOptionsPage(ctx);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void openBotPage(Context ctx) {
        try {
            As92.showBotPage(ctx);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void openToolsPage(Context ctx) {
        try {
            As92.showToolsPage(ctx);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void openThemeUiPage(Context ctx) {
        try {
            As92.showThemeUiPage(ctx);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void openSpecialFeaturesPage(Context ctx) {
        try {
            As92.showSpecialFeaturesPage(ctx);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }


    public static void openAccountPage(Context ctx) {
        try {
            As92.showAccountPage(ctx);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void openTutorialsPage(Context ctx) {
        try {
            As92.showTutorialsPage(ctx);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * isExpired is queried only when the token is non-empty, because && short-circuits. An empty
     * token, or a present but expired one, leads to openAccountPage. For a valid token the final
     * URL is the key 80006 prefix, then the host, then the key 80494 suffix.
     */
    public static void openProfileOrAccount(Context ctx) {
        try {
            boolean hasToken = !TextUtils.isEmpty(PatchStore.getToken(ctx))
                    && !PatchStore.isExpired(ctx);
            if (hasToken) {
                String host = PatchStore.getHost(ctx);
                openPrefixedUrl(ctx, host + StringTable.get(80494));
            } else {
                openAccountPage(ctx);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Explicit intent for the As92 activity, which also serves the page helpers above.
     */
    public static void openHomePage(Context ctx) {
        try {
            Intent intent = new Intent(ctx, As92.class);
            ctx.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void openSecondaryPage(Context ctx) {
        try {
            Intent intent = new Intent(ctx, Acl2.class);
            ctx.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Uri.fromParts("package", pkg, null) yields an opaque URI such as package:com.example. That
     * names the app whose details screen the settings action opens.
     */
    public static void openAppSettings(Context ctx, String pkg) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", pkg, null);
            intent.setData(uri);
            ctx.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Checks for a launcher intent, not mere installation. A package that is installed but has no
     * launchable activity also returns false, as does any exception.
     */
    public static boolean isAppInstalled(Context ctx, String pkg) {
        try {
            android.content.pm.PackageManager pm = ctx.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(pkg);
            return intent != null;
        } catch (Exception e) {
            ErrorReporter.report(e);
            return false;
        }
    }

    /**
     * If the package has no launch intent, nothing happens and nothing is reported.
     */
    public static void launchApp(Context ctx, String pkg) {
        try {
            android.content.pm.PackageManager pm = ctx.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(pkg);
            if (intent != null) {
                ctx.startActivity(intent);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void launchAppWithData(Context ctx, String pkg, String dataUri) {
        try {
            android.content.pm.PackageManager pm = ctx.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(pkg);
            if (intent != null) {
                // Setting data on the launch intent keeps its component, so the same launcher
                // activity receives the URI.
                intent.setData(Uri.parse(dataUri));
                ctx.startActivity(intent);
            } else {
                // No launch intent for the package; fall back to its link
                openWebLink(ctx, pkg);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            // The catch path takes the same fallback, for example when a null dataUri makes
            // Uri.parse throw after the launch intent was found.
            openWebLink(ctx, pkg);
        }
    }

    /**
     * Returns null both when the package is not found and when its versionName is unset, so
     * callers must handle null.
     */
    public static String getAppVersionName(Context ctx, String pkg) {
        try {
            android.content.pm.PackageManager pm = ctx.getPackageManager();
            PackageInfo info = pm.getPackageInfo(pkg,
                    android.content.pm.PackageManager.GET_META_DATA);
            return info != null ? info.versionName : null;
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }
    }

    /**
     * ACTION_SEND with the type from key 80003 and the text as EXTRA_TEXT. The chooser title comes
     * from key 1139, and no new-task flag is added.
     */
    public static void shareText(Context ctx, String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(StringTable.get(80003));
            intent.putExtra(Intent.EXTRA_TEXT, text);
            Intent chooser = Intent.createChooser(intent,
                    StringTable.get(1139));
            ctx.startActivity(chooser);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Does nothing unless ctx is an Activity. The launch intent is fetched before finishAffinity
     * closes this task's activities, and is then started.
     */
    public static void restartApp(Context ctx) {
        try {
            if (ctx instanceof Activity) {
                Activity act = (Activity) ctx;
                Intent intent = act.getPackageManager()
                        .getLaunchIntentForPackage(act.getPackageName());
                act.finishAffinity();
                act.startActivity(intent);
                // Terminates the process right after the launch is requested; no code after this
                // call runs.
                System.exit(0);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * The file path becomes a content URI under the authority formed by the package name plus the
     * key 80002 suffix. Its MIME type comes from the content resolver. The action name comes from
     * key 80082, and the intent is restricted to this package.
     */
    public static void viewFileWithChooser(Context ctx, String path) {
        try {
            File file = new File(path);
            Uri uri = FileProviderHelper.getUriForFile(ctx, ctx.getPackageName() + StringTable.get(80002), file);
            String mime = ctx.getContentResolver().getType(uri);

            Intent intent = new Intent(StringTable.get(80082));
            intent.setDataAndType(uri, mime);
            // setFlags replaces any existing flags; here the read grant is the only one, so it
            // matches the addFlags call in viewFileAction.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setPackage(ctx.getPackageName());
            ctx.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Same URI and MIME derivation as viewFileWithChooser, but with the standard ACTION_VIEW and
     * no package restriction. The read grant lets the receiving app open the content URI.
     */
    public static void viewFileAction(Context ctx, String path) {
        try {
            File file = new File(path);
            Uri uri = FileProviderHelper.getUriForFile(ctx, ctx.getPackageName() + StringTable.get(80002), file);
            String mime = ctx.getContentResolver().getType(uri);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ctx.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Sends the file as EXTRA_STREAM to the activity class loaded from key 80017. It also sets a
     * boolean extra, keyed by key 80018, to true.
     */
    public static void shareFileToActivity(Context ctx, String path) {
        try {
            File file = new File(path);
            Uri uri = FileProviderHelper.getUriForFile(ctx, ctx.getPackageName() + StringTable.get(80002), file);
            String mime = ctx.getContentResolver().getType(uri);

            Class<?> shareActivity = Class.forName(StringTable.get(80017));
            Intent intent = new Intent(ctx, shareActivity);
            intent.setType(mime);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(StringTable.get(80018), true);
            intent.setPackage(ctx.getPackageName());
            ctx.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void openYoutubeChannel(Context ctx, String channel) {
        try {
            if (!channel.startsWith("@"))
                channel = "@" + channel;
            String url = "https://www.youtube.com/" + channel;
            Intent intent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.google.android.youtube");
            // The intent is pinned to the YouTube app, so if that app cannot resolve it the call
            // silently does nothing.
            if (intent.resolveActivity(ctx.getPackageManager()) != null)
                ctx.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Appends link to the vnd.youtube: scheme, so "abc" becomes vnd.youtube:abc. It uses the same
     * resolve check as openYoutubeChannel.
     */
    public static void openYoutubeVideo(Context ctx, String link) {
        try {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("vnd.youtube:" + link));
            intent.setPackage("com.google.android.youtube");
            if (intent.resolveActivity(ctx.getPackageManager()) != null)
                ctx.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Builds the same key 80004 URL as openLinkInApp but opens it with no package limit.
     * launchAppWithData passes a package name as path here.
     */
    public static void openWebLink(Context ctx, String path) {
        try {
            openExternalLink(ctx, StringTable.get(80004) + path);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

}
