/*
 * Static helpers that hand content to other apps through implicit intents: email, dialer, browser,
 * maps, document viewers, social apps and the system share sheet. Each method builds one intent
 * from its arguments and starts it on the given context at once, and the only shared state is the
 * log tag. Most boolean methods return false when no app can take the intent, either by catching
 * ActivityNotFoundException or by first checking that the target app is installed. The void
 * methods let that exception reach the caller.
 */
package uk.co.syrodex.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class ShareUtils {
    private static final String TAG = ShareUtils.class.getSimpleName();

    /**
     * Opens a chooser of apps that handle mailto: sends, with the address, subject and body passed
     * as extras; a null chooser title falls back to the email_send_share_title string resource.
     */
    public static void sendEmail(Context context, String emailAddress, String subject, String body, String intentChooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("message/rfc822");
        intent.setData(Uri.parse("mailto:"));

        intent.putExtra(Intent.EXTRA_EMAIL , new String[]{emailAddress});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        context.startActivity(Intent.createChooser(intent, intentChooserTitle == null ? context.getString(R.string.email_send_share_title) : intentChooserTitle));
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so the user still places the
     * call; if no dialer exists, the ActivityNotFoundException reaches the caller.
     */
    public static void callPhoneNumber(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber));
        context.startActivity(intent);
    }

    /**
     * Opens the file at the given local path in a PDF viewer the user picks, returning true once
     * an activity starts and false, after logging, when none can handle it.
     */
    public static boolean sharePdf(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a non-Activity context such as an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Other apps get a content URI from the app's FileProvider (its authority is the package
        // name) with a read grant; a file URI would be refused.
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName(), new File(url));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(fileUri, "application/pdf");
        intent = Intent.createChooser(intent, "Open a pdf file");
        // The read grant is repeated on the chooser intent, which is the intent actually started.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try{
            context.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException e){
            Log.e(TAG, "Cannot share a PDF file", e);
        }
        return false;

    }

    /**
     * Same flow as sharePdf, for the legacy Word MIME type; the path must lie under a directory
     * the FileProvider exposes, or getUriForFile throws IllegalArgumentException.
     */
    public static boolean shareDoc(Context context, String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName(), new File(url));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(fileUri, "application/msword");
        intent = Intent.createChooser(intent, "Open a doc file");
        try{
            context.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException e){
            Log.e(TAG, "Cannot share a DOC file", e);
        }
        return false;
    }



    /**
     * Same flow as shareDoc, for the Office Open XML word-processing MIME type.
     */
    public static boolean shareDocx(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName(), new File(url));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(fileUri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        intent = Intent.createChooser(intent, "Open a docx file");
        try{
            context.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException e){
            Log.e(TAG, "Cannot share a DOCX file", e);
        }
        return false;
    }


    /**
     * Parses the string as-is into a URI and offers every app that can view it; returns false,
     * after logging, if none can.
     */
    public static boolean shareUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent = Intent.createChooser(intent, "Open a file");
        try{
            context.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException e){
            Log.e(TAG, "Cannot share file", e);
        }
        return false;

    }


    public static void shareWebsite(Context context, String webSite) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (!webSite.startsWith("http://") && !webSite.startsWith("https://")) {
            webSite = "http://" + webSite;
        }
        intent.setData(Uri.parse(webSite));
        context.startActivity(intent);
    }


    /**
     * In marker mode the coordinates go in a q query with the title as label, spaces turned into
     * '+', e.g. latitude 51.5, longitude -0.1 and title "Main gate" give
     * geo:0,0?q=51.5,-0.1(Main+gate); title must then be non-null.
     */
    public static boolean openGoogleMaps(double latitude, double longitude, boolean drawMarker, String title, Context context){
        Intent i;
        Uri u;
        if(drawMarker){
            String titleEsc = title.replace(' ', '+');
            u = Uri.parse("geo:0,0?q=" + latitude + ","
                    + longitude + "(" + titleEsc + ")");
            i = new Intent(Intent.ACTION_VIEW, u);
        }else{
            u = Uri.parse("geo:" + latitude + "," + longitude);
            i = new Intent(Intent.ACTION_VIEW, u);
        }
        // Pinning the package means only the Google Maps app may handle the intent, so without it
        // installed the start fails and false is returned.
        i.setPackage("com.google.android.apps.maps");
        try{
            context.startActivity(i);
            return true;
        }
        catch (ActivityNotFoundException e){
            Log.e(TAG, "Cannot open Google Maps", e);
        }
        return false;

    }

    /**
     * The launch intent is looked up only as a check that the app is installed; if it is, the URL
     * is sent to it as plain text, otherwise false is returned without starting anything.
     */
    public static boolean shareOnFacebook(String url, Context context){
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage("com.facebook.katana");
        if(launchIntent != null){
            Intent facebookIntent = new Intent();
            facebookIntent.setAction(Intent.ACTION_SEND);
            facebookIntent.setType("text/plain");
            facebookIntent.setPackage("com.facebook.katana");
            facebookIntent.putExtra(Intent.EXTRA_TEXT, url);
            context.startActivity(facebookIntent);
            return true;
        }
        return false;
    }

    /**
     * Same check-then-send flow as shareOnFacebook, aimed at the Twitter app with the given text.
     */
    public static boolean shareOnTwitter(String tagUrlString, Context context){
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage("com.twitter.android");
        if(launchIntent != null){
            Intent twitterIntent = new Intent();
            twitterIntent.setAction(Intent.ACTION_SEND);
            twitterIntent.setType("text/plain");
            twitterIntent.setPackage("com.twitter.android");
            twitterIntent.putExtra(Intent.EXTRA_TEXT,tagUrlString);
            context.startActivity(twitterIntent);
            return true;
        }
        return false;
    }

    /**
     * Wraps the single URI in a one-element list and delegates to the list overload.
     */
    public static boolean share(String subject, String text, Uri fileUri, String intentTitle, Context context) {
        ArrayList<Uri> imageUris = new ArrayList<>();
        imageUris.add(fileUri);
        return share(subject, text, imageUris, intentTitle, context);
    }

    public static boolean share(String subject, String text, ArrayList<Uri> imagesUris, String intentTitle, Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        if(subject != null){
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if(text != null){
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if(imagesUris != null){
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imagesUris);
        }
        shareIntent.setType("*/*");
        context.startActivity(Intent.createChooser(shareIntent, intentTitle == null ? "Select an app" : intentTitle));
        return true;
    }

}
