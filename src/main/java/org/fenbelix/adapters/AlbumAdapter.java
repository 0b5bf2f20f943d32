/*
 * Fills each row of an album list with the artist name and the album title, and adds the song
 * count in brackets when it is known. Rows are reused through a holder kept in the view tag. The
 * title is tinted with the highlight color when the album equals the album of the player
 * fragment's current song, and gets the default light color otherwise. The fragment is captured
 * once at construction, but its song is read again on every getView call.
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
import org.fenbelix.entities.Album;
import org.fenbelix.fragments.PlayerFragment;

public class AlbumAdapter extends ArrayAdapter<Album>
{   
    private int layoutResourceId;    
    private Activity activity;    
    private List<Album> data = null;
    private PlayerFragment playerFragment;

    public AlbumAdapter(Activity activity, int layoutResourceId, List<Album> data)
    {
        super(activity, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.activity = activity;
        this.data = data;
        // May be null; every use below checks for null before reading the song.
        this.playerFragment = PlayerActivity.instance().getPlayerFragment();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        AlbumHolder holder;

        // Only a new row is inflated and has its child views looked up. A recycled row already
        // carries its holder in its tag.
        if(row == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new AlbumHolder();
            holder.albumArtwork = (ImageView)row.findViewById(R.id.albumArtwork);
            holder.txtArtist = (TextView)row.findViewById(R.id.txtArtist);
            holder.txtTitle = (TextView)row.findViewById(R.id.txtAlbumTitle);
            row.setTag(holder);
        }
        else
        {
            holder = (AlbumHolder)row.getTag();
        }

        Album album = data.get(position);
        // A null album leaves a recycled row showing whatever it showed before.
        if(album!=null) {
        	
        	if(holder.txtArtist != null) {
        		if(album.getArtist() != null)
        			holder.txtArtist.setText(album.getArtist().getName());
        		else
        			holder.txtArtist.setText("");
        	}
        	
        	if(holder.txtTitle != null) {
        		// Each link in the chain is null-checked, so with no fragment, no song or a song
        		// without an album, the title simply gets the default color.
        		if( playerFragment!=null && playerFragment.getSong()!=null && playerFragment.getSong().getAlbum()!=null && playerFragment.getSong().getAlbum().equals(album) ) {
        			holder.txtTitle.setTextColor( ColorStateList.valueOf(Color.rgb(0, 250, 170)) );
        		}
        		else {
        			holder.txtTitle.setTextColor( ColorStateList.valueOf(Color.rgb(236, 235, 232)) );
        		}
        		
        		// Example: a count of 12 gives "Greatest (12)", while a null count gives just
        		// "Greatest".
        		String songCountText = (album.getSongCount() == null ? "" : " (" + album.getSongCount() + ")");
        		holder.txtTitle.setText( album.getTitle() + songCountText );
        	}
        }
        
        return row;
    }

    /**
     * Caches child view lookups so a reused row skips findViewById.
     */
    static class AlbumHolder
    {
    	ImageView albumArtwork;
        TextView txtArtist;
        TextView txtTitle;
        
    }

}
