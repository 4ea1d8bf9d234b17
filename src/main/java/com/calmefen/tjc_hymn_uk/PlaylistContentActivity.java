/*
 * Shows the hymns of the playlist named by app.cur_playlist, as read from the Playlist table, and
 * plays them as MIDI or MP3 through the shared app.mediaPlayer. populate_list fills cur_table_list
 * and the adapter, and keeps app.playlist_cur_position and app.cur_hymn on a valid row. List
 * clicks, the back and next buttons and onCompletion move that position, then drive the player
 * through app.prepare_midi, app.prepare_mp3 and app.stop_mplayer. is_playing_midi records which
 * format the player holds, and primarySeekBarProgressUpdater polls the player once a second to
 * move the seek bar. Long clicks open a menu that deletes or reorders rows in the database, after
 * which the list is reloaded.
 */
package com.calmefen.tjc_hymn_uk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaylistContentActivity extends Activity implements
						OnBufferingUpdateListener, OnCompletionListener {
	
	TjcHymnApp app;
	Context context;
	PlaylistDBHelper playlist_db = null;
	/**
	 * True while the loaded or paused track is the MIDI version and false for MP3; the button
	 * handlers use it to decide between pause, resume and switching formats.
	 */
	boolean is_playing_midi;
	
	/**
	 * One map per playlist row, in query order, holding the hymn number under the key
	 * "hymn_index"; list positions and app.playlist_cur_position index into it.
	 */
	final ArrayList<HashMap<String, Integer> > cur_table_list = new ArrayList<HashMap<String, Integer> >();
	
	private static final int ABOUT = 0;
	
	PlaylistContentBaseAdapter adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_content_activity);
		
		app = ((TjcHymnApp) getApplication());
		context = this;
		
		//open/create DB access
    	playlist_db = new PlaylistDBHelper(this);
    	
    	// Must run before any button handler fires, because those handlers call
    	// adapter.notifyDataSetChanged and populate_list is what creates the adapter.
    	populate_list();
    	
    	seekBarProgress = (SeekBar) findViewById(R.id.seekBar_playlist);
		seekBarProgress.setMax(99); // It means 100% .0-99
		seekBarProgress.setEnabled(false);
		seekBarProgress
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (fromUser) {
							// Converts the 0 to 99 bar value to milliseconds with integer
							// division, so a 200000 ms track at progress 50 seeks to 2000 * 50 =
							// 100000 ms.
							int playPositionInMilliseconds = (app.mediaPlayer.getDuration() / 100)	* progress;
							app.mediaPlayer.seekTo(playPositionInMilliseconds);
						}
					}
				});
    	
    	//set up the click listener for each item
        ListView listView = (ListView) findViewById(R.id.ListView_playlist_content);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
										int position, long id) {
				app.playlist_cur_position = position;
				
				change_cur_position();
				}
        	});
        
        //set up the long click listener for each item
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(
						AdapterView<?> parent, 
						View view,
						final int pos,
						long id) {
				// Kept in a field because the dialog's click listener runs later, after this
				// method has returned.
				long_click_pos = pos;
				AlertDialog.Builder b = new AlertDialog.Builder(context);
		        b.setTitle("MENU");
		        String[] types = {"Delete", "Move Up", "Move Down"};
		        b.setItems(types, new DialogInterface.OnClickListener() {
		
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	// The rows are re-queried with the same WHERE clause as populate_list, so
		        	// moving the cursor to the clicked list position finds the row shown there.
		        	SQLiteDatabase db_write = playlist_db.getWritableDatabase();
		    		Cursor db_cursor = db_write.rawQuery(
							"SELECT _id, _HYMN FROM Playlist WHERE _NAME = ? ;",
							new String[]{String.valueOf(app.cur_playlist)});
		        	switch(which){
		        	case 0: //delete
		        		db_cursor.moveToPosition(long_click_pos);
		        		int item_id = db_cursor.getInt(0);
		        		db_write.execSQL("DELETE FROM Playlist WHERE _id = "
		    					+item_id + ";");
		        		break;
		        	case 1: // move up
		        		// The first row cannot move up, so the click does nothing.
		        		if(long_click_pos != 0){
		        			db_cursor.moveToPosition(long_click_pos -1);
		        			int dst_id = db_cursor.getInt(0);
		        			int dst_hymn = db_cursor.getInt(1);
		        			db_cursor.moveToNext();
		        			int src_id = db_cursor.getInt(0);
		        			int src_hymn = db_cursor.getInt(1);
		        			// Moving swaps the _HYMN values of two adjacent rows and leaves their
		        			// _id values in place. For example, with row id 7 holding hymn 12
		        			// above row id 9 holding hymn 30, id 7 ends up with 30 and id 9 with
		        			// 12.
		        			db_write.execSQL("UPDATE Playlist SET _HYMN = "
		        					+src_hymn + " WHERE _id = " + dst_id + ";");
		        			db_write.execSQL("UPDATE Playlist SET _HYMN = "
		        					+dst_hymn + " WHERE _id = " + src_id + ";");		        			
		        			
		        		}
		        		break;
		        	case 2: //move down
		        		// The last row cannot move down; getCount gives the number of rows in this
		        		// playlist.
		        		if(long_click_pos != db_cursor.getCount()-1){
		        			db_cursor.moveToPosition(long_click_pos);
		        			int src_id = db_cursor.getInt(0);
		        			int src_hymn = db_cursor.getInt(1);
		        			db_cursor.moveToNext();
		        			int dst_id = db_cursor.getInt(0);
		        			int dst_hymn = db_cursor.getInt(1);
		        			db_write.execSQL("UPDATE Playlist SET _HYMN = "
		        					+src_hymn + " WHERE _id = " + dst_id + ";");
		        			db_write.execSQL("UPDATE Playlist SET _HYMN = "
		        					+dst_hymn + " WHERE _id = " + src_id + ";");		        			
		        			
		        		}
		        		break;
		        	}
		        	db_cursor.close();
		    		db_write.close();
		    		// Reloading rebuilds the list from the changed table, and closes the screen if
		    		// the delete emptied the playlist.
		    		populate_list();
		    		dialog.dismiss();
		        }
		
		        });
		        b.show();				
				return true;
			}
        	});
        
    	ImageButton button_hymn_back = (ImageButton)findViewById(R.id.ButtonHymnLeft);
		button_hymn_back.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Stepping back from the first row wraps to the last one; in a list of 4 rows,
				// position 0 becomes 3.
				if(app.playlist_cur_position >0)
					app.playlist_cur_position --;
				else
					app.playlist_cur_position = cur_table_list.size()-1;
				
				change_cur_position();
				}});
		
    	ImageButton button_hymn_next = (ImageButton)findViewById(R.id.ButtonHymnRight);
		button_hymn_next.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Stepping forward from the last row wraps to the first one.
				if(app.playlist_cur_position <(cur_table_list.size()-1))
					app.playlist_cur_position ++;
				else
					app.playlist_cur_position = 0;
				change_cur_position();
				}});
    	
    	ImageButton button_midi = (ImageButton)findViewById(R.id.ButtonMidi);
		button_midi.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The MIDI button handles four cases. With no player, it prepares and starts MIDI.
				// If MIDI is playing, it pauses it, and if MIDI is paused, it resumes it. If MP3
				// is loaded, playing or not, it stops it and prepares MIDI instead.
				if(app.mediaPlayer == null){ //player not started
					if(app.prepare_midi()){
						app.mediaPlayer.start();
						// The listeners are attached again after every successful prepare_midi or
						// prepare_mp3, so buffering and completion events reach this activity; the
						// casts hold because the activity implements both interfaces.
						app.mediaPlayer.setOnBufferingUpdateListener((OnBufferingUpdateListener) context);
						app.mediaPlayer.setOnCompletionListener((OnCompletionListener) context);
						ImageButton button_midi = (ImageButton)findViewById(R.id.ButtonMidi);
						button_midi.setImageResource(R.drawable.pause);
						is_playing_midi = true;
						primarySeekBarProgressUpdater();
					}
					
				}
				else{ //player already started
					if(app.mediaPlayer.isPlaying()){ //now it's playing
						if(is_playing_midi){ //playing midi
							app.mediaPlayer.pause();
							ImageButton button_midi = (ImageButton)findViewById(R.id.ButtonMidi);
							button_midi.setImageResource(R.drawable.midi);
						}
						else{  //playing mp3
							app.stop_mplayer();
							ImageButton button_mp3 = (ImageButton)findViewById(R.id.ButtonMp3);
							button_mp3.setImageResource(R.drawable.mp3);
							if(app.prepare_midi()){
								app.mediaPlayer.start();
								app.mediaPlayer.setOnBufferingUpdateListener((OnBufferingUpdateListener) context);
								app.mediaPlayer.setOnCompletionListener((OnCompletionListener) context);
								ImageButton button_midi = (ImageButton)findViewById(R.id.ButtonMidi);
								button_midi.setImageResource(R.drawable.pause);
								is_playing_midi = true;
							}
						}
					}
					else{ //now it's not playing
						if(is_playing_midi){
							app.mediaPlayer.start();
							ImageButton button_midi = (ImageButton)findViewById(R.id.ButtonMidi);
							button_midi.setImageResource(R.drawable.pause);
						}
						else{
							app.stop_mplayer();
							if(app.prepare_midi()){
								app.mediaPlayer.start();
								app.mediaPlayer.setOnBufferingUpdateListener((OnBufferingUpdateListener) context);
								app.mediaPlayer.setOnCompletionListener((OnCompletionListener) context);
								is_playing_midi = true;
								ImageButton button_midi = (ImageButton)findViewById(R.id.ButtonMidi);
								button_midi.setImageResource(R.drawable.pause);
							}
						}
						primarySeekBarProgressUpdater();
					}
					
				}
				// Redraws the rows after each state change in the player.
				adapter.notifyDataSetChanged();
			}});
    	
    	ImageButton button_mp3 = (ImageButton)findViewById(R.id.ButtonMp3);
		button_mp3.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Mirrors the MIDI handler with the two formats swapped, setting is_playing_midi
				// to false whenever MP3 is prepared.
				if(app.mediaPlayer == null){ //player not started
					if(app.prepare_mp3()){
						app.mediaPlayer.start();
						app.mediaPlayer.setOnBufferingUpdateListener((OnBufferingUpdateListener) context);
						app.mediaPlayer.setOnCompletionListener((OnCompletionListener) context);
						ImageButton button_mp3 = (ImageButton)findViewById(R.id.ButtonMp3);
						button_mp3.setImageResource(R.drawable.pause);
						is_playing_midi = false;
						primarySeekBarProgressUpdater();
					}
				}
				else{ //player already started
					if(app.mediaPlayer.isPlaying()){ //now it's playing
						if(!is_playing_midi){ //playing mp3
							app.mediaPlayer.pause();
							ImageButton button_mp3 = (ImageButton)findViewById(R.id.ButtonMp3);
							button_mp3.setImageResource(R.drawable.mp3);
						}
						else{  //playing midi
							app.stop_mplayer();
							ImageButton button_midi = (ImageButton)findViewById(R.id.ButtonMidi);
							button_midi.setImageResource(R.drawable.midi);
							if(app.prepare_mp3()){
								app.mediaPlayer.start();
								app.mediaPlayer.setOnBufferingUpdateListener((OnBufferingUpdateListener) context);
								app.mediaPlayer.setOnCompletionListener((OnCompletionListener) context);
								ImageButton button_mp3 = (ImageButton)findViewById(R.id.ButtonMp3);
								button_mp3.setImageResource(R.drawable.pause);
								is_playing_midi = false;
							}
						}
					}
					else{ //now it's not playing
						if(!is_playing_midi){
							app.mediaPlayer.start();
							ImageButton button_mp3 = (ImageButton)findViewById(R.id.ButtonMp3);
							button_mp3.setImageResource(R.drawable.pause);
						}
						else{
							app.stop_mplayer();
							if(app.prepare_mp3()){
								app.mediaPlayer.start();
								app.mediaPlayer.setOnBufferingUpdateListener((OnBufferingUpdateListener) context);
								app.mediaPlayer.setOnCompletionListener((OnCompletionListener) context);
								is_playing_midi = false;
								ImageButton button_mp3 = (ImageButton)findViewById(R.id.ButtonMp3);
								button_mp3.setImageResource(R.drawable.pause);
							}
						}
						primarySeekBarProgressUpdater();
					}					
				}
				adapter.notifyDataSetChanged();
			}});
    	
    	// Splits the screen width 30/30/40 between back, next and MIDI, and gives the MP3 button a
    	// width of zero; on a 720 px screen that is 216, 216, 288 and 0.
    	int width = getWindowManager().getDefaultDisplay().getWidth();
		button_hymn_back.getLayoutParams().width = 30 * width / 100;
		button_hymn_next.getLayoutParams().width = 30 * width / 100;
		button_midi.getLayoutParams().width = 40 * width / 100;
		button_mp3.getLayoutParams().width = 0 * width / 100;
	}
	
	/**
	 * Sets cur_hymn from the new position. If the player was playing, it restarts in the same
	 * format on the new hymn, or resets that button's icon when preparing fails. If the player was
	 * paused, it is just stopped.
	 */
	private void change_cur_position(){
		app.cur_hymn = cur_table_list.get(app.playlist_cur_position).get("hymn_index");
		if(app.mediaPlayer != null){
			if(app.mediaPlayer.isPlaying()){
				app.stop_mplayer();
				if(is_playing_midi){
					if(app.prepare_midi()){
						app.mediaPlayer.start();
						app.mediaPlayer.setOnBufferingUpdateListener((OnBufferingUpdateListener) context);
						app.mediaPlayer.setOnCompletionListener((OnCompletionListener) context);
					}
					else{
						ImageButton button_midi = (ImageButton)findViewById(R.id.ButtonMidi);
						button_midi.setImageResource(R.drawable.midi);
					}
				}
				else{
					if(app.prepare_mp3()){
						app.mediaPlayer.start();
						app.mediaPlayer.setOnBufferingUpdateListener((OnBufferingUpdateListener) context);
						app.mediaPlayer.setOnCompletionListener((OnCompletionListener) context);
					}
					else{
						ImageButton button_mp3 = (ImageButton)findViewById(R.id.ButtonMp3);
						button_mp3.setImageResource(R.drawable.mp3);
					}
				}
				primarySeekBarProgressUpdater();
			}
			else{
				app.stop_mplayer();
			}
		}
		adapter.notifyDataSetChanged();		
	}
	
	/**
	 * Sets the bar to the played fraction as a percentage, so 30000 ms of a 120000 ms track gives
	 * 25. While the player is playing it posts itself again on the handler after 1000 ms, and the
	 * chain ends once playback stops.
	 */
	private void primarySeekBarProgressUpdater() {
		if (app.mediaPlayer != null) {
			seekBarProgress.setProgress((int) (((float) app.mediaPlayer
					.getCurrentPosition() / app.mediaPlayer.getDuration()) * 100));
			seekBarProgress.setEnabled(app.mediaPlayer.isPlaying());
			if (app.mediaPlayer.isPlaying()) {
				Runnable notification = new Runnable() {
					public void run() {
						primarySeekBarProgressUpdater();
					}
				};
				handler.postDelayed(notification, 1000);
			}
		} else {
			seekBarProgress.setEnabled(false);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// ABOUT serves as both the group id and the item id, and onOptionsItemSelected matches on
		// the group.
		menu.add(ABOUT, ABOUT, 0, "About").setIcon(R.drawable.about);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Matches on the group id; the About item is added in group ABOUT.
		switch (item.getGroupId()) {
		case ABOUT:
			Intent intent = new Intent(this, About.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // In download mode, Back only leaves that mode and reloads the list; returning true stops
        // the activity from closing.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && app.is_download_mode) {
        	app.is_download_mode = false;
        	populate_list();
            result = true;}
        else
        	result = super.onKeyDown(keyCode, event);
        return result;
    }
	
	public void populate_list(){
		if(!cur_table_list.isEmpty())
			cur_table_list.clear();
		//get the current table in the db
		SQLiteDatabase db_read = playlist_db.getReadableDatabase();
		Cursor db_cursor = db_read.rawQuery(
			"SELECT _HYMN FROM Playlist WHERE _NAME = ? ;",
			new String[]{String.valueOf(app.cur_playlist)});
		
		// The loop reads getCount rows, one per step, so an empty cursor adds nothing and the
		// screen is then finished below.
		db_cursor.moveToFirst();
		int i;
		for (i=0; i<db_cursor.getCount(); i++){
			HashMap<String, Integer> temp = new HashMap<String, Integer>();
			temp.put("hymn_index", db_cursor.getInt(0));
			cur_table_list.add(temp);
			db_cursor.moveToNext();
		}
		db_cursor.close();
		db_read.close();
		
		ListView listView = (ListView) findViewById(R.id.ListView_playlist_content);
		adapter = new PlaylistContentBaseAdapter(this,cur_table_list);
        listView.setAdapter(adapter);
        // An empty playlist closes this screen. Otherwise playlist_cur_position is kept inside the
        // new list, for instance after its last row was deleted, and cur_hymn follows it.
        if(cur_table_list.size() == 0)
        	finish();
        else{
        	app.playlist_cur_position = Math.min(app.playlist_cur_position, cur_table_list.size()-1);
        	app.cur_hymn = cur_table_list.get(app.playlist_cur_position).get("hymn_index");
        }
	}
	
	/**
	 * Converts density-independent pixels to pixels using the display metrics; 10 dp on a screen
	 * of density 2.0 gives 20 px.
	 */
	public int dp_to_pixel(int dp){
		Resources r = getResources();
		int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return px;
	}
	
	private SeekBar seekBarProgress;
	private final Handler handler = new Handler();

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
		// Update buffering status to progress bar (The secondary progress)
		seekBarProgress.setSecondaryProgress(percent);
	}
	
	int long_click_pos;
	
	protected void onResume(){
		super.onResume();
		// Reloads on every resume, so changes made to the playlist on other screens appear here.
		populate_list();
	}
	
	protected void onDestroy(){
		// Stops playback with the screen so the shared player does not keep playing a list that is
		// no longer shown.
		app.stop_mplayer();
		super.onDestroy();
	}
	
	@Override
	 public void onConfigurationChanged (Configuration newConfig){
		// Repeats the width split from onCreate using the new screen width, for example after a
		// rotation.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		
		ImageButton button_hymn_back = (ImageButton)findViewById(R.id.ButtonHymnLeft);
		ImageButton button_hymn_next = (ImageButton)findViewById(R.id.ButtonHymnRight);
		ImageButton button_midi = (ImageButton)findViewById(R.id.ButtonMidi);
		ImageButton button_mp3 = (ImageButton)findViewById(R.id.ButtonMp3);
		button_hymn_back.getLayoutParams().width = 30 * width / 100;
		button_hymn_next.getLayoutParams().width = 30 * width / 100;
		button_midi.getLayoutParams().width = 40 * width / 100;
		button_mp3.getLayoutParams().width = 0 * width / 100;
		super.onConfigurationChanged(newConfig);}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// When a track ends, playback moves to the next row in the same format. After the last row
		// it stops without wrapping and sets the active button back to its play icon; in a 3-row
		// list, finishing position 2 ends playback.
		if(app.playlist_cur_position < cur_table_list.size() - 1){
			app.playlist_cur_position = app.playlist_cur_position +1;
			app.cur_hymn = cur_table_list.get(app.playlist_cur_position).get("hymn_index");
			if(is_playing_midi){
				if(app.prepare_midi()){
					app.mediaPlayer.start();
					app.mediaPlayer.setOnBufferingUpdateListener((OnBufferingUpdateListener) context);
					app.mediaPlayer.setOnCompletionListener((OnCompletionListener) context);
				}
			}
			else{
				if(app.prepare_mp3()){
					app.mediaPlayer.start();
					app.mediaPlayer.setOnBufferingUpdateListener((OnBufferingUpdateListener) context);
					app.mediaPlayer.setOnCompletionListener((OnCompletionListener) context);
				}
			}
			primarySeekBarProgressUpdater();
		}
		else{
			if(is_playing_midi){
				ImageButton button_midi = (ImageButton)findViewById(R.id.ButtonMidi);
				button_midi.setImageResource(R.drawable.midi);
			}
			else{
				ImageButton button_mp3 = (ImageButton)findViewById(R.id.ButtonMp3);
				button_mp3.setImageResource(R.drawable.mp3);
			}
		}
		adapter.notifyDataSetChanged();		
	}
}
