/*
 * Fills each row of a song list with the artist, " - album", a formatted duration, a title that
 * can carry a track-number prefix, and a streaming icon. Rows are reused through the holder kept
 * in the view tag. Every view is null-checked, so layouts that lack some of these views still
 * work. The player fragment is fetched again for each row, and the title of the song it currently
 * holds gets the highlight color while every other title gets the default light color.
 */
package org.fenbelix.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.fenbelix.R;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.entities.Song;
import org.fenbelix.fragments.PlayerFragment;
import org.fenbelix.util.TimeUtil;

public class SongAdapter extends ArrayAdapter<Song>
{   
    private int layoutResourceId;    
    private Activity activity;    
    private List<Song> data = null;
    private PlayerFragment playerFragment;

    public SongAdapter(Activity activity, int layoutResourceId, List<Song> data)
    {
        super(activity, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        SongHolder holder;

        if(row == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new SongHolder();
            // findViewById returns null for ids missing from the layout, which is why each field
            // is checked before use.
            holder.txtArtist = (TextView)row.findViewById(R.id.txtArtist);
            holder.txtAlbum = (TextView)row.findViewById(R.id.txtAlbum);
            holder.txtDuration = (TextView)row.findViewById(R.id.txtDuration);
            holder.txtTitle = (TextView)row.findViewById(R.id.txtSongTitle);
            holder.imgStreaming = (ImageView)row.findViewById(R.id.imgStreaming);
            row.setTag(holder);
        }
        else
        {
            holder = (SongHolder)row.getTag();
        }

        Song song = data.get(position);
        
        // A null song leaves a recycled row showing its old content.
        if(song != null) {
        	if(holder.txtArtist != null) {
        		if(song.getArtist() != null)
        			holder.txtArtist.setText(song.getArtist().getName());
        		else
        			holder.txtArtist.setText("");
        	}
        	
        	if(holder.txtAlbum != null) {
        		if(song.getAlbum() != null) {
        			// Example: album "Abbey Road" shows as " - Abbey Road". With no album the view
        			// is cleared, so a recycled row loses its old text.
        			holder.txtAlbum.setText(" - " + song.getAlbum().getTitle());
        		}
        		else {
        			holder.txtAlbum.setText("");
        		}
        	}
        	
        	// Stays empty when the length is null; otherwise TimeUtil formats it.
        	String duration = "";
        	if(song.getLength() != null)
        		duration = TimeUtil.getTimeString( song.getLength() );
        	
        	
        	if(holder.txtDuration != null) {
        		holder.txtDuration.setText(duration);
        	}
        	
        	if(holder.txtTitle != null) {
        		
        		// Read on every call, so highlighting follows whatever song the player holds when
        		// the row is drawn.
        		playerFragment = PlayerActivity.instance().getPlayerFragment();

        		if(playerFragment!=null && playerFragment.getSong()!=null && playerFragment.getSong().equals(song)) {
            		holder.txtTitle.setTextColor( ColorStateList.valueOf(Color.rgb(0, 250, 170)) );
        		}
        		else {
            		holder.txtTitle.setTextColor( ColorStateList.valueOf(Color.rgb(236, 235, 232)) );
        		}
        		
        		String tn  = song.getTrackNumber();
        		// Example: "3" gives "3 - Title", while null, blank or "0" gives only the title.
        		// The check trims the value but the text uses it untrimmed, so " 3" keeps its
        		// leading space.
        		if(tn!=null && tn.trim().length()>0 && !tn.trim().equals("0")) {
        			holder.txtTitle.setText( song.getTrackNumber() + " - " + song.getTitle() );
        		}
        		else {
        			holder.txtTitle.setText( song.getTitle() );
        		}
        		
        		// local files get no streaming indicator, streamed ones show it
        		if(holder.imgStreaming != null && song.getPath() != null) {
        			
        			// A path that contains either scheme anywhere counts as streamed. A null path
        			// leaves the icon in whatever state the recycled row had.
        			if( !song.getPath().contains("http://") && !song.getPath().contains("https://")) {
        				holder.imgStreaming.setVisibility(View.INVISIBLE);
        			}
        			else {
        				holder.imgStreaming.setVisibility(View.VISIBLE);
        			}
        		}
        	}
        	
        }
        
        
        return row;
    }

    static class SongHolder
    {
        TextView txtArtist;
        TextView txtTitle;
        TextView txtAlbum;
        TextView txtDuration;
        ImageView imgStreaming;
    }

}
