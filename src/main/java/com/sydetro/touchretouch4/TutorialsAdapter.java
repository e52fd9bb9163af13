/*
 * Builds the pages of the tutorials ViewPager: a main list with five buttons, where each button
 * adds a tutorial page with a video, numbered steps and a collapsible Read more panel. initPage
 * branches on the page's layout id to attach click listeners, video paths, RTL mirroring and
 * fonts. prepareVideo then posts a runnable that sizes the video and its thumbnail after layout
 * and spreads spare height among the step rows. onClick either adds a tutorial page or toggles the
 * Read more panel with a scroll. The four view fields hold views of the tutorial page initPage
 * handled last, and onClick and the posted runnables read them from there.
 */
package com.sydetro.touchretouch4;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.CustomViews.AnimatedExpandableView;
import com.sydetro.touchretouch4.CustomViews.TutorialsScrollView;

import java.util.ArrayList;

public class TutorialsAdapter extends InformationWindowAdapter implements View.OnClickListener{

    /**
     * Read more panel of the last initialised tutorial page. It stays null until a tutorial page
     * is built, so onClick ignores Read more before then.
     */
    private AnimatedExpandableView m_panel;
    /**
     * Outer scroll view, cast to TutorialsScrollView in prepareVideo.
     */
    private ScrollView m_scroll;
    /**
     * Bottom button container; its top is the scroll target when the panel opens.
     */
    private View m_btn_container;
    /**
     * Panel that prepareVideo grows by the spare space; its first child holds the step rows.
     */
    private View m_resizable_panel;

    /**
     * The main list layout is "_mw" when the activity is not shown in a window and the device is
     * in portrait; unlike the tutorial pages, this test does not check for a tablet.
     */
    public TutorialsAdapter(Context c, ViewPager pager){
        super(c, pager, (!((TR4Activity)c).isShowInWindow() && Device.getOrientation(c) == Configuration.ORIENTATION_PORTRAIT)
                ? R.layout.view_tutorials_main_quick_mw : R.layout.view_tutorials_main_quick);
    }

    @Override
    protected void initPage(View page, int page_index){
        // Regular font for the whole page first; later calls override it for the panel and the
        // labels.
        Fonts.applyFontToViewHierarchy(page, Fonts.get(m_context, "fonts/Roboto-Regular.ttf"));

        // Main list page: each of the five buttons opens a tutorial through onClick.
        if(m_layouts.get(page_index) == R.layout.view_tutorials_main_quick || m_layouts.get(page_index) == R.layout.view_tutorials_main_quick_mw) {
            Fonts.applyFontToViewHierarchy(page, Fonts.get(m_context, "fonts/Roboto-Regular.ttf"));

            page.findViewById(R.id.btnRemoveObjects).setOnClickListener(this);
            page.findViewById(R.id.btnRemoveLines).setOnClickListener(this);
            page.findViewById(R.id.btnRemoveObjectsQuick).setOnClickListener(this);
            page.findViewById(R.id.btnRemoveBlemishes).setOnClickListener(this);
            page.findViewById(R.id.btnClone).setOnClickListener(this);

            // Appends a 1-based index to each "tutorial" label, in the order Fonts returns them;
            // the third label with text "X" becomes "X 3".
            ArrayList<TextView> list = Fonts.getAllTextViewsWithSameIds(page, R.id.tutorial);
            for(int i = 0; i < list.size(); ++i){
                list.get(i).setText(list.get(i).getText().toString() + " " + (i+1));
            }
        }
        else if(m_layouts.get(page_index) == R.layout.view_tutorials_remove_objects || m_layouts.get(page_index) == R.layout.view_tutorials_remove_objects_mw){
            // Each tutorial stores its android.resource URI as the video view's tag and passes the
            // same URI to prepareVideo. The Read more button is tagged "1" to "5", one value per
            // tutorial.
            String path = "android.resource://" + m_context.getPackageName() + "/2131361796";
            View video = page.findViewById(R.id.videoView);
            video.setTag(path);
            prepareVideo(page, path, R.drawable.remove_objects_thumbnail);

            page.findViewById(R.id.btnReadMore).setOnClickListener(this);
            page.findViewById(R.id.btnReadMore).setTag("1");
        }
        else if(m_layouts.get(page_index) == R.layout.view_tutorials_remove_lines || m_layouts.get(page_index) == R.layout.view_tutorials_remove_lines_mw){
            String path = "android.resource://" + m_context.getPackageName() + "/2131361795";
            View video = page.findViewById(R.id.videoView);
            video.setTag(path);
            prepareVideo(page, path, R.drawable.remove_lines_thumbnail);

            page.findViewById(R.id.btnReadMore).setOnClickListener(this);
            page.findViewById(R.id.btnReadMore).setTag("2");
        }
        else if(m_layouts.get(page_index) == R.layout.view_tutorials_remove_objects_quick || m_layouts.get(page_index) == R.layout.view_tutorials_remove_objects_quick_mw){
            String path = "android.resource://" + m_context.getPackageName() + "/2131361797";
            View video = page.findViewById(R.id.videoView);
            video.setTag(path);
            prepareVideo(page, path, R.drawable.remove_objects_quick_thumbnail);

            page.findViewById(R.id.btnReadMore).setOnClickListener(this);
            page.findViewById(R.id.btnReadMore).setTag("3");
        }
        else if(m_layouts.get(page_index) == R.layout.view_tutorials_remove_blemishes || m_layouts.get(page_index) == R.layout.view_tutorials_remove_blemishes_mw){
            String path = "android.resource://" + m_context.getPackageName() + "/2131361793";
            View video = page.findViewById(R.id.videoView);
            video.setTag(path);
            prepareVideo(page, path, R.drawable.remove_blemishes_thumbnail);

            page.findViewById(R.id.btnReadMore).setOnClickListener(this);
            page.findViewById(R.id.btnReadMore).setTag("4");
        }
        else if(m_layouts.get(page_index) == R.layout.view_tutorials_using_clone_stamp || m_layouts.get(page_index) == R.layout.view_tutorials_using_clone_stamp_mw){
            String path = "android.resource://" + m_context.getPackageName() + "/2131361794";
            View video = page.findViewById(R.id.videoView);
            video.setTag(path);
            prepareVideo(page, path, R.drawable.using_clone_stamp_thumbnail);

            page.findViewById(R.id.btnReadMore).setOnClickListener(this);
            page.findViewById(R.id.btnReadMore).setTag("5");
        }

        // The steps below apply to tutorial pages only, and they assume the page has a scroll, a
        // buttonsContainer and a resizablePanel.
        if(m_layouts.get(page_index) != R.layout.view_tutorials_main_quick && m_layouts.get(page_index) != R.layout.view_tutorials_main_quick_mw) {
            m_panel = page.findViewById(R.id.panelMore);
            if(m_panel != null) {
                // Starts the panel collapsed; onClick later resizes it to WRAP_CONTENT to open it.
                m_panel.resizeTo(0, 0);
            }
            m_scroll = page.findViewById(R.id.scroll);
            m_btn_container = page.findViewById(R.id.buttonsContainer);

            //RTL
            m_resizable_panel = page.findViewById(R.id.resizablePanel);
            // In RTL, rows are mirrored by reversing the child order of each LinearLayout. The
            // body is the first child of the resizable panel, or its second child when the first
            // one is a FrameLayout.
            if(Device.isInRightToLeftMode(m_context)){
                ViewGroup root = (ViewGroup)(((ViewGroup) m_resizable_panel).getChildAt(0));
                if(root.getChildAt(0) instanceof FrameLayout)
                    root = (ViewGroup)root.getChildAt(1);

                //main body
                for(int i = 0; i < root.getChildCount(); ++i){
                    if(root.getChildAt(i) instanceof  LinearLayout)
                        swapChildViews((ViewGroup)root.getChildAt(i));
                }

                //read more body
                root = page.findViewById(R.id.panelMore);
                // Children 0 and 1 of the panel are skipped. For each later ViewGroup child, its
                // first child is reversed, then each LinearLayout inside its second child, then
                // its third child if that is a LinearLayout.
                for(int i = 2; i < root.getChildCount(); ++i){
                    if(root.getChildAt(i) instanceof ViewGroup) {
                        ViewGroup child = (ViewGroup) root.getChildAt(i);

                        swapChildViews((ViewGroup)child.getChildAt(0));

                        ViewGroup container = (ViewGroup)child.getChildAt(1);
                        //swap by elements
                        for(int j = 0; j < container.getChildCount(); ++j){
                            if(container.getChildAt(j) instanceof  LinearLayout)
                                swapChildViews((ViewGroup)container.getChildAt(j));
                        }

                        ViewGroup container1 = (ViewGroup)child.getChildAt(2);
                        if(container1 != null && container1 instanceof LinearLayout)
                            swapChildViews(container1);
                    }
                }
                //swap children of Read more 'button'
                ViewGroup swap_read_more = page.findViewById(R.id.btnReadMore);
                // Reverses the icon and text inside the Read more button.
                swap_read_more = (ViewGroup)swap_read_more.getChildAt(0);
                swapChildViews(swap_read_more);
            }

            //show step numbers
            setStepNumber(page);
            // The panel lies inside the page, so the first call numbers every step on the page and
            // this call numbers the panel's steps again from 1.
            setStepNumber(m_panel);

            //top margin for steps in non-Cyrillic languages
            setTopPaddingForSteps(page);

            // Light font for the panel text, replacing the Regular font applied at the start.
            Fonts.applyFontToViewHierarchy(m_panel, Fonts.get(m_context, "fonts/Roboto-Light.ttf"));
        }

        //specific font for non-Cyrillic language
        int[] ids = {R.id.step, R.id.title, R.id.tutorial};
        // Step, title and tutorial labels use Baron Neue in lowercase outside Cyrillic and
        // Roboto Medium in uppercase in Cyrillic.
        if(!Fonts.isCyrillic())
            Fonts.applyFontToViewsWithIds(page, ids, Fonts.get(m_context, "fonts/Baron-Neue.otf"), Fonts.TO_LOWERCASE);
        else
            Fonts.applyFontToViewsWithIds(page, ids, Fonts.get(m_context, "fonts/Roboto-Medium.ttf"), Fonts.TO_UPPERCASE);
    }

    /**
     * Reverses the child order: [A, B, C] is copied into the array as [C, B, A], then the children
     * are removed and added back in that order. Each child keeps its own layout params. An empty
     * parent is left unchanged.
     */
    private void swapChildViews(ViewGroup parent){
        View[] childs = new View[parent.getChildCount()];
        for(int i = 0; i < parent.getChildCount(); ++i) childs[parent.getChildCount()-i-1] = parent.getChildAt(i);

        parent.removeAllViews();

        for(int i = 0; i < childs.length; ++i) parent.addView(childs[i]);
    }

    private void setStepNumber(View v){
        // Each "step" label becomes the localized step word plus a 1-based index, such as "<step>
        // 2".
        ArrayList<TextView> list = Fonts.getAllTextViewsWithSameIds(v, R.id.step);
        for(int i = 0; i < list.size(); ++i){
            list.get(i).setText(m_context.getResources().getString(R.string.ios_step_231d612) + " " + (i+1));
        }
    }

    private void setTopPaddingForSteps(View v){
        // Outside Cyrillic, each step label gets a 1dp top margin, replacing any earlier value.
        // Each label must have FrameLayout params, or the cast throws.
        ArrayList<TextView> list = Fonts.getAllTextViewsWithSameIds(v, R.id.step);
        for(int i = 0; i < list.size(); ++i){
            if(!Fonts.isCyrillic()){
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) list.get(i).getLayoutParams();
                flp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, m_context.getResources().getDisplayMetrics());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.btnRemoveObjects) {
            // Each tutorial button pushes its page. It uses the "_mw" layout on a portrait tablet
            // not shown in a window, the same test TutorialsActivity uses when restoring a page.
            if (!((TR4Activity) m_context).isShowInWindow() && Device.getOrientation(m_context) == Configuration.ORIENTATION_PORTRAIT &&
                    Device.getRealType(m_context) == Device.TABLET)
                addPage(R.layout.view_tutorials_remove_objects_mw);
            else
                addPage(R.layout.view_tutorials_remove_objects);
        }
        else if(id == R.id.btnRemoveLines){
            if (!((TR4Activity) m_context).isShowInWindow() && Device.getOrientation(m_context) == Configuration.ORIENTATION_PORTRAIT &&
                    Device.getRealType(m_context) == Device.TABLET)
                addPage(R.layout.view_tutorials_remove_lines_mw);
            else
                addPage(R.layout.view_tutorials_remove_lines);
        }
        else if(id == R.id.btnRemoveObjectsQuick) {
            if (!((TR4Activity) m_context).isShowInWindow() && Device.getOrientation(m_context) == Configuration.ORIENTATION_PORTRAIT &&
                    Device.getRealType(m_context) == Device.TABLET)
                addPage(R.layout.view_tutorials_remove_objects_quick_mw);
            else
                addPage(R.layout.view_tutorials_remove_objects_quick);
        }else if(id == R.id.btnRemoveBlemishes) {
            if (!((TR4Activity) m_context).isShowInWindow() && Device.getOrientation(m_context) == Configuration.ORIENTATION_PORTRAIT &&
                    Device.getRealType(m_context) == Device.TABLET)
                addPage(R.layout.view_tutorials_remove_blemishes_mw);
            else
                addPage(R.layout.view_tutorials_remove_blemishes);
        }else if(id == R.id.btnClone) {
            if (!((TR4Activity) m_context).isShowInWindow() && Device.getOrientation(m_context) == Configuration.ORIENTATION_PORTRAIT &&
                    Device.getRealType(m_context) == Device.TABLET)
                addPage(R.layout.view_tutorials_using_clone_stamp_mw);
            else
                addPage(R.layout.view_tutorials_using_clone_stamp);
        }
        else if(id == R.id.btnReadMore && m_panel != null){
            // The button's selected state tracks the panel: not selected means closed, so this
            // click opens the panel.
            boolean is_selected = v.isSelected();

            //change button text
            if(!is_selected) ((TextView)v.findViewById(R.id.title)).setText(R.string.ios_back_to_video_7e532e2);
            else ((TextView)v.findViewById(R.id.title)).setText(R.string.ios_read_more_dd30da4);

            //reapply font
            if(!Fonts.isCyrillic())
                Fonts.applyFontToViewsWithIds(v, new int[]{R.id.title}, Fonts.get(m_context, "fonts/Baron-Neue.otf"), Fonts.TO_LOWERCASE);
            else
                Fonts.applyFontToViewsWithIds(v, new int[]{R.id.title}, Fonts.get(m_context, "fonts/Roboto-Medium.ttf"), Fonts.TO_UPPERCASE);

            // Taken before resizing. Closing scrolls back to 0, and opening scrolls to the button
            // container's top.
            int scroll_to = is_selected ? 0 : m_btn_container.getTop();

            // A width of WRAP_CONTENT opens the panel and 0 closes it. The listener runs once the
            // resize animation has finished.
            m_panel.resizeTo(is_selected ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, 0, new AnimationEndListener() {
                @Override
                public void complete() {
                    //scroll once the resized panel has been laid out
                    m_scroll.post(new Runnable() {
                        @Override
                        public void run() {
                            //increase height spacer if panel's height < buttons's container's position
                            if(!is_selected) {
                                // If the open panel is shorter than the button container's top, a
                                // spacer fills the gap so the scroll can reach scroll_to. For
                                // example, panel 300 and top 800 give a 500-pixel spacer.
                                int panel_h = m_panel.getHeight();
                                int page_h = m_btn_container.getTop();
                                if (panel_h < page_h) {
                                    m_scroll.findViewById(R.id.heightSpacer).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (page_h - panel_h)));
                                }
                            }

                            m_scroll.smoothScrollTo(0, scroll_to);
                        }
                    });
                }
            });

            // Flipped after the resize starts; the posted code uses the captured is_selected, not
            // this new state.
            v.setSelected(!is_selected);

            ((TutorialsActivity) m_context).m_expanded = !is_selected;
        }

        // Any click other than Read more, such as opening a new tutorial, clears the expanded
        // flag.
        if(id != R.id.btnReadMore) ((TutorialsActivity) m_context).m_expanded = false;
    }

    private void prepareVideo(final View page, final String path, final int thumb_id){
        // The video view is made INVISIBLE and sized only inside the posted runnable, once the
        // view has been measured.
        final View video = page.findViewById(R.id.videoView);
        video.setVisibility(View.INVISIBLE);
        video.post(new Runnable() {
            @Override
            public void run() {
                // Width-to-height ratio of the video; height is derived from width, so a width of
                // 1000 gives a height of 671. dy is how much shorter the video becomes than its
                // measured height.
                float ratio = 1.4888338f;
                int height = (int) (video.getWidth() / ratio);
                int width = video.getWidth();
                int video_h_at_start = video.getHeight();
                int dy = video.getHeight() - height;
                boolean multi_window = false;

                //multi-window
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) multi_window = ((Activity)m_context).isInMultiWindowMode();

                // Portrait tablet in multi-window: the video gets only the height left after the
                // title (with its margins) and the buttons, and dy is 0 unless the video has to
                // shrink.
                if (!((TR4Activity) m_context).isShowInWindow() && multi_window && Device.getOrientation(m_context) == Configuration.ORIENTATION_PORTRAIT &&
                        Device.getRealType(m_context) == Device.TABLET) {
                    //simulate TR window height
                    dy = 0;
                    int window_height = ((View) m_scroll.getParent()).getHeight();
                    int title_height = page.findViewById(R.id.title).getHeight() +
                                    ((LinearLayout.LayoutParams) page.findViewById(R.id.title).getLayoutParams()).topMargin +
                                    ((LinearLayout.LayoutParams) page.findViewById(R.id.title).getLayoutParams()).bottomMargin;
                    int container_height = m_btn_container.getHeight();

                    int available = window_height - title_height - container_height;

                    // A video that is too tall is fitted to the available height, and to 85% of
                    // the container width if it becomes too wide. For example, available 400 gives
                    // width 595; with a container width of 500, the size becomes 425 by 285.
                    if(height > available){
                        int cont_w = ((View)video.getParent()).getWidth();
                        ((View)video.getParent()).getHeight();

                        int v_h = available;

                        int v_w = (int)(v_h*ratio);
                        if(v_w >= cont_w){
                            v_w = (int)(cont_w*0.85);
                            v_h = (int)(v_w/ratio);
                        }
                        dy = video_h_at_start - v_h;
                        width = v_w;
                        height = v_h;
                    }
                }
                else if (!((TR4Activity) m_context).isShowInWindow() && multi_window && Device.getOrientation(m_context) == 0 &&
                        Device.getRealType(m_context) == Device.TABLET) {
                    //simulate TR window height
                    int p_w = m_scroll.getWidth();
                    // For this orientation value, when the scroll view's height-to-width ratio is
                    // below 1.3, the video takes 75% of the container width. For example, 1200 /
                    // 1000 = 1.2 with a container of 800 gives a 600 by 403 video.
                    int p_h = m_scroll.getHeight();
                    int cont_w = ((View)video.getParent()).getWidth();

                    float rat = (float)p_h /(float)p_w;
                    if(rat < 1.3){
                        int v_w = (int)(cont_w*0.75);
                        int v_h = (int)(v_w/ratio);

                        dy = video_h_at_start - v_h;
                        width = v_w;
                        height = v_h;
                    }
                }

                // In multi-window on a device that is not a tablet, the video collapses to 0
                // height, and dy becomes its whole starting height.
                if(multi_window && Device.getRealType(m_context) != Device.TABLET){
                    height = 0;
                    dy = video_h_at_start;
                }

                // The same params object sizes and centres both the video and its thumbnail, so
                // they always match.
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
                video.setLayoutParams(flp);
                ImageView image = page.findViewById(R.id.thumbnailView);
                image.setImageDrawable(page.getResources().getDrawable(thumb_id));
                image.setLayoutParams(flp);

                //tablet shown in a window: align video to the bottom and cut its container
                int cut_video = 0;
                // Tablet shown in a window: the video and thumbnail are aligned to the bottom, and
                // their parent is shortened by the cutting dimension, which cuts off part of the
                // video.
                if(Device.getType(m_context) == Device.TABLET && ((TR4Activity) m_context).isShowInWindow()) {
                    cut_video = (int) m_context.getResources().getDimension(R.dimen.tutorials_video_cutting);
                    ((FrameLayout.LayoutParams)video.getLayoutParams()).gravity = Gravity.BOTTOM;
                    ((FrameLayout.LayoutParams)image.getLayoutParams()).gravity = Gravity.BOTTOM;
                    ((View)video.getParent()).setLayoutParams(new LinearLayout.LayoutParams(video.getWidth(), height - cut_video));
                }

                //set space for containers
                int space = 0;
                // Position of the button container's bottom within the page, reduced by any cut,
                // so it matches the resized layout.
                int button_pos_y = getViewBottomPos(m_btn_container, page);
                if(Device.getType(m_context) == Device.TABLET && ((TR4Activity) m_context).isShowInWindow())
                    button_pos_y -= cut_video;
                int window_height = ((View) m_scroll.getParent()).getHeight();

                // The gap left under the buttons after the video shrinks by dy. For example, a
                // button position of 900, dy 100 and window height 1000 give space 200.
                if (button_pos_y - dy < window_height) {
                    space = window_height - button_pos_y + dy;
                }

                // Spare space grows the resizable panel, and the step rows then get extra bottom
                // margin.
                if(space > 0){
                    //resize resizable container
                    m_resizable_panel.setLayoutParams(new LinearLayout.LayoutParams(m_resizable_panel.getWidth(), m_resizable_panel.getHeight()+space));
                    //add free space into containers
                    ViewGroup resizable_body = (ViewGroup)((ViewGroup) m_resizable_panel).getChildAt(0);
                    // On a portrait tablet not shown in a window, the rows sit in the body's
                    // second child.
                    if (!((TR4Activity) m_context).isShowInWindow() && Device.getOrientation(m_context) == Configuration.ORIENTATION_PORTRAIT &&
                            Device.getRealType(m_context) == Device.TABLET) {
                        if(resizable_body.getChildCount() > 0 && resizable_body.getChildAt(1) instanceof ViewGroup)
                            resizable_body = (ViewGroup)resizable_body.getChildAt(1);
                    }

                    // ll_count includes the last child even though it gets no margin, so the total
                    // margin added is less than space.
                    int child_count = resizable_body.getChildCount();
                    int ll_count = 0; //only Linear Layouts count
                    for (int i = 0; i < child_count; ++i) {
                        if (resizable_body.getChildAt(i) instanceof LinearLayout)
                            ++ll_count;
                    }

                    for (int i = 0; i < child_count; ++i) {
                        if (resizable_body.getChildAt(i) instanceof LinearLayout) {
                            if (i != child_count - 1) {
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) resizable_body.getChildAt(i).getLayoutParams();

                                int max_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, m_context.getResources().getDisplayMetrics());
                                int calc_margin = space / ll_count;

                                // Each LinearLayout except the body's last child gets min(space /
                                // ll_count, 12dp) more bottom margin. With space 200, 4 rows and
                                // 12dp = 36 pixels, each row gets 36 rather than 50.
                                lp.bottomMargin += (calc_margin >= max_margin ? max_margin : calc_margin);
                                resizable_body.getChildAt(i).setLayoutParams(lp);
                            }
                        }
                    }
                } //need free space

                // The value passed to setMinYScroll is 0 in multi-window on a device that is not a
                // tablet. Otherwise it is the scroll view's height minus the button container's
                // height.
                if (multi_window && Device.getRealType(m_context) != Device.TABLET)
                    ((TutorialsScrollView)m_scroll).setMinYScroll(0);
                else
                    ((TutorialsScrollView)m_scroll).setMinYScroll(m_scroll.getHeight()-m_btn_container.getHeight());
            }
        });
    }

    /**
     * Recursively adds v's bottom and the bottoms of its ancestors, and ends with the top of the
     * ancestor whose parent is terminal or the root view. For example, a container with bottom 300
     * inside a view whose top in the page is 500 gives 800.
     */
    private int getViewBottomPos(View v, View terminal){
        if(v.getParent() == v.getRootView() || v.getParent() == terminal) return v.getTop();

        return v.getBottom() + getViewBottomPos((View)v.getParent(), terminal);
    }

    @Override
    protected void addPage(int layout_id) {
        // After the page is added, the header is changed to the tutorials title.
        super.addPage(layout_id);
        updateBtnBackText();
    }

    private void updateBtnBackText(){
        // The header is looked up in the pager's parent, and its case follows the same Cyrillic
        // rule as the labels: upper case in Cyrillic, lower case otherwise.
        TextView back = ((ViewGroup)m_pager.getParent()).findViewById(R.id.viewHeader);
        back.setText(R.string.ios_tutorials_7ef0569);
        if(!Fonts.isCyrillic())
            Fonts.setLowercase(back);
        else
            Fonts.setUppercase(back);
    }
}
