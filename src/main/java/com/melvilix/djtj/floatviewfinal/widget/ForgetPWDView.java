/*
 * Drives a password-reset form: a phone number, a verification code, and a new password typed
 * twice. Tapping the code label validates the number, looks up the account by that number, and
 * stores its uid in the shared UserBean. It then requests a code, after which a 60-second
 * countdown runs on the label. The submit button validates every field, checks the code on the
 * server, and only after that posts the new password. Each network success hands off to the next
 * step by posting a mhandler message (3, then 1; 4 for submit), so the steps always run in that
 * order and on the handler's thread.
 */
package com.melvilix.djtj.floatviewfinal.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilix.djtj.bean.UserBean;
import com.melvilix.djtj.bean.UserCode;
import com.melvilix.djtj.floatviewfinal.utils.ResourceUtils;
import com.melvilix.djtj.http.ErrorResponse;
import com.melvilix.djtj.http.SuccessResponse;
import com.melvilix.djtj.http.bzhttp.BzHttp;
import com.melvilix.djtj.http.bzhttp.HibernateCallback;
import com.melvilix.djtj.http.bzhttp.request.PostFormBuilder;
import com.melvilix.djtj.http.utils.Constant;
import com.melvilix.djtj.http.utils.OkhttpRequestUtil;
import com.melvilix.djtj.http.utils.ServiceInterface;
import com.melvilix.djtj.http.utils.TCallbackLoading;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPWDView extends LinearLayout {
    private Context mContext;
    private EditText mEt_phoneNum, mEt_identifyNum, mEt_registerpwd, mEt_registerpwd_order;
    private Button mBtn_register;
    /**
     * One Toast reused for every message, created lazily by ShowToast, so a new message replaces
     * the visible text instead of queuing behind it.
     */
    private Toast toast;
    private CheckBox see_PWD, see_PWD_order;
    /**
     * The running resend countdown, kept so a new code request or a successful reset can cancel
     * it.
     */
    private CountDownTimer timer;
    private TextView mTv_getIdentify;
    /**
     * Message codes: 0 shows the sending label, 1 starts the countdown, 2 masks both password
     * fields and unchecks their toggles, 3 requests a code for the typed number, and 4 submits the
     * new password. Network callbacks post here rather than calling the next step directly, so
     * each step runs on the thread whose looper this handler was created on.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mTv_getIdentify.setText("发送中...");
                    break;
                case 1:
                    //验证码已发送，倒计时
                    if (timer != null) {
                        timer.cancel();
                    }
                    // Ticks every 1000 ms for 60000 ms. The label shows whole seconds by integer
                    // division, so 59999 ms remaining shows 59s. The label stays unclickable until
                    // onFinish makes it clickable again.
                    timer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            mTv_getIdentify.setClickable(false);
                            mTv_getIdentify.setText(millisUntilFinished / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            mTv_getIdentify.setClickable(true);
                            mTv_getIdentify.setText("重新发送");
                        }
                    };
                    timer.start();
                    break;
                case 2:
                    mEt_registerpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
                    see_PWD.setChecked(false);
                    mEt_registerpwd_order.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
                    see_PWD_order.setChecked(false);
                    break;
                case 3:
                    // The number is read from the field again when the message is handled, not
                    // passed along from the earlier validation.
                    String phone = mEt_phoneNum.getText().toString().trim();
                    sendIdentifyCode(phone);
                    break;
                case 4:
                    String phoneNum = mEt_phoneNum.getText().toString().trim();
                    String identify = mEt_identifyNum.getText().toString().trim();
                    // Only the confirmation value is sent; phoneRegisterSubmit already required it
                    // to equal the first password.
                    String registerPWD_order = mEt_registerpwd_order.getText().toString().trim();
                    findPwd(phoneNum, identify, registerPWD_order);
                    break;
            }
        }
    };

    public ForgetPWDView(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public ForgetPWDView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public ForgetPWDView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context);
    }


    private void initView(Context context) {

        // Inflates with this LinearLayout as root and then finds each child by resource name at
        // runtime, so a name missing from the layout leaves its field null and the listener setup
        // in initClickEvent fails with a NullPointerException.
        View RootView = View.inflate(context, ResourceUtils.getLayoutId(context, "bz_userforgetpassword"), this);
        mEt_phoneNum = RootView.findViewById(mContext.getResources().getIdentifier("register_phonenumber_et", "id", mContext.getPackageName()));
        mEt_identifyNum = RootView.findViewById(mContext.getResources().getIdentifier("register_identification_et", "id", mContext.getPackageName()));
        mEt_registerpwd = RootView.findViewById(mContext.getResources().getIdentifier("phoneRegister_pwd_et", "id", mContext.getPackageName()));
        mEt_registerpwd_order = RootView.findViewById(mContext.getResources().getIdentifier("phoneRegister_pwd_et_order", "id", mContext.getPackageName()));
        mBtn_register = RootView.findViewById(mContext.getResources().getIdentifier("registerBtn", "id", mContext.getPackageName()));
        mTv_getIdentify = RootView.findViewById(mContext.getResources().getIdentifier("getIdentificationTxt", "id", mContext.getPackageName()));
        see_PWD = RootView.findViewById(mContext.getResources().getIdentifier("phoneRegister_pwd_view", "id", mContext.getPackageName()));
        see_PWD_order = RootView.findViewById(mContext.getResources().getIdentifier("phoneRegister_pwd_view_order", "id", mContext.getPackageName()));
        initClickEvent();
    }


    private void initClickEvent(){
        mEt_registerpwd_order.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips every character other than ASCII letters, digits and underscore, so
                // typing "ab c!" leaves "abc". The setText call fires this watcher again, but that
                // pass finds nothing to strip, so it stops there; the cursor is then put back at
                // the end of the cleaned text.
                String str=mEt_registerpwd_order.getText().toString();
                String regEx = "[^a-zA-Z0-9_]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(str);
                String tempText = m.replaceAll("").trim();
                if(!str.equals(tempText)){
                    mEt_registerpwd_order.setText(tempText);
                    //将光标移到textview的末尾
                    mEt_registerpwd_order.setSelection(tempText.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same filtering as the confirmation field, so both passwords go through identical cleanup
        // before phoneRegisterSubmit compares them.
        mEt_registerpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str=mEt_registerpwd.getText().toString();
                String regEx = "[^a-zA-Z0-9_]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(str);
                String tempText = m.replaceAll("").trim();
                if(!str.equals(tempText)){
                    mEt_registerpwd.setText(tempText);
                    //将光标移到textview的末尾
                    mEt_registerpwd.setSelection(tempText.length());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mBtn_register.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Proceeds only when every field passes validation; the code check then continues
                // to findPwd through message 4.
                if (mBtn_register != null && v.getId() == mBtn_register.getId()) {
                    boolean canSubmit = phoneRegisterSubmit();
                    if (canSubmit) {
                        String phone = mEt_phoneNum.getText().toString().trim();
                        String identify = mEt_identifyNum.getText().toString().trim();
                        checkIdentifyCode(phone, identify);
                    }
                }
            }
        });

        mTv_getIdentify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // isPhoneNum also hides the keyboard and switches the label to the sending text,
                // so both happen only for a valid number before the uid lookup starts.
                if (isPhoneNum()) {
                    String phone = mEt_phoneNum.getText().toString().trim();
                    getUserUID(phone);

                }
            }
        });


        // Checked shows the password as plain text and unchecked masks it again; the confirmation
        // toggle below does the same for its own field.
        see_PWD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEt_registerpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEt_registerpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        see_PWD_order.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEt_registerpwd_order.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEt_registerpwd_order.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    /**
     * Final step of the reset. It sends phone, code and new password with the uid that getUserUID
     * stored in the UserBean singleton and verify set to mobile. The button is unclickable while
     * the request is in flight and both callbacks re-enable it, so the form cannot be submitted
     * twice at once.
     */
    private void findPwd(String phoneNum, String identifyCode, String password_order) {
        mBtn_register.setClickable(false);
        PostFormBuilder pBuilder = new PostFormBuilder()
                .baseUrl(Constant.BASE_URL)
                .method("user/p")
                .put("mobile", phoneNum)
                .put("code", identifyCode)
                .put("verify", "mobile")
                .put("uid", "" + UserBean.getUserBean().getUid())
                .put("password", password_order);
        BzHttp.create(mContext)
                .post(pBuilder)
                .execute(new HibernateCallback<String>() {
                    @Override
                    public void onSuccess(SuccessResponse<String> response) {
                        mBtn_register.setClickable(true);
                        if (response != null) {
                            // On success the countdown is stopped and every field and the label
                            // return to their starting state, so a new code can be requested at
                            // once.
                            if (timer != null) {
                                timer.cancel();
                            }

                            ShowToast("密码修改成功");
                            mTv_getIdentify.setText("获取验证码");
                            mEt_identifyNum.setText("");
                            mEt_phoneNum.setText("");
                            mEt_registerpwd.setText("");
                            mEt_registerpwd_order.setText("");
                            mTv_getIdentify.setClickable(true);


                        }

                    }

                    @Override
                    public void onFailed(ErrorResponse response) {
                        mBtn_register.setClickable(true);
                        ShowToast(response.msg());
                    }
                });
    }

    private void checkIdentifyCode(String phoneNum, String identifyCode) {

        // Stays unclickable through both requests: failure here re-enables it, and success leaves
        // that to findPwd's callbacks.
        mBtn_register.setClickable(false);

        // The number goes as both username and mobile, with type 2 as in sendIdentifyCode, and the
        // uid comes from the earlier getUserUID lookup.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", UserBean.getUserBean().getUid());
        params.put("code",identifyCode);
        params.put("type","2");
        params.put("username",phoneNum);
        params.put("mobile",phoneNum);
        OkhttpRequestUtil.get(mContext, ServiceInterface.user_c, params,
                new TCallbackLoading<UserCode>(mContext, UserCode.class) {

                    @Override
                    public void onFaild(int code, String errorMsg) {
                        mBtn_register.setClickable(true);
                        ShowToast(errorMsg);
                    }

                    @Override
                    public void onNoData(int code, String errorMsg) {
                        mBtn_register.setClickable(true);
                        ShowToast(errorMsg);
                    }

                    @Override
                    public void onSuccess(UserCode response, int id) {
                        if (response != null) {
                            // Queues message 4, so the new password is posted only after the code
                            // has been accepted.
                            mhandler.sendEmptyMessage(4);
                        }
                    }
                });
    }
    /**
     * 发送验证码
     *
     * @param phoneNum
     */
    private void sendIdentifyCode(String phoneNum) {
        // Requests a code using the uid that getUserUID just stored. On failure the label is reset
        // because isPhoneNum had already switched it to the sending text.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", phoneNum);
        params.put("uid", UserBean.getUserBean().getUid());
        params.put("type", "2");
        params.put("flag", "2");
        OkhttpRequestUtil.get(mContext, ServiceInterface.user_s, params, false,
                new TCallbackLoading<UserBean>(mContext, UserBean.class) {

                    @Override
                    public void onFaild(int code, String errorMsg) {
                        ShowToast(errorMsg);
                        mTv_getIdentify.setText("获取验证码");
                    }

                    @Override
                    public void onNoData(int code, String errorMsg) {
                        ShowToast(errorMsg);
                        mTv_getIdentify.setText("获取验证码");
                    }

                    @Override
                    public void onSuccess(UserBean response, int id) {
                        if (response != null) {
                            // Message 1 starts the 60-second countdown on the label.
                            mhandler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    /**
     * 获取uid
     *
     * @param mobile
     */
    private void getUserUID(String mobile) {
        // First network step after a tap: looks up the account using the phone number as the
        // username.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", mobile);
        OkhttpRequestUtil.get(mContext, ServiceInterface.user_f, params, false,
                new TCallbackLoading<UserBean>(mContext, UserBean.class) {

                    @Override
                    public void onFaild(int code, String errorMsg) {
                        ShowToast(errorMsg);
                        mTv_getIdentify.setText("获取验证码");
                    }

                    @Override
                    public void onNoData(int code, String errorMsg) {
                        ShowToast(errorMsg);
                        mTv_getIdentify.setText("获取验证码");
                    }

                    @Override
                    public void onSuccess(UserBean response, int id) {
                        if (response != null) {
                            Log.e("TTT", "UserBean =" + response.toString());
                            // The uid and mobile are written after message 3 is queued. When this
                            // callback runs on the handler's looper, message 3 is handled only
                            // after the callback returns, so sendIdentifyCode then reads the new
                            // uid.
                            mhandler.sendEmptyMessage(3);
                            UserBean userBean = UserBean.getUserBean();
                            userBean.setUid(response.getUid());
                            userBean.setMobile(response.getMobile());
                        }
                    }
                });
    }

    /*
     * 判断手机号
     */
    private boolean isPhoneNum() {
        // Checks the length first so a wrong-length number gets its own message, then checks the
        // pattern. On success it also hides the keyboard and posts message 0, so the caller only
        // has to start the lookup.
        boolean isSend = false;
        String phoneNum = mEt_phoneNum.getText().toString().trim();
        if (phoneNum.length() != 11) {
            ShowToast("请输入正确的手机号");
        } else if (!isMobileNumber(phoneNum)) {
            ShowToast("输入的手机号码格式不正确");
        } else {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mEt_phoneNum.getWindowToken(), 0); //强制隐藏键盘

            }
            ShowToast("正在发送验证码...");
            mhandler.sendEmptyMessage(0);

            isSend = true;
        }
        return isSend;
    }

    private boolean isMobileNumber(String mobiles) {
        // Eleven digits in all: a leading 1, then one of 3, 4, 5, 7 or 8, then nine digits.
        // String.matches requires the whole string to match, so 13812345678 passes and 12812345678
        // fails.
        String telRegex = "[1][34578]\\d{9}";
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        } else {
            return mobiles.matches(telRegex);
        }
    }

    private boolean phoneRegisterSubmit() {
        // Checks the fields top to bottom and reports only the first problem found. A length under
        // 6 is rejected, so exactly six characters pass. The two passwords are compared after
        // trim.
        boolean canSubmit = false;

        String regist_PhoneNum = mEt_phoneNum.getText().toString().trim();
        if (TextUtils.isEmpty(regist_PhoneNum)) {
            ShowToast("请输入手机号");
        } else {
            String regist_Identify = mEt_identifyNum.getText().toString().trim();
            if (TextUtils.isEmpty(regist_Identify)) {
                ShowToast("请输入验证码");
            } else if (regist_Identify.length() < 6) {
                ShowToast("验证码需大于6位");
            } else {
                String regist_PWD = mEt_registerpwd.getText().toString().trim();
                if (TextUtils.isEmpty(regist_PWD)) {
                    ShowToast("请输入密码");
                } else if (regist_PWD.length() < 6) {
                    ShowToast("密码需大于6位");
                } else {
                    String regist_PWD_order = mEt_registerpwd_order.getText().toString().trim();
                    if (TextUtils.isEmpty(regist_PWD_order)) {
                        ShowToast("请再次输入密码");
                    } else if (regist_PWD_order.length() < 6) {
                        ShowToast("确认密码需大于6位");
                    } else if (!regist_PWD.equals(regist_PWD_order)) {
                        ShowToast("输入的密码不相同");
                    } else {
                        canSubmit = true;
                    }
                }
            }
        }
        return canSubmit;
    }

    private void ShowToast(String msg) {
        // Concatenating with "" turns a null message into the text "null".
        if (toast == null) {
            toast = Toast.makeText(mContext, "" + msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText("" + msg);
        }
        toast.show();
    }

}
