package com.privedor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.adapter.RoomListViewAdapter;
import com.privedor.bean.Room;
import com.privedor.bean.RoomSet;
import com.privedor.event.Comm;
import com.privedor.event.Interface;

import java.util.List;

/**
 * 我的订阅界面: the rooms the user subscribed to; a row opens the room. The list is loaded again
 * on every resume, so a room unsubscribed in the meantime is gone.
 */
public class DingyueActivity extends ParentActivity {

    private LinearLayout back_dingyue;
    private ListView myImageListView;
    /**
     * Shows the loading text, then the empty-list text when there is no subscription.
     */
    private TextView nullListContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Comm.initStatusBar(this);
        setContentView(R.layout.activity_dingyue);
        back_dingyue = (LinearLayout) findViewById(R.id.back_dingyue);
        myImageListView = (ListView) findViewById(R.id.myImageListView);
        nullListContent = (TextView) findViewById(R.id.nullListContent);
        back_dingyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        loadDingyue();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * 在子线程中加载订阅列表
     */
    private void loadDingyue() {
        new Thread() {
            public void run() {
                // null means the login code has expired, and Comm.logout has already taken over,
                // or that the network failed after the retries, which a toast has said.
                final RoomSet roomSet = Interface.getDingyue(DingyueActivity.this);
                if (roomSet == null || destroy) {
                    return;
                }
                myImageListView.post(new Runnable() {
                    @Override
                    public void run() {
                        List<Room> roomList = roomSet.getRoomList();
                        if (roomList == null || roomList.isEmpty()) {
                            myImageListView.setVisibility(View.GONE);
                            nullListContent.setText(R.string.dingyue_listempty);
                            nullListContent.setVisibility(View.VISIBLE);
                        } else {
                            nullListContent.setVisibility(View.GONE);
                            myImageListView.setAdapter(new RoomListViewAdapter(DingyueActivity.this, roomList));
                            myImageListView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }.start();
    }
}
