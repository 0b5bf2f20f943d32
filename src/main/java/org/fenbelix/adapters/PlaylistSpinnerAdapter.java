package org.fenbelix.adapters;

import java.util.List;

import android.app.Activity;
import android.widget.ArrayAdapter;

import org.fenbelix.dto.PlaylistDTO;

/**
 * Shows each playlist's title in a layout whose root is a TextView.
 *
 */
public class PlaylistSpinnerAdapter extends ArrayAdapter<PlaylistDTO>
{   
    public PlaylistSpinnerAdapter(Activity activity, int layoutResourceId, List<PlaylistDTO> playlists)
    {
        super(activity, layoutResourceId, playlists);
    }

}
