/*
 * Shows one row per user with the user's phone name. Rows are reused through a holder kept in the
 * view tag. The user list is the same list the base adapter holds, so the row count and the row
 * data stay aligned.
 */
package org.fenbelix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.fenbelix.R;
import org.fenbelix.entities.User;

public class UserAdapter extends ArrayAdapter<User>
{   
    private int layoutResourceId;    
    private Activity activity;    
    private List<User> users = null;

    public UserAdapter(Activity activity, int layoutResourceId, List<User> users)
    {
        super(activity, layoutResourceId, users);
        this.layoutResourceId = layoutResourceId;
        this.activity = activity;
        this.users = users;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        StringHolder holder;

        // Only a new row is inflated and has its text view cached. A recycled row reuses the
        // holder from its tag.
        if(row == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new StringHolder();
            holder.txtUser = (TextView)row.findViewById(R.id.txtUser);
            row.setTag(holder);
        }
        else
        {
            holder = (StringHolder)row.getTag();
        }

        // Position indexes the shared list that the base adapter also counts.
        User user = users.get(position);
        holder.txtUser.setText( user.getPhoneName() );
        return row;
    }

    static class StringHolder
    {
        TextView txtUser;
    }

}
