/*
 * Drives AudioService and its SoundboardService subclass with the intents the screens send, each
 * delivered through onStartCommand and followed by a run of the main looper. Robolectric's
 * ShadowMediaPlayer takes the place of the real player: each episode URL is registered with a
 * 60-second MediaInfo so it can be prepared and played, and errors are injected the same way. A
 * real AudioCacheService is handed out through the shadow's bindService, so the player and the
 * test share one cache. The tests can set where a file is cached and read back the status the
 * player writes. Outcomes are read from the service's getters, the shadow player's data source and
 * the broadcasts recorded for each action.
 */
package com.mivorio.dev22397.app212729;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.mivorio.dev22397.app212729.TestSupport.sent;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The player's jobs, driven through AudioService (and SoundboardService) with the intents the screens send. The
 * MediaPlayer is Robolectric's shadow; nothing is fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * Prefix of the soundboard's own action names, which are separate from AudioService's
     * constants.
     */
    private static final String SB = "com.mivorio.dev22397.app212729.soundboard.action.";

    private Application app;
    /**
     * The three episode URLs, built in setUp and indexed the same way as the playlist.
     */
    private final String[] urls = new String[3];
    private Playlist playlist;
    private AudioService service;
    private AudioCacheService cache;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < 3; i++) {
            urls[i] = "http://127.0.0.1/ep" + i + ".mp3";
            media(urls[i]);
            items.add(item(urls[i], "Episode " + i));
        }
        playlist = new Playlist("", items);
        // The player binds the cache when it is created.
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Any bindService call for AudioCacheService now receives this binder, so a player created
        // later shares the cache instance above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), new ServiceBinder(cache));
    }

    private static MediaInfo media(String source) {
        // A duration of 60000 ms and no preparation delay, so a prepare completes as soon as the
        // looper runs.
        MediaInfo info = new MediaInfo(60000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), info);
        return info;
    }

    private static AudioItem item(String url, String title) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.url = url;
        builder.title = title;
        return builder.build();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due; idle(0) runs only
        // tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent intent(String action) {
        return new Intent(action, null, app, AudioService.class);
    }

    private Intent play(int index) {
        return intent(AudioService.ACTION_PLAY).putExtra(AudioService.EXTRA_TRACK_INDEX, index);
    }

    private void send(Intent intent) {
        // Calls onStartCommand directly rather than going through a context, then runs what the
        // command posted.
        service.onStartCommand(intent, 0, 2);
        idle(0);
    }

    /** The service as a screen binds it: its playlist loaded. */
    private AudioService started(Class<? extends AudioService> cls) {
        service = Robolectric.buildService(cls).create().get();
        // Running the looper lets anything create() posted, such as the cache binding's
        // connection, happen before the playlist is loaded.
        idle(0);
        service.loadPlaylist(playlist);
        return service;
    }

    private ShadowMediaPlayer mediaPlayer() {
        // Reads the service's player field directly to get the shadow of its MediaPlayer.
        return shadowOf(service.player.mediaPlayer);
    }

    private List<String> states() {
        List<String> found = new ArrayList<String>();
        for (Intent intent : sent(AudioService.BROADCAST_STATE_CHANGED)) {
            found.add(intent.getStringExtra(AudioService.EXTRA_STATE));
        }
        return found;
    }

    private void assertPlaying(int index) {
        assertEquals(PlaybackState.Playing, service.state);
        assertEquals(index, service.getCurrentIndex());
        // Checks that the URL at this index reached the player, so a track played from a cached
        // file would fail this check.
        assertEquals(DataSource.toDataSource(urls[index]), mediaPlayer().getDataSource());
        assertTrue(mediaPlayer().isReallyPlaying());
    }

    @Test
    public void playsATrackFromItsCachedFileElseStreamedAndReportsIt() throws Exception {
        File file = new File(app.getCacheDir(), "ep1.mp3");
        // The bytes are never played; the shadow player uses the MediaInfo registered for this
        // path below.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        media(file.getPath());
        // A path plus DOWNLOADED status in the cache is what should make the player choose the
        // file over the URL.
        cache.setPath(urls[1], file.getPath());
        cache.setStatus(urls[1], CacheStatus.DOWNLOADED);

        // The episode screen's order: the play request, then the bind that loads the list and calls play().
        service = Robolectric.buildService(AudioService.class,
                play(1).putExtra(AudioService.EXTRA_SEEK_TO, 4000)).create().startCommand(0, 1).get();
        // With no playlist loaded yet, the play request leaves the service stopped; the later
        // play() then uses the track index 1 and seek of 4000 that the request carried.
        idle(0);
        assertTrue(service.isStopped());
        service.loadPlaylist(playlist);
        service.play();
        idle(0);

        assertEquals(PlaybackState.Playing, service.state);
        assertEquals(DataSource.toDataSource(file.getPath()), mediaPlayer().getDataSource());
        assertFalse(service.isStreaming());
        assertEquals(4000, service.getCurrentPosition());
        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        Intent playing = sent(AudioService.BROADCAST_STATE_CHANGED).get(1);
        // The episode player reports type 2 in its state broadcasts, while the soundboard test
        // expects 1.
        assertEquals(2, playing.getIntExtra(AudioService.EXTRA_PLAYER_TYPE, 0));
        assertTrue(AudioItem.isSameItem(playlist.getItem(1),
                playing.<AudioItem>getParcelableExtra(AudioService.EXTRA_CURRENT_ITEM)));
        assertEquals(1, sent(AudioService.BROADCAST_TRACK_CHANGED).get(0).getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1));
        assertEquals(1, sent(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED).size());
        assertEquals("Episode 1", service.getNowPlayingText());
        assertEquals(PlaybackState.Playing, playlist.getPlayerState());
        assertEquals(CacheStatus.PLAYING, cache.getStatus(urls[1]));
        assertEquals("Episode 1 (playing)", shadowOf(shadowOf(service).getLastForegroundNotification())
                .getContentText().toString());

        // After one more second of looper time there are two position broadcasts, the last at 4000
        // + 1000 = 5000 ms, which the cache also keeps as the saved position.
        idle(1000);
        List<Intent> positions = sent(AudioService.BROADCAST_POSITION_CHANGED);
        assertEquals(2, positions.size());
        assertEquals(urls[1], positions.get(1).getStringExtra(AudioService.EXTRA_FILE));
        assertEquals(5000, positions.get(1).getIntExtra(AudioService.EXTRA_SEEK_POSITION, 0));
        assertEquals(5000, cache.getSavedPosition(urls[1]));

        // An episode the cache does not hold is streamed from its URL.
        send(play(0));
        assertPlaying(0);
        assertTrue(service.isStreaming());
        // Moving to another track marks the old one STOPPED in the cache and the streamed one
        // STREAMING.
        assertEquals(CacheStatus.STOPPED, cache.getStatus(urls[1]));
        assertEquals(CacheStatus.STREAMING, cache.getStatus(urls[0]));

        // In download mode it is downloaded first instead.
        service.setPlaybackMode(PlayMode.DOWNLOAD);
        send(play(2));
        // In download mode the track is not played: the player stays stopped and the cache queues
        // the URL.
        assertTrue(service.isStopped());
        assertEquals(CacheStatus.QUEUED, cache.getStatus(urls[2]));
    }

    @Test
    public void pausesResumesSeeksMovesAndStops() {
        started(AudioService.class);
        send(play(0));
        assertPlaying(0);

        send(intent(AudioService.ACTION_PAUSE));
        assertTrue(service.isPaused());
        assertFalse(mediaPlayer().isReallyPlaying());
        // Pausing also takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
        // Only a pause on the item it names is resumed.
        send(intent(AudioService.ACTION_PLAY_IF_PAUSED).putExtra(AudioService.EXTRA_AUDIO_ITEM, playlist.getItem(1)));
        assertTrue(service.isPaused());
        send(intent(AudioService.ACTION_PLAY_IF_PAUSED).putExtra(AudioService.EXTRA_AUDIO_ITEM, playlist.getItem(0)));
        assertPlaying(0);

        service.seekTo(30000);
        idle(0);
        assertEquals(30000, service.getCurrentPosition());
        send(intent(AudioService.ACTION_REWIND));
        // Rewind goes back to 0 from 30000.
        assertEquals(0, service.getCurrentPosition());

        send(intent(AudioService.ACTION_SKIP));
        assertPlaying(1);
        send(intent(AudioService.ACTION_PREVIOUS));
        assertPlaying(0);
        List<Intent> tracks = sent(AudioService.BROADCAST_TRACK_CHANGED);
        // Entry 0 of the track changes is the first play; entries 1 and 2 are the skip to track 1
        // and the move back to track 0.
        assertEquals(1, tracks.get(1).getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1));
        assertEquals(0, tracks.get(2).getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1));

        send(intent(AudioService.ACTION_STOP));
        assertTrue(service.isStopped());
        // After a stop the position reads -1, the text falls back to the no_track string, and the
        // service stops itself.
        assertEquals(-1, service.getCurrentPosition());
        assertEquals(app.getString(R.string.no_track), service.getNowPlayingText());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aTimerStoppedByItsOwnTickTicksNoMore() {
        // One-element arrays let the lambda change the count and reach its own timer, since
        // captured locals must be effectively final.
        int[] ticks = {0};
        RepeatingTimer[] timer = new RepeatingTimer[1];
        timer[0] = new RepeatingTimer(() -> {
            ticks[0]++;
            timer[0].stop();
        });
        timer[0].start();
        idle(2000);
        // Exactly one tick in two seconds of looper time shows that the stop called inside the
        // tick took effect.
        assertEquals(1, ticks[0]);
    }

    private void complete() {
        // Fires the player's completion callback as if the track had ended, then runs what the
        // service posted in response.
        mediaPlayer().invokeCompletionListener();
        idle(0);
    }

    @Test
    public void theRepeatAndShuffleModesChooseWhatFollowsATrack() {
        started(AudioService.class);
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(play(1));
        complete();
        // ONE_TRACK replays the same track.
        assertPlaying(1);

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(play(2));
        complete();
        // ALL_TRACKS wraps from the last track, 2, to the first, 0.
        assertPlaying(0);

        service.setRepeatMode(RepeatMode.OFF);
        complete();
        // With repeat OFF, track 1 follows track 0, but completing the last track, 2, stops
        // playback.
        assertPlaying(1);
        send(play(2));
        complete();
        assertTrue(service.isStopped());
        service.setAutoAdvance(false);
        send(play(0));
        complete();
        // With auto-advance off, completing even the first track stops playback.
        assertTrue(service.isStopped());

        // Shuffled, another track follows even the last one.
        service.setAutoAdvance(true);
        service.setShuffleMode(ShuffleMode.SHUFFLE);
        send(play(2));
        complete();
        assertEquals(PlaybackState.Playing, service.state);
        // The test asserts only that the next index is 0 or 1, not which one.
        assertTrue(service.getCurrentIndex() < 2);
    }

    @Test
    public void losingAudioFocusPausesOrDucksAndRegainingItResumes() {
        started(AudioService.class);
        send(play(0));
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener comes from the last focus request the service made.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;

        // A loss that allows ducking keeps the track playing at DUCK_VOLUME; the next gain
        // restores full volume, 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertPlaying(0);
        assertEquals(AudioService.DUCK_VOLUME, mediaPlayer().getLeftVolume(), 0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, mediaPlayer().getLeftVolume(), 0f);

        // A transient loss pauses playback, and a gain resumes the same track.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPaused());
        assertFalse(mediaPlayer().isReallyPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertPlaying(0);

        // A pause of the user's own, or a command of theirs while focus was away, is not undone.
        send(intent(AudioService.ACTION_PAUSE));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPaused());
        send(play(0));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // Marking a user command after the focus loss keeps the next gain from resuming playback.
        service.setUserInitiated(true);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPaused());

        send(intent(AudioService.ACTION_STOP));
        // Stopping abandons focus with the same listener the request used.
        assertEquals(focus, shadowOf(audioManager).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aPlayerErrorIsBroadcastWithItsMessage() {
        // At a playback position of 2000 ms the shadow reports an error with what 1 and extra
        // -1004, and both values are expected in the broadcast message.
        media(urls[0]).scheduleErrorAtOffset(2000, 1, -1004);
        // For the second episode, setting the data source throws this IOException, so playing it
        // fails before any prepare.
        ShadowMediaPlayer.addException(DataSource.toDataSource(urls[1]), new IOException("unreadable"));
        started(AudioService.class);
        send(play(0));
        idle(2000);

        assertTrue(service.isStopped());
        assertTrue(service.errorOccurred);
        List<Intent> errors = sent(AudioService.BROADCAST_ERROR);
        // Both error codes are formatted into the error_playing_audio string.
        assertEquals(app.getString(R.string.error_playing_audio, 1, -1004),
                errors.get(0).getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));

        send(play(1));
        assertTrue(service.isStopped());
        // A source that cannot be set gives the error_accessing_audio_file message instead.
        assertEquals(app.getString(R.string.error_accessing_audio_file),
                sent(AudioService.BROADCAST_ERROR).get(1).getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
    }

    @Test
    public void theSoundboardAnswersItsOwnActions() {
        String sound = "http://127.0.0.1/sound.mp3";
        media(sound);
        started(SoundboardService.class);
        // The soundboard's PLAY carries the track index in the same extra as AudioService's.
        send(new Intent(SB + "PLAY").putExtra(AudioService.EXTRA_TRACK_INDEX, 0));
        assertPlaying(0);
        // The soundboard's state broadcasts carry player type 1, against 2 for the episode player.
        assertEquals(1, sent(AudioService.BROADCAST_STATE_CHANGED).get(1).getIntExtra(AudioService.EXTRA_PLAYER_TYPE, 0));
        assertEquals("Episode 0 (playing)", shadowOf(shadowOf(service).getLastForegroundNotification())
                .getContentText().toString());

        // Played again while playing, the sound starts over.
        service.seekTo(20000);
        send(new Intent(SB + "PLAY").putExtra(AudioService.EXTRA_TRACK_INDEX, 0));
        assertPlaying(0);
        // A second PLAY of the sound that is already playing restarts it from 0 rather than
        // continuing from 20000.
        assertEquals(0, service.getCurrentPosition());

        send(new Intent(SB + "PAUSE"));
        assertTrue(service.isPaused());
        send(new Intent(SB + "PLAY_IF_PAUSED").putExtra(AudioService.EXTRA_AUDIO_ITEM, playlist.getItem(0)));
        assertPlaying(0);
        send(new Intent(SB + "PAUSE_IF_PLAYING"));
        assertTrue(service.isPaused());
        send(new Intent(SB + "SKIP"));
        assertPlaying(1);
        service.seekTo(20000);
        send(new Intent(SB + "REWIND"));
        assertEquals(0, service.getCurrentPosition());
        // The URL action plays the sound given as the intent's data, outside the playlist.
        send(new Intent(SB + "URL", Uri.parse(sound)));
        assertEquals(DataSource.toDataSource(sound), mediaPlayer().getDataSource());
        assertEquals(PlaybackState.Playing, service.state);
        send(new Intent(SB + "STOP"));
        assertTrue(service.isStopped());
        assertEquals("the soundboard keeps no podcast status", CacheStatus.NONE, cache.getStatus(urls[0]));
    }
}
