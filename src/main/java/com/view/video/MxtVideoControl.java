/*
 * Drives the visibility of a video player's overlay controls from the player's state callbacks and
 * touch events, and shows the brightness, seek and volume popups during gestures. Each state or
 * touch handler calls the superclass first, then sets all seven overlay views in one
 * setAllControlsVisibility call and, in most cases, refreshes the start button icon through
 * updateStartImage. A touch release starts a 2500 ms Timer whose task hides the top bar, bottom
 * bar and start button. Pause and auto-complete cancel that timer, and a new release restarts it.
 */
package com.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.mxt.R;

import java.util.Timer;
import java.util.TimerTask;

public class MxtVideoControl extends MxtVideoPlayer {
    public MxtVideoControl(Context context) {
        super(context);
    }

    public MxtVideoControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Static, so it holds the Timer most recently started by any instance.
     * cancelDismissControlViewTimer in one player cancels whichever timer was started last, even
     * one started by another player.
     */
    public static Timer DISMISS_CONTROL_VIEW_TIMER;
    /**
     * Task currently scheduled on the timer; startDismissControlViewTimer replaces it on every
     * restart.
     */
    public DismissControlViewTask mDismissControlViewTimerTask;

    /**
     * Runs on the Timer's background thread, which is why dismissControlView moves its view
     * changes to the UI thread with post.
     */
    public class DismissControlViewTask extends TimerTask {
        @Override
        public void run() {
            dismissControlView();
        }
    }

    /**
     * 取消隐藏的定时器
     */
    public void cancelDismissControlViewTimer() {
        // Cancelling the Timer discards any task still waiting on it and ends its thread.
        if (DISMISS_CONTROL_VIEW_TIMER!=null)
            DISMISS_CONTROL_VIEW_TIMER.cancel();
        if (mDismissControlViewTimerTask!=null)
            mDismissControlViewTimerTask.cancel();
    }

    /** 隐藏控制条 */
    public void dismissControlView(){
        // The state is read on the calling thread, which is the timer thread when the task calls
        // this. In states 0, 8 and 7 the controls are left as they are.
        if (this.state !=  0
                && this.state !=  8
                && this.state !=  7) {
            // View changes must happen on the UI thread, and post queues them there. Only the two
            // bars and the start button are hidden; the loading, cover, bottom progress and retry
            // views keep their visibility.
            post(() -> {
                mTopToolView.setVisibility(INVISIBLE);
                mBottomToolView.setVisibility(INVISIBLE);
                mStartButton.setVisibility(INVISIBLE);
            });
        }
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        // Arguments follow setAllControlsVisibility's parameter order: top bar, bottom bar, start
        // button, loading, cover, bottom progress bar, retry layout.
        setAllControlsVisibility(VISIBLE, VISIBLE, VISIBLE,
                INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
        updateStartImage();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        setAllControlsVisibility(INVISIBLE, INVISIBLE, INVISIBLE,
                VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
        updateStartImage();
    }

    @Override
    public void onStatePreparingPlaying() {
        super.onStatePreparingPlaying();
        setAllControlsVisibility(VISIBLE, VISIBLE, INVISIBLE,
                VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
        updateStartImage();
    }

    @Override
    public void onStatePreparingChangeUrl() {
        super.onStatePreparingChangeUrl();
        setAllControlsVisibility(INVISIBLE, INVISIBLE, INVISIBLE,
                VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
        updateStartImage();
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // Only the bottom progress bar stays visible while playing. The start icon is not
        // refreshed here; onTouchStart refreshes it when a touch shows the controls again.
        setAllControlsVisibility(INVISIBLE, INVISIBLE, INVISIBLE,
                INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        setAllControlsVisibility(VISIBLE, VISIBLE, VISIBLE,
                INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
        updateStartImage();
        // Pause keeps the controls on screen, so any pending auto-hide is cancelled.
        cancelDismissControlViewTimer();
    }

    @Override
    public void onStateError() {
        super.onStateError();
        setAllControlsVisibility(VISIBLE, INVISIBLE, VISIBLE,
                INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE);
        updateStartImage();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        setAllControlsVisibility(VISIBLE, VISIBLE, VISIBLE,
                INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
        updateStartImage();
        // The finished state keeps the controls on screen, so any pending auto-hide is cancelled.
        cancelDismissControlViewTimer();
    }

    @Override
    public void onTouchStart() {
        super.onTouchStart();
        // The bottom bar's visibility acts as the toggle. If it is showing, a tap hides the
        // controls and leaves only the bottom progress bar, plus the start button in state 7.
        // Otherwise the tap shows both bars and the start button.
        if (mBottomToolView.getVisibility() == VISIBLE) {
            if (this.state == 7) {
                setAllControlsVisibility(INVISIBLE, INVISIBLE, VISIBLE,
                        INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
            }else {
                setAllControlsVisibility(INVISIBLE, INVISIBLE, INVISIBLE,
                        INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
            }
        }else {
            setAllControlsVisibility(VISIBLE, VISIBLE, VISIBLE,
                    INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
            updateStartImage();
        }
    }

    @Override
    public void onTouchEnd() {
        super.onTouchEnd();
        // Every release restarts the 2500 ms countdown, so the controls hide 2.5 s after the last
        // touch ends.
        startDismissControlViewTimer();
    }

    /**
     * The parameter order differs from the order the values are applied in. coverCon is the fifth
     * parameter but is applied after bottomProCon, and the parameter named state sets the start
     * button. Callers must pass values in parameter order.
     */
    public void setAllControlsVisibility(int topCon, int bottomCon, int state,
                                            int loadCon, int coverCon, int bottomProCon, int retryCon) {
        mTopToolView.setVisibility(topCon);
        mBottomToolView.setVisibility(bottomCon);
        mStartButton.setVisibility(state);
        mVideoLoading.setVisibility(loadCon);
        mBottomProgressBar.setVisibility(bottomProCon);
        mIvCover.setVisibility(coverCon);
        mRetryLayout.setVisibility(retryCon);
    }

    @Override
    public void showBrightnessDialog(int volumePercent) {
        super.showBrightnessDialog(volumePercent);
        // The dialog and its child views are inflated once and kept in fields; later calls only
        // update the text and progress.
        if (mBrightnessDialog == null) {
            View localView = LayoutInflater.from(mxtContext).inflate(R.layout.mxt_video_dialog_brightness, null);
            mDialogBrightnessTextView = localView.findViewById(R.id.video_brightness_text);
            mDialogBrightnessProgressBar = localView.findViewById(R.id.video_brightness_progress);
            mBrightnessDialog = createDialogWithView(localView);
        }
        if (!mBrightnessDialog.isShowing()) {
            mBrightnessDialog.show();
        }
        // Clamped to 0..100 before display; for example, 130 shows 100% and -5 shows 0%.
        if (volumePercent > 100) {
            volumePercent = 100;
        } else if (volumePercent < 0) {
            volumePercent = 0;
        }
        mDialogBrightnessTextView.setText(volumePercent + "%");
        mDialogBrightnessProgressBar.setProgress(volumePercent);
    }

    @Override
    public void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
        if (mProgressDialog == null) {
            View localView = LayoutInflater.from(mxtContext).inflate(R.layout.mxt_video_dialog_progress, null);
            mDialogProgressBar = localView.findViewById(R.id.video_progress_dialog_bar);
            mDialogSeekTime = localView.findViewById(R.id.video_seek_time);
            mDialogTotalTime = localView.findViewById(R.id.video_dialog_total_time);
            mDialogIcon = localView.findViewById(R.id.video_progress_icon);
            mProgressDialog = createDialogWithView(localView);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        mDialogSeekTime.setText(seekTime);
        mDialogTotalTime.setText(" / " + totalTime);
        // Gives the seek position as a percent of the total, computed in long arithmetic before
        // narrowing to int. For example, 30000 ms of 120000 ms gives 30000*100/120000 = 25. A zero
        // or negative duration shows 0 instead of dividing by zero.
        mDialogProgressBar.setProgress(totalTimeDuration <= 0 ? 0 : (int) (seekTimePosition * 100 / totalTimeDuration));
        // The sign of the horizontal drag picks the icon; a delta of exactly 0 counts as backward.
        if (deltaX > 0) {
            mDialogIcon.setBackgroundResource(R.drawable.video_seek_forward);
        } else {
            mDialogIcon.setBackgroundResource(R.drawable.video_seek_backward);
        }
    }

    @Override
    public void showVolumeDialog(int volumePercent) {
        super.showVolumeDialog(volumePercent);
        if (mVolumeDialog == null) {
            View localView = LayoutInflater.from(mxtContext).inflate(R.layout.mxt_video_dialog_volume, null);
            mDialogVolumeImageView = localView.findViewById(R.id.video_volume_image);
            mDialogVolumeTextView = localView.findViewById(R.id.video_volume_text);
            mDialogVolumeProgressBar = localView.findViewById(R.id.video_volume_progress);
            mVolumeDialog = createDialogWithView(localView);
        }
        if (!mVolumeDialog.isShowing()) {
            mVolumeDialog.show();
        }
        // The icon is chosen before clamping, so any value at or below 0 shows the muted icon.
        if (volumePercent <= 0) {
            mDialogVolumeImageView.setBackgroundResource(R.drawable.video_volume_muted);
        } else {
            mDialogVolumeImageView.setBackgroundResource(R.drawable.video_volume_on);
        }
        if (volumePercent > 100) {
            volumePercent = 100;
        } else if (volumePercent < 0) {
            volumePercent = 0;
        }
        mDialogVolumeTextView.setText(volumePercent + "%");
        mDialogVolumeProgressBar.setProgress(volumePercent);
    }

    @Override
    public void showVolumeMutedDialog(int volumePercent) {
        super.showVolumeMutedDialog(volumePercent);
        // Shares mVolumeDialog and its views with showVolumeDialog, so whichever of the two runs
        // first inflates the dialog.
        if (mVolumeDialog == null) {
            View localView = LayoutInflater.from(mxtContext).inflate(R.layout.mxt_video_dialog_volume, null);
            mDialogVolumeImageView = localView.findViewById(R.id.video_volume_image);
            mDialogVolumeTextView = localView.findViewById(R.id.video_volume_text);
            mDialogVolumeProgressBar = localView.findViewById(R.id.video_volume_progress);
            mVolumeDialog = createDialogWithView(localView);
        }
        if (!mVolumeDialog.isShowing()) {
            mVolumeDialog.show();
        }
        if (volumePercent <= 0) {
            mDialogVolumeImageView.setBackgroundResource(R.drawable.video_volume_muted);
        } else {
            mDialogVolumeImageView.setBackgroundResource(R.drawable.video_volume_on);
        }
        if (volumePercent > 100) {
            volumePercent = 100;
        } else if (volumePercent < 0) {
            volumePercent = 0;
        }
        mDialogVolumeTextView.setText(volumePercent + "%");
        mDialogVolumeProgressBar.setProgress(volumePercent);

        //1200毫秒后自动隐藏
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each call queues its own dismissal 1200 ms later, and none is removed. A
                // dismissal queued by an earlier call still runs on its own schedule.
                dismissVolumeDialog();
            }
        }, 1200);
    }

    /**
     * 重新开始定时器
     */
    public void startDismissControlViewTimer() {
        // Cancelling first means this path leaves at most one hide task pending.
        cancelDismissControlViewTimer();
        // A new Timer is made each time because a cancelled java.util.Timer rejects further
        // schedule calls.
        DISMISS_CONTROL_VIEW_TIMER = new Timer();
        mDismissControlViewTimerTask = new DismissControlViewTask();
        DISMISS_CONTROL_VIEW_TIMER.schedule(mDismissControlViewTimerTask, 2500);
    }

    /** 更新开始按钮图标*/
    public void updateStartImage() {
        // Picks the start and mini button images by state. State 5 uses the active images, 8 hides
        // the start button, 7 shows the retry image and retry text, and any other state uses the
        // default images. The retry text is visible only in state 7.
        if (this.state == 5) {
            mStartButton.setVisibility(VISIBLE);
            mStartButton.setImageResource(R.drawable.video_start_active);
            mPlayMiniButton.setImageResource(R.drawable.video_mini_active);
            mMxtVideoRetryText.setVisibility(View.GONE);
        } else if (this.state == 8) {
            mStartButton.setVisibility(INVISIBLE);
            mMxtVideoRetryText.setVisibility(View.GONE);
        } else if (this.state == 7) {
            mStartButton.setVisibility(VISIBLE);
            mStartButton.setImageResource(R.drawable.video_start_retry);
            mPlayMiniButton.setImageResource(R.drawable.video_mini_default);
            mMxtVideoRetryText.setVisibility(View.VISIBLE);
        } else {
            mStartButton.setImageResource(R.drawable.video_start_default);
            mPlayMiniButton.setImageResource(R.drawable.video_mini_default);
            mMxtVideoRetryText.setVisibility(View.GONE);
        }
    }
}
