package com.calmefen.tjc_hymn_uk;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class HymnTabActivity extends TabActivity{
	TjcHymnApp app;
	Context context;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (TjcHymnApp) getApplication();
        // Runs before any tab is created, so both tab activities start after it.
        app.get_sd_path();
        context = this;
        
        //TabWidget setup
        setContentView(R.layout.tab_activity);
        initView();}
    
    void initView(){
    	//Use TabHost Class to arrange the tabs within the tabwidget
    	TabHost thost = getTabHost();
    	
    	//Adding the first tab using the TabSpec Class.
    	Intent inte = new Intent();
    	// Each tab hosts a whole activity: Search shows TjcHymnActivity and Playlist shows
    	// PlaylistIndexActivity. The tags "tab1" and "tab2" name the tabs within this TabHost.
    	inte.setClass(this, TjcHymnActivity.class);
    	TabHost.TabSpec ts = thost.newTabSpec("tab1");
    	ts.setContent(inte);
    	ts.setIndicator("Search",
    				getResources().getDrawable(R.drawable.find_tab));
    	thost.addTab(ts);
    	
    	//Adding the second tab.
    	Intent inte1 = new Intent();
    	inte1.setClass(this, PlaylistIndexActivity.class);
    	TabHost.TabSpec ts1 = thost.newTabSpec("tab2");
    	ts1.setContent(inte1);
    	ts1.setIndicator("Playlist",
    				getResources().getDrawable(R.drawable.playlist_tab));
    	thost.addTab(ts1);
    	
    	//Set the default selected tab
    	thost.setCurrentTab(0);
    	
    }
}
