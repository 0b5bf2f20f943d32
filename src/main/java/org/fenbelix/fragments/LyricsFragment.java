/*
 * Shows one song's lyrics with its title, album and artist. setSong is the only entry point: it
 * reads each field from the song, turns any missing value into empty text and writes the four text
 * views. The clear button calls setSong(null), which blanks all of them. The views and song are
 * static, so setSong writes to the views of the last created view.
 */
package org.fenbelix.fragments;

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
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;

public class LyricsFragment extends Fragment {
    private static PlayerActivity activity;
    private static Song song;
    private static Artist artist;
    private static Album album;
    
    private static LinearLayout currentSongLayout;
    private static LinearLayout currentSongInnerLayout;
    private static TextView lblTrack;
    private static TextView lblAlbum;
    private static TextView lblArtist;
    private static ImageView imgClearSong;
    private static TextView text;
    
    private static ListView songListView;
    
    private static int WIDGET_HEIGHT = View.MeasureSpec.getSize(65);
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        View layout = inflater.inflate(R.layout.fragment_lyrics, container, false);
        
        setHasOptionsMenu(true);
        activity = (PlayerActivity) getActivity();
        
        lblArtist = (TextView) layout.findViewById(R.id.lblArtist);
        lblAlbum = (TextView) layout.findViewById(R.id.lblAlbum);
        lblTrack = (TextView) layout.findViewById(R.id.lblTrack);
        imgClearSong = (ImageView) layout.findViewById(R.id.imgClearSong);        
        text = (TextView) layout.findViewById(R.id.text);
        
        initListeners();
        init();

        System.out.println(">>> [LyricsFragment] onCreateView...");
        return layout;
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
    
    /**
     * Each value stays null unless every link in its chain is non-null; a null song therefore
     * leaves all four texts empty.
     */
    public void setSong(Song theSong) {
        song = theSong;
        String artist = null;
        String album = null;
        String year = null;
        String track = null;
        String lyrics = null;
        
        if (song != null) {
            lyrics = song.getLyrics();
            track = song.getTitle();
        }
        

        if (song != null && song.getArtist() != null && song.getArtist().getName() != null) artist = song.getArtist().getName();
        if (song != null && song.getAlbum() != null && song.getAlbum().getTitle() != null) album = song.getAlbum().getTitle();
        // The year is read only when the album title exists, so a title of "Blue" with year "1999"
        // becomes "Blue (1999)", while a missing title never gets a year appended to it.
        if (song != null && song.getAlbum() != null && song.getAlbum().getTitle() != null) year = song.getAlbum().getYear();
        if (year != null && year.length() > 0) album += " (" + song.getAlbum().getYear() + ")";

        // Nulls become empty strings so the labels are cleared rather than left showing the
        // previous song.
        artist = (artist != null ? artist : "");
        album = (album != null ? album : "");
        track = (track != null ? track : "");
        lyrics = (lyrics != null ? lyrics : "");

        lblArtist.setText(artist);
        lblAlbum.setText(album);
        lblTrack.setText(track);
        text.setText(lyrics);
    }
    
}
