/*
 * Runs the player screen. It binds the layout's views, takes button and seek-bar input, and drives
 * the MediaPlayer that PlayerService owns. The current song, the play state, the shuffle flag and
 * every view live in static fields, so all instances and callers share one copy. setSong loads a
 * song into a fresh player: local paths are prepared at once, while http/https paths are prepared
 * in the background and flagged by preparing. play then switches between starting and pausing. A
 * one-second handler loop keeps the progress display current while playing, and a finished song
 * moves on through nextSong, using the playlist fragment's order and the shuffle flag.
 * onCreateView must run before any other method, because the other methods use the static views it
 * binds.
 */
package org.fenbelix.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.fenbelix.R;
import org.fenbelix.VoltApplication;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.dto.PlaylistDTO;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;
import org.fenbelix.services.PlayerService;
import org.fenbelix.tasks.LoadLyricsFragmentTask;
import org.fenbelix.util.AlbumUtil;
import org.fenbelix.util.TimeUtil;

/**
 * Because the fields are static, the views used by every method are those of the most recently
 * created layout.
 */
public class PlayerFragment
extends Fragment
{

    private static PlayerActivity activity;
    private static Handler handler;
    private static TextView txtCurrentProgress;
    private static TextView txtLength;
    private static TextView txtArtist;
    private static TextView txtAlbum;
    private static TextView txtSong;
    private static TextView txtSongCount;
    private static TextView txtLoading;
    private static ImageView imgPrevious;
    private static ImageView imgStop;
    private static ImageView imgPlay;
    private static ImageView imgForward;
    private static ImageView imgLyrics;
    private static ImageView imgShuffle;
    private static ImageView imgSelectArtist;
    private static ImageView imgSelectAlbum;
    private static SeekBar bar;
    private static ImageView albumArtwork;
    /**
     * Null until setSong is given a non-null song, because setSong ignores null.
     */
    private static Song song;
    /**
     * Records that the user asked for playback, and it turns true in play() before a stream has
     * actually started, so isPlaying() also asks the MediaPlayer.
     */
    private static boolean playing;
    // True while setSong() prepares a stream: the player may not start or pause until then.
    private static boolean preparing;
    private static Runnable songProgressUpdater;
    
    /**
     * Flipped only by the shuffle button and passed to the playlist fragment when the previous or
     * next song is picked.
     */
    private static boolean shuffle;

    /**
     * The views must be bound before init() and initListeners() run, since both use them.
     * updateSongInfo() then redraws a song that is already set, for example when the view is
     * recreated while the fragment is retained.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_player, container, false);

        bar                   = (SeekBar)   layout.findViewById(R.id.seekBar);
        txtArtist             = (TextView)  layout.findViewById(R.id.txtArtist);
        txtAlbum              = (TextView)  layout.findViewById(R.id.txtAlbum);
        txtCurrentProgress    = (TextView)  layout.findViewById(R.id.txtCurrentProgress);
        txtLength             = (TextView)  layout.findViewById(R.id.txtLength);
        txtLoading            = (TextView)  layout.findViewById(R.id.txtLoading);
        txtSong               = (TextView)  layout.findViewById(R.id.txtSong);
        txtSongCount          = (TextView)  layout.findViewById(R.id.txtSongCount);
        albumArtwork          = (ImageView) layout.findViewById(R.id.albumArtwork);
        imgPrevious           = (ImageView) layout.findViewById(R.id.imgPrevious);
        imgStop               = (ImageView) layout.findViewById(R.id.imgStop);
        imgPlay               = (ImageView) layout.findViewById(R.id.imgPlay);
        imgForward            = (ImageView) layout.findViewById(R.id.imgForward);
        imgLyrics             = (ImageView) layout.findViewById(R.id.imgLyrics);
        imgShuffle            = (ImageView) layout.findViewById(R.id.imgShuffle);
        imgSelectArtist       = (ImageView) layout.findViewById(R.id.imgSelectArtist);
        imgSelectAlbum        = (ImageView) layout.findViewById(R.id.imgSelectAlbum);

        init();
        initListeners();

        // onPause() writes the song path under "song". Here it is only logged; no song is restored
        // from it.
        SharedPreferences prefs = PlayerActivity.instance().getPreferences(Context.MODE_PRIVATE);
        String songPath = prefs.getString("song", null);
        if (songPath != null)
        {
            Log.v("org.fenbelix", ">>>>> [Volt] [PlayerFragment] OnCreateVew SONGS FROM SHARED PREFERENCES : " + songPath);
        }
        
        updateSongInfo();

        return layout;
    }

    /**
     * Runs once per created view, and replaces the shared handler and activity each time.
     */
    private void init()
    {
        setHasOptionsMenu(true);
        setRetainInstance(true);

        activity = PlayerActivity.instance();

        handler = new Handler();
        
        bar.setVisibility(View.VISIBLE);
        // A max of 1 marks "duration not known yet". updateSongInfo() looks for exactly 1 and
        // swaps in the player's duration once it is playing.
        bar.setMax(1);
    }

    private void initListeners()
    {
        imgPlay.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // play() toggles, so the same button also pauses.
                play();
            }
        });

        imgStop.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // A user stop also removes the notification, while stop(false) from setSong keeps
                // it.
                stop(true);
            }
        });

        imgPrevious.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                previousSong();
            }
        });

        imgForward.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                nextSong();
            }
        });

        imgLyrics.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Without a song nothing happens; otherwise the label shows a status and the task
                // is given the activity and the song.
                if (song != null)
                {
                    Toast.makeText(activity, "Searching for lyrics...", Toast.LENGTH_SHORT).show();
                    txtLoading.setText("Searching...");
                    new LoadLyricsFragmentTask(activity).execute(song);
                }
            }
        });

        imgShuffle.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (shuffle)
                {
                    shuffle = false;
                    imgShuffle.setImageResource(R.drawable.shuffle_off);
                }
                else
                {
                    shuffle = true;
                    imgShuffle.setImageResource(R.drawable.shuffle_on);
                }
            }
        });

        imgSelectArtist.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Loads the albums of the song's artist and the songs of its album and artist,
                // then selects navigation item 1.
                if (song != null && song.getArtist() != null)
                {
                    Artist artist = song.getArtist();

                    AlbumsFragment albumsFragment = activity.getAlbumsFragment();
                    albumsFragment.setArtist(artist);
                    activity.getAlbumsFragment().loadAlbums();

                    SongsFragment songsFragment = activity.getSongsFragment();
                    songsFragment.setAlbum(song.getAlbum());
                    songsFragment.setArtist(artist);
                    songsFragment.loadSongs();

                    activity.getSupportActionBar().setSelectedNavigationItem(1);
                }
            }
        });

        imgSelectAlbum.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Needs both album and artist, because the albums view is filtered by artist
                // before the album's songs load, then selects navigation item 2.
                if (song != null && song.getAlbum() != null && song.getArtist() != null)
                {
                    Artist artist = song.getArtist();
                    Album album = song.getAlbum();

                    activity.getAlbumsFragment().setArtist(artist);
                    activity.getAlbumsFragment().loadAlbums();
                    activity.getSongsFragment().setAlbum(album);
                    activity.getSongsFragment().loadSongs();

                    activity.getSupportActionBar().setSelectedNavigationItem(2);
                }
            }
        });

        bar.setOnSeekBarChangeListener( new OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar bar)
            { }

            @Override
            public void onStartTrackingTouch(SeekBar bar)
            { }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
            {
                // setProgress() from the progress loop also fires this listener, with fromUser
                // false. Only drags seek, so ticks never seek back. Progress values are
                // milliseconds because the max comes from getDuration().
                if (fromUser)
                {
                    MediaPlayer mp = PlayerService.instance().getMediaPlayer();
                    if (mp != null)
                    {
                        mp.seekTo(progress);
                        updateSongProgressInfo();
                    }
                }
            }
        });

    }
    
    /**
     * A new player is requested for every song loaded by setSong, and each one gets its own
     * completion handler.
     */
    private void initMediaPlayer()
    {
        MediaPlayer mp = PlayerService.instance().initMediaPlayer();
        
        mp.setOnCompletionListener(new OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                if (song == null)
                {
                    mp.stop();
                }
                else
                {
                    try
                    {
                        // If getLength() returns null, unboxing throws a NullPointerException. The
                        // catch logs it and the song still counts as finished.
                        long duration = song.getLength();
                        int currentPosition = mp.getCurrentPosition();
                        // Streams that end early are not treated as finished
                        if (currentPosition < duration-1000)
                        {
                            if (song.getPath().contains("http://"))
                            {
                               return;
                            }
                            else if (song.getPath().contains("https://"))
                            {
                               return;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Log.v("org.fenbelix", "Error: " + e.getMessage());
                    }
                    
                    // A song that finished only moves to the next one if playback is still wanted.
                    PlayerService.instance().hideNotification();
                    if (playing)
                        nextSong();
                }
            }
        });
    }

    /**
     * Toggles between paused and playing for the current song, and does nothing without one.
     * Returns true only when it took the start branch.
     */
    public boolean play()
    {
        boolean success = false;
        if (song != null)
        {
        	String artist;
        	if (song != null && song.getArtist() != null)
        		artist = song.getArtist().getName();
        	else
        		artist = "Untitled";
        	
            Log.v("org.fenbelix", ">>>>> [Volt] [PlayerFragment] [play] Song: " + artist + " - " + song.getDisplayName() + ". " + song.getPath());
            PlayerService svc = PlayerService.instance();
            MediaPlayer mediaPlayer = svc.getMediaPlayer();
            // setSong() calls stop(false), which clears playing, so this path always goes on into
            // the start branch.
            if (mediaPlayer == null)
                setSong(song);

            // Grab instance again because it may have been created in setSong()
            mediaPlayer = svc.getMediaPlayer();
            
            if (playing)
            {
                // A stream still preparing has not started; onPrepared then leaves it paused
                if (!preparing)
                    mediaPlayer.pause();
                // The pause branch returns false, and the icon goes back to the play symbol.
                imgPlay.setImageResource(R.drawable.icon_play);
                playing = false;
                handler.removeCallbacks(songProgressUpdater);
                svc.updateNotification(playing);
            }
            else
            {
                success = true;

                // Set before the listener is attached, so that onPrepared sees the request to
                // play.
                playing = true;
                svc.updateNotification(playing);
                
                try
                {
                    // Streams are prepared with prepareAsync() in setSong(), so while they prepare
                    // their duration and start come from this callback. Local files and prepared
                    // streams are started below.
                    mediaPlayer.setOnPreparedListener(new OnPreparedListener()
                    {
                        @Override
                        public void onPrepared(MediaPlayer mp)
                        {
                            preparing = false;
                            try
                            {
                                // The stream's duration is only known here, so the bar max
                                // (milliseconds) is set now.
                                bar.setMax(mp.getDuration());
                                // If the user paused while the stream was still preparing, playing
                                // is false, and the stream stays prepared but not started.
                                if (playing)
                                    mp.start();
                            }
                            catch (Exception e)
                            {
                                Log.e("org.fenbelix", "Error: " + e.getMessage());
                            }
                        }
                    });
                    if (!preparing)
                        mediaPlayer.start();
                    
                    imgPlay.setImageResource(R.drawable.icon_pause);
                    // Each start begins a new one-second update loop, which ends on its own once
                    // playing is false.
                    startSongProgressUpdater();
                }
                catch (Exception e)
                {
                    // On failure the play state is reset and the player is stopped.
                    playing = false;
                    try
                    {
                        mediaPlayer.stop();
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * pause() acts only while playing, so both branches end up in play().
     */
    public void togglePlay()
    {
        if (playing)
            pause();
        else
            play();
    }

    /**
     * Delegates to play()'s pause branch when playing and returns what play() returns; otherwise
     * it does nothing and returns false.
     */
    public boolean pause()
    {
        boolean success = false;
        if (playing)
            success = play();
        return success;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Stores the current path under "song" every time the fragment pauses. commit() writes it
        // synchronously.
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        
        if (song != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("song", song.getPath());
            editor.commit();
        }
    }

    /**
     * Resets the bar, icon and labels and stops the service. Handler callbacks are left alone: at
     * most one pending tick still runs, and it does not repost because startSongProgressUpdater()
     * checks playing.
     */
    public void stop(boolean hideNotification)
    {
        bar.setProgress(0);
        imgPlay.setImageResource(R.drawable.icon_play);
        updateSongInfo();
        PlayerService svc = PlayerService.instance();
        svc.stop();
        playing = false;
        if (hideNotification)
            svc.hideNotification();
        else
            svc.updateNotification(playing);
    }

    /**
     * All three must hold. While a stream prepares, playing is true but the MediaPlayer is not yet
     * playing, so this returns false.
     */
    public boolean isPlaying()
    {
        MediaPlayer mediaPlayer = PlayerService.instance().getMediaPlayer();
        return playing && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public Song getSong()
    {
        return song;
    }

    /**
     * A null song is ignored completely. Otherwise the order is: store the song, stop old playback
     * (which clears playing), create a fresh player, redraw the labels, then set the data source.
     * A failure shows a toast and clears playing but keeps the song.
     */
    public void setSong(Song song)
    {
    	if (song != null)
    	{
    		PlayerFragment.song = song;
            stop(false);
            
            initMediaPlayer();
            
	        updateSongInfo();

	        // Cleared first so that a flag left by an earlier stream cannot keep play() from
	        // starting a local file.
	        preparing = false;
	        try
	        {
	            MediaPlayer mediaPlayer = PlayerService.instance().getMediaPlayer();
	            
	            // The test is contains(), so a path with either scheme anywhere in it is treated
	            // as a stream.
	            if (!song.getPath().contains("http://") && !song.getPath().contains("https://"))
	            {
	                // Local files are prepared synchronously
	                mediaPlayer.setDataSource(song.getPath());
	                mediaPlayer.prepare();
	                
	                try
	                {
		                // Uses the duration in milliseconds as the bar max, so that bar progress
		                // equals the playback position.
		                bar.setMax(mediaPlayer.getDuration());
	                }
	                catch (Exception e)
	                {
	                	Log.e("org.fenbelix", "Error: " + e.getMessage());
	                	e.printStackTrace();
	                }
	            }
	            else
	            {
	                // Streams are prepared asynchronously
	                try
	                {
		                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		                mediaPlayer.setDataSource(song.getPath());
		                // Until play() sets its own, this listener marks the stream as prepared
		                mediaPlayer.setOnPreparedListener(new OnPreparedListener()
		                {
		                    @Override
		                    public void onPrepared(MediaPlayer mp)
		                    {
		                        preparing = false;
		                    }
		                });
		                // Set just before prepareAsync(). play() later replaces the listener, and
		                // its own listener also clears this flag.
		                preparing = true;
		                mediaPlayer.prepareAsync();
	                }
	                catch (Exception e1)
	                {
	                	throw e1;
	                }
	            }
	        }
	        catch (Exception e)
	        {
	        	Log.v("org.fenbelix", "[PlayerFragment][setSong] Error setting song: " + song + ". " + e.getMessage());
	            Toast.makeText(activity, "Error setting song: " + song + ".", 2000).show();
	            e.printStackTrace();
	            playing = false;
	        }
	        // Runs after success and failure alike. The song list and playlist are reloaded on
	        // every song change.
	        bar.setProgress(0);
	        bar.setVisibility(View.VISIBLE);
	        activity.getSongsFragment().loadSongs();
	        activity.getPlaylistFragment().refresh();
	        
	        // Artwork changes only when the album has a store id; otherwise the earlier image
	        // stays on screen.
	        if (song.getAlbum() != null && song.getAlbum().getStoreId() != null)
	        {
		        Bitmap albumArt = AlbumUtil.getAlbumArt(activity.getContentResolver(), song.getAlbum().getStoreId());
		        albumArtwork.setImageBitmap(albumArt);
	        }
    	}
    }

    /**
     * Each call posts one runnable 1000 ms later. The runnable updates the display and calls this
     * method again, so the chain continues while the player exists and playing stays true.
     */
    public void startSongProgressUpdater()
    {
        MediaPlayer mediaPlayer = PlayerService.instance().getMediaPlayer();
        
        if (mediaPlayer != null & playing)
        {
            Runnable updater = new Runnable()
            {
                @Override
                public void run()
                {
                    updateSongProgressInfo();
                    startSongProgressUpdater();
                }
            };
            handler.postDelayed(updater, 1000);
        }
    }

    /**
     * Changes the display only while isPlaying() is true, so it stays frozen while paused or while
     * a stream prepares. The bar and the time label both use the position in milliseconds.
     */
    public void updateSongProgressInfo()
    {
        MediaPlayer mediaPlayer = PlayerService.instance().getMediaPlayer();
        
        if (mediaPlayer != null && isPlaying())
        {
            int currentPos = mediaPlayer.getCurrentPosition();
            Log.v("org.fenbelix", ">>>>>>>>>>>>>>> POSITION : " + currentPos + " / " + mediaPlayer.getDuration());
            
            bar.setProgress(currentPos);

            txtCurrentProgress.setText(TimeUtil.getTimeString(currentPos));

            if (song.getLength() != null)
            {
                txtLength.setText(TimeUtil.getTimeString(song.getLength()));
            }
        }
    }

    /**
     * Missing artist or album shows "Untitled". A track number is prefixed only when it is
     * non-empty and not all zeros: "03" gives "03 - Title", while "000" gives just the title.
     */
    public void updateSongInfo()
    {
    	if (song != null)
    	{
	        String artist;
	        if (song != null && song.getArtist() != null)
	            artist = song.getArtist().getName();
	        else
	            artist = "Untitled";
	
	        String album;
	        if (song != null && song.getAlbum() != null)
	            album = song.getAlbum().getTitle();
	        else
	            album = "Untitled";
	
	        txtArtist.setText(artist);
	        txtAlbum.setText(album);
	        
	        if (song.getTrackNumber() != null && song.getTrackNumber().length() > 0 && !song.getTrackNumber().matches("0+"))
	            txtSong.setText(song.getTrackNumber() + " - " + song.getTitle());
	        else
	            txtSong.setText(song.getTitle());
	        PlaylistDTO playlist = activity.getPlaylistFragment().getCurrentPlaylist();
	        List<Song> songs = playlist.getSongs();
	        // indexOf() returns -1 for a song not in the current playlist, so the label then reads
	        // "0 of N".
	        int songIndex = songs.indexOf(song) + 1;
	        txtSongCount.setText(songIndex + " of " + songs.size());
	        txtCurrentProgress.setText("");
	        if (song.getLength() != null)
	            txtLength.setText(TimeUtil.getTimeString(song.getLength()));
	
	        // The select buttons are hidden only when the label text is empty, which can happen
	        // when a name or title is an empty string.
	        if (txtArtist.getText().length() == 0)
	            imgSelectArtist.setVisibility(View.INVISIBLE);
	        else
	            imgSelectArtist.setVisibility(View.VISIBLE);
	       
	        if (txtAlbum.getText().length() == 0)
	            imgSelectAlbum.setVisibility(View.INVISIBLE);
	        else
	            imgSelectAlbum.setVisibility(View.VISIBLE);
	
	        String songTitle = song == null ? "" : song.getTitle();
	
	        // Update notification:
	        if (PlayerService.instance() != null)
	        {
	            PlayerService.instance().updateNotification(artist, songTitle);
	            
	            // Replaces the max-of-1 marker from init() with the real duration, but only once
	            // the player is actually playing.
	            if (bar.getMax() == 1)
	            {
	            	MediaPlayer mp = PlayerService.instance().getMediaPlayer();
	            	if (mp != null && mp.isPlaying())
	            		bar.setMax(mp.getDuration());
                }
	        }
    	}
    }

    /**
     * Picks the previous song using the shuffle flag. When stopped, it just loads that song; a
     * null result is ignored by setSong.
     */
    public void previousSong()
    {
        Song previousSong = activity.getPlaylistFragment().getPreviousSong(song, shuffle);
        if (playing)
        {
        	MediaPlayer mediaPlayer = PlayerService.instance().getMediaPlayer();
            stop(false);
            if (mediaPlayer != null)
            {
                // Restart the current song unless it has only just begun
                Integer currentPosition = mediaPlayer.getCurrentPosition();
                // The checks run in order, so any song longer than 1000 ms with a position past
                // 1000 ms is replayed. Example: length 180000 at 3000 fails the first check but
                // passes the second and replays; at 800 all three fail and it moves back.
                if (song.getLength() > 20000 && currentPosition > 4000)
                    play();
                else if (song.getLength() > 6000 && currentPosition > 2000)
                    play();
                else if (song.getLength() > 1000 && currentPosition > 1000)
                    play();
                else
                {
                    setSong(previousSong);
                    play();
                }
            }
        }
        else
        {
            setSong(previousSong);
        }
    }

    /**
     * setSong() clears playing through stop(), so the later play() call restarts playback when it
     * was on before.
     */
    public void nextSong()
    {
        Song nextSong = activity.getPlaylistFragment().getNextSong(song, shuffle);

        if (nextSong != null)
        {
            if (playing)
            {
                setSong(nextSong);
                play();
            }
            else
            {
                setSong(nextSong);
            }
        }
        else
        {
            // When there is no next song, playback stops and the icon resets, while the song and
            // the notification stay unchanged.
            Toast.makeText(activity, "There is no next song.", 3).show();
            PlayerService.instance().stop();
            playing = false;
            imgPlay.setImageResource(R.drawable.icon_play);
        }
    }

    /**
     * Always starts the song, whatever the earlier state, and then selects navigation item 4.
     */
    public void playSong(Song song)
    {
        setSong(song);
        play();
        activity.getSupportActionBar().setSelectedNavigationItem(4);
    }

    @Override
    public void onDestroy()
    {
        // Clears the notification before the fragment is destroyed.
        PlayerService.instance().hideNotification();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // putSerializable() accepts only Serializable values, so Song must implement Serializable.
        outState.putSerializable("song", song);
        VoltApplication.log("ON SAVE INSTANCE STATE!!!");
    }
    
    /**
     * Returns the loading label of the latest layout, the same label the lyrics button sets to
     * "Searching...".
     */
    public static TextView getTxtLoading()
    {
        return txtLoading;
    }
}
