/*
 * Base activity for video screens, holding view references that subclasses fill by calling the
 * init methods after setting a layout that contains the looked-up ids. initVideoView prepares the
 * Vitamio VideoView and its loading overlay. initLeftLayout and initRightLayout bind the video and
 * list containers, and initFloatLayout binds the overlay icons and the chat input.
 * initMDanmakuView hands the danmaku view to the DanmakuHandler singleton, and initViewPager
 * builds the chat and audience pager. The init methods look up views and set content but attach no
 * listeners, so subclasses wire behavior to the public fields.
 */
package com.privedor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privedor.R;
import com.privedor.adapter.MyFragmentPagerAdapter;
import com.privedor.danmaku.DanmakuHandler;
import com.privedor.event.Comm;
import com.privedor.fragment.AudienceFragment;
import com.privedor.fragment.ChatFragment;

import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * Extends FragmentActivity so getSupportFragmentManager can back the pager adapter built in
 * initViewPager.
 */
public class VideoParentActivity extends FragmentActivity {
    protected VideoView mVideoView;
    protected TextView progressBar_title;
    /**
     * Set to 1 by initVideoView; nothing else in this class reads or changes it.
     */
    protected int mLayout;
    /**
     * Never assigned in this class, so it stays null unless a subclass creates it.
     */
    protected PopupWindow window;
    /**
     * Each public view field stays null until the init method that looks it up has run after
     * setContentView.
     */
    public View top, bottom, liaotian_input_layout,send_msg_linear_1;
    public EditText liaotian_msg;
    public TextView txtZan, liaotianTv, guanzhongTv;
    public IDanmakuView mDanmakuView;
    public FrameLayout giftContent, content;
    public View group_liner_video, liner_video, linear_channel, linear_channel_1,image_vote;
    public ImageView check_danmu, biaoqing,levelUp;
    public View liner_liebiao, liner_liebiao_liaotian, chatlanguage_expre_image_liner,
            chatlanguage_edit_mage_liner;
    public ImageView liaotian, popupwindowzhezhao,image_task,image_dingyue,image_choujiang,
    image_personalcenter, liaotian_image;
    public LinearLayout liaotianLl, guanzhongLl,hldMatching_options,hldMatching_100
    ,hldMatching_500,one_to_one;
    public ImageView channel_image, register,image_recharge,
            sliding_image, dashang_10, guanzhong_image, image_hld,image_air,
            image_gift,image_card;
    public View reward_image;
    public TextView volumeBrightnessShow;
    protected TextView channel_video_name;
    /**
     * ViewPager
     */
    public ViewPager mPager;

    /**
     * Fragment
     */
    public AudienceFragment audienceFragment;
    public ChatFragment chatFragment;
    protected View videoLoading;
    private int currIndex = 0;// 當前界面

    /**
     * Needs video_loading, progressBar_title and surface_view in the current layout; if
     * progressBar_title is missing, findViewById returns null and setText throws.
     */
    protected void initVideoView() {
        videoLoading = findViewById(R.id.video_loading);
        progressBar_title = (TextView) findViewById(R.id.progressBar_title);
        progressBar_title.setText(R.string.lodinng_video);
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        mVideoView.setBufferSize(2569);
        mLayout = 1;
    }

    /**
     * Only looks the containers up; nothing is shown, hidden or resized here.
     */
    protected void initLeftLayout() {
        group_liner_video = findViewById(R.id.group_liner_video);
        liner_video = findViewById(R.id.liner_video);
        giftContent = (FrameLayout) findViewById(R.id.giftContent);
    }

    /**
     * Binds the list area and the two tab headers, chat and audience, that sit above the pager.
     */
    protected void initRightLayout() {
        content = (FrameLayout) findViewById(R.id.content);
        liner_liebiao = findViewById(R.id.liner_liebiao);

        liner_liebiao_liaotian = findViewById(R.id.liner_liebiao_liaotian);
        liaotianLl = (LinearLayout) findViewById(R.id.liaotianLl);
        guanzhongLl = (LinearLayout) findViewById(R.id.guanzhongLl);
        liaotianTv = (TextView) findViewById(R.id.liaotianTv);
        guanzhongTv = (TextView) findViewById(R.id.guanzhongTv);
    }

    /**
     * Binds the floating overlay: the match options, the action icons, the chat input row, the top
     * and bottom banners and the volume/brightness readout. Views kept as plain View are stored
     * without a cast, so their widget type in the layout can change freely.
     */
    protected void initFloatLayout() {
        image_vote=findViewById(R.id.image_vote);
        image_hld=(ImageView) findViewById(R.id.image_hld);
        image_air=(ImageView) findViewById(R.id.image_air);
        image_card=(ImageView) findViewById(R.id.image_card);
        
        hldMatching_options=(LinearLayout) findViewById(R.id.hldMatching_options);
        hldMatching_100=(LinearLayout) findViewById(R.id.hldMatching_100);
        hldMatching_500=(LinearLayout) findViewById(R.id.hldMatching_500);
        one_to_one=(LinearLayout) findViewById(R.id.one_to_one);
        channel_image = (ImageView) findViewById(R.id.channel_image);
        txtZan = (TextView) findViewById(R.id.txtZan);
        image_task=(ImageView) findViewById(R.id.image_task);
        image_dingyue=(ImageView) findViewById(R.id.image_dingyue);
        image_choujiang=(ImageView) findViewById(R.id.image_choujiang);
        image_personalcenter=(ImageView) findViewById(R.id.image_personalcenter);
        
        biaoqing = (ImageView) findViewById(R.id.biaoqing);
        liaotian_msg = (EditText) findViewById(R.id.liaotian_msg);
        chatlanguage_expre_image_liner = findViewById(R.id.chatlanguage_expre_image_liner);
        chatlanguage_edit_mage_liner = findViewById(R.id.chatlanguage_edit_mage_liner);
        send_msg_linear_1 = findViewById(R.id.send_msg_linear_1);
        channel_video_name = (TextView) findViewById(R.id.channel_video_name);
        check_danmu = (ImageView) findViewById(R.id.check_danmu);
        liaotian = (ImageView) findViewById(R.id.liaotian);
        top = findViewById(R.id.topBanner);
        bottom = findViewById(R.id.bottomBanner);
        popupwindowzhezhao = (ImageView) findViewById(R.id.popupwindowzhezhao);
        liaotian_input_layout = findViewById(R.id.liaotian_input_layout);
        linear_channel_1 = findViewById(R.id.linear_channel_1);
        volumeBrightnessShow = (TextView) findViewById(R.id.volumeBrightnessShow);
        levelUp = (ImageView) findViewById(R.id.levelUp);
        image_gift=(ImageView) findViewById(R.id.image_gift);
        reward_image = findViewById(R.id.reward_image);
    }

    /**
     * Must run after the layout is set. DanmakuHandler receives the view together with an
     * InputStream opened on R.raw.comments, which is passed straight on and not closed here.
     */
    protected void initMDanmakuView() {
        // 初始化弹幕库
        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
        DanmakuHandler.getInstance().initDanmaku(mDanmakuView,
                getResources().openRawResource(R.raw.comments));

    }

    /**
     * Builds a pager with two pages: chatFragment, then audienceFragment with its arguments.
     */
    protected void initViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        ArrayList<Fragment> fragmentsList = new ArrayList<>();
        chatFragment = new ChatFragment();
        audienceFragment = new AudienceFragment();
        Bundle bundle = new Bundle();
        // The room id is read from the stored user info when the pager is built, so
        // AudienceFragment sees the room as it was at that moment.
        bundle.putInt("roomId", Comm.getUserInfo(this).getRoomId());
        audienceFragment.setArguments(bundle);

        fragmentsList.add(chatFragment);
        fragmentsList.add(audienceFragment);

        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
                fragmentsList));

        // Index 0 is chatFragment; the audience list is index 1.
        mPager.setCurrentItem(0);// 第幾個
    }


}
