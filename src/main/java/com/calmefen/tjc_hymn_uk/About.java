/*
 * Shows the about screen, whose two buttons hand off to other apps: one opens an email draft
 * through a mailto intent, the other opens the church website in a browser.
 */
package com.calmefen.tjc_hymn_uk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class About extends Activity{
	TjcHymnApp app;
	
	public void onCreate(Bundle savedInstanceState){
		app = ((TjcHymnApp) getApplication());
		
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.about);
    	
    	Button button_support_email = (Button)findViewById(R.id.button_support_email);
    	button_support_email.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("mailto:support@church.example");
				// ACTION_SENDTO with a mailto URI offers only email apps, and startActivity throws
				// ActivityNotFoundException when none is installed.
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(it);}
    		
    	});
    	
    	Button button_tjc_website = (Button)findViewById(R.id.button_tjc_website);
    	button_tjc_website.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent ie = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.church.example"));
				startActivity(ie);}
    		
    	});
	}

}
