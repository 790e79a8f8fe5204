/*
 * Loads the chat quick-phrase list from the server into a popup list and sends the tapped phrase
 * as a chat message. loadChatLanguagePage hands the popup view to showList, which shows a loading
 * overlay, fetches on a worker thread through getList, then fills the list or shows an error on
 * the UI thread. The fetched set is cached in the single shared instance, so later opens reuse it
 * without a request. Any failed load resets the cache to null, so the next open fetches again.
 */
package com.privedor.ui.popupwindow;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privedor.R;
import com.privedor.activity.VideoPlayActivity;
import com.privedor.adapter.ChatLanguageAdapter;
import com.privedor.bean.ChatLanguage;
import com.privedor.bean.ChatLanguageSet;
import com.privedor.bean.ComponetDefine;
import com.privedor.config.Global;
import com.privedor.util.MediaControllerUtils;
import com.privedor.util.OkHttpUtil;

/**
 * 聊天快捷语
 */
public class ChatLanguagePopupWindowHandle {

    /**
     * Cache shared across popup opens; written by the worker thread in getList and read on the UI
     * thread.
     */
    public ChatLanguageSet chatLanguageSet;

    private static class SingletonHolder {
        private static ChatLanguagePopupWindowHandle INSTANCE = new ChatLanguagePopupWindowHandle();
    }

    private ChatLanguagePopupWindowHandle() {
    }

    public static ChatLanguagePopupWindowHandle getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void showList(View popupwindow_view, final Context context, final PopupWindow window) {
        final FrameLayout progressbar_loadinng = (FrameLayout) popupwindow_view.findViewById(R.id.progressbar_loadinng);
        progressbar_loadinng.setVisibility(View.VISIBLE);
        final TextView progressBar_title = (TextView) popupwindow_view.findViewById(R.id.progressBar_title);
        progressBar_title.setText(context.getResources().getString(R.string.chat_language_load));
        final ProgressBar progressBar = (ProgressBar) popupwindow_view.findViewById(R.id.progressBar);

        new Thread() {
            @Override
            public void run() {
                chatLanguageSet = getList();
                // Checked here and again in onPostExecute, because the activity can be destroyed
                // between the two.
                if (!VideoPlayActivity.activity.destroy) {
                    // The task does no background work; it is used so that onPostExecute runs on
                    // the UI thread, where the views may be changed.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // 判断Activity是否被销毁了
                            if (!VideoPlayActivity.activity.destroy) {
                                if (chatLanguageSet == null) {
                                    progressBar.setVisibility(View.GONE);
                                    progressBar_title.setText(context.getResources().getString(R.string.chat_language_load_error));
                                    // Null keeps the failed result out of the cache, so getList
                                    // requests again next time.
                                    chatLanguageSet = null;
                                } else {
                                    // Only a states value of exactly success counts; any other
                                    // value shows the same error text as a failed request.
                                    if (chatLanguageSet.getStates().equals("success")) {
                                        progressbar_loadinng.setVisibility(View.GONE);
                                        ListView lv = (ListView) popupwindow_view.findViewById(R.id.chatlanguage_listview);
                                        ChatLanguageAdapter chatLanguageAdapter = new ChatLanguageAdapter(context, chatLanguageSet.getKuaijieyulist());
                                        lv.setAdapter(chatLanguageAdapter);
                                        lv.setCacheColorHint(0);
                                        lv.setFocusable(false);
                                        // The context must be the VideoPlayActivity; for any other
                                        // context this cast throws when the list is filled.
                                        final VideoPlayActivity activity = (VideoPlayActivity) context;
                                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // position indexes the same list that was given to
                                                // the adapter, so it matches the tapped row.
                                                ChatLanguage chatLanguage = chatLanguageSet.getKuaijieyulist().get(position);
                                                activity.sendMessage(chatLanguage.getText(), false);
                                                MediaControllerUtils.getInstance().dismissPopwindow(window);
                                            }
                                        });

                                    } else {
                                        progressBar.setVisibility(View.GONE);
                                        progressBar_title.setText(context.getResources().getString(R.string.chat_language_load_error));
                                        chatLanguageSet = null;
                                    }
                                }
                            }
                        }
                    }.execute();
                }
            }
        }.start();
    }

    private ChatLanguageSet getList() {
        try {
            // A request is made only while nothing is cached; a cached set is returned at once.
            if (chatLanguageSet == null) {
                String paramUrl ="config/getKuaiJieYu.htm";
                StringBuilder reqUrl = new StringBuilder(Global.HOST);
                reqUrl.append(paramUrl);
                String respJson = OkHttpUtil.get(reqUrl.toString());
                Gson gson = new Gson();
                chatLanguageSet = gson.fromJson(respJson, ChatLanguageSet.class);
            }
            return chatLanguageSet;
        } catch (Exception e) {
            // Any exception from the request or the JSON parsing ends here, and the null returned
            // below is shown as a load error.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 聊天快捷语
     *
     * @param define
     * @param popupwindow_view
     * @param window
     */
    public void loadChatLanguagePage(ComponetDefine define, View popupwindow_view, PopupWindow window) {
        showList(popupwindow_view, define.context, window);
    }

}
