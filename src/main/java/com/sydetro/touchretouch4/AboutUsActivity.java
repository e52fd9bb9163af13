/*
 * Builds the Info screen in code: a FrameLayout root holds an InformationWindow whose pager pages
 * inflate view_about_us, and each page wires the nine ENTRIES buttons to this activity as their
 * click listener. onClick maps each button id to the matching TouchRetouch4Social call, with this
 * activity as context.
 */
package com.sydetro.touchretouch4;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The Info screen: one entry per TouchRetouch4Social action, in the same window as Welcome and
 * Tutorials.
 */
public class AboutUsActivity extends TR4Activity {
    /**
     * Every id here must exist in view_about_us, since initPage calls setOnClickListener on
     * findViewById's result with no null check. Each id also needs a case in onClick.
     */
    private static final int[] ENTRIES = {R.id.btnRateUs, R.id.btnReportProblem, R.id.btnSuggestFeature,
            R.id.btnTellAFriend, R.id.btnFacebook, R.id.btnTwitter, R.id.btnInstagram, R.id.btnWebsite, R.id.btnMoreApps};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_root = new FrameLayout(this);
        InformationWindow info = new InformationWindow(this, m_root, false);
        info.setTitle(R.string.ios_info_86cb660);
        info.setAdapter(new InformationWindowAdapter(this, info.getViewPager(), R.layout.view_about_us) {
            @Override
            protected void initPage(View page, int page_index) {
                for (int id : ENTRIES) {
                    page.findViewById(id).setOnClickListener(AboutUsActivity.this);
                }
            }
        });
        setCustomContentView(m_root);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRateUs: TouchRetouch4Social.rateUs(this); break;
            case R.id.btnReportProblem: TouchRetouch4Social.reportProblem(this); break;
            case R.id.btnSuggestFeature: TouchRetouch4Social.suggestFeature(this); break;
            case R.id.btnTellAFriend: TouchRetouch4Social.tellAFriend(this); break;
            case R.id.btnFacebook: TouchRetouch4Social.likeUsOnFacebook(this); break;
            case R.id.btnTwitter: TouchRetouch4Social.followUsOnTwitter(this); break;
            case R.id.btnInstagram: TouchRetouch4Social.followUsOnInstagram(this); break;
            case R.id.btnWebsite: TouchRetouch4Social.visitWebsite(this); break;
            case R.id.btnMoreApps: TouchRetouch4Social.moreApps(this); break;
            // Any other id goes to TR4Activity's own onClick.
            default: super.onClick(v); break;
        }
    }
}
