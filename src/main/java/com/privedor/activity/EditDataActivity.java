/*
 * Lets the user change the nickname and sex. onCreate fills the form from the locally saved
 * UserInfo. The save click reads id and login code from that same store and checks the nickname.
 * It then runs Updata.updataInfo on a worker thread behind a loading dialog. The dialog field is
 * shared between the click and that thread, and the thread dismisses it whether or not the save
 * worked.
 */
package com.privedor.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.bean.UserInfo;
import com.privedor.event.Comm;
import com.privedor.event.Updata;
import com.privedor.util.CustomerDiglog;

/**
 * 编辑资料界面: nickname and sex (0 男, 1 女). Updata.updataInfo saves the server's user, and the
 * screen closes on success.
 */
public class EditDataActivity extends ParentActivity implements View.OnClickListener {

    private LinearLayout back_editdata;
    private TextView save_editdata;
    private EditText nickname_editdata;
    private RadioGroup gender_editdata;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Comm.initStatusBar(this);
        setContentView(R.layout.activity_editdata);
        back_editdata = (LinearLayout) findViewById(R.id.back_editdata);
        save_editdata = (TextView) findViewById(R.id.save_editdata);
        nickname_editdata = (EditText) findViewById(R.id.nickname_editdata);
        gender_editdata = (RadioGroup) findViewById(R.id.gender_editdata);

        // 显示本地保存的用户信息
        UserInfo userInfo = Comm.getUserInfo(this);
        // The nickname field starts with the saved name; below it, any sex value other than 0
        // checks the 女 button, so an unknown value shows as female.
        nickname_editdata.setText(userInfo.getNickname());
        ((RadioButton) findViewById(userInfo.getSex() == 0 ? R.id.radio_male : R.id.radio_female))
                .setChecked(true);

        back_editdata.setOnClickListener(this);
        save_editdata.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_editdata:
                finish();
                break;
            case R.id.save_editdata:
                UserInfo userInfo = Comm.getUserInfo(this);
                // id and dengluma are read again from the saved user at click time rather than
                // kept from onCreate.
                final int id = userInfo.getId();
                final String dengluma = userInfo.getDengluma();
                final String nickname = nickname_editdata.getText().toString();
                // Any checked id other than radio_male maps to 1, including -1 for no selection,
                // although onCreate always checks one button.
                final int sex = gender_editdata.getCheckedRadioButtonId() == R.id.radio_male ? 0 : 1;
                // The same nickname rules as on registration: [] and <> mark names and levels in
                // the chat lines.
                if (TextUtils.isEmpty(nickname)) {
                    // Only a zero-length name is caught here; a name of spaces has a length and
                    // passes on to the bracket checks.
                    Comm.toastMessage("昵称不能为空!");
                } else if (nickname.indexOf("[") != -1 || nickname.indexOf("]") != -1) {
                    Comm.toastMessage("昵称不能使用[]");
                } else if (nickname.indexOf("<") != -1 || nickname.indexOf(">") != -1) {
                    Comm.toastMessage("昵称不能使用<>");
                } else {
                    // The dialog is created before the thread starts and kept in the field so the
                    // worker can dismiss it.
                    dialog = CustomerDiglog.getInstance().createLoadingDialog(this, "请稍等...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The update goes to the server, so it runs off the UI thread. On
                            // success the screen is finished; on failure it stays open with the
                            // entered values.
                            if (Updata.updataInfo(EditDataActivity.this, id, nickname, sex, dengluma)) {
                                EditDataActivity.this.finish();
                            }
                            // Reached after either result, so the loading dialog closes whether or
                            // not the save worked.
                            dialog.dismiss();
                        }
                    }).start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
