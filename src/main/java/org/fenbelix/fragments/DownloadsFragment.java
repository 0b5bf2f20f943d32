/*
 * Shows download progress in a bar that DownloadService updates through a ResultReceiver. The
 * fragment owns one DownloadReceiver, and getReceiver creates it on demand, so it can be handed
 * out before the view exists. The receiver acts only on UPDATE_PROGRESS results and copies their
 * "progress" value into the bar; the clear button sets the bar back to 0.
 */
package org.fenbelix.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.fenbelix.R;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.services.DownloadService;

public class DownloadsFragment extends Fragment {
    private static ImageView imgClear;
    /**
     * Static, so any DownloadReceiver, old or new, writes to the bar of the most recently created
     * view.
     */
    private static ProgressBar progressBar;
    
    private DownloadReceiver receiver;
    
    private static PlayerActivity activity;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        View layout = inflater.inflate(R.layout.fragment_downloads, container, false);
        
        setHasOptionsMenu(true);
        activity = (PlayerActivity) getActivity();

        imgClear = (ImageView) layout.findViewById(R.id.imgClear);
        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
        init();
        initListeners();
        return layout;
    }
    
    private void init() {
        // Replaces any receiver handed out earlier by getReceiver; an old one still updates the
        // bar through the static field.
        receiver = new DownloadReceiver(new Handler());
    }
    
    private void initListeners() {
        imgClear.setOnClickListener(new View.OnClickListener() {                 
            @Override
            public void onClick(View v) {
                progressBar.setProgress(0);
            } 
        });
    }
    
    public DownloadReceiver getReceiver() {
        if (receiver == null) receiver = new DownloadReceiver(new Handler());
        return receiver;
    }

    public void setReceiver(DownloadReceiver receiver) {
        this.receiver = receiver;
    }



    /**
     * A Handler built with no arguments uses the current thread's looper, so results are delivered
     * on the thread that created the receiver.
     */
    public class DownloadReceiver extends ResultReceiver {
        public DownloadReceiver(Handler handler) {
            super(handler);
        }
        
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == DownloadService.UPDATE_PROGRESS) {
                // Bundle.getInt gives 0 when the key is absent, so a result without a value resets
                // the bar.
                int progress = resultData.getInt("progress");
                progressBar.setProgress(progress);
            }
        }
    }
    
}
