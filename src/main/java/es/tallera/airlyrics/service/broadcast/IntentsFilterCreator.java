/*
 * Builds the IntentFilter that the service registers its CurrentSongBroadcastReceiver with,
 * listing the broadcast actions that music players send when the track or play state changes. The
 * filter sets actions only, with no categories or data, so a broadcast matches when its action
 * equals one of the listed strings exactly.
 */
package es.tallera.airlyrics.service.broadcast;

import android.content.IntentFilter;

/**
 * This class performs filters to catch the intents of the reproductors.
 **/

public class IntentsFilterCreator {
   
   /**
    * Returns a new filter on each call. Supporting another player means adding its action here,
    * since an action absent from this list never reaches the receiver.
    */
   public static IntentFilter createCurrentMusicIntent(){
      //Create intent filter that capture the most preference music players
      IntentFilter intentFilterCurrentSong = new IntentFilter();
      // Most entries follow the pattern of the platform's own music player: a package name
      // followed by metachanged.
      intentFilterCurrentSong.addAction("com.android.music.metachanged");
      intentFilterCurrentSong.addAction("com.htc.music.metachanged");
      intentFilterCurrentSong.addAction("fm.last.android.metachanged");
      intentFilterCurrentSong.addAction("com.sec.android.app.music.metachanged");
      intentFilterCurrentSong.addAction("com.amazon.mp3.metachanged");
      intentFilterCurrentSong.addAction("com.miui.player.metachanged");
      intentFilterCurrentSong.addAction("com.real.IMP.metachanged");
      // Not every player uses the metachanged suffix, so actions like this one are listed under
      // their own names.
      intentFilterCurrentSong.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
      intentFilterCurrentSong.addAction("com.rdio.android.metachanged");
      intentFilterCurrentSong.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
      intentFilterCurrentSong.addAction("com.samsung.MusicPlayer.metachanged");
      intentFilterCurrentSong.addAction("com.samsung.sec.metachanged");
      intentFilterCurrentSong.addAction("com.samsung.music.metachanged");
      intentFilterCurrentSong.addAction("com.jrtstudio.music.metachanged");
      intentFilterCurrentSong.addAction("com.n7mobile.nplayer.metachanged");
      // The trial and full packages of one player send different action strings, and exact
      // matching needs both to be listed; the same holds for the other paired entries below.
      intentFilterCurrentSong.addAction("com.tbig.playerprotrial.metachanged");
      intentFilterCurrentSong.addAction("com.tbig.playerpro.metachanged");
      intentFilterCurrentSong.addAction("org.abrantix.rockon.rockonnggl.metachanged");
      intentFilterCurrentSong.addAction("com.mixzing.basic.metachanged");
      intentFilterCurrentSong.addAction("com.doubleTwist.androidPlayer.metachanged");
      intentFilterCurrentSong.addAction("com.sds.android.ttpod.metachanged");
      intentFilterCurrentSong.addAction("com.musixmatch.android.lyrify.metachanged");
      intentFilterCurrentSong.addAction("com.jrtstudio.AnotherMusicPlayer.metachanged");
      intentFilterCurrentSong.addAction("com.zgui.musicshaker.metachanged");
      intentFilterCurrentSong.addAction("com.kane.xplay.activities.metachanged");
      intentFilterCurrentSong.addAction("com.kane.xplayp.activities.metachanged");
      intentFilterCurrentSong.addAction("com.astroplayerbeta.metachanged");
      intentFilterCurrentSong.addAction("com.astroplayer.metachanged");
      intentFilterCurrentSong.addAction("com.mrgreensoft.nrg.player.metachanged");
      intentFilterCurrentSong.addAction("com.uberdroidstudio.ubermusic.metachanged");
      intentFilterCurrentSong.addAction("com.myskyspark.music.metachanged");
      // A playstatechanged action is listed next to the metachanged one from the same package, so
      // play-state broadcasts reach the receiver too. Those without artist and track extras fall
      // through to the media-store lookup or are dropped.
      intentFilterCurrentSong.addAction("com.rhapsody.playstatechanged");
      intentFilterCurrentSong.addAction("com.rhapsody.metachanged");
      intentFilterCurrentSong.addAction("com.maxmpz.audioplayer.metachanged");
      intentFilterCurrentSong.addAction("com.aspiro.wamp.metachanged");
      intentFilterCurrentSong.addAction("com.bmayers.bTunesRelease.metachanged");
      intentFilterCurrentSong.addAction("com.nomad.zimly.metachanged");
      intentFilterCurrentSong.addAction("org.journeyman.android.apps.justplaylists.metachanged");
      intentFilterCurrentSong.addAction("org.mult.daap.metachanged");
      intentFilterCurrentSong.addAction("com.folderplayer.metachanged");
      intentFilterCurrentSong.addAction("gonemad.gmmp.metachanged");
      intentFilterCurrentSong.addAction("de.zorillasoft.musicfolderplayer.metachanged");
      intentFilterCurrentSong.addAction("org.rockbox.metachanged");
      // A second action from the same package as the line above, under a different name.
      intentFilterCurrentSong.addAction("org.rockbox.TrackUpdateInfo");
      intentFilterCurrentSong.addAction("com.lge.music.metachanged");
      // Scrobbling-style actions are included as well; when their extras lack the keys the
      // receiver reads directly, ScrobblerExtractor looks for playing and id extras instead.
      intentFilterCurrentSong.addAction("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
      intentFilterCurrentSong.addAction("com.adam.aslfms.notify.playstatechanged");
      intentFilterCurrentSong.addAction("com.mixzing.upgrade.metachanged");
      intentFilterCurrentSong.addAction("com.andrew.apollo.metachanged");
      intentFilterCurrentSong.addAction("com.andrew.apollo.playstatechanged");
      intentFilterCurrentSong.addAction("com.nullsoft.winamp.metachanged");
      intentFilterCurrentSong.addAction("com.nullsoft.prostub.playstatechanged");
      intentFilterCurrentSong.addAction("com.mjc.mediaplayer.metachanged");
      intentFilterCurrentSong.addAction("com.musicapp.android.metachanged");
      intentFilterCurrentSong.addAction("jp.u1aryz.products.mediaplus.metachanged");
      intentFilterCurrentSong.addAction("yong.app.music.android.metachanged");
      intentFilterCurrentSong.addAction("jp.co.kayo.android.localplayer.metachanged");
      intentFilterCurrentSong.addAction("mindmine.music.mini.metachanged");
      intentFilterCurrentSong.addAction("com.kazufukurou.hikiplayer.metachanged");
      intentFilterCurrentSong.addAction("de.stohelit.folderplayer.metachanged");
      intentFilterCurrentSong.addAction("com.underwood.now_playing.metachanged");
      intentFilterCurrentSong.addAction("com.real.RealPlayer.metachanged");
      intentFilterCurrentSong.addAction("app.dogsbark.noozxoidelabs.noozy.metachanged");
       return intentFilterCurrentSong;
    }
   
}
