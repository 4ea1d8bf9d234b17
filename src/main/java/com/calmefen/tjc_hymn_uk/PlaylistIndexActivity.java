/*
 * Shows the saved playlists from the Playlist table and opens, deletes or renames them. Row 0
 * always stands for the scratch list stored under the name "_NEW_PLAYLIST"; later rows are the
 * other distinct names, in the order the query returns them. A click stores the chosen name in
 * app.cur_playlist and starts PlaylistContentActivity; a long click stores it in item_name and
 * offers delete and rename dialogs that change rows through PlaylistDBHelper. populate_list
 * rebuilds the list and its adapter on create, on resume and after each change, and the click
 * handlers rerun its name query so that positions match.
 */
package com.calmefen.tjc_hymn_uk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaylistIndexActivity extends Activity{

	PlaylistIndexBaseAdapter adapter;
	PlaylistDBHelper playlist_db = null;
	/**
	 * Static and reused: populate_list clears and refills it in place, and each new
	 * PlaylistIndexBaseAdapter receives this same list object.
	 */
	static final ArrayList<HashMap<String, String>> cur_table_list  = new ArrayList<HashMap<String, String>>();
	Context context;
	TjcHymnApp app;
	/**
	 * Name of the playlist picked by the last long click; the delete and rename actions read it
	 * when their buttons are pressed.
	 */
	String item_name = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_index_activity);

		app = (TjcHymnApp)getApplication();
		context = this;

		playlist_db = new PlaylistDBHelper(this);

		populate_list();

		//Click the selected item to open the playlist.
		ListView listView = (ListView)findViewById(R.id.ListView_playlist_index);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// If the scratch list has no rows, the click only shows a hint and returns without
				// opening a playlist.
				if(position == 0){//New playlist
					app.cur_playlist = "_NEW_PLAYLIST";
					
					SQLiteDatabase db_read = playlist_db.getReadableDatabase();
					Cursor db_cursor = db_read.rawQuery("SELECT _HYMN FROM Playlist " +
							"WHERE _NAME = '" + "_NEW_PLAYLIST' ;", null);

					if(db_cursor.getCount()==0){//empty
						Toast.makeText(context, "Please long-click on the hymn in hymn list, " +
								"or press the menu button, to add the hymn into the playlsit !", Toast.LENGTH_SHORT).show();
						db_cursor.close();
						db_read.close();
						return;
					}
					db_cursor.close();
					db_read.close();
				}
				else{
					SQLiteDatabase db_read = playlist_db.getReadableDatabase();
					Cursor db_cursor = db_read.rawQuery("SELECT DISTINCT _NAME FROM Playlist " +
							"WHERE _NAME <> '" + "_NEW_PLAYLIST' ;", null);

					// Row 0 is the scratch list, so row n maps to cursor row n-1 of the same
					// distinct-name query populate_list runs, e.g. position 1 reads the first
					// name.
					db_cursor.moveToPosition(position-1);
					app.cur_playlist = db_cursor.getString(0);
					
					db_cursor.close();
					db_read.close();
				}

				// An opened playlist starts at its first hymn.
				app.playlist_cur_position = 0;
				Intent intent = new Intent(PlaylistIndexActivity.this, PlaylistContentActivity.class);
				startActivity(intent);	
			}
		});

		//When long click the item, user can delete or rename the playlist.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){

				if(position == 0)//New playlist
					item_name = "_NEW_PLAYLIST";
				else{
					SQLiteDatabase db_read = playlist_db.getReadableDatabase();
					Cursor db_cursor = db_read.rawQuery("SELECT DISTINCT _NAME FROM Playlist " +
							"WHERE _NAME <> '" + "_NEW_PLAYLIST' ;", null);

					db_cursor.moveToPosition(position-1);
					item_name = db_cursor.getString(0);
					db_cursor.close();
					db_read.close();
				}

				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setTitle("MENU");
				String[] types = {"Delete", "Rename"};
				// For the scratch list the second action reads "Save playlist as" instead of
				// "Rename", but both open the same rename dialog in case 1.
				if(position == 0) types[1] = "Save playlist as";

				b.setItems(types, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case 0:
							// if "delete" is select, delete it, populate_list()
							SQLiteDatabase db_write = playlist_db.getWritableDatabase();
							// Removes every row with that name, which is the whole playlist with
							// all of its hymns.
							db_write.execSQL("DELETE FROM Playlist WHERE _NAME = ?;", new Object[]{item_name});
							db_write.close();
							populate_list();
							break;
						
						case 1:
							//Prepare rename or save playlist dialog
							LayoutInflater inflater2 = LayoutInflater.from(PlaylistIndexActivity.this);
							final View dialog_view = inflater2.inflate(R.layout.dialog_rename, null);

							AlertDialog.Builder builder = new AlertDialog.Builder(PlaylistIndexActivity.this);
							builder.setTitle("Rename");
							builder.setMessage("Please rename the playlist");
							builder.setView(dialog_view);

							final AlertDialog dialog_rename = builder.create();
							dialog_rename.show();

							// Looked up only after show(), once the dialog has built its content
							// from dialog_view.
							Button button_rename_ok = (Button)dialog_rename.findViewById(R.id.button_rename_ok);	
							Button button_rename_cancel = (Button)dialog_rename.findViewById(R.id.button_rename_cancel);
							final EditText text_rename_name = (EditText)dialog_rename.findViewById(R.id.editText_rename_name);

							if(item_name == "_NEW_PLAYLIST") text_rename_name.setText("playlist");
							else text_rename_name.setText(item_name);

							button_rename_ok.setOnClickListener(new Button.OnClickListener(){												
								@Override
								public void onClick(View v) {
									//Rename
									String new_item_name = text_rename_name.getText().toString();																		
									dialog_rename.dismiss();
									
									SQLiteDatabase db_write2 = playlist_db.getWritableDatabase();
									// Renames by rewriting _NAME on every row of the old name; if
									// the new name already exists, both playlists' rows share it
									// and are listed as one.
									db_write2.execSQL("UPDATE Playlist SET _NAME = ? " +
													"WHERE _NAME = ?;", new Object[]{new_item_name, item_name});
									db_write2.close();
									populate_list();
								}
							});

							button_rename_cancel.setOnClickListener(new Button.OnClickListener(){		
								@Override
								public void onClick(View v) {
									dialog_rename.dismiss();
								}
							});
							break;
						}
						dialog.dismiss();				
					}
				});
				b.show();
				return true;
			}
		});
	}

	/**
	 * Rebuilds the whole list: first the scratch entry, labelled "New Playlist" with its hymn
	 * count, then one entry per other distinct name, each counted with its own query, and finally
	 * sets a fresh adapter on the list view.
	 */
	public void populate_list(){
		if(!cur_table_list.isEmpty()) cur_table_list.clear();

		SQLiteDatabase db_read = playlist_db.getReadableDatabase();
		Cursor db_cursor = db_read.rawQuery("SELECT DISTINCT _NAME FROM Playlist " +
				"WHERE _NAME <> '" + "_NEW_PLAYLIST' ;", null);
		Cursor db_cursor2 = db_read.rawQuery("SELECT _HYMN FROM Playlist " +
				"WHERE _NAME = '" + "_NEW_PLAYLIST' ;", null);

		HashMap<String, String> item_default = new HashMap<String, String>();
		item_default.put("playlist_index_name", "New Playlist");
		item_default.put("playlist_index_total", "Total " + db_cursor2.getCount() + " hymns");
		cur_table_list.add(item_default);
		db_cursor2.close();
		
		// moveToFirst followed by one moveToNext per pass visits each distinct name once; with no
		// names the loop body never runs.
		db_cursor.moveToFirst();		

		for(int i=0; i<db_cursor.getCount(); i++){
			String index_name = db_cursor.getString(0);			
			HashMap<String, String> item = new HashMap<String, String>();
			
			db_cursor2 = db_read.rawQuery("SELECT _HYMN FROM Playlist " +
					"WHERE _NAME = ? ;", new String[]{index_name});

			item.put("playlist_index_name", index_name);
			item.put("playlist_index_total", "Total " + db_cursor2.getCount() + " hymns");
			db_cursor2.close();
			cur_table_list.add(item);
			db_cursor.moveToNext();
		}
		db_cursor.close();
		db_read.close();

		ListView listView = (ListView)findViewById(R.id.ListView_playlist_index);
		adapter = new PlaylistIndexBaseAdapter(this, cur_table_list);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Rebuilding here means the hymn counts reflect rows written while another screen was in
	 * front.
	 */
	protected void onResume(){
		super.onResume();
		populate_list();
	}

	/**
	 * Converts density-independent pixels with the display metrics and truncates to int, e.g. 40
	 * dp is 40 px at density 1.0 and 120 px at 3.0.
	 */
	public int dp_to_pixel(int dp){
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
		return px;
	}

}
