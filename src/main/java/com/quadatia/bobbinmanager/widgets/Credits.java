/*
 * Activity that shows the app name, the installed version name and a credits list with clickable
 * links. It reads the version through the package manager, builds an HTML string, converts it to
 * styled text and places that text in the credits text view.
 */
package com.quadatia.bobbinmanager.widgets;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.quadatia.bobbinmanager.R;

public class Credits extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);
        
        // This stays empty if the package lookup fails, and the heading then shows only the app
        // name.
        String versionName = "";

        try {
            // get the package info
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            // String concatenation turns a null versionName into the text "null" instead of
            // throwing.
            versionName = "" + pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        String text = "<h1>" + getString(R.string.app_name) + " <b>" 
        		+ versionName + "</b> </h1><br>\n"
        		+ "Developed by <b>Threadline Apps</b><br>\n"
        		+ "<a href=\"http://www.threadline.example\">www.threadline.example</a><br>\n" 
        		+ "<a href=\"https://www.facebook.com/threadlineapps/\">https://www.facebook.com/threadlineapps</a><br><br><br>\n"
        		+ "Thanks to the following open source projects:\n"
				+ "<br><a href=\"https://github.com/magnusja/libaums\">libaums</a>"
				+ "<br><br><a href=\"https://github.com/rey5137/material\">MaterialLibrary</a>"
				+ "<br><br><a href=\"https://github.com/nostra13/Android-Universal-Image-Loader\">Android-Universal-Image-Loader</a>"
				+ "<br><br><a href=\"https://github.com/bignerdranch/recyclerview-multiselect\">recyclerview-multiselect</a>"
				+ "<br><br><a href=\"https://github.com/google/gson\">google-gson</a>"
				+ "<br><br><a href=\"https://github.com/NanoHttpd/nanohttpd\">NanoHTTPD</a>"
				+ "<br><br><a href=\"http://ionicons.com/\">IonIcons</a>"
				+ "<br><br><a href=\"http://fontawesome.io//\">Font Awesome</a>"
				+ "<br><br><b>Google</b>: For the android platform</a><br>"
				+ "<br>";
        
        // Html.fromHtml turns the markup into spans: heading and bold tags become styling, br tags
        // become line breaks, and each anchor becomes a URL span.
        Spanned html = Html.fromHtml(text);

		TextView tv = (TextView) findViewById(R.id.creditsTextView);

		tv.setText(html);
		// Without LinkMovementMethod, the URL spans still render but tapping them does nothing.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

}
