/*
 * Shows playlist titles sorted alphabetically. The constructor removes null entries from the given
 * list, which is also the list the base adapter holds. It then sorts that list and a separate
 * title list by the same String order, so both run in step. getView takes its row text from the
 * title list.
 */
package org.fenbelix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.fenbelix.R;
import org.fenbelix.entities.Playlist;

public class PlaylistAdapter extends ArrayAdapter<Playlist>
{   
    private int layoutResourceId;    
    private Activity activity;    
    private List<String> items = null;

    public PlaylistAdapter(Activity activity, int layoutResourceId, List<Playlist> items)
    {
        super(activity, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.activity = activity;
        
        
        List<String> titles = new ArrayList<String>();
        // Removing through the iterator avoids a ConcurrentModificationException. It also shrinks
        // the caller's list, so getCount() leaves the nulls out.
        for(Iterator<Playlist> iter = items.iterator(); iter.hasNext(); ) {
        	Playlist p = iter.next();
        	if(p == null) {
        		iter.remove();
        		continue;
        	}
        	titles.add(p.getTitle());
        }
        
        // The playlists are put in the same title order as the rows, so getItem(position) is the
        // playlist its row shows.
        Collections.sort(items, new Comparator<Playlist>() {
        	public int compare(Playlist p1, Playlist p2) {
        		return p1.getTitle().compareTo(p2.getTitle());
        	}
        });
        // Natural String order, the same compareTo the playlist comparator uses, keeps titles and
        // playlists aligned by position.
        Collections.sort(titles);
        this.items = titles;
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
            // The view found under this id is the one that shows the playlist title.
            holder.txtPlaylistName = (TextView)row.findViewById(R.id.txtArtistName);
            row.setTag(holder);
        }
        else
        {
            holder = (SongHolder)row.getTag();
        }

        // Row text comes from the sorted title list, not from getItem.
        String title = items.get(position);
        holder.txtPlaylistName.setText(title);
        return row;
    }

    static class SongHolder
    {
        TextView txtPlaylistName;
    }

}
