/*
 * Runs the app's outward actions: opening web and store pages, starting email and share intents,
 * and packaging the log file for sending. Most public methods build an intent and start it, while
 * getTellAFriendIntent and sendLogsToDevelopers return theirs to the caller. The email intents
 * read the static email field, which also appears in the fallback alert shown through TR4Dialog
 * when no mail app can handle them. Logs leave the app through the nested LogFileProvider, which
 * serves whatever file SystemOperations.getLogFile returns at the time of each call.
 */
package com.sydetro.touchretouch4;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.commerce.Market;

import java.io.File;
import java.io.FileNotFoundException;

public class TouchRetouch4Social {

	private static final String URL_TOUCHRETOUCH_FACEBOOK  = "https://fb.me/sampleapp";
	private static final String URL_TOUCHRETOUCH_TWITTER   = "https://twitter.com/sampleapp";
	private static final String URL_TOUCHRETOUCH_INSTAGRAM = "https://www.instagram.com/sampleapp";
	private static final String URL_COMPANY_WEBSITE        = "https://fb.me/sampleapp";

	/**
	 * Recipient of the report and suggest emails, and the address quoted in the no-email alert;
	 * the static block below may reassign it before any method runs.
	 */
	private static String email = "support@appmaker.example";
	
	static {
		if ("GooglePlay".equals("Upswell")) {
			email = "support@appmaker.example";
		}
	}
	
	/**
	 * Started without a resolveActivity check, so startActivity throws ActivityNotFoundException
	 * when no app handles the URI; the same holds for the other view methods here.
	 */
	public static void likeUsOnFacebook(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fb.me/samplepage"));
		activity.startActivity(intent);
	}
	
	public static void followUsOnTwitter(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_TOUCHRETOUCH_TWITTER));
		activity.startActivity(intent);
	}

	public static void followUsOnInstagram(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_TOUCHRETOUCH_INSTAGRAM));
		activity.startActivity(intent);
	}
	
	public static void visitWebsite(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example"));
		activity.startActivity(intent);
	}
	
	public static void reportProblem(Activity activity) {
		Intent emailIntent;
        if ("GooglePlay".equals("Upswell")) {
        	emailIntent = getUpswellMailReportProblemIntent(activity);
   		} else {
   			emailIntent = getMailReportProblemIntent(activity);
   		}
        // resolveActivity returns null when no installed app handles a mailto ACTION_SENDTO; the
        // alert then shows the address instead, with the localized OK label on its button.
        if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(emailIntent);
        } else {
        	showAlertDialog(activity, "No email program installed. You can reach us at " + email + ".", activity.getResources().getString(R.string.ios_ok_185aca5));
        }
	}
	
	public static void suggestFeature(Activity activity) {
		Intent emailIntent = getMailSuggestIntent(activity);
        if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(emailIntent);
        } else {
        	showAlertDialog(activity, "No email program installed. You can reach us at " + email + ".", activity.getResources().getString(R.string.ios_ok_185aca5));
        }	
	}
	
	/**
	 * Started directly, with no resolve check and no chooser.
	 */
	public static void tellAFriend(Activity activity) {
		Intent shareIntent = getTellAFriendIntent(activity);
	    activity.startActivity(shareIntent);
	}
	
	public static void rateUs(Activity activity) {
		if ("GooglePlay".equals("GooglePlay") || "GooglePlay".equals("Bemobi")) {
			Intent intent;
			Market market = Market.getTarget();
			// The store link is the Market target's URL prefix followed by this app's package
			// name.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market.URL + activity.getPackageName()));
		    activity.startActivity(intent);
		} else if ("GooglePlay".equals("Mobiroo")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mma://app?id=" + activity.getPackageName()));
	        activity.startActivity(intent);
	    }
	}
	
	public static void moreApps(Activity activity) {
		Market.getTarget();

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:AppMaker"));
		activity.startActivity(intent);
	}

	private static Intent getMailReportProblemIntent(Activity activity) {
		Intent emailIntent;
		// ACTION_SENDTO with a bare mailto: URI limits handlers to email apps; the recipient goes
		// in EXTRA_EMAIL, which mail apps read as a String array, not a single string.
		emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent.setData(Uri.parse("mailto:"));
		
		String[] mStrings = new String[1];
		mStrings[0] = email;
		emailIntent.putExtra(Intent.EXTRA_EMAIL, mStrings);
		
		// Three leading newlines leave room for the user to type above the device footer.
		String msg = "\n\n\n";
		String footer = "=========================";
		footer += "\nDevice platform: Android";
		footer += "\nSystem version: " + android.os.Build.VERSION.RELEASE;
		footer += "\nDevice model: " + SystemOperations.getDeviceName();
		footer += "\nApplication: " + SystemOperations.getAppName(activity);
		footer += "\nApplication version: " + SystemOperations.getAppVersion(activity);
		footer += "\n=========================";
		msg += footer;
		
		emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Photo Eraser Android support");
		return emailIntent;
	}

	private static Intent getUpswellMailReportProblemIntent(Activity activity) {
		Intent emailIntent;
		emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent.setData(Uri.parse("mailto:"));
		
		String[] mStrings = new String[1];
		mStrings[0] = email;
		emailIntent.putExtra(Intent.EXTRA_EMAIL, mStrings);
		
		// Same structure as getMailReportProblemIntent, with a different footer and subject; the
		// fields list OS version, app version and device name in that order.
		String msg = "\n\n\n";
		String footer = "/***********************************/";
		footer += "\n\u304a\u554f\u3044\u5408\u308f\u305b\u5185\u5bb9\u3092\u4e0a\u8a18\u306b\u3054\u8a18\u5165\u304f\u3060\u3055\u3044\u3002"; // お問い合わせ内容を上記にご記入ください。
		footer += "\n\u4ee5\u4e0b\u306e\u60c5\u5831\u306f\u8fc5\u901f\u306a\u5bfe\u5fdc\u306e\u305f\u3081\u306b\u5fc5\u8981\u306a\u60c5\u5831\u3067\u3059\u3002"; // 以下の情報は迅速な対応のために必要な情報です。
		footer += "\n\u5909\u66f4\u3057\u306a\u3044\u3067\u304f\u3060\u3055\u3044\u3002"; // 変更しないでください。
		footer += "\nOSVer\uff1a" + android.os.Build.VERSION.RELEASE;
		footer += "\nAppVer\uff1a" + SystemOperations.getAppVersion(activity);
		footer += "\nDevice\uff1a" + SystemOperations.getDeviceName();
		msg += footer;
		
		emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "\u300ctouch Retouch \u306e\u304a\u554f\u3044\u5408\u308f\u305b\u300d");
		return emailIntent;
	}
	
	/**
	 * Carries only the recipient and subject, with no body text.
	 */
	private static Intent getMailSuggestIntent(Activity activity) {
		Intent emailIntent;
		emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent.setData(Uri.parse("mailto:"));
		
		String[] mStrings = new String[1];
		mStrings[0] = email;
		emailIntent.putExtra(Intent.EXTRA_EMAIL, mStrings);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Suggest a feature for TouchRetouch");
		return emailIntent;
	}
	
	public static Intent getTellAFriendIntent(Activity activity) {
		Intent shareIntent;
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.setType("text/plain");
		// Each replaceFirst fills the leftmost remaining %@ in the resource string, so the order
		// matters: the first gets the platform suffix, the second the store link and the third the
		// product page. With a string such as "A%@ B %@ C %@", the result is "A for Android B
		// <store link> C <page>".
		String textToFriend = activity.getString(R.string.ios_touchretouchd_check_it_out_8959ddb);
		if ("GooglePlay".equals("Mobiroo")) {
			textToFriend = textToFriend.replaceFirst("%@", " for App Pass");
		} else {
			textToFriend = textToFriend.replaceFirst("%@", " for Android");
		}
		if ("GooglePlay".equals("GooglePlay") || "GooglePlay".equals("Bemobi")) {
			textToFriend = textToFriend.replaceFirst("%@", Market.getTarget().HTTP + activity.getPackageName());
		} else if ("GooglePlay".equals("Mobiroo")) {
			textToFriend = textToFriend.replaceFirst("%@", "http://links.mobileplatform.solutions/softbank/app?id=" + activity.getPackageName());
		}
		// If no %@ is left at this point, replaceFirst returns the text unchanged.
		textToFriend = textToFriend.replaceFirst("%@", "http://appmaker.example/products/touch-retouch/");
		
		SystemOperations.d("text to friend = " + textToFriend);
		
		shareIntent.putExtra(Intent.EXTRA_TEXT, textToFriend);
		return shareIntent;	
	}

	/**
	 * Returns null when no log file exists; callers must check before starting it. Otherwise it
	 * returns a chooser for sending the file, as a content URI of LogFileProvider: the platform
	 * grants the receiver read access to an ACTION_SEND stream.
	 */
	public static Intent sendLogsToDevelopers(Activity activity) {
		// A null file means there is nothing to attach, so no intent is built.
		File logFile = SystemOperations.getLogFile(activity);
		Uri uri = null;
        if (logFile == null) {
            return null;
        } else {
            // The authority is the package name plus ".logs", which addresses LogFileProvider; the
            // provider ignores the path, so the file name only labels the URI.
            uri = Uri.parse("content://" + activity.getPackageName() + ".logs/" + logFile.getName());
        }
        
        String[] target = { "logs@appmaker.example" };
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, target);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "TouchRetouch logs");
        
        // The greeting is followed by the same device and app footer as the problem report.
        String msg = "Hello to developers\n\n";
        String footer = "=========================";
        footer += "\nDevice platform: Android";
        footer += "\nSystem version: " + android.os.Build.VERSION.RELEASE;
        footer += "\nDevice model: " + SystemOperations.getDeviceName();
        footer += "\nApplication: " + SystemOperations.getAppName(activity);
        footer += "\nApplication version: " + SystemOperations.getAppVersion(activity);
        footer += "\n=========================";
        msg += footer;
		
		emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
        // EXTRA_STREAM carries the attachment as the content URI built above.
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // The chooser makes the user pick the sending app each time, titled with the send_logs
        // string.
        return Intent.createChooser(emailIntent, activity.getString(R.string.send_logs));
	}

	/**
	 * Serves the log file, whatever the URI's path, read-only to the app that the send-logs
	 * intent grants it to.
	 */
	public static class LogFileProvider extends ContentProvider {
		/**
		 * Nothing to set up: the log file is looked up again on every call.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			File logFile = SystemOperations.getLogFile(getContext());
			if (logFile == null) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(logFile, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			File logFile = SystemOperations.getLogFile(getContext());
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
			if (logFile != null) {
				cursor.addRow(new Object[] { logFile.getName(), logFile.length() });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Matches the text/plain type set on the send intent.
			return "text/plain";
		}

		/**
		 * Writes do nothing: insert returns null, and delete and update report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * Shows a one-button alert whose button and cancel paths do nothing beyond closing it.
	 */
	private static void showAlertDialog(Activity activity, String text, String button) {
		Dialog dialog = TR4Dialog.showDialog(activity, text, button, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//no action
			}
		});

        // showDialog has already shown the dialog, so this is attached to a visible dialog; it
        // runs when the user presses back or taps outside.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				//no action
			}
		});
	}
}
