// Stand-in for GSYVideoPlayer com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer: the player view
// with its cover picture, title, back button, start/pause button and full-screen button.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * Unlike the library's StandardGSYVideoPlayer, which inflates its own layout with a seek bar,
 * current and total time labels and a loading indicator, this one builds only the cover, the title
 * row, and the back, start/pause and full-screen controls in code, so there is no progress bar to
 * see or drag.
 */
public class StandardGSYVideoPlayer extends GSYVideoPlayer {

    private final FrameLayout mThumbContainer;
    private final TextView mTitleTextView;
    private final ImageView mBackButton;
    private final TextView mStartButton;
    private final TextView mFullscreenButton;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mThumbContainer = new FrameLayout(context);
        addView(mThumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_media_previous);
        mBackButton.setOnClickListener(v -> {
            if (mIfCurrentIsFullscreen) {
                onFullscreenButton(v);
            }
        });
        top.addView(mBackButton);
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        top.addView(mTitleTextView);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mStartButton = controlButton(context, "▶");
        mStartButton.setOnClickListener(v -> {
            if (isPlaying()) {
                onVideoPause();
                mStartButton.setText("▶");
            } else if (mVideoView.getDuration() > 0) {
                onVideoResume();
                mStartButton.setText("❚❚");
            } else {
                startPlayLogic();
            }
        });
        addView(mStartButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mFullscreenButton = controlButton(context, "⛶");
        mFullscreenButton.setOnClickListener(this::onFullscreenButton);
        addView(mFullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    private static TextView controlButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(24f);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    @Override
    protected void onOptionsApplied() {
        mTitleTextView.setText(mTitle);
        mThumbContainer.removeAllViews();
        if (mThumbImageView != null) {
            if (mThumbImageView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mThumbImageView.getParent()).removeView(mThumbImageView);
            }
            mThumbContainer.addView(mThumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mThumbContainer.setVisibility(View.VISIBLE);
        mStartButton.setText("▶");
    }

    @Override
    protected void onPlayStarted() {
        mThumbContainer.setVisibility(View.GONE);
        mStartButton.setText("❚❚");
    }
}
