/*
 * Shows a paged, pull-to-refresh list of a room's audience, each row with a level badge, a
 * nickname colour and a spending figure. initAudienceToListView, also called by the pull listener,
 * uses onload to block overlapping loads and chooses between reloading page one and fetching the
 * next page. updateList shows a progress area and fetches on a plain thread. The result is applied
 * in an AsyncTask's onPostExecute, either as rows for the adapter or as an empty or error text.
 * The adapter shares mListItems and asks excuteCallBack for each row view.
 */
package com.privedor.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privedor.R;
import com.privedor.activity.VideoPlayActivity;
import com.privedor.adapter.IListViewDataAddCallBackInf;
import com.privedor.adapter.ListViewFillDataAdapter;
import com.privedor.bean.Audience;
import com.privedor.bean.AudienceSet;
import com.privedor.bean.Page;
import com.privedor.config.Global;
import com.privedor.util.OkHttpUtil;
import com.privedor.view.pulllistview.PullToRefreshBase;
import com.privedor.view.pulllistview.PullToRefreshListView;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

public class AudienceFragment extends Fragment implements IListViewDataAddCallBackInf {
    private PullToRefreshListView mPullRefreshListView;

    /**
     * The same list object is handed to the adapter, so clearing it here empties the rows once
     * notifyDataSetChanged runs.
     */
    private LinkedList<Audience> mListItems;
    private ListViewFillDataAdapter listViewFillDataAdapter;

    /**
     * Paging state from the last successful response. getList replaces it, and its currentPage
     * decides which page is requested next.
     */
    private Page page;

    private Integer roomId;

    /**
     * Passed to the adapter's resultHandler. It stays true only until the first response of any
     * kind has been applied.
     */
    private boolean isFirstLoading = true;

    private View view;

    /**
     * Set while a load is pending, so refreshes and load-more pulls made in the meantime are
     * dropped.
     */
    private boolean onload = false;

    /**
     * True after a load that failed or returned no rows, false after one that returned rows.
     */
    public boolean isNullList = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // roomId comes from the fragment arguments; Bundle.getInt yields 0 if the key is absent.
        roomId = getArguments().getInt("roomId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.audienceviewlayout_listview, container, false);

        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.audienceListView);

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setPullToRefreshEnabled(true);
        mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);

        ListView mListView = mPullRefreshListView.getRefreshableView();

        // 设置listView数据集对象
        mListItems = new LinkedList<>();

        listViewFillDataAdapter = new ListViewFillDataAdapter<Audience>(mListItems, this.getActivity().getApplicationContext(),mPullRefreshListView);
        listViewFillDataAdapter.setCallBack(this);

        mListView.setAdapter(listViewFillDataAdapter);

        // page must exist before the first load, because the refresh branch writes currentPage 0
        // into it; pullState 1 loads the first page.
        page = new Page();
        initAudienceToListView(1);

        // The fragment registers itself on the activity only when the activity's static reference
        // is already set.
        if(VideoPlayActivity.activity!=null){
            VideoPlayActivity.activity.audienceFragment = this;
        }

        return view;
    }

    /**
     * 初始化listview数据
     *
     * @param pullState 1: 刷新 其他：加载更多
     */
    public void initAudienceToListView(Integer pullState) {

        if(onload){
            return;
        }

        onload = true;

        // 刷新
        if (pullState == 1) {
            // Resetting to 0 makes getList ask for page 1.
            page.setCurrentPage(0);
        } else {
            // 判断总页数是否为0或者是否到达行尾
            if (page != null && (page.getTotalPage() == 0 || page.getCurrentPage() == page.getTotalPage())) {
                mPullRefreshListView.onRefreshComplete();
                onload = false;
                return;
            }
            // getList asks for currentPage + 1, the page after the last one loaded.
        }

        updateList(mPullRefreshListView, pullState);
    }

    /**
     * 更新数据列表
     *
     * @param pullToRefreshListView
     * @param pullState
     */
    private void updateList(final PullToRefreshListView pullToRefreshListView, final int pullState) {

        // 加载动画
        mPullRefreshListView.setVisibility(View.GONE);
        // Every load, load-more included, hides the list and shows the progress area until
        // onPostExecute decides what to show.
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.progressBar_content);
        layout.setVisibility(View.VISIBLE);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        final TextView progressBar_title = (TextView) view.findViewById(R.id.progressBar_title);
        progressBar_title.setText(R.string.load_audience);
        progressBar_title.setTextColor(getActivity().getResources().getColor(R.color.violet));

        // 让观众显示与房间信息同步进行
        VideoPlayActivity.activity.getRoomInfo();

        // 连接服务器加载数据
        new Thread() {
            @Override
            public void run() {

                // Runs off the UI thread; on success it also replaces page.
                final AudienceSet audienceSet = getList();

                // The destroy flag is checked twice, before posting and again on the UI thread,
                // because the activity can be destroyed while the request or the post is pending.
                // Either return leaves the views as they are.
                if(VideoPlayActivity.activity.destroy){
                    return;
                }

                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        if(VideoPlayActivity.activity.destroy){
                            return;
                        }


                        if (audienceSet != null) {
                            List<Audience> list = audienceSet.getLeBoUserShowListInfo();
                            // For an empty page the progress area shows the no-data text without
                            // the spinner, over the emptied list, which a pull loads again.
                            if (list == null || list.isEmpty()) {
                                progressBar.setVisibility(View.GONE);
                                progressBar_title.setText(R.string.load_audience_nodata);
                                isNullList = true;
                                mListItems.clear();
                                listViewFillDataAdapter.notifyDataSetChanged();
                                mPullRefreshListView.setVisibility(View.VISIBLE);
                                mPullRefreshListView.onRefreshComplete();
                                isFirstLoading = false;
                                onload = false;
                                return;
                            }

                            // 加载完毕后设置为隐藏
                            layout.setVisibility(View.GONE);
                            mPullRefreshListView.setVisibility(View.VISIBLE);

                            // How the rows are merged into the shared list is left to
                            // resultHandler, which receives pullState and isFirstLoading.
                            listViewFillDataAdapter.resultHandler(list, isFirstLoading, pullState);
                            isNullList = false;
                        } else {
                            // After a failed load, the progress area keeps the error text and the
                            // list stays hidden.
                            progressBar.setVisibility(View.GONE);
                            progressBar_title.setText(R.string.load_audience_error);
                            isNullList = true;
                        }

                        isFirstLoading = false;
                        onload = false;
                    }
                }.execute();

            }
        }.start();

    }

    // 获取列表数据
    private AudienceSet getList() {
        AudienceSet audienceSet;

        try {
            // Requests currentPage + 1. Numbers pass through String.valueOf so that MessageFormat
            // adds no grouping separators; room 12345 would otherwise become 12,345.
            String paramUrl = MessageFormat.format("zhubo/showuserlist.htm?roomid={0}&nowPage={1}",String.valueOf(roomId),String.valueOf(page.getCurrentPage() + 1));

            StringBuffer sb = new StringBuffer(Global.HOST);
            sb.append(paramUrl);

            String respJson = OkHttpUtil.get(sb.toString());

            Gson gson = new Gson();
            audienceSet = gson.fromJson(respJson,AudienceSet.class);

            // page is replaced only after a successful parse. A null parse throws at getPage, and
            // that case, like any network or parse error, returns null and leaves page unchanged.
            page = audienceSet.getPage();
        } catch (Exception e) {
            audienceSet = null;
        }

        return audienceSet;
    }

    PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The list view's refresh type is passed on as pullState: 1 reloads from the first
            // page, and any other value loads the next page.
            int pullState = mPullRefreshListView.getRefreshType();

            initAudienceToListView(pullState);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * listview item回调
     *
     * @param position
     * @param mInflater
     * @param ctx
     * @return
     */
    @Override
    public View excuteCallBack(int position, LayoutInflater mInflater, Context ctx) {
        View view;
        ItemViewHolder itemHolder;

        // No row is built while the list is empty or for a position past its end; null is returned
        // instead.
        if (mListItems.isEmpty()) {
            return null;
        }

        itemHolder = new ItemViewHolder();

        // A fresh row is inflated on every call, so no earlier row's colours or badge carry over.
        // The holder stored as the tag is not read back here.
        view = mInflater.inflate(R.layout.audienceviewlayout_listview_item, null);

        itemHolder.liner = (LinearLayout) view.findViewById(R.id.jifen_liner_background);
        itemHolder.grade = (ImageView) view.findViewById(R.id.grade_guanzhong_image);
        itemHolder.name = (TextView) view.findViewById(R.id.name_guanzhong_text);
        itemHolder.integral = (TextView) view.findViewById(R.id.jifen_guanzhong_text);

        view.setTag(itemHolder);

        if (mListItems.size() > position) {

            Audience audience = mListItems.get(position);

            // levelBgColor must be a string that Color.parseColor accepts, such as #RRGGBB;
            // otherwise the call throws.
            itemHolder.liner.setBackgroundColor(Color.parseColor(audience.getLevelBgColor()));

            // 等级图标设置
            setLevelsImage(audience.getLevelLevel(), audience.getDengjipaiming(), itemHolder.grade);
            setNicknameStyle(audience, itemHolder);

            String coin;

            // Above 1000000 the amount is shown in units of 10000 with one decimal, above 10000
            // with two decimals, and otherwise as is. So 1234567 gives 123.5W, 25678 gives 2.57W,
            // and 10000 stays 10000.
            if (audience.getRoomxiaofei() > 1000000) {
                DecimalFormat   decimalFormat   = new DecimalFormat("#.#");
                coin = decimalFormat.format(audience.getRoomxiaofei() / 10000f)+"W";
            } else if (audience.getRoomxiaofei() > 10000) {
                DecimalFormat   decimalFormat   = new DecimalFormat("#.##");
                coin = decimalFormat.format(audience.getRoomxiaofei() / 10000f)+"W";
            } else {
                coin = ""+audience.getRoomxiaofei();
            }


            itemHolder.integral.setText(coin);

            return view;
        }

        return null;
    }

    private void setNicknameStyle(Audience audience, ItemViewHolder itemHolder) {
        itemHolder.name.setText(audience.getNickname());
        // Without a level colour, the nickname keeps the text colour set in the layout.
        if(audience.getLevelColor()!=null){
            itemHolder.name.setTextColor(Color.parseColor(audience.getLevelColor()));
        }
    }

    /**
     * 设置用户头像等级
     *
     * @param leboGrade       用户等级
     */
    public static void setLevelsImage(int leboGrade,int dengjipaiming, ImageView imageView) {

        int _leboGrade = leboGrade;

        // A dengjipaiming of 1000 or 1001 replaces the grade, so it selects the dashi or wangzhe
        // badge whatever leboGrade is.
        if(dengjipaiming==1000||dengjipaiming==1001){
            _leboGrade = dengjipaiming;
        }

        // Grades 1 to 25 run in five tiers of five (bronze, silver, gold, white, diamond), with
        // the suffix counting down. Grade 1 gives bronze_levels_5, grade 5 gives bronze_levels_1,
        // and grade 7 gives silver_levels_4. Any unmatched value leaves the image unchanged.
        if (_leboGrade == 0) {
            imageView.setImageResource(R.drawable.buyi);
        } else if (_leboGrade == 1) {
            imageView.setImageResource(R.drawable.bronze_levels_5);
        } else if (_leboGrade == 2) {
            imageView.setImageResource(R.drawable.bronze_levels_4);
        } else if (_leboGrade == 3) {
            imageView.setImageResource(R.drawable.bronze_levels_3);
        } else if (_leboGrade == 4) {
            imageView.setImageResource(R.drawable.bronze_levels_2);
        } else if (_leboGrade == 5) {
            imageView.setImageResource(R.drawable.bronze_levels_1);
        } else if (_leboGrade == 6) {
            imageView.setImageResource(R.drawable.silver_levels_5);
        } else if (_leboGrade == 7) {
            imageView.setImageResource(R.drawable.silver_levels_4);
        } else if (_leboGrade == 8) {
            imageView.setImageResource(R.drawable.silver_levels_3);
        } else if (_leboGrade == 9) {
            imageView.setImageResource(R.drawable.silver_levels_2);
        } else if (_leboGrade == 10) {
            imageView.setImageResource(R.drawable.silver_levels_1);
        } else if (_leboGrade == 11) {
            imageView.setImageResource(R.drawable.gold_levels_5);
        } else if (_leboGrade == 12) {
            imageView.setImageResource(R.drawable.gold_levels_4);
        } else if (_leboGrade == 13) {
            imageView.setImageResource(R.drawable.gold_levels_3);
        } else if (_leboGrade == 14) {
            imageView.setImageResource(R.drawable.gold_levels_2);
        } else if (_leboGrade == 15) {
            imageView.setImageResource(R.drawable.gold_levels_1);
        } else if (_leboGrade == 16) {
            imageView.setImageResource(R.drawable.white_levels_5);
        } else if (_leboGrade == 17) {
            imageView.setImageResource(R.drawable.white_levels_4);
        } else if (_leboGrade == 18) {
            imageView.setImageResource(R.drawable.white_levels_3);
        } else if (_leboGrade == 19) {
            imageView.setImageResource(R.drawable.white_levels_2);
        } else if (_leboGrade == 20) {
            imageView.setImageResource(R.drawable.white_levels_1);
        } else if (_leboGrade == 21) {
            imageView.setImageResource(R.drawable.diamond_levels_5);
        } else if (_leboGrade == 22) {
            imageView.setImageResource(R.drawable.diamond_levels_4);
        } else if (_leboGrade == 23) {
            imageView.setImageResource(R.drawable.diamond_levels_3);
        } else if (_leboGrade == 24) {
            imageView.setImageResource(R.drawable.diamond_levels_2);
        } else if (_leboGrade == 25) {
            imageView.setImageResource(R.drawable.diamond_levels_1);
        } else if (_leboGrade == 1000) {
            imageView.setImageResource(R.drawable.dashi);
        } else if (_leboGrade == 1001) {
            imageView.setImageResource(R.drawable.wangzhe);
        }
    }

    /**
     * References to one row's views, stored as that row's tag.
     */
    public final class ItemViewHolder {
        LinearLayout liner;
        ImageView grade;
        TextView name;
        TextView integral;
    }
}
