/*
 * Fills each row of an artist list with that artist's name. A row is inflated only when the list
 * passes no recycled view; otherwise the row reuses the TextView kept in its tag.
 */
package org.fenbelix.adapters;

import java.util.List;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.fenbelix.R;
import org.fenbelix.entities.Artist;

public class ArtistAdapter extends ArrayAdapter<Artist>
{   
    private int layoutResourceId;    
    private Activity activity;    
    /**
     * getView reads rows from this reference by position, not through the adapter's own item
     * accessor.
     */
    private List<Artist> artists = null;

    public ArtistAdapter(Activity activity, int layoutResourceId, List<Artist> artists)
    {
        super(activity, layoutResourceId, artists);
        this.layoutResourceId = layoutResourceId;
        this.activity = activity;
        this.artists = artists;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ArtistHolder holder;

        // A recycled row already carries its holder from an earlier call, so the lookup by id runs
        // once per row view, not once per bind.
        if(row == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ArtistHolder();
            holder.txtArtistName = (TextView)row.findViewById(R.id.txtArtistName);
            row.setTag(holder);
        }
        else
        {
            holder = (ArtistHolder)row.getTag();
        }

        Artist artist = artists.get(position);
        // A null entry shows as an empty row instead of failing on getName.
        holder.txtArtistName.setText( artist == null ? "" : artist.getName() );
        return row;
    }

    static class ArtistHolder
    {
        TextView txtArtistName;
    }

}
