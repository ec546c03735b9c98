/*
 * Plays one video path through a MediaPlayer that draws onto an MxtTextureViewThumbnail inside a
 * TextureViewContainer. setUp stores the path. startVideo first resets the player started last,
 * then prepares asynchronously, and onPrepared starts playback and the progress loop. The Surface
 * and the MediaPlayer can appear in either order, and whichever comes second attaches the other.
 * The state field, which is set only through the onState* hooks, decides what a click, a seek-bar
 * release or a drag does. Drags read the position, volume and brightness saved at touch start and
 * apply the offset from there.
 */
package com.view.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.FileUtils;
import app.video.OnMxtClickListener;

import com.android.mxt.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Video player on android.media.MediaPlayer and a TextureView. One player plays at a time: starting
 * one resets the one that played before. Subclasses draw the controls for each state in the
 * onState* hooks and the gesture dialogs in the show*Dialog hooks.
 */
public class MxtVideoPlayer extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        TextureView.SurfaceTextureListener, TextureViewContainer.VideoGestureListener {

    /**
     * Values of state. Only the hooks below set them, and clicks, the progress loop and the seek
     * gestures act only in PLAYING and PAUSE.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARING_CHANGE_URL = 2;
    public static final int STATE_PREPARING_PLAYING = 3;
    public static final int STATE_PLAYING = 5;
    public static final int STATE_PAUSE = 6;
    public static final int STATE_AUTO_COMPLETE = 7;
    public static final int STATE_ERROR = 8;

    /**
     * The player that was started last; releaseAllVideos resets it.
     */
    public static MxtVideoPlayer CURRENT_PLAYER;

    /**
     * Stays -1 until setUp or reset calls onStateNormal; until then a click on the start buttons
     * matches no branch in onClick and does nothing.
     */
    public int state = -1;
    public String path;
    /**
     * Brightness gestures work only when this is an Activity, because they change that Activity's
     * window.
     */
    public Context mxtContext;
    /**
     * Bound to the main looper, so progressTask runs on the UI thread that owns the seek bar and
     * time views.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public MediaPlayer mediaPlayer;
    /**
     * Created in onSurfaceTextureAvailable and null after onSurfaceTextureDestroyed; startVideo
     * attaches it only if it already exists.
     */
    public Surface surface;
    public OnMxtClickListener onMxtClickListener;

    public TextureViewContainer mTextureContainer;
    public MxtTextureViewThumbnail mTextureView;
    public View mTopToolView;
    public View mBottomToolView;
    public ImageView mStartButton;
    public ImageView mPlayMiniButton;
    public ProgressBar mVideoLoading;
    public ProgressBar mBottomProgressBar;
    public ImageView mIvCover;
    public View mRetryLayout;
    public TextView mMxtVideoRetryText;
    public TextView mTitleView;
    public View mSaveButton;
    public SeekBar mSeekBar;
    public TextView mCurrentTimeView;
    public TextView mTotalTimeView;

    public Dialog mBrightnessDialog;
    public TextView mDialogBrightnessTextView;
    public ProgressBar mDialogBrightnessProgressBar;
    public Dialog mProgressDialog;
    public ProgressBar mDialogProgressBar;
    public TextView mDialogSeekTime;
    public TextView mDialogTotalTime;
    public ImageView mDialogIcon;
    public Dialog mVolumeDialog;
    public ImageView mDialogVolumeImageView;
    public TextView mDialogVolumeTextView;
    public ProgressBar mDialogVolumeProgressBar;

    /* values at the start of a drag */
    public long gestureStartPosition;
    /**
     * -1 means no horizontal drag has happened since the touch began, and onTouchEnd then skips
     * the seek.
     */
    public long gestureSeekPosition = -1;
    public int gestureStartVolume;
    public float gestureStartBrightness;

    public MxtVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public MxtVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        mxtContext = context;
        // The layout must contain every id looked up below, because the listeners are attached to
        // these views without a null check.
        View.inflate(context, R.layout.mxt_video_player, this);
        mTextureContainer = findViewById(R.id.video_surface_container);
        mIvCover = findViewById(R.id.video_cover);
        mTopToolView = findViewById(R.id.video_top_layout);
        mTitleView = findViewById(R.id.video_title);
        mSaveButton = findViewById(R.id.video_save);
        mBottomToolView = findViewById(R.id.video_bottom_layout);
        mPlayMiniButton = findViewById(R.id.video_mini_start);
        mCurrentTimeView = findViewById(R.id.video_current_time);
        mSeekBar = findViewById(R.id.video_seek_bar);
        mTotalTimeView = findViewById(R.id.video_total_time);
        mBottomProgressBar = findViewById(R.id.video_bottom_progress);
        mVideoLoading = findViewById(R.id.video_loading);
        mStartButton = findViewById(R.id.video_start);
        mRetryLayout = findViewById(R.id.video_retry_layout);
        mMxtVideoRetryText = findViewById(R.id.video_replay_text);

        // Built in code and centred in the container, so a fit or fill size chosen by the view's
        // onMeasure stays centred.
        mTextureView = new MxtTextureViewThumbnail(context);
        mTextureView.setSurfaceTextureListener(this);
        mTextureContainer.addView(mTextureView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Drags on the container arrive at onTouchStart, the three change callbacks and onTouchEnd
        // below.
        mTextureContainer.setVideoGestureListener(this);

        mStartButton.setOnClickListener(this);
        mPlayMiniButton.setOnClickListener(this);
        mRetryLayout.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Resets the player that was started last. Screens call this when they are left.
     */
    public static void releaseAllVideos() {
        if (CURRENT_PLAYER != null) {
            CURRENT_PLAYER.reset();
            CURRENT_PLAYER = null;
        }
    }

    /**
     * The player has no full-screen or floating mode to leave, so back is never used up here and
     * the caller handles it.
     */
    public static boolean backPress() {
        return false;
    }

    public void setUp(String path, String title) {
        // Frees any earlier media player before the path changes, and puts the state back to
        // NORMAL so the start button works.
        reset();
        this.path = path;
        mTitleView.setText(title);
    }

    public void setOnMxtClickListener(OnMxtClickListener listener) {
        this.onMxtClickListener = listener;
    }

    public void setSaveButtonVisible(boolean visible) {
        mSaveButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Stops and frees the media player and goes back to the normal state with the path kept, so
     * the start button plays it again from the beginning.
     */
    public void reset() {
        // Stops the progress loop together with the player it reads from.
        mHandler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared only when this is the player started last, so resetting an idle player does not
        // lose track of the one that is playing.
        if (CURRENT_PLAYER == this) {
            CURRENT_PLAYER = null;
        }
        mSeekBar.setProgress(0);
        mBottomProgressBar.setProgress(0);
        mCurrentTimeView.setText(FileUtils.formatDuration(0));
        onStateNormal();
    }

    public void startVideo() {
        if (path == null) {
            return;
        }
        // Also frees this player's own earlier MediaPlayer when it was the last one started, for
        // example on a restart after completion.
        releaseAllVideos();
        CURRENT_PLAYER = this;
        mediaPlayer = new MediaPlayer();
        onStatePreparing();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(mp -> onPrepared());
            mediaPlayer.setOnCompletionListener(mp -> onCompletion());
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                onError();
                return true;
            });
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> mTextureView.setVideoSize(width, height));
            // If the surface is not ready yet, onSurfaceTextureAvailable attaches it later;
            // preparing does not wait for it.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            // Returns at once; onPrepared runs when the source is ready. Because the error
            // listener returns true, an error does not also fire the completion listener.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A path that cannot be set as the data source ends in the error state with the player
            // freed, and the retry view can start again.
            onError();
        }
    }

    public void onPrepared() {
        mediaPlayer.start();
        mTotalTimeView.setText(FileUtils.formatDuration(mediaPlayer.getDuration()));
        onStatePlaying();
        // Posted after the state becomes PLAYING, because the task stops as soon as it sees any
        // other state.
        mHandler.post(progressTask);
    }

    public void onCompletion() {
        mHandler.removeCallbacks(progressTask);
        // Both bars are pinned to the end because the loop's last reading can be up to 300 ms
        // before completion. The player is kept until a click restarts it.
        mSeekBar.setProgress(100);
        mBottomProgressBar.setProgress(100);
        onStateAutoComplete();
    }

    public void onError() {
        mHandler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        onStateError();
    }

    /**
     * Moves the seek bar and the bottom bar while playing, every 300 ms.
     */
    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task schedules itself again only while playing, so pausing ends the loop and
            // resuming must post it afresh.
            if (mediaPlayer != null && state == STATE_PLAYING) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                // The long arithmetic keeps position times 100 from overflowing on long videos.
                // For example, 45000 ms of 180000 ms gives 25.
                int percent = duration <= 0 ? 0 : (int) (position * 100L / duration);
                mSeekBar.setProgress(percent);
                mBottomProgressBar.setProgress(percent);
                mCurrentTimeView.setText(FileUtils.formatDuration(position));
                mHandler.postDelayed(this, 300);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Save and retry are matched by id. Any other view wired to this listener (the two start
        // buttons) acts by state, and clicks during preparation are ignored.
        int id = v.getId();
        if (id == R.id.video_save) {
            saveFrame();
        } else if (id == R.id.video_retry_layout) {
            startVideo();
        } else if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            onStatePause();
        } else if (state == STATE_PAUSE) {
            mediaPlayer.start();
            onStatePlaying();
            mHandler.post(progressTask);
        } else if (state == STATE_NORMAL || state == STATE_AUTO_COMPLETE || state == STATE_ERROR) {
            startVideo();
        }
    }

    /**
     * Writes the frame on screen as a JPEG into the "cache" files directory and hands its path to
     * the listener.
     */
    public void saveFrame() {
        Bitmap bitmap = mTextureView.getBitmap();
        if (bitmap == null || onMxtClickListener == null) {
            return;
        }
        // The file name is the current time in milliseconds plus ".jpg".
        File dest = new File(mxtContext.getExternalFilesDir("cache"), System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(dest)) {
            // The listener gets the path only if the JPEG was written in full.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos)) {
                onMxtClickListener.onSaveImage(dest.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // getBitmap returns a new bitmap, which is recycled whether or not the write
            // succeeded.
            bitmap.recycle();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null && (state == STATE_PLAYING || state == STATE_PAUSE)) {
            // Seeks only when the thumb is released. Progress 0 to 100 is turned into
            // milliseconds, for example 40 of 200000 ms gives 80000.
            mediaPlayer.seekTo((int) ((long) seekBar.getProgress() * mediaPlayer.getDuration() / 100));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Attaches to a player that is already preparing or playing; otherwise startVideo picks
        // the surface up later.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Detached from the player before it is released, so the player stops drawing into it.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the player started last releases on detach, so removing an idle player leaves
        // another one playing.
        if (CURRENT_PLAYER == this) {
            releaseAllVideos();
        }
    }

    // region gestures ---------------------------------------------------------

    @Override
    public void onTouchStart() {
        // The drag gestures add their offsets to these starting values rather than adding up small
        // steps.
        gestureStartPosition = mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
        gestureSeekPosition = -1;
        AudioManager audioManager = (AudioManager) mxtContext.getSystemService(Context.AUDIO_SERVICE);
        gestureStartVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Stays -1 when there is no Activity. A negative window brightness means no override, and
        // onBrightnessChanged starts such values from 0.5.
        gestureStartBrightness = -1;
        if (mxtContext instanceof Activity) {
            gestureStartBrightness = ((Activity) mxtContext).getWindow().getAttributes().screenBrightness;
        }
    }

    /**
     * Closes the gesture dialogs and seeks to where a horizontal drag ended.
     */
    @Override
    public void onTouchEnd() {
        dismissProgressDialog();
        dismissVolumeDialog();
        dismissBrightnessDialog();
        // Applied only if a drag produced a position and playback is still playing or paused.
        if (gestureSeekPosition >= 0 && mediaPlayer != null && (state == STATE_PLAYING || state == STATE_PAUSE)) {
            mediaPlayer.seekTo((int) gestureSeekPosition);
        }
        gestureSeekPosition = -1;
    }

    /**
     * A drag across the whole width moves by the whole duration.
     */
    @Override
    public void onProgressChanged(float deltaX, float deltaY) {
        if (mediaPlayer == null || (state != STATE_PLAYING && state != STATE_PAUSE)) {
            return;
        }
        long duration = mediaPlayer.getDuration();
        // The offset is taken from where the touch began. For example, width 1080, duration 600000
        // and start 100000 with deltaX 270 give 250000. Using at least 1 for the width avoids
        // dividing by zero before layout.
        long seek = gestureStartPosition + (long) (deltaX * duration / Math.max(1, getWidth()));
        gestureSeekPosition = Math.max(0, Math.min(duration, seek));
        showProgressDialog(deltaX, FileUtils.formatDuration((int) gestureSeekPosition), gestureSeekPosition,
                FileUtils.formatDuration((int) duration), duration);
    }

    /**
     * Dragging up by the view's height raises the volume from none to full.
     */
    @Override
    public void onVolumeChanged(float deltaX, float deltaY) {
        AudioManager audioManager = (AudioManager) mxtContext.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Up is negative deltaY, so the sign is flipped. With max 15 and height 1500, a drag up of
        // 500 adds 5, and a start of 7 becomes 12, shown as 80 percent.
        int delta = (int) (-deltaY * max / Math.max(1, getHeight()));
        int volume = Math.max(0, Math.min(max, gestureStartVolume + delta));
        // Flag 0 changes the volume without showing the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        showVolumeDialog(max <= 0 ? 0 : volume * 100 / max);
    }

    @Override
    public void onBrightnessChanged(float deltaX, float deltaY) {
        if (!(mxtContext instanceof Activity)) {
            return;
        }
        Window window = ((Activity) mxtContext).getWindow();
        float start = gestureStartBrightness < 0 ? 0.5f : gestureStartBrightness;
        // Kept between 0.01 and 1. For example, start 0.5, height 1000 and a drag up of 200 give
        // 0.7, shown as 70.
        float brightness = Math.max(0.01f, Math.min(1f, start - deltaY / Math.max(1, getHeight())));
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = brightness;
        window.setAttributes(params);
        showBrightnessDialog((int) (brightness * 100));
    }

    @Override
    public void onCancelTimer() {
    }

    // endregion

    // region hooks for the controls --------------------------------------------

    public void onStateNormal() {
        // The hooks only set state. A subclass that overrides one to draw its controls must call
        // super, or clicks, progress and gestures will act on a stale state.
        state = STATE_NORMAL;
    }

    public void onStatePreparing() {
        state = STATE_PREPARING;
    }

    public void onStatePreparingPlaying() {
        state = STATE_PREPARING_PLAYING;
    }

    public void onStatePreparingChangeUrl() {
        state = STATE_PREPARING_CHANGE_URL;
    }

    public void onStatePlaying() {
        state = STATE_PLAYING;
    }

    public void onStatePause() {
        state = STATE_PAUSE;
    }

    public void onStateError() {
        state = STATE_ERROR;
    }

    public void onStateAutoComplete() {
        state = STATE_AUTO_COMPLETE;
    }

    public void showBrightnessDialog(int brightnessPercent) {
    }

    public void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
    }

    public void showVolumeDialog(int volumePercent) {
    }

    public void showVolumeMutedDialog(int volumePercent) {
    }

    public void dismissBrightnessDialog() {
        // The dialogs stay null until a subclass creates them, and these calls then do nothing.
        if (mBrightnessDialog != null) {
            mBrightnessDialog.dismiss();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public void dismissVolumeDialog() {
        if (mVolumeDialog != null) {
            mVolumeDialog.dismiss();
        }
    }

    /**
     * A small untitled dialog in the middle of the screen that takes neither focus nor touches.
     */
    public Dialog createDialogWithView(View view) {
        Dialog dialog = new Dialog(mxtContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // A transparent window background leaves only the content view visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // These flags let touches outside the dialog and key input reach the window beneath, so a
        // drag on the player continues while the dialog is open.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        return dialog;
    }

    // endregion
}
