/*
 * Runs the home screen: a grid of rooms loaded by room type, a scrolling notice banner, and
 * buttons that open settings, subscriptions, voting and video playback. onCreate finds the views
 * and sets the listeners, logs a saved user back in on a worker thread, deletes downloaded APKs,
 * and opens any room left in the setup under roomId. onResume calls initChannelImage, which
 * fetches a RoomSet on a worker thread and passes it to an AsyncTask whose onPostExecute fills the
 * grid, picks the room type on the first load, and stores the notice and vote state in static
 * fields. The onUpdateImage flag lets only one load run at a time, and stopping twice at the
 * bottom of the grid switches between room types 1 and 2.
 */
package com.privedor.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.adapter.GridViewAdapter;
import com.privedor.adapter.MyHorizontalScrollAdapter;
import com.privedor.bean.AnimateBean;
import com.privedor.bean.Room;
import com.privedor.bean.RoomListBean;
import com.privedor.bean.RoomSet;
import com.privedor.bean.SetUp;
import com.privedor.bean.UserInfo;
import com.privedor.cache.FileCache;
import com.privedor.config.Global;
import com.privedor.customcomponent.MyHorizontalScrollView;
import com.privedor.customview.ScrollUpTextView;
import com.privedor.event.Comm;
import com.privedor.event.Interface;
import com.privedor.event.Login;
import com.privedor.event.UpdateManager;
import com.privedor.event.WelcomeImageManager;
import com.privedor.util.AnimateUtils;
import com.privedor.util.Checks;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each asynchronous step reads the destroy flag, which this class never sets, and stops before
 * touching views once it is true.
 */
public class IndexActivity extends ParentActivity {

    private GridViewAdapter mAdapter;
    private GridView gridView;
    /**
     * Holds the notice text from the last completed load, with '|' already turned into newlines,
     * or null when that load carried no notice. It is static, so it outlives this instance and
     * each load overwrites it.
     */
    public static String gonggao = null;
    /**
     * Copied from getVoteEnable on every completed load. A value of 0 is the one that shows the
     * vote button for a logged-in user; it starts at 1.
     */
    public static int voteEnable = 1;
    /**
     * Sent as huodongid in the vote page URL. While it is 0 (its start value, or what the last
     * load returned) a tap on the vote button does nothing.
     */
    public static int voteHuodongId = 0;
    private List list;
    public FrameLayout listContent, content;
    private LayoutInflater mInflater;
    public TextView progressBar_title;
    public View progressBar_content;
    public ScrollUpTextView activity_msg_textview;
    public View logo;
    public View image_setting;
    public View image_dingyue;
    private View image_vote;
    /**
     * Used only to slide a new horizontal room list in from the bottom of listContent.
     */
    private AnimateUtils animateUtils = new AnimateUtils();
    public View gongGaoBanner;
    public View nullListContent;
    /**
     * Maps a room type to the scroll view and adapter that LoadRoomListTask built for it.
     */
    private Map<Integer, RoomListBean> listMap = new HashMap<Integer, RoomListBean>();
    /**
     * The room list now inside listContent. When it is null, LoadRoomListTask builds a new list;
     * ClearRoomListTask sets it back to null.
     */
    private RoomListBean currentRoomListBean;
    ImageView roomTypeChange_game, roomTypeChange_meinv;

    /**
     * Stays -1 until the first load. That load sends -1 to getChannle, and the type the server
     * returns then fixes the value at 1 or 2. The toggles and the bottom-scroll switch only move
     * it between 1 and 2.
     */
    int roomListType = -1;

    /**
     * The last visible position and its screen y, saved the first time the grid stops at its
     * bottom. Every other idle stop resets both to 0.
     */
    int getLastVisiblePosition = 0, lastVisiblePositionY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Comm.initStatusBar(this);
        this.setContentView(R.layout.activity_index);
        gridView = (GridView) this.findViewById(R.id.gridview);
        progressBar_content = this.findViewById(R.id.progressBar_content);
        progressBar_title = (TextView) this.findViewById(R.id.progressBar_title);
        // The loading title is shared by every load and clear step; only its text changes between
        // them.
        progressBar_title.setTextColor(this.getResources().getColor(R.color.lightblack));
        activity_msg_textview = (ScrollUpTextView) this.findViewById(R.id.activity_msg_textview);
        activity_msg_textview.setVisibility(View.GONE);
        image_setting = this.findViewById(R.id.image_setting);
        image_setting.setVisibility(View.VISIBLE);
        image_dingyue = this.findViewById(R.id.image_dingyue);
        image_dingyue.setVisibility(View.VISIBLE);
        gongGaoBanner = this.findViewById(R.id.gongGaoBanner);
        nullListContent = this.findViewById(R.id.nullListContent);
        logo = this.findViewById(R.id.logo);
        content = (FrameLayout) this.findViewById(R.id.content);
        listContent = (FrameLayout) this.findViewById(R.id.listContent);
        logo.setVisibility(View.VISIBLE);
        mInflater = LayoutInflater.from(IndexActivity.this);
        roomTypeChange_game = (ImageView) this.findViewById(R.id.roomTypeChange_game);
        roomTypeChange_meinv = (ImageView) this.findViewById(R.id.roomTypeChange_meinv);
        try {
            getPackageManager().getPackageInfo("com.privedor", PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A user id of 0 means nobody is logged in, so the click opens the not-logged-in screen
        // instead.
        image_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = Comm.getUserInfo(IndexActivity.this);
                if (userInfo.getId() != 0) {
                    Intent intent = new Intent();
                    intent.setClass(IndexActivity.this, IsLoggendActivity.class);
                    IndexActivity.this.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(IndexActivity.this, NotLoggendActivity.class);
                    IndexActivity.this.startActivity(intent);
                }
            }
        });

        image_dingyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(IndexActivity.this, DingyueActivity.class);
                IndexActivity.this.startActivity(intent);
            }
        });

        // Reloads the current type. While a load is running it shows the loading toast instead of
        // starting a second fetch.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onUpdateImage)
                    Comm.toastMessage(IndexActivity.this.getResources().getString(R.string.lodinng_channel));
                else
                    initChannelImage(roomListType, false);
            }
        });

        // Picks type 2 and swaps both images, so only one option looks selected before the reload.
        roomTypeChange_game.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (onUpdateImage)
                    Comm.toastMessage(IndexActivity.this.getResources().getString(R.string.lodinng_channel));
                else {
                    roomListType = 2;
                    roomTypeChange_meinv.setImageResource(R.drawable.girl_options_uncheck);
                    roomTypeChange_game.setImageResource(R.drawable.game_options_selected);
                    initChannelImage(roomListType, true);
                }
            }

        });

        // Same as the game option, but for type 1 with the images swapped the other way.
        roomTypeChange_meinv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (onUpdateImage)
                    Comm.toastMessage(IndexActivity.this.getResources().getString(R.string.lodinng_channel));
                else {
                    roomListType = 1;
                    roomTypeChange_meinv.setImageResource(R.drawable.girl_options_selected);
                    roomTypeChange_game.setImageResource(R.drawable.game_options_uncheck);
                    initChannelImage(roomListType, true);
                }
            }

        });

        checkPhonePwd();//每次启动程序时，已登录的用户用保存的登录码重新登录
        deleteApk();//清除存储空间内所有下载过的Apk文件
        WelcomeImageManager.getInstance().updateWelcome();
        // A roomId left in the setup is removed and saved before the player starts, so the next
        // onCreate does not open the same room again.
        SetUp setUp = Comm.getSetUp(IndexActivity.this);
        Integer roomId = (Integer) setUp.getData("roomId");
        if (roomId != null) {
            setUp.removeData("roomId");
            Comm.saveSetUp(setUp, IndexActivity.this);
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            bundle.putInt("roomId", roomId);
            intent.putExtras(bundle);
            intent.setClass(IndexActivity.this, VideoPlayActivity.class);
            startActivity(intent);
        }
        // Found after the other listeners but before any load result arrives, because the load
        // callbacks change its visibility.
        image_vote = this.findViewById(R.id.image_vote);

        image_vote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no vote id has been received yet (still 0), the tap is ignored.
                if (voteHuodongId != 0) {
                    UserInfo userInfo = Comm.getUserInfo(IndexActivity.this);
                    // The ids go through String.valueOf because MessageFormat would format a
                    // number with locale grouping, for example user id 12345 as "12,345" in the
                    // query string.
                    String paramUrl = MessageFormat.format("vote/voteIndex.htm?userid={0}&dengluma={1}&huodongid={2}", String.valueOf(userInfo.getId()), userInfo.getDengluma(), String.valueOf(voteHuodongId));
                    // The relative vote path is appended to Global.HOST to build the full address
                    // passed to BrowerVoteActivity as "url".
                    StringBuilder reqUrl = new StringBuilder(Global.HOST);
                    reqUrl.append(paramUrl);
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", reqUrl.toString());
                    intent.setClass(IndexActivity.this, BrowerVoteActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Switches the room type when the user drags past the bottom of the grid a second time.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Only an idle stop counts; scrolling while the finger moves is ignored.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // The last child is the bottom cell on screen, and its y on screen shows
                        // whether the grid moved between two stops.
                        View v = view.getChildAt(view.getChildCount() - 1);
                        // An empty grid has no row to measure.
                        if (v == null) {
                            return;
                        }
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
                        int y = location[1];
                        // The first stop at the bottom needs both the position and the y to differ
                        // from the saved pair. It saves them and returns, skipping the reset
                        // below. For example, if the last index is 19 at y 1500, the first stop
                        // saves 19 and 1500. A second drag that cannot move the grid stops again
                        // at 19 and 1500 and takes the next branch.
                        if (view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != y) {//第一次拖到底部

                            getLastVisiblePosition = view.getLastVisiblePosition();
                            lastVisiblePositionY = y;
                            return;
                        } else if (view.getLastVisiblePosition() == getLastVisiblePosition && lastVisiblePositionY == y) {

                            // Flips 1 to 2 or 2 to 1 and reloads. While the type is still -1 the
                            // switch does nothing.
                            if (roomListType == 1) {
                                roomListType = 2;
                                roomTypeChange_meinv.setImageResource(R.drawable.girl_options_uncheck);
                                roomTypeChange_game.setImageResource(R.drawable.game_options_selected);
                                initChannelImage(roomListType, true);
                            } else if (roomListType == 2) {
                                roomListType = 1;
                                roomTypeChange_meinv.setImageResource(R.drawable.girl_options_selected);
                                roomTypeChange_game.setImageResource(R.drawable.game_options_uncheck);
                                initChannelImage(roomListType, true);
                            }
                        }
                    }
                    // Reached on every idle stop except the saving return above, so a switch needs
                    // two idle stops in a row at the bottom with nothing in between.
                    getLastVisiblePosition = 0;
                    lastVisiblePositionY = 0;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Cleared first so each resume starts a new load, even if an earlier load never reached a
        // line that clears the flag.
        onUpdateImage = false;
        // Uses the current type; on the first resume this is -1 and the server chooses.
        initChannelImage(roomListType, false);

        UpdateManager.getInstance().checkVersion(this);
        // Keeps the subscribe button's visibility in step with the login state each time the
        // screen comes back.
        checkDingyueButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    boolean onUpdateImage = false;

    /**
     * Returns at once while a load is running or after destroy; otherwise it sets onUpdateImage
     * and starts a worker thread. That thread posts a clearing task, fetches the RoomSet with
     * Interface.getChannle, checks destroy again, and posts a second task that displays the
     * result. The flag is cleared only in the display branches, so any return on destroy leaves it
     * set until onResume resets it.
     */
    protected void initChannelImage(final int type, final boolean leaveAnimate) {
        if (onUpdateImage)
            return;
        if (destroy)
            return;
        onUpdateImage = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (destroy)
                    return;
                // Its background step does nothing. The task exists so onPostExecute empties the
                // current adapter and shows the loading panel on the UI thread, since this code
                // runs on the worker thread.
                AsyncTask<Void, Void, Void> clearasyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        if (mAdapter != null) {
                            mAdapter.clearn();
                        }
                        progressBar_title.setText(R.string.lodinng_channel);
                        progressBar_content.setVisibility(View.VISIBLE);

                    }
                };
                clearasyncTask.execute();

                // This blocking fetch runs on the worker thread, after the clearing task has been
                // queued.
                final RoomSet roomSet = Interface.getChannle(type);
                if (destroy)
                    return;
                AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);

                        if (destroy)
                            return;
                        progressBar_content.setVisibility(View.GONE);

                        // No answer after the retries: the grid stays empty and the next resume or
                        // type change loads again.
                        if (roomSet == null) {
                            Comm.toastMessage(getResources().getString(R.string.connect_error_toast));
                            onUpdateImage = false;
                            return;
                        }

                        // An empty list shows the placeholder and keeps the old adapter, which the
                        // clearing task has already emptied.
                        if (roomSet.getRoomList().size() == 0) {
                            nullListContent.setVisibility(View.VISIBLE);
                            onUpdateImage = false;
                        } else {
                            nullListContent.setVisibility(View.GONE);
                            // Each load creates a new adapter and sets it on the grid, replacing
                            // the one the clearing task emptied.
                            mAdapter = new GridViewAdapter(IndexActivity.this, roomSet.getRoomList(), R.layout.gridview_item);
                            gridView.setAdapter(mAdapter);
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Reads the mAdapter field when the click happens, so it
                                    // always uses the adapter of the latest load.
                                    if (mAdapter != null) {
                                        Room room = (Room) mAdapter.getItem(position);
                                        if (room != null) {
                                            Bundle bundle = new Bundle();
                                            Intent intent = new Intent();
                                            bundle.putInt("roomId", room.getId());
                                            bundle.putString("playPath", room.getVideosrc());
                                            bundle.putString("created", "false");
                                            intent.putExtras(bundle);
                                            intent.setClass(IndexActivity.this, VideoPlayActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            });
                            onUpdateImage = false;
                        }
                        // Only on the first load does the server's room type choose the selection:
                        // 1 picks the girl option, and any other value picks game.
                        if (roomListType == -1) {
                            if (roomSet.getRoomType() == 1) {
                                roomListType = 1;
                                roomTypeChange_meinv.setImageResource(R.drawable.girl_options_selected);
                                roomTypeChange_game.setImageResource(R.drawable.game_options_uncheck);
                            } else {
                                roomListType = 2;
                                roomTypeChange_meinv.setImageResource(R.drawable.girl_options_uncheck);
                                roomTypeChange_game.setImageResource(R.drawable.game_options_selected);
                            }
                        }
                        // '|' in the notice marks line breaks. For example, "A|B" becomes "A\nB"
                        // and is shown as the two-line list [A, B]; text with no '|' is shown as
                        // one line.
                        if (!Checks.isNull(roomSet.getGonggao())) {
                            gongGaoBanner.setVisibility(View.VISIBLE);
                            roomSet.setGonggao(roomSet.getGonggao().replaceAll("\\|", "\n"));
                            if (roomSet.getGonggao().indexOf("\n") == -1) {
                                ArrayList<String> list = new ArrayList<String>();
                                list.add(roomSet.getGonggao());
                                activity_msg_textview.setText(list);
                            } else {
                                String[] gonggaos = roomSet.getGonggao().split("\n");
                                ArrayList<String> list = new ArrayList<String>();
                                for (String gonggao : gonggaos) {
                                    list.add(gonggao);
                                }
                                activity_msg_textview.setText(list);
                            }
                            IndexActivity.gonggao = roomSet.getGonggao();
                        } else {
                            gongGaoBanner.setVisibility(View.GONE);
                            IndexActivity.gonggao = null;
                        }
                        // The vote id and flag from this load are stored in the static fields that
                        // the vote button click reads.
                        IndexActivity.voteHuodongId = roomSet.getVoteHuodongId();
                        UserInfo userinfo = Comm.getUserInfo(IndexActivity.this);
                        // The vote button shows only for a logged-in user (id not 0) and only when
                        // voteEnable is 0.
                        if (userinfo.getId() != 0) {
                            if (roomSet.getVoteEnable() == 0) {
                                image_vote.setVisibility(View.VISIBLE);
                            } else {
                                image_vote.setVisibility(View.GONE);
                            }
                        } else {
                            image_vote.setVisibility(View.GONE);
                        }
                        IndexActivity.voteEnable = roomSet.getVoteEnable();
                    }
                };
                // destroy is checked once more so no display task is queued for a screen that has
                // already closed.
                if (!destroy) {
                    asyncTask.execute();
                }
            }
        };

        thread.start();

    }

    /**
     * Its background step is empty; onPostExecute runs on the UI thread. It removes the current
     * horizontal list's children and listContent's views, sets currentRoomListBean to null, hides
     * the banner and shows the loading panel with the empty-list text.
     */
    private class ClearRoomListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (currentRoomListBean != null) {
                LinearLayout linearLayout = (LinearLayout) currentRoomListBean.getmHorizontalScrollView().findViewById(R.id.image_vote);
                linearLayout.removeAllViews();
                listContent.removeAllViews();
                currentRoomListBean = null;
            }
            gongGaoBanner.setVisibility(View.GONE);
            progressBar_title.setText(R.string.dingyue_listempty);
            progressBar_content.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds a horizontal room list for one type only while currentRoomListBean is null; otherwise
     * onPostExecute changes nothing, not even onUpdateImage. roomSet must not be null, because
     * getRoomList is called on it directly.
     */
    private class LoadRoomListTask extends AsyncTask<Void, Void, Void> {

        final int type;
        final RoomSet roomSet;

        LoadRoomListTask(int type, RoomSet roomSet) {
            this.type = type;
            this.roomSet = roomSet;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (destroy)
                return;
            if (currentRoomListBean == null) {

                listContent.removeAllViews();
                progressBar_content.setVisibility(View.GONE);
                if (roomSet.getRoomList().size() == 0) {
                    nullListContent.setVisibility(View.VISIBLE);
                } else {
                    // Both the adapter and the inflated scroll view are final, so the click
                    // listener and the animation thread can use them.
                    final MyHorizontalScrollAdapter mAdapter = new MyHorizontalScrollAdapter(IndexActivity.this, roomSet.getRoomList(), R.layout.activity_welcome);
                    final MyHorizontalScrollView mHorizontalScrollView = (MyHorizontalScrollView) mInflater.inflate(R.layout.activity_index, null);
                    mHorizontalScrollView.initDatas(mAdapter);
                    mHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
                        @Override
                        public void onClick(View view, int pos) {
                            if (mAdapter != null) {
                                Room room = (Room) mAdapter.getItem(pos);
                                if (room != null) {
                                    Bundle bundle = new Bundle();
                                    Intent intent = new Intent();
                                    bundle.putInt("roomId", room.getId());
                                    bundle.putString("playPath", room.getVideosrc());
                                    bundle.putString("created", "false");
                                    intent.putExtras(bundle);
                                    intent.setClass(IndexActivity.this, VideoPlayActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                    nullListContent.setVisibility(View.GONE);
                    RoomListBean roomListBean = new RoomListBean();
                    roomListBean.setmHorizontalScrollView(mHorizontalScrollView);
                    roomListBean.setmAdapter(mAdapter);
                    // The view is added hidden, and then the animation thread moves it from a top
                    // equal to listContent's height up to 0 over 300 ms.
                    mHorizontalScrollView.setVisibility(View.GONE);
                    listContent.addView(mHorizontalScrollView);
                    // The list is saved under its type and marked current, so later runs of this
                    // task skip building it again.
                    listMap.put(type, roomListBean);
                    currentRoomListBean = roomListBean;
                    new Thread() {
                        @Override
                        public void run() {
                            AnimateBean animateBean = new AnimateBean();
                            animateBean.setStartTop(listContent.getHeight());
                            animateBean.setEndTop(0);
                            // 界面滑动
                            animateUtils.moveThread(mHorizontalScrollView, animateBean, 300L);
                        }
                    }.start();
                }

                // On the first load this sets the type from the server and shows the girl option
                // with an icon for that type.
                if (roomListType == -1) {
                    if (roomSet.getRoomType() == 1) {
                        roomListType = 1;
                        roomTypeChange_meinv.setImageResource(R.drawable.iconfont_liaotian);
                        roomTypeChange_meinv.setVisibility(View.VISIBLE);
                    } else {
                        roomListType = 2;
                        roomTypeChange_meinv.setImageResource(R.drawable.iconfont_jiumima);
                        roomTypeChange_meinv.setVisibility(View.VISIBLE);
                    }
                }
                if (!Checks.isNull(roomSet.getGonggao())) {
                    gongGaoBanner.setVisibility(View.VISIBLE);
                    roomSet.setGonggao(roomSet.getGonggao().replaceAll("\\|", "\n"));
                    if (roomSet.getGonggao().indexOf("\n") == -1) {
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(roomSet.getGonggao());
                        activity_msg_textview.setText(list);
                    } else {
                        String[] gonggaos = roomSet.getGonggao().split("\n");
                        ArrayList<String> list = new ArrayList<String>();
                        for (String gonggao : gonggaos) {
                            list.add(gonggao);
                        }
                        activity_msg_textview.setText(list);
                    }
                    IndexActivity.gonggao = roomSet.getGonggao();
                } else {
                    gongGaoBanner.setVisibility(View.GONE);
                    IndexActivity.gonggao = null;
                }
                IndexActivity.voteHuodongId = roomSet.getVoteHuodongId();
                UserInfo userinfo = Comm.getUserInfo(IndexActivity.this);
                if (userinfo.getId() != 0) {
                    if (roomSet.getVoteEnable() == 0) {
                        image_vote.setVisibility(View.VISIBLE);
                    } else {
                        image_vote.setVisibility(View.GONE);
                    }
                } else {
                    image_vote.setVisibility(View.GONE);
                }
                IndexActivity.voteEnable = roomSet.getVoteEnable();
                // The flag is cleared only inside the building branch, after the banner and vote
                // state have been applied.
                onUpdateImage = false;
            }
        }
    }

    /**
     * The same clearing step that initChannelImage performs, but with the recharge-activity
     * loading text.
     */
    private class ClearGridTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mAdapter != null) {
                mAdapter.clearn();
            }
            progressBar_title.setText(R.string.load_recharge_activity);
            progressBar_content.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The same display step as the second task in initChannelImage, taking the RoomSet through its
     * constructor. roomSet must not be null, because getRoomList is called on it directly.
     */
    private class LoadGridTask extends AsyncTask<Void, Void, Void> {

        final RoomSet roomSet;

        LoadGridTask(RoomSet roomSet) {
            this.roomSet = roomSet;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (destroy)
                return;
            progressBar_content.setVisibility(View.GONE);
            if (roomSet.getRoomList().size() == 0) {
                nullListContent.setVisibility(View.VISIBLE);
                onUpdateImage = false;
            } else {
                // A new grid adapter replaces the old one, and the item listener reads mAdapter
                // when a click happens.
                mAdapter = new GridViewAdapter(IndexActivity.this, roomSet.getRoomList(), R.layout.gridview_item);
                gridView.setAdapter(mAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mAdapter != null) {
                            Room room = (Room) mAdapter.getItem(position);
                            if (room != null) {
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent();
                                bundle.putInt("roomId", room.getId());
                                bundle.putString("playPath", room.getVideosrc());
                                bundle.putString("created", "false");
                                intent.putExtras(bundle);
                                intent.setClass(IndexActivity.this, VideoPlayActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                });
                onUpdateImage = false;
            }
            // On the first load the server's room type sets the selection; any value other than 1
            // counts as type 2.
            if (roomListType == -1) {
                if (roomSet.getRoomType() == 1) {
                    roomListType = 1;
                    roomTypeChange_meinv.setImageResource(R.drawable.girl_options_selected);
                    roomTypeChange_game.setImageResource(R.drawable.game_options_uncheck);
                } else {
                    roomListType = 2;
                    roomTypeChange_meinv.setImageResource(R.drawable.girl_options_uncheck);
                    roomTypeChange_game.setImageResource(R.drawable.game_options_selected);
                }
            }
            // '|' separators become newlines, and the notice is shown one line per entry, as in
            // initChannelImage.
            if (!Checks.isNull(roomSet.getGonggao())) {
                gongGaoBanner.setVisibility(View.VISIBLE);
                roomSet.setGonggao(roomSet.getGonggao().replaceAll("\\|", "\n"));
                if (roomSet.getGonggao().indexOf("\n") == -1) {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(roomSet.getGonggao());
                    activity_msg_textview.setText(list);
                } else {
                    String[] gonggaos = roomSet.getGonggao().split("\n");
                    ArrayList<String> list = new ArrayList<String>();
                    for (String gonggao : gonggaos) {
                        list.add(gonggao);
                    }
                    activity_msg_textview.setText(list);
                }
                IndexActivity.gonggao = roomSet.getGonggao();
            } else {
                gongGaoBanner.setVisibility(View.GONE);
                IndexActivity.gonggao = null;
            }
            IndexActivity.voteHuodongId = roomSet.getVoteHuodongId();
            UserInfo userinfo = Comm.getUserInfo(IndexActivity.this);
            if (userinfo.getId() != 0) {
                if (roomSet.getVoteEnable() == 0) {
                    image_vote.setVisibility(View.VISIBLE);
                } else {
                    image_vote.setVisibility(View.GONE);
                }
            } else {
                image_vote.setVisibility(View.GONE);
            }
            IndexActivity.voteEnable = roomSet.getVoteEnable();
        }
    }

    /**
     * Time of the last back press that showed the exit toast; null until the first press.
     */
    private Date returnTime;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // A second back press within 2000 ms ends the process. For example, presses at t and
        // t+1500 exit, while a press at t+2500 shows the toast again and becomes the new start
        // time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Date nowTime = new Date();
            if (this.returnTime != null && nowTime.getTime() - this.returnTime.getTime() <= 2000) {
                System.exit(0);
            } else {
                this.returnTime = nowTime;
                Comm.toastMessage("再次点击返回按钮退出");
            }
            // Returns false in both branches, so the back press is never passed to super.
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    // 检查用户是否登录，并记录
    public void checkPhonePwd() {
        // 获取用户是否已经登录
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Only a stored user with an id other than 0 is logged in again, with the saved
                // dengluma and empty strings for the three middle arguments.
                UserInfo userInfo = Comm.getUserInfo(IndexActivity.this);
                if (userInfo != null && userInfo.getId() != 0) {
                    Login.login(IndexActivity.this, false, userInfo.getId(), "", "", "", userInfo.getDengluma());
                    // Called from this worker thread, which is why checkDingyueButton changes
                    // visibility only through post.
                    checkDingyueButton();
                }
            }
        };
        thread.start();
    }

    /**
     * Reads the stored user and posts the change to image_dingyue, so it can be called from a
     * worker thread as well as from onResume. It is visible when the id is not 0 and gone
     * otherwise.
     */
    private void checkDingyueButton() {
        UserInfo userInfo = Comm.getUserInfo(this);
        if (userInfo.getId() != 0) {
            image_dingyue.post(new Runnable() {
                @Override
                public void run() {
                    image_dingyue.setVisibility(View.VISIBLE);
                }
            });
        } else {
            image_dingyue.post(new Runnable() {
                @Override
                public void run() {
                    image_dingyue.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 删除下载的Apk
     */
    private void deleteApk() {
        // 本地缓存存放的目录
        FileCache fileCache = Global.getDownLoadApkPath(this);
        // The directory comes from the FileCache that Global returns for downloaded APKs.
        File file = fileCache.getMCacheDir();
        // If the directory does not exist, isDirectory returns false and nothing is deleted.
        if (file.isDirectory()) {
            // Only direct entries are deleted. File.delete returns false and leaves any non-empty
            // subdirectory in place, and that result is not checked.
            File[] files = file.listFiles();
            for (File f : files) {
                f.delete();
            }
        }
    }

}
