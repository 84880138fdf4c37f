/*
 * Builds a login form from layout and view ids looked up by name, and turns taps into bus events
 * or a login request. On start the fields are prefilled from the saved "mobile" and "password"
 * preferences. Listeners keep the clear button in step with the username, show or hide the
 * password, and strip disallowed password characters. userLogin checks the input and posts it, and
 * on success it updates the shared UserBean, writes the profile to preferences (which feeds the
 * next prefill) and posts events so the hosting screen can react.
 */
package com.melvilix.djtj.floatviewfinal.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvilix.djtj.bean.UserBean;
import com.melvilix.djtj.floatviewfinal.utils.ResourceUtils;
import com.melvilix.djtj.http.utils.AppUtils;
import com.melvilix.djtj.http.utils.OkhttpRequestUtil;
import com.melvilix.djtj.http.utils.ServiceInterface;
import com.melvilix.djtj.http.utils.TCallbackLoading;
import com.melvilix.djtj.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simple.eventbus.EventBus;

public class UserLoginView extends LinearLayout {
    private Context mContext;
    private LinearLayout mLin_register;
    private TextView mForget_tv;
    private EditText mUsername, mPwdEt;
    private Button mLoginBtn;
    private CheckBox mPwdVisible;
    private ImageView mClearBtn;
    /**
     * Cleared before every request and filled only on success, so the JSON stored under "USERBEAN"
     * is always an array holding just the latest response.
     */
    private List<UserBean> userlist = new ArrayList<>();
    private static final String TAG = "UserLoginView";
    /**
     * One Toast is kept and reused, so a new message replaces the text on screen instead of
     * queuing another toast behind it.
     */
    private Toast toast;

    /**
     * Every constructor stores the context and calls initView, so the view is built the same way
     * whether it is created in code or inflated from XML.
     */
    public UserLoginView(Context context) {
        super(context);
        this.mContext = context;
        initView(mContext);
    }

    public UserLoginView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(mContext);
    }

    public UserLoginView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView(mContext);
    }


    /**
     * 初始化View
     */
    private void initView(Context mContext) {

        // The layout is found by name and inflated with this view as its parent. Each child is
        // then found by an id name in the context's package, and all of them must be set before
        // initData and clickEvent use them.
        View rootview = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "bz_userlogin"), this);
        mLin_register = rootview.findViewById(getResources().getIdentifier("registerBtn", "id", mContext.getPackageName()));
        mForget_tv = rootview.findViewById(getResources().getIdentifier("forgetBtn", "id", mContext.getPackageName()));
        mUsername = rootview.findViewById(getResources().getIdentifier("usernamEt", "id", mContext.getPackageName()));
        mPwdEt = rootview.findViewById(getResources().getIdentifier("passwordEt", "id", mContext.getPackageName()));
        mLoginBtn = rootview.findViewById(getResources().getIdentifier("loginBtn", "id", mContext.getPackageName()));
        mPwdVisible = rootview.findViewById(getResources().getIdentifier("posswordVisible", "id", mContext.getPackageName()));
        mClearBtn = rootview.findViewById(getResources().getIdentifier("clearBtn", "id", mContext.getPackageName()));

        // Data is loaded before the listeners are added, so the prefill does not pass through the
        // password filter or the username watcher.
        initData();
        clickEvent(mContext);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        //获取自动登录的手机号
        try {
            // These are the same "mobile" and "password" keys that a successful login writes, so a
            // returning user sees the last account used. Any exception is swallowed, leaving the
            // fields empty.
            String account = Util.getStringSharedpreference(mContext, "mobile", "");
            mUsername.setText("".equals(account) ? "" : account);
            String _password = Util.getStringSharedpreference(mContext, "password", "");
            mPwdEt.setText("".equals(_password) ? "" : _password);
        } catch (Exception e) {


        }
    }


    /**
     * 点击事件
     */
    private void clickEvent(Context mContext) {
        //跳转找回密码
        mForget_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the value 200 under the tag "userforgetpwdfragment". Only subscribers for
                // that tag receive it, so the view knows nothing about the screen that handles it.
                EventBus.getDefault().post(200, "userforgetpwdfragment");
            }
        });

        //跳转新建账户
        mLin_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts 100 under "userloginfragment", the same tag a successful login later uses
                // with a UserBean, so subscribers on that tag get both kinds of event.
                EventBus.getDefault().post(100, "userloginfragment");


            }
        });


        //登录请求
        mLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                userLogin();

            }
        });

        mPwdVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e(TAG, "isChecked =" + isChecked);
                // Checked shows the password as plain text and unchecked masks it again. Only the
                // transformation changes, so the stored text is never altered.
                if (isChecked) {
                    mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });

        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        mUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // This runs before the edit lands, so it sees the old text. afterTextChanged
                // repeats the same check on the final text, and that last check decides the button
                // state.
                int count2 = mUsername.getText().toString().trim().length();
                if (count2 > 0) {
                    //输入框有内容时显示清除按钮
                    mClearBtn.setVisibility(View.VISIBLE);
                    // A new click listener is set on every keystroke. Each one clears the
                    // username, which fires this watcher again, and its afterTextChanged then
                    // hides the button because the trimmed length is 0.
                    mClearBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mUsername.setText("");
                        }
                    });

                } else {
                    mClearBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                int count2 = mUsername.getText().toString().trim().length();
                if (count2 > 0) {
                    //输入框有内容时显示清除按钮
                    mClearBtn.setVisibility(View.VISIBLE);
                    mClearBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mUsername.setText("");
                        }
                    });

                } else {
                    mClearBtn.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {


                // Trimming means a name made only of spaces still hides the clear button. For
                // example, three spaces give a length of 0.
                int count = mUsername.getText().toString().trim().length();
                if (count > 0) {
                    //输入框有内容时显示清除按钮
                    mClearBtn.setVisibility(View.VISIBLE);
                    mClearBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mUsername.setText("");
                        }
                    });

                } else {
                    mClearBtn.setVisibility(View.GONE);
                }

            }
        });


        mPwdEt.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                //判断输入框，禁止输入特殊字符
                String editable = mPwdEt.getText().toString();
                // Anything other than ASCII letters, digits and underscore is removed. For
                // example, "ab#c" becomes "abc" and the cursor moves to position 3.
                String str = "[^a-zA-Z0-9_]";
                Pattern p = Pattern.compile(str);
                Matcher m = p.matcher(editable);
                String result = m.replaceAll("").trim();
                if (!editable.equals(result)) {
                    // setText fires this watcher again. On that pass the text already matches the
                    // filtered result, so the equals check stops it from looping.
                    mPwdEt.setText(result);
                    mPwdEt.setSelection(result.length());
                }
                Log.e(TAG, "charSequence,start=" + start + ",before=" + before + ",count=" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 用户登录
     */
    private void userLogin() {
        String username = mUsername.getText().toString();
        String pwd = mPwdEt.getText().toString();
        // The checks run in order: empty username, then empty password, then length. A 5-character
        // password is rejected and a 6-character one passes.
        if (AppUtils.emptyStr(username)) {
            ShowToast("请输入用户名");
            return;
        }
        if (AppUtils.emptyStr(pwd)) {
            ShowToast("请输入密码");
            return;
        }
        if (pwd.length() < 6) {
            ShowToast("密码需大于6位");
            return;
        }
        // The button stays unclickable until one of the three callbacks runs, which blocks
        // duplicate requests while one is still pending.
        mLoginBtn.setClickable(false);
        userlist.clear();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", "" + username);
        params.put("password", "" + pwd);
        // Sends username and password as the params map to the user_l endpoint. The callback is
        // typed to UserBean, so onSuccess receives the parsed response.
        OkhttpRequestUtil.post(mContext, ServiceInterface.user_l, params,
                new TCallbackLoading<UserBean>(mContext, UserBean.class) {
                    @Override
                    public void onFaild(int errCode, String errMsg) {
                        mLoginBtn.setClickable(true);
                        ShowToast(errMsg);
                    }

                    @Override
                    public void onNoData(int errCode, String errMsg) {
                        ShowToast(errMsg);
                        mLoginBtn.setClickable(true);
                    }

                    @Override
                    public void onSuccess(UserBean response, int id) {
                        //成功获取信息
                        mLoginBtn.setClickable(true);
                        ShowToast("登录成功");
                        //保存utilbean中
                        UserBean bean = UserBean.getUserBean();
                        // The response is copied into the shared UserBean and the bean is marked
                        // as logged in, before anything is saved or posted.
                        bean.setUserbean(response);
                        bean.setLoginstatus(true);
                        userlist.add(response);
                        Log.e("TTT", "==" + response.toString());
                        Gson gson = new Gson();
                        // Serializes the one-element list, so "USERBEAN" holds a JSON array with
                        // this response only.
                        String jsonarray = gson.toJson(userlist);
                        try {
                            // The bean is posted before the preferences below are written, and all
                            // of these writes share one try block, so one failure skips the writes
                            // after it. In Java, "" + a null getter stores the text "null".
                            // bbs_uid is passed without that concatenation.
                            EventBus.getDefault().post(bean, "userloginfragment");
                            Util.setStringSharedpreference(mContext, "USERBEAN", jsonarray);
                            Util.setStringSharedpreference(mContext, "uid", "" + response.getUid());
                            Util.setStringSharedpreference(mContext, "username", "" + response.getUsername());
                            Util.setStringSharedpreference(mContext, "nickname", "" + response.getNickname());
                            Util.setStringSharedpreference(mContext, "www_uid", "" + response.getWww_uid());
                            Util.setStringSharedpreference(mContext, "www_username", "" + response.getWww_username());
                            Util.setStringSharedpreference(mContext, "bbs_uid", response.getBbs_uid());
                            Util.setStringSharedpreference(mContext, "avatar", "" + response.getAvatar());
                            Util.setStringSharedpreference(mContext, "resideprovince", "" + response.getResideprovince());
                            Util.setStringSharedpreference(mContext, "residedist", "" + response.getResidedist());
                            Util.setStringSharedpreference(mContext, "residecity", "" + response.getResidecity());
                            Util.setStringSharedpreference(mContext, "mobile", "" + response.getMobile());
                            Util.setStringSharedpreference(mContext, "birthday", "" + response.getBirthday());
                            Util.setStringSharedpreference(mContext, "level", "" + response.getLevel());
                            Util.setStringSharedpreference(mContext, "office_name", "" + response.getOffice_name());
                            // The typed password is saved under the key initData reads. Together
                            // with "mobile" and the flags below, this prefills the next login.
                            Util.setStringSharedpreference(mContext, "password", "" + pwd);
                            Util.setBooleanSharedpreference(mContext, "loginstatus", true);
                            Util.setBooleanSharedpreference(mContext, "isAutoLogin", true);
                        } catch (Exception e) {
                        }
                        // Sits outside the try block, so 700 is always posted on success, even if
                        // saving to preferences threw.
                        EventBus.getDefault().post(700, "userloginedfragment");
                    }
                });
    }


    public void ShowToast(String text) {
        if (toast == null) {
            // The "" + text turns a null message into the text "null" instead of passing null to
            // Toast.
            toast = Toast.makeText(mContext, "" + text, Toast.LENGTH_SHORT);
        } else {
            toast.setText("" + text);
        }
        toast.show();
    }
}
