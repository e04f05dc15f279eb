/*
 * Static helpers that hand the user off to other apps: one opens a chooser to send a support mail
 * with a fixed recipient and subject, and the other opens a web page in a viewer.
 */
package com.renteren.preference;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class ContactUsHelper {

	public static void sendSupportMail(Context context) {
	    Intent i = new Intent(Intent.ACTION_SEND);
	    i.setType("text/html");
	    i.putExtra(Intent.EXTRA_EMAIL,new String[]{"support@mail.example"});
	    i.putExtra(Intent.EXTRA_SUBJECT, "Lake Bridge Wallpaper support request");
	    try {
	        // A missing handler is reported with a short toast instead of an exception.
	        context.startActivity(Intent.createChooser(i, "Send mail..."));
	    } catch (ActivityNotFoundException ex) {
	        Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	    }
	}
	
	public static void followUsOnTwitter(Context context) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.twitter.com/example_account"));
		context.startActivity(browserIntent);
	}
}
