/*
 * Shows a muted preview of a video and captures its first rendered frame. setupMediaPlayer
 * replaces any existing player and prepares the new one asynchronously. onPrepared then attaches
 * it to the TextureView, waiting for the texture if needed, and starts it. onPlayerInfo pauses it
 * 50 ms after rendering begins, leaving a frame on screen that getFistFrame copies into a JPEG
 * file. The player is released on error, on detach from the window, or when a new one is set up.
 */
package com.view.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.mxt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoThumbnail extends FrameLayout {

    public MediaPlayer mediaPlayer;
    public String videoPath;
    public MxtTextureViewThumbnail textureView;
    public FrameLayout textureContainer;
    /**
     * Video size used by onMeasure; while either value is 0, the default FrameLayout measuring
     * applies.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;

    public VideoThumbnail(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context){
        View view = View.inflate(context, R.layout.mxt_video_thumbnail, this);
        textureContainer = view.findViewById(R.id.video_thumbnail_container);
        textureView = new MxtTextureViewThumbnail(context);
        textureView.setVIDEO_IMAGE_DISPLAY_TYPE(2);
        textureContainer.addView(textureView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns the absolute path of a new JPEG in the app's external "cache" folder, falling back
     * to the internal cache dir. Returns null when the folder cannot be made, no bitmap is
     * available, compression fails, or writing throws.
     */
    public String getFistFrame(){
        if (textureView != null) {
            File cache = this.getContext().getExternalFilesDir("cache");
            if (cache == null){
                cache = this.getContext().getCacheDir();
            }

            if (!cache.exists() && !cache.mkdirs()){
                return null;
            }

            // The file is named by the current time in milliseconds, so two calls in the same
            // millisecond use the same file name.
            File dest = new File(cache, System.currentTimeMillis()+".jpg");
            Bitmap bitmap = textureView.getBitmap();
            if (bitmap != null){
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(dest);
                    // Quality 95 of 100.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos)) {
                        return dest.getAbsolutePath();
                    }
                }catch (Exception e) {
                } finally {
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                    // Once a bitmap is obtained it is recycled on every path, so callers get only
                    // the file, never the bitmap.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                }
            }
        }

        return null;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public final void releasePlayer() {
        if (mediaPlayer != null) {
            // The player is stopped only when playing, then reset and released. The field is
            // cleared so later calls and pending callbacks see no player.
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void pauseIfPlaying() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth == 0 || videoHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        // Height follows the video's aspect ratio at the given width. Width 1080 with a 1920x1080
        // video gives 1080*1080/1920 = 607 (607.5 truncated). The width spec's mode is ignored;
        // only its size is used.
        int height = (int) (width * (float) videoHeight / videoWidth);
        setMeasuredDimension(width, height);
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        // Only the first child is measured here, at exactly that size.
        View chileView = getChildAt(0);
        chileView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setupMediaPlayer(String videoUrl){
        videoPath = videoUrl;

        // 初始化MediaPlayer，注册各种回调
        try {
            // Releasing first leaves at most one player per view.
            releasePlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(videoUrl);
            // 静音
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Setting both channels to 0 makes playback silent.
            mediaPlayer.setVolume(0, 0);

            // 异步准备并注册回调
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this::onPrepared);
            mediaPlayer.setOnErrorListener(this::onPlayerError);
        } catch (IOException e) {
            // On an IOException the new player is released at once, and mediaPlayer ends up null.
            e.printStackTrace();
            releasePlayer();
        }
    }

    /**
     * Returning true tells MediaPlayer the error is handled, so its completion listener is not
     * called.
     */
    private boolean onPlayerError(MediaPlayer mp, int i, int i1) {
        releasePlayer();
        return true;
    }

    private void onPrepared(MediaPlayer mp) {
        textureView.setVideoSize(mp.getVideoWidth(),mp.getVideoHeight());
        // A player ready before the texture exists waits for it, unless it is released first.
        if (!textureView.isAvailable()) {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
                    // Re-runs onPrepared only if mp is still the current player; a released or
                    // replaced player is left alone.
                    if (mediaPlayer == mp) {
                        onPrepared(mp);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
                }
            });
            return;
        }
        Surface surface = new Surface(textureView.getSurfaceTexture());
        // The surface is attached before start, so frames render into the texture from the first
        // one.
        mp.setSurface(surface);
        surface.release();

        // The info listener is set only after the surface is attached, just before start, so it
        // sees the rendering-start event of this playback.
        mp.setOnInfoListener((mp1, what, arg2) -> onPlayerInfo(mp1, what, arg2));
        mp.start();
    }

    private boolean onPlayerInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // 开始渲染第一帧后，50毫秒后暂停
            postDelayed(this::pauseIfPlaying, 50);
            // Returning true marks the event handled. pauseIfPlaying checks for null because the
            // player may be released within the 50 ms.
            return true;
        }
        return false;
    }
}
