/*
 * Shows one song's artist, album with its year, title and lyrics. setSong writes them into the
 * labels, turning missing values into empty text. loadSong starts a LoadRemoteLyricsTask with this
 * fragment and the stored song. The clear button calls setSong(null), which blanks every label.
 */
package org.fenbelix.fragments.lyrics;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.fenbelix.R;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;
import org.fenbelix.tasks.LoadRemoteLyricsTask;

public class LyricsFragment extends Fragment implements ILyricsFragment {	
	/**
	 * Needed because ILyricsFragment extends Serializable.
	 */
	private static final long serialVersionUID = 7172532567636370685L;
	
	private static Activity activity;
	private static Song song;
	private static TextView text;
    private static TextView lblArtist;
    private static TextView lblAlbum;
    private static TextView lblTrack;
    private static Artist artist;
    private static Album album;
    private static LinearLayout currentSongInnerLayout;
    private static LinearLayout currentSongLayout;
    private static ListView songListView;
    private static ImageView imgClearSong;
    
    private static int WIDGET_HEIGHT = View.MeasureSpec.getSize(65);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lyrics, container, false);
		setHasOptionsMenu(true);
		activity = getActivity();
		
		lblArtist = (TextView) view.findViewById(R.id.lblArtist);
		lblAlbum = (TextView) view.findViewById(R.id.lblAlbum);
		lblTrack = (TextView) view.findViewById(R.id.lblTrack);
		imgClearSong = (ImageView) view.findViewById(R.id.imgClearSong);
		text = (TextView) view.findViewById(R.id.text);
		
		initListeners();
		init();
		System.out.println(">>> [LyricsFragment] onCreateView...");
		return view;
	}

	private void init() {
		
	}
	
	private void initListeners() {
        imgClearSong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSong(null);
			}
		});
	}

	@Override
	public void setSong(Song song) {
		LyricsFragment.song = song;
		// Each value starts as null and is filled only when the song and its parts are present, so
		// the checks below decide what shows.
		String artist = null, album = null, year = null, track = null, lyrics = null;
		
		if(song != null) {
			lyrics = song.getLyrics();
			track = song.getTitle();
		}
		if(song != null && song.getArtist() != null && song.getArtist().getName() != null) {
			artist = song.getArtist().getName();
		}
		if(song != null && song.getAlbum() != null && song.getAlbum().getTitle() != null) {
			album = song.getAlbum().getTitle();
			year = song.getAlbum().getYear();
		}
		
		// The year is only read when the album title is non-null, so album is never null here. A
		// title T and a year Y show as "T (Y)".
		if(year != null && year.length() > 0) {
			album += " (" + song.getAlbum().getYear() + ")";
		}
		
		// The literal text "null" is treated like a missing value and shown as empty.
		if(artist == null || artist.equals("null")) {
			artist = "";
		}
		
		if(album == null || album.equals("null")) {
			album = "";
		}
		
		if(track == null || track.equals("null")) {
			track = "";
		}
		
		if(lyrics == null || lyrics.equals("null")) {
			lyrics = "";
		}
		
		// The labels are used without checks, so setSong needs the view created first.
		lblArtist.setText(artist);
		lblAlbum.setText(album);
		lblTrack.setText(track);
		text.setText(lyrics);
	}
	
	public void loadSong() {
		LoadRemoteLyricsTask task = new LoadRemoteLyricsTask(this);
		// The stored song is passed as is, including null after a clear.
		task.execute(song);
	}
}
