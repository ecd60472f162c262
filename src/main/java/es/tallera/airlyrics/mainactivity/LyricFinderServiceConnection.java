/*
 * Connects the main activity to the bound lyrics service. When the binding completes, it keeps the
 * service and either posts a welcome state on the event bus or asks the activity to load lyrics,
 * depending on whether an artist and track are known. While unbound, the getters return empty
 * strings, so they can be called before connection or after disconnection.
 */
package es.tallera.airlyrics.mainactivity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.greenrobot.event.EventBus;

import es.tallera.airlyrics.MainActivity;
import es.tallera.airlyrics.events.SearchDetails;
import es.tallera.airlyrics.service.LyricsFinderService;
import es.tallera.airlyrics.utils.Constants;

public class LyricFinderServiceConnection implements ServiceConnection {
    
    public LyricFinderServiceConnection(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    
    private final MainActivity mainActivity;
    
    /**
     * Null until onServiceConnected runs, and null again after the service disconnects.
     */
    public LyricsFinderService mBoundService = null;
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        mBoundService = ((LyricsFinderService.LocalBinder) binder).getService();
        String artist = getCurrentArtist();
        // An empty artist or track means nothing is playing, so the welcome state is shown instead
        // of starting a lyrics load.
        if (artist.equals("") || getCurrentTrack().equals("")) {
            EventBus.getDefault().post(new SearchDetails(Constants.LYRICSSTATE.WELCOME, ""));
        } else {
            mainActivity.loadActualLyrics();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mBoundService = null;
    }
    
    public String getCurrentArtist() {
        return mBoundService != null ? mBoundService.getActualArtist() : "";
    }
    
    public String getCurrentTrack() {
        return mBoundService != null ? mBoundService.getActualTrack() : "";
    }

}
