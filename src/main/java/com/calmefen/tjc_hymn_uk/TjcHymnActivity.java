package com.calmefen.tjc_hymn_uk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Main screen: lists the hymns that match the search bar. The back key first leaves download mode,
 * then add-playlist mode, then clears the filter, and only then does the default back action.
 */
public class TjcHymnActivity extends Activity{
	
	TjcHymnApp app;
	TjcHymnBaseAdapter adapter;
	Context context;
	/**
	 * Each entry maps "hymn_index" to an index into app.hymn_name and app.hymn_content. The list
	 * is cleared and refilled in place, and the adapter holds this same list object.
	 */
	final ArrayList<HashMap<String, Integer>> cur_table_list =new ArrayList<HashMap<String,Integer>>();
	PlaylistDBHelper playlist_db = null;
	
	// Menu item
	private static final int ABOUT = Menu.NONE;
	private static final int ADD_PLAYLIST = Menu.NONE + 1;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// init TjcHymnApp
		app = (TjcHymnApp)getApplication();
		context=this;
		app.is_digit = false;
		
		// init playlist database
    	playlist_db = new PlaylistDBHelper(this);   
    	
    	// Initialization -> focus to listview insdead of keyboard
        EditText filterText = (EditText) findViewById(R.id.editText1);
        // The watcher calls populate_list on every text change, so the list follows each
        // keystroke.
        filterText.addTextChangedListener(filterTextWatcher);
        filterText.clearFocus();
        // The keyboard stays hidden at start so the list, not the search bar, has focus.
        getWindow().setSoftInputMode(
		      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
        // Populate list
        populate_list();
        
        // Set listeners
		ListView listView = (ListView)findViewById(R.id.ListView01);
		
		// ALL HYMN LISTVIEW: one item clicked
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				
				// Start new activity
				int hymn_index = cur_table_list.get(position).get("hymn_index");
				
				app.cur_hymn = hymn_index;
				app.cur_section = 1;
				// Sections count from 1, so a content array of 5 entries gives sections 1 to 4.
				app.cur_total_section = app.hymn_content[hymn_index].length-1;
				app.is_playlist_mode = false;
				
				Intent intent = new Intent(TjcHymnActivity.this, OneHymnActivity.class);
				startActivity(intent);
			}
		});
		
		// ALL HYMN LISTVIEW: long click one item
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id){
				// The hymn is stored here because the dialog callback reads app.cur_hymn later.
				app.cur_hymn = cur_table_list.get(pos).get("hymn_index");
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("MENU");
				String types[] = {"Add to playlist"};
				builder.setItems(types, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
						case 0:
							playlist_db.add("_NEW_PLAYLIST", app.cur_hymn);
							Toast.makeText(context, "Added to [New playlist]", Toast.LENGTH_SHORT).show();
							break;
						}
						dialog.dismiss();
					}
				});
				builder.show();
				// Returning true consumes the long press, so the item click does not also open
				// OneHymnActivity.
				return true;					
			}
		});
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);		
		MenuItem setIt;
		// about
		setIt = menu.add(ABOUT, ABOUT, 0, "About");
		setIt.setIcon(R.drawable.about);
		// add playlist
		setIt = menu.add(ADD_PLAYLIST, Menu.NONE, 0, "Add to playlist");
		setIt.setIcon(R.drawable.playlist_icon);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		switch (item.getGroupId()) 
		{
			case ABOUT: 
			{
				Intent intent = new Intent(this,About.class);
				startActivity(intent);
				break;
			}
			case ADD_PLAYLIST:
			{
				// getView checks download mode before add-playlist mode, so download mode must be
				// off for the add buttons to appear.
				app.is_download_mode = false;
				app.is_add_playlist_mode = true;
				adapter.notifyDataSetChanged();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 1. Press "back" to quit add playlist mode
		if (keyCode == KeyEvent.KEYCODE_BACK )
		{		
			// quit download mode
			if (app.is_download_mode == true )
			{				
				app.is_download_mode = false;
				adapter.notifyDataSetChanged();
			}	
			// quit add playlist mode
			else if (app.is_add_playlist_mode == true )
			{
				app.is_add_playlist_mode = false;
				adapter.notifyDataSetChanged();
			}
			// 2. Press "back" to remove search filter
			else
			{			
				// Just pressed back while in the main table and have entered stuff in the searchbar
				EditText filterText = (EditText) findViewById(R.id.editText1);
				// Whitespace-only text counts as empty, so the next back press falls through to
				// the default action.
				if (filterText.getText().toString().trim().length() > 0)
				{
					// Clearing the text fires the watcher, which already repopulates the list. The
					// explicit call below runs the scan a second time.
					filterText.getText().clear(); 		
					populate_list();
				}
				else
					return super.onKeyDown(keyCode, event);
			}
			// Set handled true to stop the BACK menu to appear.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// Filter the content of the main list as user types in the
	// search bar.
	public void populate_list()
	{	
		// Clean cur_table_list
		if (!cur_table_list.isEmpty())
			cur_table_list.clear();
		
		EditText filterText = (EditText) findViewById(R.id.editText1);
		// An empty keyword is contained in every name, so every hymn is listed.
		String keyword = filterText.getText().toString();
		
		// search by hymn number and hymn name first (index)
		for (int i = 0;i < app.hymn_name.length;i++)
		{	 
			// Matching ignores case. A name match adds the hymn and skips its content scan.
			if (app.hymn_name[i].toLowerCase().contains(
					                 keyword.toLowerCase()) )
			{
				HashMap<String, Integer> temp = 
					new HashMap<String, Integer>();
				temp.put("hymn_index",i);
				cur_table_list.add(temp);
			}
			// search by content  [search all contents]
			else
			{			
				for (int k = 0;k < app.hymn_content[i].length;k++)
				{			
					if (app.hymn_content[i][k].toLowerCase().contains(
				                 keyword.toLowerCase()))
					{
						HashMap<String, Integer> temp = 
						new HashMap<String, Integer>();
						temp.put("hymn_index",i);
						cur_table_list.add(temp);
						break; // very important. Avoid saving duplicate hymns
					}
				}
			}
		}
		
		// Set adapter
		ListView listView = (ListView)findViewById(R.id.ListView01);
		// A new adapter is built on each call. The adapter field always points to the latest one,
		// which onKeyDown and the download callbacks notify.
		adapter = new TjcHymnBaseAdapter
			          (TjcHymnActivity.this, cur_table_list);
		listView.setAdapter(adapter);
	}
	
	// real-time searching
	private TextWatcher filterTextWatcher = new TextWatcher() {
	 
		// Unused
		public void afterTextChanged(Editable s) { }
	 
		// Unused
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	 
		// Content, not used. Only the trigger is important.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
				populate_list();
		}
	};
	
	public int dp_to_pixel(int dp){
		Resources r = getResources();
		// For example, 40 dp at density 1.5 gives 60 px. The int cast drops any fraction.
		int px = (int) TypedValue.applyDimension(
				     TypedValue.COMPLEX_UNIT_DIP, dp, 
				     r.getDisplayMetrics());
		return px;
	}
}
