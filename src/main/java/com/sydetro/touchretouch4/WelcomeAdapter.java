/*
 * Builds the welcome screen: an outer page whose layout holds a title, an inner ViewPager of three
 * feature pages, a page indicator and a Get Started button. Each inner page pairs two messages
 * with a looping video on a TextureView, under a thumbnail of the same size. The outer initPage
 * wires the inner pager so that, once a swipe settles on a new page, the player is released, all
 * thumbnails reappear and playVideo starts that page's clip. playVideo either uses an existing
 * SurfaceTexture at once or waits for the texture callback. Both paths reach
 * onSurfaceTextureAvailable, which reads the clip URI from the video view's tag. m_player, m_thumb
 * and m_video are shared by these callbacks and refer to the last page passed to playVideo.
 */
package com.sydetro.touchretouch4;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.CustomViews.ViewPageController;

import java.util.ArrayList;

public class WelcomeAdapter extends InformationWindowAdapter implements View.OnClickListener, TextureView.SurfaceTextureListener{
    private ViewPager m_pager;
    private MediaPlayer m_player;
    private ImageView m_thumb;
    private TextureView m_video;
    private WelcomeInnerAdapter m_adapter;
    private ViewPageController m_page_controller;
    /**
     * m_curr_page is the page whose clip was last started. m_new_page is the last page selected,
     * which may still be mid-scroll.
     */
    private int m_curr_page, m_new_page;
    private boolean m_hide_get_started;

    public class WelcomeInnerAdapter extends InformationWindowAdapter {
        /**
         * Holds one inner page's resources: two message string ids, a thumbnail drawable id and an
         * android.resource URI for its clip.
         */
        class Page {
            private String m_video_path;
            private int m_page_msg1, m_page_msg2, m_video_thumbnail;
            public Page(int msg1, int msg2, int video_thumbnail, String video_path){
                m_video_path = video_path;
                m_page_msg1 = msg1;
                m_page_msg2 = msg2;
                m_video_thumbnail = video_thumbnail;
            }
            public int getMSG1() { return m_page_msg1; }
            public int getMSG2() { return m_page_msg2; }
            public int getThumbnailResID() { return m_video_thumbnail; }
            public String getVideoPath() { return m_video_path; }
        }

        private ArrayList<Page> m_page_res;

        public WelcomeInnerAdapter(Context c, ViewPager pager, int layout_id) {
            super(c, pager, layout_id);
            String res_path = "android.resource://" + m_context.getPackageName() + "/";

            m_page_res = new ArrayList<Page>();
            m_page_res.add(new Page(R.string.ios_quick_repair_8ff1c65, R.string.ios_remove_objects_by_just_9df6b07, R.drawable.welcome_quick_repair_thumbnail, res_path+R.raw.welcome_quick_repair));
            m_page_res.add(new Page(R.string.ios_line_removal_welcome_b8952ad, R.string.ios_flick_over_a_piece_7a6c166, R.drawable.welcome_lines_thumbnail, res_path+R.raw.welcome_lines));
            m_page_res.add(new Page(R.string.ios_onetouch_editing_2a51ee0, R.string.ios_remove_blemishes_with_a_ec92429, R.drawable.welcome_blemishes_thumbnail, res_path+R.raw.welcome_blemishes));

            // initPage looks pages up in m_page_res by position, so m_layouts must not hold more
            // entries than m_page_res has pages, or the lookup goes out of range.
            m_layouts.add(layout_id);
            m_layouts.add(layout_id);

            // Tells the pager its content changed now that the layouts are in place.
            notifyDataSetChanged();
        }

        @Override
        protected void initPage(View page, int index) {
            Fonts.applyFontToViewHierarchy(page, Fonts.get(m_context, "fonts/Roboto-Regular.ttf"));

            View video = page.findViewById(R.id.videoView);
            // The tag is the only link from a video view to its clip; onSurfaceTextureAvailable
            // reads it back as a String.
            video.setTag(m_page_res.get(index).getVideoPath());

            prepareVideo(page, m_page_res.get(index).getVideoPath(), m_page_res.get(index).getThumbnailResID());

            TextView msg1 = page.findViewById(R.id.msg1);
            msg1.setText(m_page_res.get(index).getMSG1());

            TextView msg2 = page.findViewById(R.id.msg2);
            msg2.setText(m_page_res.get(index).getMSG2());

            // In multi-window mode on devices other than tablets, the second message is hidden but
            // keeps its space. Below a smallest width of 300 dp, the first message also shrinks to
            // 12 sp.
            if (Device.isInMultiWindowMode(m_context) && Device.getType(m_context) != Device.TABLET) {
                page.findViewById(R.id.msg2).setVisibility(View.INVISIBLE);
                if (Device.getSWDP(m_context) < 300.0f) {
                    msg1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                }
            }

            // The whole hierarchy got Roboto above, and here msg1 is overridden. It normally gets
            // Baron-Neue in lowercase, and Roboto in uppercase when Fonts.isCyrillic() is true.
            if (!Fonts.isCyrillic()) {
                Fonts.applyFontToViewsWithIds(page, new int[]{R.id.msg1}, Fonts.get(m_context, "fonts/Baron-Neue.otf"), Fonts.TO_LOWERCASE);
            } else {
                Fonts.applyFontToViewsWithIds(page, new int[]{R.id.msg1}, Fonts.get(m_context, "fonts/Roboto-Regular.ttf"), Fonts.TO_UPPERCASE);
            }
            Fonts.applyFontToViewsWithIds(page, new int[]{R.id.msg2}, Fonts.get(m_context, "fonts/Roboto-Regular.ttf"));
        }

        /**
         * Hides the video until playback is requested and sizes the video and its thumbnail to the
         * clip's aspect ratio. Both views get the same LayoutParams object, so the thumbnail
         * covers exactly the video's area.
         */
        private void prepareVideo(final View parent, final String video_path, final int thumbnail_res_id) {
            final View video = parent.findViewById(R.id.videoView);
            video.setVisibility(View.INVISIBLE);
            // Posted so the view has been laid out and getHeight() returns its real size.
            video.post(new Runnable() {
                @Override
                public void run() {
                    float image_aspect = 1.6718266f;
                    // The default width follows the height: a view 300 px high gets (int)(300 ×
                    // 1.6718266) = 501 px.
                    int executed_width = (int)(video.getHeight()*image_aspect);
                    FrameLayout.LayoutParams l = null;
                    boolean inMV = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        inMV = ((Activity) m_context).isInMultiWindowMode();
                    }
                    // This branch needs multi-window mode (read only from API 24 on), orientation
                    // value 1, and isShowInWindow() false. The clip is fitted to two thirds of the
                    // parent height and, if that is too wide, to 85% of the parent width. For a
                    // 600 × 600 parent, h = 400 gives w = 668, which is at least 600, so w becomes
                    // 510 and h becomes 305.
                    if(inMV && Device.getOrientation(m_context) == 1 && !((TR4Activity) m_context).isShowInWindow()) {
                        int parent_w = ((View) video.getParent()).getWidth();
                        int parent_h = ((View) video.getParent()).getHeight();
                        int h = (int) (parent_h / 1.5);
                        int w = (int) (h * image_aspect);

                        if(w >= parent_w) {
                            w = (int) (parent_w * 0.85);
                            h = (int) (w / image_aspect);
                        }
                        l = new FrameLayout.LayoutParams(w, h, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    }
                    else
                        l = new FrameLayout.LayoutParams(executed_width, video.getHeight(), Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                    // On non-tablets at orientation value 0, a default width at least as wide as
                    // the parent is adjusted. Every page but the last gets a right margin of one
                    // fifteenth of that width (501 / 15 = 33 px), and the last page is aligned
                    // left instead.
                    if(Device.getType(m_context) != Device.TABLET && Device.getOrientation(m_context) == 0) {
                        if(executed_width >= ((View) video.getParent()).getWidth()) {
                            // The reference comparison matches because video_path is the same
                            // String object held by the page entry.
                            if (video_path != m_page_res.get(m_page_res.size() - 1).getVideoPath())
                                l.rightMargin = (executed_width / 15);
                            else
                                l.gravity = Gravity.LEFT;
                        }
                    }

                    video.setLayoutParams(l);

                    ImageView image = parent.findViewById(R.id.thumbnailView);
                    image.setImageDrawable(parent.getResources().getDrawable(thumbnail_res_id));
                    image.setLayoutParams(l);
                }
            });
        }
    }

    /**
     * The outer layout is the _mw variant only when isShowInWindow() is false and
     * Device.getOrientation gives 1. The context must be a TR4Activity for the cast.
     */
    public WelcomeAdapter(Context c, ViewPager pager, boolean hide_get_started) {
        super(c, pager, (!((TR4Activity)c).isShowInWindow() && Device.getOrientation(c) == 1 ? R.layout.activity_welcome_quick_mw :
                        R.layout.activity_welcome_quick));
        m_hide_get_started = hide_get_started;
    }

    @Override
    protected void initPage(View parent, int index) {
        Fonts.applyFontToViewHierarchy(parent, Fonts.get(m_context, "fonts/Roboto-Regular.ttf"));
        // Only the two welcome layouts get the inner pager setup; the title fonts and text below
        // apply to any layout.
        if (m_layouts.get(index) == R.layout.activity_welcome_quick || m_layouts.get(index) == R.layout.activity_welcome_quick_mw) {
            Fonts.applyFontToViewHierarchy(parent, Fonts.get(m_context, "fonts/Raleway-Regular.ttf"));

            // The inner page layout follows the same rule as the outer one, so both switch to
            // their _mw variants together.
            m_adapter = new WelcomeInnerAdapter(m_context, m_pager, (!((TR4Activity)m_context).isShowInWindow() && Device.getOrientation(m_context) == 1 ? R.layout.view_welcome_page_mw :
                    R.layout.view_welcome_page));

            m_pager = parent.findViewById(R.id.pagerWelcomeInner);
            m_pager.setAdapter(m_adapter);
            m_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Only the indicator moves here; playback waits for the scroll to settle.
                    m_new_page = position;
                    m_page_controller.selectPage(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // A settled scroll that lands back on the playing page changes nothing, so a
                    // swipe abandoned halfway keeps the current clip running.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        if (m_new_page != m_curr_page) {
                            // The old player is freed before the thumbnails return and the new
                            // clip starts, so it is not left running when m_player is replaced.
                            releaseMediaPlayer();
                            WelcomeInnerAdapter adapter = m_adapter;
                            for (int x = 0; x < adapter.getCount(); x++) {
                                View page = adapter.getPage(x);
                                if (page != null) {
                                    View v = adapter.getPage(x).findViewById(R.id.thumbnailView);
                                    if (v != null) {
                                        v.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            playVideo(m_new_page);
                            m_curr_page = m_new_page;
                        }
                    }
                }
            });

            // The indicator gets one bubble per inner page, size 10 with margins of 7; the units
            // are whatever ViewPageController uses.
            m_page_controller = parent.findViewById(R.id.pageController);
            m_page_controller.setBubbleMargins(7);
            m_page_controller.setBubbleSize(10);
            m_page_controller.setPagesCount(m_adapter.getCount(), null);

            // With the button gone, the content container's bottom margin drops to zero. The
            // indicator's bottom margin shrinks by the quick top panel height, which moves it down
            // by that much.
            if (m_hide_get_started) {
                parent.findViewById(R.id.btnGetStarted).setVisibility(View.GONE);
                ((FrameLayout.LayoutParams)parent.findViewById(R.id.mainContainer).getLayoutParams()).bottomMargin = 0;
                FrameLayout.LayoutParams displacer = (FrameLayout.LayoutParams)parent.findViewById(R.id.pageController).getLayoutParams();
                displacer.bottomMargin = (int)(displacer.bottomMargin - m_context.getResources().getDimension(R.dimen.menu_top_panel_height_quick));
            }
            parent.findViewById(R.id.btnGetStarted).setOnClickListener(this);
        }
        // Posted so the inner pager has built page 0 before its views are looked up.
        m_pager.post(new Runnable() {
            @Override
            public void run() {
                playVideo(0);
            }
        });

        int ids[] = {R.id.title};

        if (!Fonts.isCyrillic()) {
            Fonts.applyFontToViewsWithIds(parent, ids, Fonts.get(m_context, "fonts/Baron-Neue.otf"), Fonts.TO_LOWERCASE);
        } else {
            Fonts.applyFontToViewsWithIds(parent, ids, Fonts.get(m_context, "fonts/Roboto-Regular.ttf"), Fonts.TO_UPPERCASE);
        }
        Fonts.applyFontToViewsWithIds(parent, new int[]{R.id.robotoLight}, Fonts.get(m_context, "fonts/Roboto-Light.ttf"));
        Fonts.applyFontToViewsWithIds(parent, new int[]{R.id.msg2}, Fonts.get(m_context, "fonts/Roboto-Regular.ttf"));

        // The localized title must contain the literal Retouch; otherwise indexOf returns -1 and
        // substring throws. Only the first match gets the accent color and the rest stays dark, so
        // in "Welcome to the new TouchRetouch" only the trailing "Retouch" is colored.
        String title = m_context.getResources().getString(R.string.ios_welcome_to_the_new_touchretouch_89ba017);
        String search_for = "Retouch";
        int pos = title.indexOf(search_for);
        title = "<font color=#414651>" + title.substring(0, pos) + "</font> <font color=#01ba83>" + title.substring(pos, pos + search_for.length()) + "</font>" +
                "<font color=#414651>" + title.substring(pos + search_for.length(), title.length()) + "</font>";
        // Line breaks become <br> because Html.fromHtml treats a newline as ordinary white space.
        title = title.replace("\n", "<br>");

        // The case change runs after the markup is built, so tag names and color values change
        // case too, which HTML parsing accepts.
        if (!Fonts.isCyrillic()) {
            title = title.toLowerCase();
        } else {
            title = title.toUpperCase();
        }
        ((TextView) parent.findViewById(R.id.title)).setText(Html.fromHtml(title));
    }

    /**
     * Points m_thumb and m_video at the given inner page, then starts its clip. A listener only
     * hears about a texture created after it is set, so an existing texture is passed straight to
     * onSurfaceTextureAvailable.
     */
    private void playVideo(int page_index) {
        m_thumb = m_adapter.getPage(page_index).findViewById(R.id.thumbnailView);
        m_video = m_adapter.getPage(page_index).findViewById(R.id.videoView);

        SurfaceTexture st = m_video.getSurfaceTexture();
        if (st != null) {
            onSurfaceTextureAvailable(st, m_video.getWidth(), m_video.getHeight());
        } else {
            m_video.post(new Runnable() {
                @Override
                public void run() {
                    // prepareVideo hid this view. Once it is visible it can be drawn, which is
                    // when a TextureView creates its texture and calls back here.
                    m_video.setVisibility(View.VISIBLE);
                    m_video.setSurfaceTextureListener(WelcomeAdapter.this);
                }
            });
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Surface surface = new Surface(surfaceTexture);
        try {
            // m_video must already be the page chosen by playVideo, since its tag gives the clip
            // URI. Errors are logged and swallowed, and the thumbnail stays in place.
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
            SystemOperations.e("onSurfaceTextureAvailable "+e);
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
        // The thumbnail stays up until a frame arrives while the player reports it is playing.
        if (m_thumb.getVisibility() == View.VISIBLE && m_player != null && m_player.isPlaying()) {
                m_thumb.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The player is released whether it is playing or only prepared, so no player is left behind.
     */
    public void releaseMediaPlayer() {
        // WelcomeQuick.hide() calls this when the window closes, and the page listener calls it
        // before each switch. The null check makes repeat calls do nothing.
        if (m_player != null) {
            m_player.release();
            m_player = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGetStarted:
                break;
            default:
                break;
        }
    }
}
