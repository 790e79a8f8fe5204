/*
 * Drives voice input for the video player screen: it sets up the speech recognizer and its dialog,
 * and puts the recognized text into the given EditText. start() checks that a user is logged in,
 * turns music down and begins listening. stop() restores the saved volume. The first result of
 * each session sends a request to the server, and results are held in cacheYuyinInput while that
 * request is pending. If the server accepts, the cached results are shown and later ones go
 * straight to the field. If it reports an error, input stops. If the login code is rejected, the
 * user is logged out.
 */
package com.privedor.util;

import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.privedor.activity.VideoPlayActivity;
import com.privedor.bean.UserInfo;
import com.privedor.config.Global;
import com.privedor.event.Comm;
import com.privedor.speech.JsonParser;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InitXF {
    private VideoPlayActivity activity;
    private EditText editText;
    private SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    /**
     * Pieces of recognized text keyed by the result's "sn" field, kept in arrival order so that
     * joining them gives the full sentence; a repeated sn replaces its text in place.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private RecognizerListener mRecoListener;
    /**
     * True while the server count request is in flight; start() refuses to begin and new results
     * are queued.
     */
    private boolean onHandleYuyinCount = false;
    /**
     * Music stream volume saved by start() and put back by stop().
     */
    private int currentVolume;
    /**
     * True between start() and stop(), so stop() has no effect unless listening was started.
     */
    private boolean onXF=false;

    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d("TAG", "SpeechRecognizer init() code = " + code);
            // Any nonzero code means initialization failed, but it is only logged.
            if (code != 0) {
                Log.d("TAG", "初始化失败，错误码：" + code);
            }
        }
    };
    public RecognizerDialogListener mRecognizerListener;

    public InitXF(VideoPlayActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
        this.initRecognizerListener();
    }

    private void initRecognizerListener() {
        // Registers the app id before the recognizer and dialog are created below.
        SpeechUtility.createUtility(activity, "appid=" + Global.mAPPID);
        // 初始化语音识别对象
        mIat = SpeechRecognizer.createRecognizer(activity, mInitListener);
        // 初始化语音识别Dialog对象
        mIatDialog = new RecognizerDialog(activity, mInitListener);
        // 设置参数
        setParam();
        // 初始化监听，RecognizerDialogListener  回调方法
        this.mRecognizerListener = new RecognizerDialogListener() {

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean b) {
                checkYuyinCountInterface(recognizerResult);
            }

            @Override
            public void onError(SpeechError speechError) {
                Log.d("TAG", speechError.getPlainDescription(true));
            }
        };
    }

    public void setParam() {
        // 引擎类型
        mIat.setParameter("engine_type", Global.mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");
        mIat.setParameter("domain", "iat");
        // 设置语言
        mIat.setParameter("language", "zh_cn");
        // 设置语言区域
        mIat.setParameter("accent", "mandarin ");
        // 设置语音前端点
        mIat.setParameter("vad_bos", "3600000");
        // 设置语音后端点
        mIat.setParameter("vad_eos", "3600000");
        // 设置标点符号
        mIat.setParameter("asr_ptt", "1");
    }

    /**
     * Rebuilds the whole field from every stored piece on each result and moves the cursor to the
     * end. If the JSON cannot be read, sn stays null and the text is stored under a null key.
     */
    private void printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            mIatResults.put(sn, text);

            StringBuffer resultBuffer = new StringBuffer();
            for (String key : mIatResults.keySet()) {
                resultBuffer.append(mIatResults.get(key));
            }
            editText.setText(resultBuffer.toString());
            editText.setSelection(editText.getText().length());
        }catch (Exception e){

        }
    }

    /**
     * Does nothing if no user is logged in.
     */
    public void start() {
        boolean onYuyinCountCb = this.checkYuyinCountLocal();

        if (onYuyinCountCb) {
            if (onHandleYuyinCount) {
                Toast.makeText(activity, "正在处理消息,请稍后", Toast.LENGTH_SHORT).show();
            } else {
                // Clears the previous session's text and queue, and resets cacheYuyinFlag so the
                // first result of this session triggers a new count request.
                mIatResults.clear();
                synchronized (cacheYuyinInput) {
                    cacheYuyinInput.clear();
                }
                activity.keepYuyinInput = true;
                this.cacheYuyinFlag = false;
                currentVolume = activity.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Lowers music to a fifth of the maximum by integer division, e.g. max 15 gives 3,
                // so playback does not drown out the microphone.
                activity.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, activity.maxVolume / 5, 0);
                mIat.startListening(mRecoListener);
                mIatDialog.setListener(this.mRecognizerListener);
                mIatDialog.show();
                this.onXF = true;
            }
        }
    }

    /**
     * Leaves the dialog as it is; only listening, volume and the keep-input flag are undone.
     */
    public void stop() {
        if(onXF) {
            mIat.stopListening();
            activity.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            activity.keepYuyinInput = false;
            this.onXF=false;
        }
    }

    public void destroy(){
        mIat.cancel();
        mIat.destroy();
    }

    private boolean checkYuyinCountLocal() {
        UserInfo userInfo = Comm.getUserInfo(activity);
        //判断登陆与否
        if (userInfo.getId() == 0) {
            activity.toLogin("请先登陆,再开始语音输入");
            return false;
        }
        return true;
    }

    /**
     * Becomes true once the server accepts this session, after which results are printed directly;
     * start() resets it.
     */
    private boolean cacheYuyinFlag=false;
    /**
     * Results received while the count request is pending; guarded by its own lock because the
     * recognizer callback and the task's onPostExecute both touch it.
     */
    private List<RecognizerResult> cacheYuyinInput=new ArrayList<RecognizerResult>();
    /**
     * Has three branches: queue the result while a request is pending, print it once the session
     * is accepted, or otherwise mark a request pending, queue the result and start the request.
     */
    private void checkYuyinCountInterface(final RecognizerResult recognizerResult){
        if(onHandleYuyinCount){
            synchronized (cacheYuyinInput){
                cacheYuyinInput.add(recognizerResult);
            }
        }else if(cacheYuyinFlag){//直接显示消息
            printResult(recognizerResult);
        } else{
            onHandleYuyinCount=true;
            cacheYuyinInput.add(recognizerResult);
            AsyncTask<Void,Void,JSONObject> task=new AsyncTask<Void, Void, JSONObject>(){
                @Override
                protected JSONObject doInBackground(Void... params) {
                    try {
                        UserInfo userInfo = Comm.getUserInfo(activity);
                        // The id goes through String.valueOf so MessageFormat does not group its
                        // digits (12345 would otherwise become "12,345" in many locales).
                        String param_url = MessageFormat.format("mgruser/updateYuyinCount.htm?id={0}&dengluma={1}",String.valueOf(userInfo.getId()),userInfo.getDengluma());
                        StringBuffer buffer = new StringBuffer(Global.HOST);
                        buffer.append(param_url);
                        String resp_json = OkHttpUtil.get(buffer.toString());
                        return new JSONObject(resp_json);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A network or parse failure yields null, and nothing queued is shown.
                    return null;
                }
                @Override
                protected void onPostExecute(JSONObject jsonArray) {
                    super.onPostExecute(jsonArray);
                    // On null the queue is still cleared and cacheYuyinFlag stays false, so the
                    // next result sends a fresh request.
                    if(jsonArray!=null) {
                        try {
                            UserInfo userInfo = Comm.getUserInfo(activity);
                            // The count is saved before states is checked. A missing field throws
                            // JSONException, which skips the state handling.
                            int yuyinCount=jsonArray.getInt("yuyincount");
                            userInfo.setYuyincount(yuyinCount);
                            Comm.saveUserInfo(userInfo,activity);
                            if(jsonArray.getString("states").equals("denglumaerror")) {
                                Comm.logout(jsonArray.getString("tips"));
                            }else if(jsonArray.getString("states").equals("error")) {
                                Toast.makeText(activity, jsonArray.getString("tips"), Toast.LENGTH_SHORT).show();
                                InitXF.this.stop();
                            }else {
                                synchronized (cacheYuyinInput) {
                                    cacheYuyinFlag=true;
                                    for (RecognizerResult recognizerResult : cacheYuyinInput) {
                                        printResult(recognizerResult);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs on every outcome, so queued results are dropped unless the accept
                    // branch above printed them, and new requests are allowed again.
                    synchronized (cacheYuyinInput) {
                        cacheYuyinInput.clear();
                    }
                    onHandleYuyinCount=false;
                }
            };
            task.execute();
        }

    }



}
