/*
 * Shows a paged tutorials window in which each page plays a looping video over a still thumbnail.
 * On a page change, onPageChanged releases any player, shows every page's thumbnail again and
 * hooks the new page's TextureView to this listener. onSurfaceTextureAvailable then builds a
 * MediaPlayer from the URI stored in that view's tag, and the first drawn frame hides the
 * thumbnail. The player is the state these callbacks share; it is released on page change and on
 * hide. setCurrentLayout starts the first video after layout by acting as a move from page 0 to
 * page 1.
 */
package com.sydetro.touchretouch4;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydetro.photoeditor.SystemOperations;

public class TutorialsQuick extends InformationWindow implements View.OnClickListener, TextureView.SurfaceTextureListener {
    private TutorialsAdapter m_adapter;
    private ImageView m_thumb;
    private TextureView m_video;
    private MediaPlayer m_player;

    public TutorialsQuick(Context c, ViewGroup container, boolean show_as_popup) {
        super(c, container, show_as_popup);
        setTitle(R.string.ios_tutorials_7ef0569);
    }

    @Override
    public void init() {
        super.init();
        m_adapter = new TutorialsAdapter(m_context, getViewPager());
        setAdapter(m_adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onPageChanged(int old_index, int curr_index) {
        // Index 0 is left out on both sides, so leaving or entering page 0 neither releases a
        // player nor attaches a video. Any other departure resets all pages, because a thumbnail
        // hidden by a played frame must cover the video again.
        if (old_index != 0) {
            releaseMediaPlayer();
            TutorialsAdapter adapter = (TutorialsAdapter) getAdapter();
            for (int x = 0; x < adapter.getCount(); x++) {
                View page = adapter.getPage(x);
                // A null page is skipped, so only existing pages get their thumbnail back.
                if (page != null) {
                    View v = adapter.getPage(x).findViewById(R.id.thumbnailView);
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        if (curr_index != 0) {
            // m_thumb is kept so onSurfaceTextureUpdated can hide it, and m_video is read later
            // for the tag that holds the clip URI.
            m_thumb = ((TutorialsAdapter) getAdapter()).getPage(curr_index).findViewById(R.id.thumbnailView);
            m_video = ((TutorialsAdapter) getAdapter()).getPage(curr_index).findViewById(R.id.videoView);
            m_video.setVisibility(View.VISIBLE);
            m_video.setSurfaceTextureListener(this);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Surface surface = new Surface(surfaceTexture);
        try {
            // The tag must be a String URI set when the page was built. A failed create or cast is
            // logged in the catch below, and the thumbnail stays up.
            m_player = MediaPlayer.create(m_context, Uri.parse((String) m_video.getTag()));
            m_player.setSurface(surface);
            m_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.setLooping(true);
                    player.start();
                }
            });
        } catch (Exception e) {
            SystemOperations.e("onSurfaceTextureAvailable " + e);
            e.printStackTrace();
        }
        // The player holds the surface on its own; this reference is let go either way.
        surface.release();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // This runs for every new frame, but only the first one changes anything; after that the
        // thumbnail is already hidden.
        if (m_thumb.getVisibility() == View.VISIBLE) {
            m_thumb.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The player is released whether it is playing or only prepared, so no player is left behind.
     */
    private void releaseMediaPlayer() {
        if (m_player != null) {
            m_player.release();
            m_player = null;
        }
    }

    @Override
    protected void hide() {
        releaseMediaPlayer();
        super.hide();
    }

    @Override
    protected void setCurrentLayout(int layout_id) {
        super.setCurrentLayout(layout_id);
        // Posted so the new layout's pages exist before their views are looked up.
        getRoot().post(new Runnable() {
            @Override
            public void run() {
                // An old index of 0 skips the release step, and a current index of 1 starts page
                // 1's video.
                TutorialsQuick.this.onPageChanged(0, 1);
                View read_more = getRoot().findViewById(R.id.btnReadMore);
                if(read_more != null) {
                    // The context must be a TutorialsActivity. When its m_expanded flag is set,
                    // the Read More button is clicked and marked selected to match.
                    if(((TutorialsActivity)m_context).m_expanded) {
                        read_more.performClick();
                        read_more.setSelected(true);
                    }
                }
            }
        });
    }
}
