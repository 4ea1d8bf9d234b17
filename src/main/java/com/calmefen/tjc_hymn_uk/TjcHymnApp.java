/*
 * Holds the state every screen reads and changes: the current hymn, section, playlist name and
 * position, and the display and mode flags. It also carries the built-in hymn tables, which are
 * parallel arrays that share one hymn index. All playback goes through the single mediaPlayer
 * field. prepare_midi and prepare_mp3 each call stop_mplayer first, so only one player is ever
 * held, and each leaves either a prepared player or null. prepare_mp3 and downloadAFile build file
 * paths by prefixing sd_path, so get_sd_path must run before either of them.
 */
package com.calmefen.tjc_hymn_uk;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The state that every screen shares: the hymn data, the current hymn, playlist and modes, and
 * the one MediaPlayer that plays a hymn's MIDI or MP3.
 */
public class TjcHymnApp extends Application{

	// MP3 files are fetched or streamed from here as mp3_url + midi_name + ".mp3".
	static final String mp3_url = "http://www.church.example/hymn_mp3/";

	/**
	 * Zero-based index into hymn_name, midi_name and hymn_content, so hymn number 2 ("2_Amazing
	 * Grace") is index 1.
	 */
	int cur_hymn;
	int cur_section;
	int cur_total_section;
	int cur_mode;
	int zoom;
	/**
	 * Position within the current playlist's rows, which is separate from cur_hymn: the tests show
	 * position 2 holding hymn index 3.
	 */
	int playlist_cur_position;
	boolean has_border;
	boolean is_digit;
	boolean is_playlist_mode;
	boolean is_download_mode;
	boolean is_add_playlist_mode;
	String cur_playlist;
	String sd_path;
	MediaPlayer mediaPlayer;
	Context OneHymnActivityContext;

	// Each name is "number_title"; the adapters split it on "_".
	String[] hymn_name = {
		"1_Holy, Holy, Holy",
		"2_Amazing Grace",
		"3_Rock of Ages",
		"4_Blessed Assurance",
		"5_Abide with Me",
		"6_What a Friend We Have in Jesus"};

	// Base name of each hymn's raw MIDI file and staff image.
	String[] midi_name = {"hymn_001", "hymn_002", "hymn_003", "hymn_004", "hymn_005", "hymn_006"};

	// [0] is the chorus ("" for none), [1..] are the verses.
	String[][] hymn_content = {
		{"",
		"Holy, holy, holy! Lord God Almighty!<br>Early in the morning our song shall rise to Thee;<br>Holy, holy, holy, merciful and mighty!<br>God in three Persons, blessed Trinity!",
		"Holy, holy, holy! All the saints adore Thee,<br>Casting down their golden crowns around the glassy sea;<br>Cherubim and seraphim falling down before Thee,<br>Who wert, and art, and evermore shalt be.",
		"Holy, holy, holy! though the darkness hide Thee,<br>Though the eye of sinful man Thy glory may not see;<br>Only Thou art holy; there is none beside Thee,<br>Perfect in power, in love, and purity."},
		{"",
		"Amazing grace! How sweet the sound<br>That saved a wretch like me!<br>I once was lost, but now am found;<br>Was blind, but now I see.",
		"'Twas grace that taught my heart to fear,<br>And grace my fears relieved;<br>How precious did that grace appear<br>The hour I first believed.",
		"Through many dangers, toils and snares,<br>I have already come;<br>'Tis grace hath brought me safe thus far,<br>And grace will lead me home."},
		{"",
		"Rock of Ages, cleft for me,<br>Let me hide myself in Thee;<br>Let the water and the blood,<br>From Thy wounded side which flowed,<br>Be of sin the double cure,<br>Save from wrath and make me pure.",
		"Nothing in my hand I bring,<br>Simply to Thy cross I cling;<br>Naked, come to Thee for dress;<br>Helpless, look to Thee for grace;<br>Foul, I to the fountain fly;<br>Wash me, Saviour, or I die."},
		{"This is my story, this is my song,<br>Praising my Saviour all the day long;<br>This is my story, this is my song,<br>Praising my Saviour all the day long.",
		"Blessed assurance, Jesus is mine!<br>O what a foretaste of glory divine!<br>Heir of salvation, purchase of God,<br>Born of His Spirit, washed in His blood.",
		"Perfect submission, perfect delight,<br>Visions of rapture now burst on my sight;<br>Angels descending bring from above<br>Echoes of mercy, whispers of love.",
		"Perfect submission, all is at rest;<br>I in my Saviour am happy and blest,<br>Watching and waiting, looking above,<br>Filled with His goodness, lost in His love."},
		{"",
		"Abide with me; fast falls the eventide;<br>The darkness deepens; Lord, with me abide;<br>When other helpers fail and comforts flee,<br>Help of the helpless, O abide with me.",
		"Swift to its close ebbs out life's little day;<br>Earth's joys grow dim, its glories pass away;<br>Change and decay in all around I see;<br>O Thou who changest not, abide with me.",
		"I need Thy presence every passing hour;<br>What but Thy grace can foil the tempter's power?<br>Who, like Thyself, my guide and stay can be?<br>Through cloud and sunshine, Lord, abide with me."},
		{"",
		"What a friend we have in Jesus,<br>All our sins and griefs to bear!<br>What a privilege to carry<br>Everything to God in prayer!",
		"Have we trials and temptations?<br>Is there trouble anywhere?<br>We should never be discouraged;<br>Take it to the Lord in prayer."}};

	// Sets sd_path to the MP3 folder on external storage and creates it when missing.
	public void get_sd_path(){
		// The path ends in "/" so that prepare_mp3 and downloadAFile can append a file name to it
		// directly.
		sd_path = Environment.getExternalStorageDirectory().getPath() + "/tjc_hymn_uk/";
		File dir = new File(sd_path);
		// mkdirs also creates any missing parent folders.
		if(!dir.exists())
			dir.mkdirs();
	}

	/**
	 * Stops and releases the player, then clears the field, so that a later prepare starts from a
	 * new player; it does nothing when no player is held.
	 */
	public void stop_mplayer(){
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			// Null is the "no player" mark that this method's own check relies on.
			mediaPlayer = null;
		}
	}

	// Prepares the raw MIDI resource named midi_name[cur_hymn]; false when it cannot be played.
	public boolean prepare_midi(){
		stop_mplayer();
		// Looks the resource up by name, for example "hymn_003" for cur_hymn 2; getIdentifier
		// returns 0 when no raw resource of that name exists.
		int res_id = getResources().getIdentifier(midi_name[cur_hymn], "raw", getPackageName());
		// MediaPlayer.create returns an already prepared player, or null when the resource cannot
		// be opened; the boolean reports which one happened.
		mediaPlayer = MediaPlayer.create(this, res_id);
		return mediaPlayer != null;
	}

	// Prepares the hymn's MP3 from sd_path when it is stored there, else streams it from mp3_url.
	public boolean prepare_mp3(){
		stop_mplayer();
		// The local file uses the same base name plus ".mp3", so a copy saved under that name is
		// preferred over the network.
		File file = new File(sd_path + midi_name[cur_hymn] + ".mp3");
		mediaPlayer = new MediaPlayer();
		try{
			if(file.exists())
				mediaPlayer.setDataSource(file.getPath());
			else
				mediaPlayer.setDataSource(mp3_url + midi_name[cur_hymn] + ".mp3");
			// prepare() is synchronous, so for a streamed source it blocks until enough data has
			// been buffered.
			mediaPlayer.prepare();
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
			// On any failure the partly set-up player is released and the field cleared, so
			// callers see null, just as when prepare_midi fails.
			mediaPlayer.release();
			mediaPlayer = null;
			return false;
		}
	}

	public boolean haveInternet(){
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, hence the null check before
		// isConnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// Fetches mp3_url + remote_name into sd_path + local_name; true only when the whole body was written.
	public boolean downloadAFile(String remote_name, String local_name){
		try{
			URLConnection conn = new URL(mp3_url + remote_name).openConnection();
			// getContentLength is -1 when the server sends no length; it is held as a long so it
			// can be compared with the running total.
			long length = conn.getContentLength();
			long total = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(sd_path + local_name);
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 at end of stream; each chunk of up to 8192 bytes is written and
			// added to total.
			while((count = in.read(buffer)) != -1){
				out.write(buffer, 0, count);
				total += count;
			}
			out.close();
			in.close();
			// With a known length, a short body such as 500000 of 600000 bytes gives false; with
			// an unknown length (-1), any read that reaches the end gives true.
			return length < 0 || total == length;
		}
		catch(IOException e){
			// Any IOException gives false, including failing to open the output file when
			// sd_path's folder does not exist.
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory; a plain file
	 * is simply deleted.
	 */
	public void DeleteRecursive(File file){
		if(file.isDirectory())
			for(File child : file.listFiles())
				DeleteRecursive(child);
		file.delete();
	}
}
