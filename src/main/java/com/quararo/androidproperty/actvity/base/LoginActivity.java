/*
 * Handles staff sign-in. It restores a remembered account and the remember toggle from
 * preferences, checks the two fields, and sends a login request whose JSON reply comes back
 * through the HTTP listener callbacks. onCreate must run initView before initData and
 * initListener, because both read the views and the YES/NO tag that initView sets. On status 200
 * the reply is stored, the user fields are copied into preferences, and the numeric position picks
 * which work screen opens before this screen finishes. The is_remember flag is shared by the
 * toggle listener, the restore code and the success handler, which saves it as IS_REMEMBER.
 */
package com.quararo.androidproperty.actvity.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.quararo.androidproperty.R;
import com.quararo.androidproperty.bean.UserBean;
import com.quararo.androidproperty.utils.Dialog;
import com.quararo.androidproperty.utils.HttpJsonResult;
import com.quararo.androidproperty.utils.SpUitls;

import org.json.JSONException;
import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.PreferenceUtils;
import zuo.biao.library.util.SimpleHUD;

public class LoginActivity extends BaseActivity implements  HttpManager.OnHttpResponseListener {
    private EditText etUserName;
    private EditText etUserPwd;
    private TextView tvRemember;
    /**
     * Mirrors the toggle's selected state and YES/NO tag; a successful login reads it to decide
     * whether to keep the entered credentials.
     */
    private boolean is_remember = false;//记住密码的判断


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
        initListener();
    }


    @Override
    public void initView() {
        etUserName = (EditText) findViewById(R.id.et_user_name);
        etUserPwd = (EditText) findViewById(R.id.et_user_pwd);
        tvRemember = (TextView) findViewById(R.id.tv_remember_user_login);

        //标记记住密码按钮, YES勾上状态，NO未勾上状态
        if (!SpUitls.getStringStatic(this,"IS_REMEMBER").equals("")&&
                !SpUitls.getStringStatic(this,"IS_REMEMBER").equals("false")) {
            // Any stored IS_REMEMBER other than empty or "false" counts as on; after a login it
            // holds "true" or "false" from String.valueOf.
            tvRemember.setSelected(true);
            tvRemember.setTag("YES");
            is_remember = true;
        } else {
            tvRemember.setSelected(false);
            // The tag must be set in both branches, since the click listener calls
            // getTag().toString() and would fail on a null tag.
            tvRemember.setTag("NO");
            is_remember = false;
        }
    }

    @Override
    public void initData() {
        /**
         * 注册设备Id获取
         * 获取 JPush Registration ID
         */
        String registrationId = JPushInterface.getRegistrationID(this);
        Log.e("jspush Registration ID -->", "" + registrationId);
        // Written each time the screen is created, so the preference follows the current JPush
        // registration ID.
        PreferenceUtils.setPrefString(context,"registrationId",registrationId);

        // Fills the fields only when a non-empty account was saved; an empty login_psd just leaves
        // the password field blank.
        if (!PreferenceUtils.getPrefString(this, "login_account", "").equals("")) {
            tvRemember.setSelected(is_remember);
            etUserName.setText(PreferenceUtils.getPrefString(this, "login_account", ""));
            etUserPwd.setText(PreferenceUtils.getPrefString(this, "login_psd", ""));
        }
    }

    @Override
    public void initListener() {
        etUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning true consumes the action so the keyboard's default next-field move
                // does not also run; other actions fall through unhandled.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etUserName.clearFocus();
                    etUserPwd.requestFocus();
                    return true;
                }
                return false;
            }
        });

        etUserPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's done key submits exactly as the login button does.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        tvRemember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the tag, the flag and the selected state together so all three stay in
                // step for the next click and the next login.
                if ("NO".equals(tvRemember.getTag().toString())) {
                    tvRemember.setTag("YES");
                    is_remember = true;
                    tvRemember.setSelected(true);

                } else {
                    tvRemember.setTag("NO");
                    is_remember = false;
                    tvRemember.setSelected(false);

                }
            }
        });
    }

    /**
     * 登录
     */
    private void login() {
        // Input that is only whitespace counts as empty; the trimmed values are the ones sent.
        if (etUserName.getText() == null || "".equals(etUserName.getText().toString().trim())) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (etUserPwd.getText() == null || "".equals(etUserPwd.getText().toString().trim())) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Request code 100 tags this call; the reply arrives in onHttpRequestSuccess or
        // onHttpRequestError on this activity, and neither one checks the code.
        HttpJsonResult.httpPropertyLogin(LoginActivity.this, etUserName.getText().toString().trim(),
                etUserPwd.getText().toString().trim(), 100, LoginActivity.this);
    }

    @Override
    public void onHttpRequestSuccess(int requestCode, int resultCode, String requestUrl, String resultJson) {
        // the response carries the login key, so only its size is logged
        zuo.biao.library.util.Log.e("result+100", "length=" + (resultJson == null ? 0 : resultJson.length()));
        // Dismissed before parsing so the HUD closes whatever the reply holds, including malformed
        // JSON.
        SimpleHUD.dismiss();
        int status = 0;
        try {
            JSONObject objectStatus = new JSONObject(resultJson);
            // getInt throws JSONException when status is missing or not a number; the catch below
            // then only prints the trace and the user sees no message.
            status = objectStatus.getInt("status");

            if (status == 200) {
                UserBean userBean = new Gson().fromJson(resultJson, UserBean.class);
                SpUitls.setStringStatic(this, "USER_INFO", resultJson);
                SpUitls.setStringStatic(this, "IS_REMEMBER", String.valueOf(is_remember));
                // Credentials are kept only when the toggle is on; otherwise both keys are set to
                // empty strings.
                if (is_remember) {
                    PreferenceUtils.setPrefString(this, "login_account", etUserName.getText().toString().trim());
                    PreferenceUtils.setPrefString(this, "login_psd", etUserPwd.getText().toString().trim());
                } else {
                    PreferenceUtils.setPrefString(this, "login_account", "");
                    PreferenceUtils.setPrefString(this, "login_psd", "");
                }
                PreferenceUtils.setPrefString(this, "login_account", etUserName.getText().toString().trim());
                PreferenceUtils.setPrefString(this, "login_id", userBean.getData().getId());
                PreferenceUtils.setPrefString(this, "login_property_admin_id", userBean.getData().getProperty_admin_id());

                PreferenceUtils.setPrefString(this, "login_shequ_id", userBean.getData().getShequ_id());
                PreferenceUtils.setPrefString(this, "login_is_working", userBean.getData().getIs_working());
                PreferenceUtils.setPrefString(this, "login_img", userBean.getData().getImg());
                // Integer.valueOf throws NumberFormatException for a non-numeric position, and the
                // JSONException catch does not handle it.
                SpUitls.setLoginType(this, Integer.valueOf(userBean.getData().getPosition()));
                PreferenceUtils.setPrefString(this, "login_type", userBean.getData().getPosition());
                PreferenceUtils.setPrefString(this, "login_name", userBean.getData().getStaff_name());
                PreferenceUtils.setPrefString(this, "login_key", userBean.getData().getLogin_key());
                SpUitls.setLoginStatus(this, true);

                // Positions above 10 are routed by their tens digit. For example, 23 gives 2 and
                // opens customer service, 41 gives 4 and opens maintenance, and 55 gives 5 and
                // opens security; tens digits above 5 open nothing.
                int position=Integer.valueOf(userBean.getData().getPosition());
                if(position>10){
                    //二级账号
                    int secondPosition=position/10;
                    if(secondPosition==1||secondPosition==2){
                        //客服
                        startActivity(new Intent(this, CustomerServiceActivity.class));
                    }else if(secondPosition==3||secondPosition==4){
                        //维修
                        startActivity(new Intent(this, MaintainActivity.class));
                    }else if(secondPosition==5){
                        //安保
                        startActivity(new Intent(this, EnsureSafeActivity.class));
                    }
                }else{
                    //非二级账号
                    if(Integer.valueOf(userBean.getData().getPosition())==4){
                        //客服
                        startActivity(new Intent(this, CustomerServiceActivity.class));
                    }else if(Integer.valueOf(userBean.getData().getPosition())==5){
                        //安保
                        startActivity(new Intent(this, EnsureSafeActivity.class));
                    }else if(Integer.valueOf(userBean.getData().getPosition())==6||Integer.valueOf(userBean.getData().getPosition())==7||Integer.valueOf(userBean.getData().getPosition())==8||Integer.valueOf(userBean.getData().getPosition())==9){
                        //维修
                        startActivity(new Intent(this, MaintainActivity.class));
                    }
                }
                // Runs for every 200 reply, including positions that matched no screen, such as 3
                // or 10.
                finish();
            } else if (status == 1101) {
                // Statuses other than 200, 1101, 1102 and 1103 fall through with no message.
                Dialog.toast("您的账号已经在其他设备登录", this);
            }else if (status == 1102) {
                Dialog.toast("账号不存在", this);
            }else if (status == 1103) {
                Dialog.toast("密码错误", this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHttpRequestError(int requestCode, Exception error) {
        // Network or request failures show a generic toast and also close the HUD that the success
        // path would otherwise dismiss.
        Dialog.toast("请求失败", this);
        SimpleHUD.dismiss();
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }
}
