package app.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

/**
 * Audio playback service used by the app.  It wraps a {@link MediaPlayer} instance
 * while providing callbacks for progress updates and error handling.
 * The player is implemented as a singleton accessed via
 * {@link #getInstance()}; playback starts once the data source has been
 * prepared through {@link #prepare(Context)}.
 */
public class AudioPlayer {

    /** Callback interface for player events such as preparation, completion and errors */
    public interface PlayerCallback {

        /** Called when playback completes successfully. */
        void onComplete();

        /** Called periodically with the current playback percentage. */
        void onProgress(int percent);

        /** Called when the player starts preparing the audio source. */
        void onPreparing();

        /** Called when an error occurs during preparation or playback. */
        void onError();

        /** Called when the player is released and resources freed. */
        void onRelease();
    }


    /**
     * Get the current playback position.  The underlying
     * {@link MediaPlayer} reports milliseconds so the position is
     * converted to whole seconds.
     *
     * @return playback position, or 0 if there is no player
     */
    public long getPosition() {
        long position = 0;
        if (player != null) {
            position = (long) player.getCurrentPosition();
        }

        // Always seconds, remainder dropped: 2500 ms returns 2 and 900 ms returns 0.
        return position / 1000;
    }


    /**
     * Singleton instance of the audio player.  Lazily created when first
     * requested via {@link #getInstance()}.
     */
    public static AudioPlayer instance;


    /**
     * Returns the singleton instance of the AudioPlayer creating it if
     * necessary.
     *
     * @return singleton instance of AudioPlayer
     */
    public static AudioPlayer getInstance() {
        // Created on the first call; every later call returns the same object.
        if (instance != null) {
            return instance;
        }

        instance = new AudioPlayer();
        return instance;
    }

    /**
     * A no-argument Handler binds to the creating thread's Looper, so progress updates run on that
     * thread.
     */
    public Handler handler = new Handler();
    public Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                if (listener != null) {
                    // Schedule the next progress update.  This runs on a
                    // regular basis while the player is playing.
                    scheduleProgress();
                    float position = (float) player.getCurrentPosition();
                    // Float division keeps the fraction before scaling: 35000 ms of 70000 ms gives
                    // 50.
                    int progress = (int) (position / (float) duration * 100);

                    listener.onProgress(progress);
                }
            }
        }
    };
    public int duration;
    public String sourceUrl;
    public MediaPlayer player = null;
    public PlayerCallback listener;

    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // When the player has finished buffering the source we
            // immediately start playback and schedule a progress update.

            mediaPlayer.start();
            // Storing a positive duration is what lets scheduleProgress start posting updates.
            duration = mediaPlayer.getDuration();
            scheduleProgress();
        }
    };

    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // When playback is complete we release the player so that a
            // new source can be set on the next call to prepare().

            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();

            // Cleared so isPlaying and getPosition return their defaults and the next prepare
            // builds a new player.
            player = null;
            if (listener != null) {
                listener.onComplete();
            }
        }
    };

    public MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

        }
    };
    public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            // On error we reset the player to the IDLE state and notify
            // the caller so that they can handle the failure.

            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }

            if (listener != null) {
                listener.onError();
            }

            // Returning false makes MediaPlayer also call the completion listener, which releases
            // the player and reports onComplete after onError.
            return false;
        }
    };


    /**
     * Creates a player instance configured for Android stream playback.
     */
    public AudioPlayer() {
        // The player exists from construction; prepare only recreates it after completion or
        // release.
        createPlayer();
    }


    /**
     * Prepares the media player with the audio source using the
     * provided context.  This method manages the media player state and
     * delegates to the appropriate {@link MediaPlayer} methods.
     */
    public void prepare(Context context) {
        // Reset duration before preparing a new source.

        this.duration = 0;

        // Stop and reset return the player to the idle state, which setDataSource requires.
        // Failures here are only logged.
        try {
            if (player == null) {
                createPlayer();
            }

            if (player.isPlaying()) {
                player.stop();
            }

            player.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The context and Uri form is tried first; the plain string path is the fallback. If
            // both fail, onError fires and nothing is prepared.
            player.setDataSource(context, Uri.parse(sourceUrl));
        } catch (Exception e) {
            e.printStackTrace();

            try {
                player.setDataSource(sourceUrl);

            } catch (Exception e1) {
                e1.printStackTrace();

                if (listener != null) {
                    listener.onError();
                }

                return;
            }
        }

        // Listeners are attached before prepareAsync so the prepared and error events reach this
        // class.
        try {
            player.setOnPreparedListener(preparedListener);
            player.setOnCompletionListener(completionListener);
            player.setOnBufferingUpdateListener(bufferingListener);
            player.setOnErrorListener(errorListener);
            // Asynchronous: playback starts in preparedListener, not here.
            player.prepareAsync();

            if (listener != null) {
                listener.onPreparing();
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (listener != null) {
                listener.onError();
            }
        }
    }


    /**
     * Creates and configures the underlying {@link MediaPlayer} instance.
     * The stream type is set to {@link android.media.AudioManager#STREAM_MUSIC}.
     */
    public final void createPlayer() {

        player = new MediaPlayer();
        // The stream type must be set before the player is prepared.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }


    /**
     * Query whether the underlying media player is currently playing.
     *
     * @return {@code true} if the player is active and playing
     */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Queues progressTask 700 ms ahead, only while a positive duration is known and audio is
     * playing.
     */
    public final void scheduleProgress() {
        try {
            if (duration > 0 && player != null && player.isPlaying()) {
                handler.postDelayed(progressTask, 700);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Releases resources held by the media player and notifies the
     * listener.  After this method is called the player instance will be
     * recreated the next time {@link #prepare(Context)} is invoked.
     */
    public void release() {
        // Stop progress updates and release the player so that the
        // resources may be reclaimed by the system.

        handler.removeCallbacks(progressTask);

        if (player != null) {
            player.stop();
            player.reset();
            player.release();

            player = null;
            // onRelease fires only when a player actually existed.
            if (listener != null) {
                listener.onRelease();
            }

            System.gc();
        }
    }
}
