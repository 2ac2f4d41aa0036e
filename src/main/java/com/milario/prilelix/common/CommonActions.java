/*
 * Opens the app's social-media pages and builds share choosers. The three page-opening methods try
 * the native app first and fall back to a web URL when it is absent. setFullScreen sets system UI
 * flags on the activity's decor view, chosen by SDK level. The two share methods take the same
 * path: build an email-typed text intent, write a logo bitmap from assets to external storage as a
 * JPEG if it is not there yet, and wrap that file in an image intent. They then query every
 * activity that accepts text/plain sends and route each one to the email intent, the image intent,
 * or its own LabeledIntent in the chooser. The SolutionType flags decide the texts, the asset and
 * the file paths at each of these steps.
 */
package com.milario.prilelix.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.dryjanuary.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Common actions.
 */
public class CommonActions {

    /**
     * Goto facebook page.
     *
     * @param context the context
     */
    public static void gotoFacebookPage(final Context context){
        Intent facebookIntent;
        try {
            // The returned info is discarded; the call only serves as a probe, throwing
            // NameNotFoundException when the package is missing so that the catch switches to the
            // web URL.
            context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "100000000000001"));
        }
        catch(PackageManager.NameNotFoundException nameNotFound){
            // Web fallback with no package set, so any handler of the https URL can open it.
            facebookIntent = new Intent(Intent.ACTION_VIEW);
            facebookIntent.setData(Uri.parse("https://www.facebook.com/Sample-Page-" + "100000000000001"));
        }
        // Launches whichever of the two intents the probe picked.
        context.startActivity(facebookIntent);

    }

    /**
     * Same probe-and-fallback as gotoFacebookPage, but the app link and web URL point to a group
     * rather than a page.
     */
    public static void gotoFbCommunityPage(final Context context){
        Intent facebookIntent;
        try {
            context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/" + "100000000000002"));
        }
        catch(PackageManager.NameNotFoundException nameNotFound){
            facebookIntent = new Intent(Intent.ACTION_VIEW);
            facebookIntent.setData(Uri.parse("https://www.facebook.com/groups/" + "100000000000002"));
        }

        context.startActivity(facebookIntent);
    }



    /**
     * Goto instagram page.
     *
     * @param context the context
     */
    public static void gotoInstagramPage(final Context context){
        try {
            Uri uri = Uri.parse("http://instagram.com/_u/" + "sample_account");
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

            // Restricting the intent to the app's package makes startActivity throw
            // ActivityNotFoundException when that app is absent, which is what selects the browser
            // fallback below.
            likeIng.setPackage("com.instagram.android");

            context.startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            // The fallback intent has no package, so any browser or handler of the URL may take
            // it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/" + "sample_account")));
        }

    }

    /**
     * Goto twitter page.
     *
     * @param context the context
     */
    public static void gotoTwitterPage(final Context context){
        Intent twitterIntent;
        try
        {

            // The probe's result is unused; the catch below takes any Exception, not only a
            // missing package, so any failure here leads to the web URL.
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);

            // no exception means installed
            twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + "sample_account"));
            // NEW_TASK is added only on the app path; the web intent is launched without it.
            twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        }
        catch (Exception e)
        {
            twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + "sample_account"));

        }
        context.startActivity(twitterIntent);
    }

    public static void setFullScreen(Activity activity){
        int ui;
        // Covers API 12 to 18, above HONEYCOMB and below KITKAT, where the immersive flag is not
        // available; it hides both the navigation and status bars. At API 11 and below neither
        // branch runs and nothing changes.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ui = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            View decorView =  activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(ui);
        }
        else
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
            // IMMERSIVE_STICKY needs KITKAT, hence the split; this branch leaves out
            // SYSTEM_UI_FLAG_FULLSCREEN, so only the navigation bar is hidden here.
            ui = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;      //e.g. 4098
            View decorView =  activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(ui);
        }

    }

    /**
     * Generates an intent for sharing purpose
     * @param context the context
     */
    public static void share(final  Context context){
        Resources resources = context.getResources();
        // Email-style text intent; it stays the chooser's target unless a twitter or linkedin
        // package is found in the loop below.
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);
        // Picks the share text by flag; only the default branch appends the share link.
        if(SolutionType.isDryJanuary()){
            String text = resources.getString(R.string.SHARE_CONTENT_TEXT_DRY_JANUARY);
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        else if(SolutionType.isiGoDry()){
            String text = resources.getString(R.string.SHARE_CONTENT_TEXT_IGD);
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        else {
            String text = resources.getString(R.string.SHARE_CONTENT_TEXT);
            text += " " + "http://www.share.example/";
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }


        // The subject comes from the app_name string of the Firebase UI auth library's resources,
        // not this app's R.
        intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(com.firebase.ui.auth.R.string.app_name));
        // message/rfc822 narrows this intent's own resolution to email clients; other apps reach
        // the chooser through the initial intents built below.
        intent.setType("message/rfc822");
        final PackageManager pm = context.getPackageManager();

        // Query apps that can handle plain-text sharing
        final Intent exportImageIntent = new Intent(Intent.ACTION_SEND);
        // Never launched; it is only the query used to list every activity that accepts a
        // text/plain send.
        exportImageIntent.setType("text/plain");

        Bitmap bitmap = null;
        AssetManager assets = context.getAssets();
        try {
            InputStream assetStream;
            // The asset file is chosen by the same flags as the text above.
            if(SolutionType.isDryJanuary())
                assetStream = assets.open("dry_days_logo_share.png");
            else if(SolutionType.isiGoDry())
                assetStream = assets.open("igd_share_image.png");
            else
                assetStream = assets.open("prilelix_logo_share.png");
            // The stream is closed right after decoding; on IOException the exception is only
            // reported to analytics and bitmap stays null.
            bitmap = BitmapFactory.decodeStream(assetStream);
            assetStream.close();
        } catch (IOException e) {
            GoogleAnalyticsTracking tracking = new GoogleAnalyticsTracking();
            tracking.googleAnalyticsExceptionHandling(context, e);
        }
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        OutputStream sourceOutStream = null;
        File file;
        // Only Dry January gets its own folder; iGoDry and the default case share the Prilelix
        // folder.
        if(SolutionType.isDryJanuary())
            file= new File(extStorageDirectory, "DryJanuary");
        else
            file= new File(extStorageDirectory, "Prilelix");
        // The boolean result of mkdirs is ignored; it is false when the folder already exists.
        file.mkdirs();
        String shareImagePath = "prilelix-logo.jpg";
        if(SolutionType.isDryJanuary())
            shareImagePath = "dryjanuary-logo.jpg";
        File destFile = new File(file, shareImagePath);
        // The JPEG is written once and reused on later calls, so a changed asset does not replace
        // a file already on storage.
        if(!destFile.exists()) {
            try {
                sourceOutStream = new FileOutputStream(destFile);
                // Quality 100 is the maximum JPEG quality.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, sourceOutStream);
                sourceOutStream.flush();
                sourceOutStream.close();
            } catch (FileNotFoundException e) {
                GoogleAnalyticsTracking tracking = new GoogleAnalyticsTracking();
                tracking.googleAnalyticsExceptionHandling(context, e);
            } catch (IOException e) {
                GoogleAnalyticsTracking tracking = new GoogleAnalyticsTracking();
                tracking.googleAnalyticsExceptionHandling(context, e);
            }
        }

        // From Android 7 a file: URI may not leave the app, so the file provider hands it out.
        Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", destFile) : Uri.fromFile(new File(destFile.getAbsolutePath()));
        Intent finalShareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Lets the receiving app read the content URI handed out by the file provider.
        finalShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        finalShareIntent.setType("image/*");

        if(SolutionType.isDryJanuary()) {
            String shareTextWithLink = resources.getString(R.string.SHARE_CONTENT_TEXT_DRY_JANUARY);
            finalShareIntent.putExtra(Intent.EXTRA_TEXT, shareTextWithLink);
        }
        else if(SolutionType.isiGoDry()){
            finalShareIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.SHARE_CONTENT_TEXT_IGD));
        }
        else {
            String shareTextWithLink = resources.getString(R.string.SHARE_CONTENT_TEXT);
            shareTextWithLink += " " + "http://www.share.example/";
            finalShareIntent.putExtra(Intent.EXTRA_TEXT, shareTextWithLink);
        }

        // The stream is attached only if the file is on storage, so a failed write leaves a
        // text-only image intent.
        if(destFile.exists())
            finalShareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Default chooser over the email intent; the loop may replace it.
        Intent openInChooser = Intent.createChooser(intent, resources.getString(R.string.SHARE_TEXT));

        List<ResolveInfo> resInfo = pm.queryIntentActivities(exportImageIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage other apps in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // Matching is by substring of the package name. Each match overwrites the previous
            // package, so the last matching package wins.
            if(packageName.contains("android.email") || packageName.contains("gmail")) {
                intent.setPackage(packageName);
            }else if (packageName.contains("twitter") || packageName.contains("linkedin")) {
                // As with email, the last matching package wins, and the chooser is rebuilt around
                // the image intent. Example: with one gmail and one twitter package, the chooser
                // wraps the image intent for twitter and the email intent is no longer offered.
                finalShareIntent.setPackage(packageName);
                openInChooser = Intent.createChooser(finalShareIntent, resources.getString(R.string.SHARE_TEXT));
            }
            else {
                // Every other target gets an explicit-component text intent, labelled with that
                // app's own label and icon.
                Intent intentExtra = new Intent();
                intentExtra.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intentExtra.setAction(Intent.ACTION_SEND);
                intentExtra.setType("text/plain");
                if(SolutionType.isDryJanuary())
                    intentExtra.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.SHARE_CONTENT_TEXT_DRY_JANUARY));
                else if(SolutionType.isiGoDry()){
                    intentExtra.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.SHARE_CONTENT_TEXT_IGD));
                }
                else {
                    String shareTextWithLink = resources.getString(R.string.SHARE_CONTENT_TEXT);
                    shareTextWithLink += " " + "http://www.share.example/";
                    intentExtra.putExtra(Intent.EXTRA_TEXT, shareTextWithLink);
                }
                intentList.add(new LabeledIntent(intentExtra, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
        // EXTRA_INITIAL_INTENTS adds these per-app entries to the chooser next to the targets of
        // the wrapped intent.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        context.startActivity(openInChooser);
    }

    /**
     * Sober september app share.
     *
     * @param activity the activity
     */
    public static void soberSeptemberAppShare(final Activity activity){
        // Follows the same steps as share, but with one fixed text in all three intent kinds and
        // one fixed logo asset whatever the flags.
        Resources resources = activity.getResources();
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.sober_sept_app_share));
        intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(com.firebase.ui.auth.R.string.app_name));
        intent.setType("message/rfc822");
        final PackageManager pm = activity.getPackageManager();

        // Query apps that can handle plain-text sharing
        final Intent exportImageIntent = new Intent(Intent.ACTION_SEND);
        exportImageIntent.setType("text/plain");

        Bitmap bitmap = null;
        AssetManager assets = activity.getAssets();
        try {
            // The asset is fixed; on IOException bitmap stays null and the exception is only
            // reported.
            InputStream assetStream = assets.open("dry_days_logo_share.png");
            bitmap = BitmapFactory.decodeStream(assetStream);
            assetStream.close();
        } catch (IOException e) {
            GoogleAnalyticsTracking tracking = new GoogleAnalyticsTracking();
            tracking.googleAnalyticsExceptionHandling(activity, e);
        }
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        OutputStream sourceOutStream = null;
        File file;
        // The folder is always DryJanuary, but the file name still depends on isDryJanuary.
        // Outside Dry January the logo is saved as prilelix-logo.jpg here, apart from the
        // Prilelix folder share uses. In Dry January both methods write the same file from the
        // same asset.
        file= new File(extStorageDirectory, "DryJanuary");
        file.mkdirs();
        String shareImagePath = "prilelix-logo.jpg";
        if(SolutionType.isDryJanuary())
            shareImagePath = "dryjanuary-logo.jpg";
        File destFile = new File(file, shareImagePath);
        // Written once, as in share; an existing file is reused as is.
        if(!destFile.exists()) {
            try {
                sourceOutStream = new FileOutputStream(destFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, sourceOutStream);
                sourceOutStream.flush();
                sourceOutStream.close();
            } catch (FileNotFoundException e) {
                GoogleAnalyticsTracking tracking = new GoogleAnalyticsTracking();
                tracking.googleAnalyticsExceptionHandling(activity, e);
            } catch (IOException e) {
                GoogleAnalyticsTracking tracking = new GoogleAnalyticsTracking();
                tracking.googleAnalyticsExceptionHandling(activity, e);
            }
        }

        // From Android 7 a file: URI may not leave the app, so the file provider hands it out.
        Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", destFile) : Uri.fromFile(new File(destFile.getAbsolutePath()));
        Intent finalShareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Grants the receiving app read access to the provider URI.
        finalShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        finalShareIntent.setType("image/*");
        // This text is set without any flag check, unlike in share.
        finalShareIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.sober_sept_app_share));

        // Without the file on storage the image intent carries only text.
        if(destFile.exists())
            finalShareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        Intent openInChooser = Intent.createChooser(intent, resources.getString(R.string.SHARE_TEXT));

        List<ResolveInfo> resInfo = pm.queryIntentActivities(exportImageIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage other apps in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // Routing matches share: the last email or gmail package wins, and a twitter or
            // linkedin match rebuilds the chooser around the image intent.
            if(packageName.contains("android.email") || packageName.contains("gmail")) {
                intent.setPackage(packageName);
            }else if (packageName.contains("twitter") || packageName.contains("linkedin")) {
                finalShareIntent.setPackage(packageName);
                openInChooser = Intent.createChooser(finalShareIntent, resources.getString(R.string.SHARE_TEXT));
            }
            else {
                Intent intentExtra = new Intent();
                intentExtra.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intentExtra.setAction(Intent.ACTION_SEND);
                intentExtra.setType("text/plain");
                // Each other target gets the same fixed text as an explicit text/plain send.
                intentExtra.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.sober_sept_app_share));
                intentList.add(new LabeledIntent(intentExtra, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
        // Adds the labelled per-app entries to whichever chooser the loop left in place.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        activity.startActivity(openInChooser);
    }
}
