/*
 * Shows one hymn on screen and plays its audio, in one of three display modes held in the shared
 * application object's cur_mode: 0 shows lyrics one section at a time, 1 shows numbered notation
 * built as an HTML table from a CSV asset, and 2 shows staff images in a WebView. Setup always
 * runs in the same order: init_view picks the layout for the mode and orientation, showView fills
 * it, and init wires and sizes the buttons. Rotation and the landscape panel toggle repeat part or
 * all of that sequence. Current hymn, section, playlist position, zoom and the media player all
 * live in TjcHymnApp. This activity registers itself as the player's completion listener, so
 * finished audio moves on to the next hymn.
 */
package com.calmefen.tjc_hymn_uk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class OneHymnActivity extends Activity implements OnCompletionListener {
	/**
	 * Used as menu group ids (Menu.NONE is 0, so these are 0 and 1); onOptionsItemSelected
	 * switches on the group, not the item id.
	 */
	private static final int ABOUT = Menu.NONE;		
	private static final int ADD_PLAYLIST = Menu.NONE+1;		
	float cur_x;
	float cur_y;
	float init_x;
	float init_y;
	/**
	 * Display size in pixels, read by init_view and reused for text size and button sizes; width
	 * and height swap on rotation.
	 */
	int width;			
	int height;			
	boolean is_landscape;
	/**
	 * A new lock is acquired in every onResume and released in the matching onPause.
	 */
	protected PowerManager.WakeLock mWakeLock;	
	/**
	 * In landscape, true gives the control buttons WRAP_CONTENT width and false collapses them to
	 * width 0; the panel arrow flips it.
	 */
	boolean show_panel;	
	/**
	 * Records the last chosen audio source, true for MIDI and false for MP3, so that hymn changes
	 * and completion restart the same kind.
	 */
	boolean is_playing_midi = true;
	/**
	 * Kept so anonymous listeners can cast the activity to OnCompletionListener, because inside
	 * them this refers to the listener.
	 */
	Context context;
	TjcHymnApp app;
	private GestureDetector gestureScanner;		
	PlaylistDBHelper playlist_db = null;	    
	/**
	 * Turns horizontal swipes on the lyrics into section changes; the scroll view and text view
	 * feed it their touch events.
	 */
	GestureDetector.SimpleOnGestureListener simpleOnGestureListener = 
		       new GestureDetector.SimpleOnGestureListener() {
			
	    // Returning false leaves the down event unconsumed, so the scroll view still gets it and
	    // keeps scrolling vertically.
	    public boolean onDown(MotionEvent e) {
	        return false;
	    }
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    	// A swipe counts only if it travels more than 120 px sideways and is faster
	    	// horizontally than vertically. Example: from x=300 to x=100 the move is -200, which
	    	// passes, and a negative velocityX selects the next section.
	    	int horizontal_move_thres = 120;
	    	
	    	int horizontal_move = (int) (e2.getX() - e1.getX());
	    	
	    	  if (Math.abs(horizontal_move) > horizontal_move_thres && Math.abs(velocityX) > Math.abs(velocityY)) {
	    		  // A rightward fling goes back a section. Sections run from 1 to
	    		  // cur_total_section, and a fling at either end does nothing.
	    		  if(velocityX>0) {
	    			  if(app.cur_section>1) {
	    				  app.cur_section = app.cur_section-1;
	    				  showView();
	    			  }
	    		  }
	    		  else {
	    			  if(app.cur_section<app.cur_total_section) {
	    				  app.cur_section = app.cur_section+1;
	    				  showView();
	    			  }
	    		  }
	    		  
	    	  }
		         // Reports the fling as not consumed so the touch listener returns false and the
		         // view keeps its normal handling.
		         return false;
	    	 }
	};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        app = (TjcHymnApp)getApplication();
        // Publishes this instance on the application object so code holding only the app can reach
        // the activity.
        app.OneHymnActivityContext = this;
       
        show_panel = true;
        
        // Must come before setContentView, which happens inside init_view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);		
        
        playlist_db = new PlaylistDBHelper(this);					
        
        gestureScanner = new GestureDetector(this, simpleOnGestureListener);
        
        // Each opening of this screen starts in staff mode, whatever mode was used before.
        app.cur_mode=2;
        // The order matters: showView and init look up views that exist only after init_view sets
        // the layout.
        init_view();
        showView();
        init();
    }
    
    public void init_view() {
    	// Values are re-read on every call, so after rotation they reflect the new orientation.
    	width = getWindowManager().getDefaultDisplay().getWidth();
    	height = getWindowManager().getDefaultDisplay().getHeight();
    	
    	is_landscape = getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE;
    	
    	if(app.cur_mode==0) {
        	if(is_landscape) {
        		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        		setContentView(R.layout.onehymn_lyrics_landscape_activity);
        	}
    		else {
    			// Portrait clears fullscreen explicitly, since an earlier landscape pass may have
    			// set it on the same window.
    			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    			setContentView(R.layout.onehymn_lyrics_activity);
    		}
    	}
    	
    	else if(app.cur_mode==1) {
        	if(is_landscape) {
        		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        		setContentView(R.layout.onehymn_digit_landscape_activity);
        	}
    		else {
    			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    			setContentView(R.layout.onehymn_digit_activity);
    		}
    	}
    	
    	else if(app.cur_mode==2) {
        	if(is_landscape) {
        		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        		setContentView(R.layout.onehymn_staff_landscape_activity);
        	}
    		else {
    			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    			setContentView(R.layout.onehymn_staff_activity);
    		}
    	}
    	 
    }
    
    /**
     * Fills the current layout for cur_mode from the app's hymn, section and zoom; it is called
     * again after every section, hymn, zoom or panel change.
     */
    public void showView() {
    	if(app.cur_mode==0) {    	
	    	TextView mTextView02 = (TextView) findViewById(R.id.TextView02);
	    	TextView mTextView_sec = (TextView) findViewById(R.id.TextViewSec);
	    	TextView mTextView01 = (TextView) findViewById(R.id.TextView01);
	    	
	    	// Text size is a fifteenth of the screen's shorter side in its current orientation,
	    	// plus the zoom offset. Example: a portrait width of 720 gives 48 px, and zoom 5 makes
	    	// it 53 px.
	    	if(is_landscape)
	    		mTextView02.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/15+app.zoom);
	    	else
	    		mTextView02.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/15+app.zoom);
	    	
	
	    	// Shows a position such as 3/5, where 5 is the section count derived as the content
	    	// array length minus one.
	    	mTextView_sec.setText(app.cur_section + "/" + app.cur_total_section);
				
			// The chosen section is followed by entry 0 of the hymn's content, which is shown
			// under every section and is never counted as one.
			mTextView02.setText(Html.fromHtml(app.hymn_content[app.cur_hymn][app.cur_section] + "<br><br>" + app.hymn_content[app.cur_hymn][0]));
			
			
			mTextView01.setText(app.hymn_name[app.cur_hymn]);	//show title
    	}
    	else if(app.cur_mode==1) {
	    	TextView mTextView01 = (TextView) findViewById(R.id.TextView01);
	    	
	    	mTextView01.setText(app.hymn_name[app.cur_hymn]);	//show title
	    	
	    	WebView mWebView = (WebView) findViewById(R.id.webView1);
	    	mWebView.getSettings().setBuiltInZoomControls(true);
	    	    	
	    
	    	String table_head;
	    	// The table header is reused below to reopen a table each time a row block breaks, so
	    	// both pieces carry the same styling.
	    	if(app.has_border)
	    		table_head = "<table frame=\"border\" rules=\"all\">";
	    	else
	    		table_head = "<table style=\"color:#FFFFFF;\" cellpadding=\"0\">";
	    	
	    	
	    	
	    	StringBuilder hymn_digit = new StringBuilder();
	    	try {  
	    		// Reads the asset named after the hymn's MIDI name plus .csv. Lines are joined
	    		// with no separator, so the markers below must carry their own row and cell
	    		// breaks.
	    		InputStreamReader inputStreamReader = new InputStreamReader(getAssets().open(app.midi_name[app.cur_hymn] + ".csv"), "UTF-8"); 
	    		BufferedReader br = new BufferedReader(inputStreamReader); 
	    		String str; 
	    		while ((str = br.readLine()) != null) {  
	    			hymn_digit.append(str);
	    		}  
	    		br.close(); 
	    	}
	    	catch (UnsupportedEncodingException e) { 
	    		e.printStackTrace(); 
	    	}
	    	catch (IOException e) { 
	    		e.printStackTrace(); 
	    		// A missing or unreadable asset discards any partial text and shows a placeholder
	    		// message instead.
	    		hymn_digit.setLength(0);
	    		hymn_digit.append("<font color=\"white\">Under Construction\ufffd\ufffd</font>");
	    	} 
	   
	    	
	    	
	    	
	    	// Order is essential: every comma-bearing marker must be converted before the general
	    	// comma becomes a cell break, and <c> becomes a literal comma only at the end so
	    	// escaped commas survive. Example: T,do,re,<R> becomes <tr
	    	// style="height:10px"><td>do</td><td>re</td></tr>. Lk opens a cell spanning k rows
	    	// with the asset image Lk.png, <RK> closes the table and starts a new one, and
	    	// <MnameN> becomes an image of asset name.png.
	    	String hymn_digit_content = hymn_digit.toString().replaceAll(",<RK>", "</td></tr></table><br>"+table_head).
	    							replaceAll(",<R>", "</td></tr>").
	    							replaceAll("T,", "<tr style=\"height:10px\"><td>").	    							
	    							replaceAll(",L7", "</td><td rowspan=7><img src=\"file:///android_asset/L7.png\">").
	    							replaceAll(",L6", "</td><td rowspan=6><img src=\"file:///android_asset/L6.png\">").
	    							replaceAll(",L5", "</td><td rowspan=5><img src=\"file:///android_asset/L5.png\">").
	    							replaceAll(",L4", "</td><td rowspan=4><img src=\"file:///android_asset/L4.png\">").
	    							replaceAll(",L3", "</td><td rowspan=3><img src=\"file:///android_asset/L3.png\">").
	    							replaceAll(",L2", "</td><td rowspan=2><img src=\"file:///android_asset/L2.png\">").	    							
	    							replaceAll(",X", "").
	    							replaceAll("<M", "<img src=\"file:///android_asset/").replaceAll("N>", ".png\">").	    						
	    							replaceAll(",", "</td><td>").
	    							replaceAll("<c>", ",");	    	
	    	
	    	mWebView.getSettings().setUseWideViewPort(true);
	    	mWebView.loadDataWithBaseURL(null, "<html><body>" + table_head + hymn_digit_content + "</table><br><br><br><br></body></html>", "text/html", "UTF-8", null);
	    	// The current scale, converted to a percentage, becomes the initial scale; staff mode
	    	// uses 50 instead of 100 to open at half that size.
	    	int intScale = (int)(mWebView.getScale() * 100);
	    	mWebView.setInitialScale(intScale);
    	}
    	else if(app.cur_mode==2) {
    		TextView mTextView01 = (TextView) findViewById(R.id.TextView01);
    		WebView mWebView = (WebView) findViewById(R.id.webView1);
	    	mWebView.getSettings().setBuiltInZoomControls(true);
	    	    	
	    	
	    	mTextView01.setText(app.hymn_name[app.cur_hymn]);	//show title
	    	// Listed hymn indexes get two stacked images, staff_<name>-1.gif and
	    	// staff_<name>-2.gif, and every other hymn gets a single staff_<name>.gif, where name
	    	// is the hymn's midi_name.
	    	String html_content;
	    	// these hymns have their staff split over two images
	    	if(	app.cur_hymn==	5||
	    		app.cur_hymn==	28||
	    		app.cur_hymn==	29||
	    		app.cur_hymn==	32||
	    		app.cur_hymn==	35||
	    		app.cur_hymn==	40||
	    		app.cur_hymn==	41||
	    		app.cur_hymn==	50||
	    		app.cur_hymn==	77||
	    		app.cur_hymn==	82||
	    		app.cur_hymn==	85||
	    		app.cur_hymn==	90||
	    		app.cur_hymn==	111||
	    		app.cur_hymn==	112||
	    		app.cur_hymn==	135||
	    		app.cur_hymn==	139||
	    		app.cur_hymn==	154||
	    		app.cur_hymn==	157||
	    		app.cur_hymn==	178||
	    		app.cur_hymn==	183||
	    		app.cur_hymn==	188||
	    		app.cur_hymn==	195||
	    		app.cur_hymn==	198||
	    		app.cur_hymn==	199||
	    		app.cur_hymn==	210||
	    		app.cur_hymn==	222||
	    		app.cur_hymn==	225||
	    		app.cur_hymn==	239||
	    		app.cur_hymn==	240||
	    		app.cur_hymn==	249||
	    		app.cur_hymn==	270||
	    		app.cur_hymn==	271||
	    		app.cur_hymn==	272||
	    		app.cur_hymn==	275||
	    		app.cur_hymn==	280||
	    		app.cur_hymn==	287||
	    		app.cur_hymn==	321||
	    		app.cur_hymn==	326||
	    		app.cur_hymn==	329||
	    		app.cur_hymn==	336||
	    		app.cur_hymn==	355||
	    		app.cur_hymn==	356||
	    		app.cur_hymn==	359||
	    		app.cur_hymn==	360||
	    		app.cur_hymn==	371||
	    		app.cur_hymn==	384||
	    		app.cur_hymn==	395||
	    		app.cur_hymn==	396||
	    		app.cur_hymn==	399||
	    		app.cur_hymn==	408||
	    		app.cur_hymn==	411||
	    		app.cur_hymn==	412||
	    		app.cur_hymn==	419||
	    		app.cur_hymn==	438||
	    		app.cur_hymn==	439||
	    		app.cur_hymn==	446||
	    		app.cur_hymn==	453||
	    		app.cur_hymn==	454||
	    		app.cur_hymn==	461||
	    		app.cur_hymn==	472||
	    		app.cur_hymn==	473
	    			)
	    		html_content = "<html><body><img src=\"file:///android_asset/staff_" + app.midi_name[app.cur_hymn] + "-1.gif\">" + "<br>" +"<img src=\"file:///android_asset/staff_" + app.midi_name[app.cur_hymn] + "-2.gif\">" + "</body></html>";
	    	else
	    		html_content = "<html><body><img src=\"file:///android_asset/staff_" + app.midi_name[app.cur_hymn] + ".gif\">" + "</body></html>";
	    	
	    	mWebView.getSettings().setUseWideViewPort(true);
	    	mWebView.loadDataWithBaseURL(null, html_content, "text/html", "UTF-8", null);
	    	int intScale = (int)(mWebView.getScale() * 50);
	    	mWebView.setInitialScale(intScale);
    	}
    }
    
    /**
     * Binds buttons and sizes them for the current layout and mode. It runs again after rotation
     * and panel toggles, and each new listener replaces the previous one on the same view.
     */
    public void init() {
    	ImageButton button_hymn_back = (ImageButton) findViewById(R.id.ButtonHymnLeft);
    	button_hymn_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// In playlist mode, playlist_cur_position indexes the rows returned for playlist
				// cur_playlist, and each hymn id is read from that row. The cursor and database
				// are opened and closed on every click.
				if(app.is_playlist_mode) {
					SQLiteDatabase db_read = playlist_db.getReadableDatabase();
					Cursor db_cursor = db_read.rawQuery("SELECT _HYMN FROM Playlist WHERE _NAME = ? ;", new String[] { String.valueOf(app.cur_playlist) });
					if(app.playlist_cur_position>0) {
						app.playlist_cur_position=app.playlist_cur_position-1;
						db_cursor.moveToPosition(app.playlist_cur_position);
						app.cur_hymn = db_cursor.getInt(0);
						app.cur_section = 1;
			    		// Every hymn change restarts at section 1 and recomputes the section
			    		// count, before change_hymn redraws and restarts audio.
			    		app.cur_total_section = app.hymn_content[app.cur_hymn].length-1;			    		
						change_hymn();
					}
					db_cursor.close();
					db_read.close();
				}
				else if(app.cur_hymn>0) {
    				app.cur_hymn= app.cur_hymn-1;
		    		app.cur_section = 1;
		    		app.cur_total_section = app.hymn_content[app.cur_hymn].length-1;
					change_hymn();
    			}
			}
        });
    	
    	ImageButton button_hymn_next = (ImageButton) findViewById(R.id.ButtonHymnRight);
    	button_hymn_next.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if(app.is_playlist_mode) {
					SQLiteDatabase db_read = playlist_db.getReadableDatabase();
					Cursor db_cursor = db_read.rawQuery("SELECT _HYMN FROM Playlist WHERE _NAME = ? ;", new String[] { String.valueOf(app.cur_playlist) });
					// The upper bound is the row count minus one, so an empty playlist gives -1
					// and the position never moves.
					if(app.playlist_cur_position<db_cursor.getCount()-1) {
						app.playlist_cur_position=app.playlist_cur_position+1;
						db_cursor.moveToPosition(app.playlist_cur_position);
						app.cur_hymn = db_cursor.getInt(0);
						app.cur_section = 1;
			    		app.cur_total_section = app.hymn_content[app.cur_hymn].length-1;			    		
						change_hymn();
					}
					db_cursor.close();
					db_read.close();
				}	
				else {
					 int num_of_hymns = app.hymn_name.length;
					 // Stops at the last index of hymn_name, which defines the hymn count.
					 if(app.cur_hymn<num_of_hymns-1) {
						 app.cur_hymn = app.cur_hymn+1;
						 app.cur_section = 1;
			    		 app.cur_total_section = app.hymn_content[app.cur_hymn].length-1;
						 change_hymn();
					 }
				}
			}
        });
        
        ImageButton button_midi = (ImageButton) findViewById(R.id.ButtonMidi);
        // Handles three player states: no player starts MIDI, a playing player pauses MIDI or
        // switches from MP3 to MIDI, and a paused or stopped player resumes MIDI or again switches
        // from MP3. After a true result from prepare_midi the code starts app.mediaPlayer
        // directly; on a false result the icon is left as it was.
        button_midi.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if(app.mediaPlayer == null) {
						//new play
						if(app.prepare_midi()) {		
							app.mediaPlayer.start();
							// The listener is attached to each newly prepared player, so
							// onCompletion fires for every hymn played from here.
							app.mediaPlayer.setOnCompletionListener((OnCompletionListener) context);
							ImageButton button_midi = (ImageButton) findViewById(R.id.ButtonMidi);
							button_midi.setImageResource(R.drawable.pause);
							is_playing_midi = true;
						}
				}
				else if(app.mediaPlayer.isPlaying()) {
					if(is_playing_midi) {
						//pause
						app.mediaPlayer.pause();
						ImageButton button_midi = (ImageButton) findViewById(R.id.ButtonMidi);
						button_midi.setImageResource(R.drawable.midi);
					}
					else {
						//switch from mp3 to midi
						app.stop_mplayer();
						ImageButton button_mp3 = (ImageButton) findViewById(R.id.ButtonMp3);
						button_mp3.setImageResource(R.drawable.mp3);
						if(app.prepare_midi()) {		
							app.mediaPlayer.start();
							app.mediaPlayer.setOnCompletionListener((OnCompletionListener) context);
							ImageButton button_midi = (ImageButton) findViewById(R.id.ButtonMidi);
							button_midi.setImageResource(R.drawable.pause);
							is_playing_midi = true;
						}
					}
				}
				else {
					if(is_playing_midi) {
					//continue midi
						app.mediaPlayer.start();
						ImageButton button_midi = (ImageButton) findViewById(R.id.ButtonMidi);
						button_midi.setImageResource(R.drawable.pause);
					}
					else {
					//switch from mp3 to midi (mediaplayer has been stopped)
						app.stop_mplayer();
						if(app.prepare_midi()) {		
							app.mediaPlayer.start();
							app.mediaPlayer.setOnCompletionListener((OnCompletionListener) context);
							is_playing_midi = true;
							ImageButton button_midi = (ImageButton) findViewById(R.id.ButtonMidi);
							button_midi.setImageResource(R.drawable.pause);
						}
					}
					
				}
				
			}
        });
        
        
        
        ImageButton button_mp3 = (ImageButton) findViewById(R.id.ButtonMp3);	        
        ImageButton button_change_view = (ImageButton) findViewById(R.id.imageButton_change_view);
        
        // Landscape stacks the buttons vertically, using a quarter of the screen height for each,
        // or half each for back and next in playlist mode. Example: a height of 720 gives 180 px,
        // or 360 px in playlist mode. Every hidden button gets height 0.
        if(is_landscape) {
	        int icon_height = height/4;
	        // Stays 0 while the panel is hidden, which collapses all five buttons to zero width.
	        int icon_width = 0;
	        int icon_size = height/5;
	        
	        ImageView image_panel = (ImageView) findViewById(R.id.imageView_panel);
	        if(show_panel) {
	        	icon_width = ViewGroup.LayoutParams.WRAP_CONTENT;
	        	image_panel.setImageResource(R.drawable.arrow_right);
	        }
	        else
	        	image_panel.setImageResource(R.drawable.arrow_left);
	        
	        image_panel.getLayoutParams().height = height/8;
	        // The width is 94/80 of the height with integer division. Example: a height of 720
	        // gives 90 px tall and 105 px wide.
	        image_panel.getLayoutParams().width = height*94/80/8;
	        
	        if(app.is_playlist_mode) {
	        	button_hymn_back.getLayoutParams().height = height/2;
	        	button_hymn_next.getLayoutParams().height = height/2;
	        	button_change_view.getLayoutParams().height = 0;
	        	button_midi.getLayoutParams().height = 0;
	        	button_mp3.getLayoutParams().height = 0;
	        }
	        else {
	        	button_hymn_back.getLayoutParams().height = icon_height;
	        	button_hymn_next.getLayoutParams().height = icon_height;
	        	button_midi.getLayoutParams().height = icon_height;
	        	button_mp3.getLayoutParams().height = 0;
	        	button_change_view.getLayoutParams().height = 0;
	        }
	        
	        
	        button_hymn_back.getLayoutParams().width = icon_width;
	        button_hymn_next.getLayoutParams().width = icon_width;
	        button_midi.getLayoutParams().width = icon_width;
	        button_mp3.getLayoutParams().width = icon_width;
	        button_change_view.getLayoutParams().width = icon_width;
        }
        else {
		        // Portrait lays the buttons out in one row. Playlist mode splits the width between
		        // back and next, and otherwise the split is 25/25/50 with MIDI widest. Example: a
		        // width of 720 gives 180, 180 and 360 px.
		        if(app.is_playlist_mode) {	//hide midi and mp3
		        	button_hymn_back.getLayoutParams().width = width/2;
		        	button_hymn_next.getLayoutParams().width = width/2;
		        	button_midi.getLayoutParams().width = 0;
		        	button_mp3.getLayoutParams().width = 0;
		        	button_change_view.getLayoutParams().width = 0;
		        }
		        else {
				    button_hymn_back.getLayoutParams().width = width*25/100;
				    button_hymn_next.getLayoutParams().width = width*25/100;
				    button_midi.getLayoutParams().width = width*50/100;
				    button_mp3.getLayoutParams().width = 0;	        
				    button_change_view.getLayoutParams().width = 0;
		        }
		    }
        
        // Zoom controls are wired only in lyrics mode, but each listener checks cur_mode again at
        // click time.
        if(app.cur_mode==0) {
	      	final ZoomControls zoom = (ZoomControls) findViewById(R.id.zoomControls_lyric);
	    	zoom.setIsZoomInEnabled(true);
	    	zoom.setIsZoomOutEnabled(true);
	    	
	    	zoom.setOnZoomInClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	if(app.cur_mode==0){
	            		// Zoom grows in steps of 5 while it is at most 30. Starting from 0 it tops
	            		// out at 35: at 30 the click gives 35, and the next click shows the toast.
	            		if(app.zoom>30) 
	            			Toast.makeText(getApplicationContext(), "Largest already", Toast.LENGTH_SHORT).show();
	            		else {
				        	app.zoom = app.zoom + 5;
				        	showView();
	            		}
	            	}
	            	else if(app.cur_mode==1) {
	            		WebView mWebView = (WebView) findViewById(R.id.webView1);
				        mWebView.zoomIn();
	            	}
	            	else if(app.cur_mode==2) {
	            		WebView mWebView = (WebView) findViewById(R.id.webView1);
				        mWebView.zoomIn();
	            	}
	            }
	        });
	    	
	    	zoom.setOnZoomOutClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
		            if(app.cur_mode==0){
	            		// Zoom shrinks in steps of 5 while it is at least -20. Starting from 0 it
	            		// bottoms out at -25.
	            		if(app.zoom<-20) 
	            			Toast.makeText(getApplicationContext(), "Smallest already", Toast.LENGTH_SHORT).show();
	            		else {
				        	app.zoom = app.zoom - 5;
				        	showView();
	            		}
	            	}
	            	else if(app.cur_mode==1) {
	            		WebView mWebView = (WebView) findViewById(R.id.webView1);
				        mWebView.zoomOut();
	            	}
	            	else if(app.cur_mode==2) {
	            		WebView mWebView = (WebView) findViewById(R.id.webView1);
				        mWebView.zoomOut();
	            	}
	            }
	        });
        }
        
        
        if(is_landscape) {
        
	        ImageView image_panel = (ImageView) findViewById(R.id.imageView_panel);
	        // In landscape these sizes replace the ones set above. Example: a 1280x720 screen
	        // gives 216 px by 64 px.
	        image_panel.getLayoutParams().height = (int) (height*0.3);
	        image_panel.getLayoutParams().width = (int) (width*0.05);
	        
	        
	        image_panel.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// Flipping the flag and rerunning init resizes the buttons to show or collapse
					// them, without reloading the layout.
					if(show_panel)
						show_panel = false;
					else
						show_panel = true;
					showView();
					init();
	            }
	        });
        }
 
        
        if(app.cur_mode==0) {
	        TextView mTextView02 = (TextView) findViewById(R.id.TextView02);
	    	TextView mTextView_sec = (TextView) findViewById(R.id.TextViewSec);

	    	mTextView_sec.setTextColor(0xffffff80);
	        

	
			
			
			ImageButton button_back= (ImageButton) findViewById(R.id.ButtonSecLeft);
			button_back.setOnClickListener(new Button.OnClickListener() {
	        	public void onClick(View v) {
		    		if(app.cur_section>1) {
		    			app.cur_section = app.cur_section-1;
		    			showView();
		    		}
	            }
	        });
			
			ImageButton button_next = (ImageButton) findViewById(R.id.ButtonSecRight);
			button_next.setOnClickListener(new Button.OnClickListener() {
	        	public void onClick(View v) {
	        		
	        		if(app.cur_section<app.cur_total_section) {
	        			app.cur_section = app.cur_section+1;
			    		showView();
	        		}
	            }
	        });
			
			
			
			// Both views forward touches to the same gesture detector, so a swipe over the lyrics
			// or the empty area around them changes section.
			ScrollView mScrollView1 = (ScrollView) findViewById(R.id.scrollView1);
			mScrollView1.setOnTouchListener(new ScrollView.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent e) {
		            return gestureScanner.onTouchEvent(e);
		        }
	        });
			
			mTextView02.setOnTouchListener(new ScrollView.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent e) {
					
		            return gestureScanner.onTouchEvent(e);
		        }
	        });
        }
        else if(app.cur_mode==1) {
        	WebView mWebView = (WebView) findViewById(R.id.webView1);
        	// The transparent background lets the layout's background show behind the HTML page.
        	mWebView.setBackgroundColor(Color.TRANSPARENT);	//transparent background
        }
        else if(app.cur_mode==2) {
        	WebView mWebView = (WebView) findViewById(R.id.webView1);
        	mWebView.setBackgroundColor(Color.TRANSPARENT);	//transparent background
        }
        
        // Init can run again after a rotation or panel toggle that reset the icons, so here they
        // are matched to the player's live state.
        if(app.mediaPlayer == null) {
    		button_midi.setImageResource(R.drawable.midi);
    		button_mp3.setImageResource(R.drawable.mp3);
    	}
    	else if(app.mediaPlayer.isPlaying()) {
    		if(is_playing_midi) {
    			button_midi.setImageResource(R.drawable.pause);
    			button_mp3.setImageResource(R.drawable.mp3);
    		}
    		else {
    			button_midi.setImageResource(R.drawable.midi);
    			button_mp3.setImageResource(R.drawable.pause);
    		}
    	}
    	else {
    		button_midi.setImageResource(R.drawable.midi);
    		button_mp3.setImageResource(R.drawable.mp3);
    	}
	
    }
    
        
    /**
     * Callers update the hymn and section first. A playing player is stopped and the same source
     * is prepared again and restarted, and a failed prepare restores the play icon. A paused
     * player is only stopped, so the old hymn cannot resume over the new one.
     */
    private void change_hymn() {
    	if(app.mediaPlayer != null) {
    		if(app.mediaPlayer.isPlaying()) {
    			app.stop_mplayer();
    			
    			if(is_playing_midi) {
	    			ImageButton button_midi = (ImageButton) findViewById(R.id.ButtonMidi);
	    			if(app.prepare_midi()) {
		    			button_midi.setImageResource(R.drawable.pause);
		    			app.mediaPlayer.start();
		    			app.mediaPlayer.setOnCompletionListener((OnCompletionListener) context);
	    			}
	    			else	
						button_midi.setImageResource(R.drawable.midi);
					
    			}
    			else {
    				ImageButton button_mp3 = (ImageButton) findViewById(R.id.ButtonMp3);
	    			if(app.prepare_mp3()) {
		    			button_mp3.setImageResource(R.drawable.pause);
		    			app.mediaPlayer.start();
		    			app.mediaPlayer.setOnCompletionListener((OnCompletionListener) context);
	    			}

	    			else	
						button_mp3.setImageResource(R.drawable.mp3);
    			}    			
    		}    		
    		else {
    			app.stop_mplayer();
    		}
    			
    	}
    	showView();
    }
    @Override
    protected void onDestroy() {
    	// In playlist mode playback keeps running after the screen closes; otherwise it stops with
    	// it.
    	if(!app.is_playlist_mode)
    		app.stop_mplayer();
        super.onDestroy();
    }  	  
    @Override
    protected void onResume() {
    	super.onResume();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A full wake lock keeps the screen on while the hymn is visible.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "TJC HYMN");
        mWakeLock.acquire();
    }
    
    @Override
    protected void onPause() {
      mWakeLock.release();
        super.onPause();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);    	
    	menu.add(ABOUT, ABOUT, 0, "About").setIcon(R.drawable.about);
    	// Both items have item id 0, so only their group ids tell them apart.
    	menu.add(ADD_PLAYLIST, Menu.NONE, 0, "Add to playlist").setIcon(R.drawable.playlist_icon);
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// Items are told apart by group id.
    	switch(item.getGroupId()) {
    		case ABOUT:{        			
    			Intent intent = new Intent();
    			intent.setClass(this, About.class);
    			startActivity(intent);
    		}
    		break;
    		
    		case ADD_PLAYLIST:{
    			// Appends the current hymn index to the playlist named _NEW_PLAYLIST.
    			playlist_db.add("_NEW_PLAYLIST", app.cur_hymn);
    			Toast.makeText(context, "Added to [New Playlist]!", Toast.LENGTH_SHORT).show();
    		}
    		break;
    	}
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    	// Rebuilds the screen in the same order as onCreate, so the layout, the pixel sizes and
    	// the button sizing match the new orientation.
    	init_view();  	
        showView();
        init();
		
        super.onConfigurationChanged(newConfig);
    }

	@Override
	public void onCompletion(MediaPlayer mp) {
		 // Moves to the next hymn, by playlist position in playlist mode and by list index
		 // otherwise, and restarts the same source, MIDI or MP3. After the last hymn playback
		 // stops and the play icon is restored.
		 int num_of_hymns = app.hymn_name.length;
		 // Outside playlist mode the next hymn is the following index. Example: with 10 hymns,
		 // finishing index 9 gives 10, which fails the bounds check, so playback stops.
		 int next_hymn = app.cur_hymn+1;
		 if(app.is_playlist_mode) {
			 SQLiteDatabase db_read = playlist_db.getReadableDatabase();
			 Cursor db_cursor = db_read.rawQuery("SELECT _HYMN FROM Playlist WHERE _NAME = ? ;", new String[] { String.valueOf(app.cur_playlist) });
			 // After the last playlist entry, no hymn is next.
			 next_hymn = num_of_hymns;
			 if(app.playlist_cur_position<db_cursor.getCount()-1) {
				 app.playlist_cur_position=app.playlist_cur_position+1;
				 db_cursor.moveToPosition(app.playlist_cur_position);
				 next_hymn = db_cursor.getInt(0);
			 }
			 db_cursor.close();
			 db_read.close();
		 }
		 // Playlist mode sets the value to the hymn count when no entry remains, which sends it to
		 // the stop branch.
		 if(next_hymn<num_of_hymns) {
			 app.cur_hymn = next_hymn;
			 app.cur_section = 1;
    		 app.cur_total_section = app.hymn_content[app.cur_hymn].length-1;
    		 // The display is switched before the new audio starts, so the screen and sound change
    		 // together.
    		 showView();
			 if(is_playing_midi) {
				 if(app.prepare_midi()) {
					app.mediaPlayer.start();
					app.mediaPlayer.setOnCompletionListener((OnCompletionListener) context);
				 }
			}
			else {
				if(app.prepare_mp3()) {
					app.mediaPlayer.start();
					app.mediaPlayer.setOnCompletionListener((OnCompletionListener) context);
				}
			}
		 }
		 else {
			 // Only the icon of the source that was playing is reset to its play image.
			 if(is_playing_midi) {
    					ImageButton button_midi = (ImageButton) findViewById(R.id.ButtonMidi);
    					button_midi.setImageResource(R.drawable.midi);
				}
				 else {
					ImageButton button_mp3 = (ImageButton) findViewById(R.id.ButtonMp3);
					button_mp3.setImageResource(R.drawable.mp3); 
					 
				 }
		 }			
	}	
}
