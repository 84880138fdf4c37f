/*
 * Builds a phone registration form and runs it in three server steps. Tapping the code label
 * checks the number, asks the server to send a code, and on success starts a 60-second countdown
 * on that label. Tapping register checks all inputs, asks the server to verify the code, and on
 * success stores the returned value as the UserBean username and then registers with it. The
 * message handler carries each step's UI change, and EventBus posts tagged showprotocol and
 * showloginview go out from the agreement text and after a successful registration.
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
import com.melvilix.djtj.http.utils.OkhttpRequestUtil;
import com.melvilix.djtj.http.utils.ServiceInterface;
import com.melvilix.djtj.http.utils.TCallbackLoading;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.simple.eventbus.EventBus;

public class UserRegisterView extends LinearLayout {
    private EditText mEt_phone;
    private EditText mEt_identify;
    private EditText mEt_registPWD;
    private TextView mTv_getidentyfy;
    private CheckBox mCheckBox;
    private Toast toast;
    private TextView mTv_agreetext;
    private Button mBtn_register;
    private Context mContext;
    /**
     * The running code countdown, kept so that a newer countdown or a finished registration can
     * cancel it.
     */
    private CountDownTimer mTimer;

    public UserRegisterView(Context context) {
        super(context);
        this.mContext = context;
        initView(context);
    }

    public UserRegisterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(context);
    }

    public UserRegisterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        // Every view is found by its resource name in the host package, so the layout and all
        // seven ids must exist there; a name that is not found gives id 0, findViewById returns
        // null, and initClickEvent then fails on that view.
        View rootView = View.inflate(context, ResourceUtils.getLayoutId(context,"bz_userregister"), this);
        mEt_phone = (EditText) rootView.findViewById(
                getResources().getIdentifier("register_phonenumber_et", "id", mContext.getPackageName()));
        mEt_identify = (EditText) rootView.findViewById(
                getResources().getIdentifier("register_identification_et", "id", mContext.getPackageName()));
        mTv_getidentyfy = (TextView) rootView.findViewById(
                getResources().getIdentifier("getIdentificationTxt", "id", mContext.getPackageName()));
        mEt_registPWD = (EditText) rootView.findViewById(
                getResources().getIdentifier("phoneRegister_pwd_et", "id", mContext.getPackageName()));

        mCheckBox = (CheckBox) rootView.findViewById(
                getResources().getIdentifier("phoneRegister_pwd_view", "id", mContext.getPackageName()));
        mBtn_register = (Button) rootView.findViewById(
                getResources().getIdentifier("registerBtn", "id", mContext.getPackageName()));
        mTv_agreetext = (TextView) rootView.findViewById(
                getResources().getIdentifier("agreementTxt", "id", mContext.getPackageName()));

        initClickEvent();
    }

    private void initClickEvent() {
        mEt_registPWD.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Strips every character outside letters, digits and underscore, then trims; for
                // example "ab c!" becomes "abc".
                String editable = mEt_registPWD.getText().toString();
                String regEx = "[^a-zA-Z0-9_]";
                Pattern p = Pattern.compile(regEx);
                String str = p.matcher(editable).replaceAll("").trim();
                if (!editable.equals(str)) {
                    // setText fires this watcher again, but the second pass finds nothing to
                    // strip, so it stops. setText also resets the cursor, so setSelection moves it
                    // back to the end.
                    mEt_registPWD.setText(str);
                    mEt_registPWD.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // A checked box shows the password as plain text, and an unchecked box masks it
                // again.
                if (isChecked) {
                    mEt_registPWD.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEt_registPWD.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        mTv_getidentyfy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // isPhoneNum also hides the keyboard and queues the sending label, so these happen
                // before the request starts.
                if (isPhoneNum()) {
                    String phone = mEt_phone.getText().toString().trim();
                    sendIdentifyCode(phone);
                }
            }
        });

        mBtn_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phoneRegisterSubmit()) {
                    String registPhone = mEt_phone.getText().toString().trim();
                    String identifyCode = mEt_identify.getText().toString().trim();
                    // The label set next shows while the check runs; onFaild and onNoData restore
                    // the register label.
                    checkIdentifyCode(registPhone, identifyCode);
                    mBtn_register.setText("正在校验验证码...");
                }
            }
        });
        mTv_agreetext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the event 505 under the tag showprotocol, for any subscriber registered to
                // that tag.
                EventBus.getDefault().post(505, "showprotocol");
            }
        });
    }

    /**
     * Checks the phone, then the code, then the password, and stops at the first failure with a
     * single toast. Only emptiness is checked for the phone here. The code and the password each
     * need at least 6 characters after trimming, so "12345" is refused and "123456" passes.
     */
    private boolean phoneRegisterSubmit() {
        String regist_PhoneNum, regist_Identify;
        regist_PhoneNum = mEt_phone.getText().toString().trim();
        if (TextUtils.isEmpty(regist_PhoneNum)) {
            ShowToast("请输入注册手机号");
            return false;
        }

        regist_Identify = mEt_identify.getText().toString().trim();
        if (TextUtils.isEmpty(regist_Identify)) {
            ShowToast("请输入验证码");
            return false;
        }
        if (regist_Identify.length() < 6) {
            ShowToast("验证码需大于6位");
            return false;
        }

        String regist_PWD = mEt_registPWD.getText().toString().trim();
        if (TextUtils.isEmpty(regist_PWD)) {
            ShowToast("请输入注册密码");
            return false;
        }

        if (regist_PWD.length() < 6) {
            ShowToast("注册的密码需大于6位");
            return false;
        }

        return true;
    }

    private void checkIdentifyCode(String phone, String identifyCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", identifyCode);
        params.put("type", "0");
        params.put("mobile", phone);
        params.put("username", phone);
        // The phone number goes out as both mobile and username, with type "0".
        OkhttpRequestUtil.get(mContext, ServiceInterface.user_c, params, new TCallbackLoading<UserCode>(mContext, UserCode.class) {

            @Override
            public void onFaild(int code, String errorMsg) {
                ShowToast(errorMsg);
                mBtn_register.setText("注 册");
            }

            @Override
            public void onNoData(int code, String errorMsg) {
                ShowToast(errorMsg);
                mBtn_register.setText("注 册");
            }

            @Override
            public void onSuccess(UserCode response, int id) {
                if (response != null) {
                    //验证码校验成功
                    mhandler.sendEmptyMessage(2);
                    UserBean.getUserBean().setUsername(response.getData());
                }
            }
        });
    }

    /**
     * Created during field initialisation, before any constructor body runs, and tied to the
     * constructing thread's looper, so every case below updates views on that thread. Codes: 0
     * sending label, 1 countdown, 2 registration request, 3 password masking.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mTv_getidentyfy.setText("发送中...");
                    break;
                case 1:
                    // Runs 60000 ms in 1000 ms ticks. The label shows whole seconds left, for
                    // example 59999 / 1000 = "59s". Each message 1 builds a new timer, and mTimer
                    // holds only the latest one, so the one before is cancelled first.
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    mTimer = new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onTick(long l) {
                            mTv_getidentyfy.setClickable(false);
                            mTv_getidentyfy.setText(l / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            mTv_getidentyfy.setClickable(true);
                            mTv_getidentyfy.setText("重新发送");
                        }
                    };
                    mTimer.start();
                    break;
                case 2:
                    ///密码注册
                    mBtn_register.setText("正在注册...");
                    userRegister();
                    break;
                case 3:
                    // setChecked(false) also fires the checkbox listener, which sets the same
                    // password masking again.
                    mEt_registPWD.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mCheckBox.setChecked(false);
                    break;
                default:
                    break;
            }
        }
    };

    private boolean isPhoneNum() {
        String phoneNum = mEt_phone.getText().toString().trim();
        // The length test runs first, so a number of the wrong length gets its own toast before
        // the format is checked.
        if (phoneNum.length() != 11) {
            ShowToast("请输入正确的手机号");
            return false;
        }
        if (!isMobileNumber(phoneNum)) {
            ShowToast("输入的手机号码格式不正确");
            return false;
        }

        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEt_phone.getWindowToken(), 0);
        }

        //发送验证码
        ShowToast("正在发送验证码...");
        // Queues the sending label; sendIdentifyCode's failure callbacks restore the original
        // label text.
        mhandler.sendEmptyMessage(0);
        return true;
    }

    /**
     * Reads the fields again when message 2 arrives, so edits made during the code check are what
     * is sent, and the username comes from UserBean rather than from the form.
     */
    private void userRegister() {
        String identiCode, phone, registerPWD;
        identiCode = mEt_identify.getText().toString().trim();
        phone = mEt_phone.getText().toString().trim();
        registerPWD = mEt_registPWD.getText().toString().trim();
        Map<String, Object> params = new HashMap<>();
        params.put("code", identiCode);
        params.put("type", "0");

        params.put("password", registerPWD);
        params.put("username", UserBean.getUserBean().getUsername());
        params.put("mobile", phone);
        OkhttpRequestUtil.post(mContext, ServiceInterface.user_r, params, new TCallbackLoading<UserBean>(mContext, UserBean.class) {

            @Override
            public void onFaild(int code, String errorMsg) {
                ShowToast(errorMsg);
                mBtn_register.setText("注 册");
            }

            @Override
            public void onNoData(int code, String errorMsg) {
                ShowToast(errorMsg);
                mBtn_register.setText("注 册");
            }

            @Override
            public void onSuccess(UserBean response, int id) {
                if (response != null) {
                    ShowToast("注册成功");
                    // A successful registration resets the form: it stops the countdown,
                    // re-enables the code label, clears all three fields and posts 208 under the
                    // tag showloginview.
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    mTv_getidentyfy.setClickable(true);
                    mBtn_register.setText("注 册");
                    mEt_identify.setText("");
                    mEt_phone.setText("");
                    mEt_registPWD.setText("");
                    mTv_getidentyfy.setText("获取验证码");
                    EventBus.getDefault().post(208, "showloginview");
                }
            }
        });
    }


    private boolean isMobileNumber(String phoneNum) {
        // Eleven digits that start with 1 and then 3, 4, 5, 7 or 8; "13812345678" matches and
        // "12812345678" does not.
        String telRegex = "[1][34578]\\d{9}";
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        } else {
            return phoneNum.matches(telRegex);
        }
    }

    private void sendIdentifyCode(String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("type", "0");
        params.put("flag", "2");
        OkhttpRequestUtil.get(mContext, ServiceInterface.user_s, params, false, new TCallbackLoading<UserBean>(mContext, UserBean.class) {

            @Override
            public void onFaild(int code, String errorMsg) {
                ShowToast(errorMsg);
                mTv_getidentyfy.setText("获取验证码");
            }

            @Override
            public void onNoData(int code, String errorMsg) {
                ShowToast(errorMsg);
                mTv_getidentyfy.setText("获取验证码");
            }

            @Override
            public void onSuccess(UserBean response, int id) {
                if (response != null) {
                    // Message 1 starts the countdown only once the send request has succeeded.
                    mhandler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * One Toast is reused, so a new message replaces the visible text at once instead of queuing
     * behind it. Concatenating with "" turns a null message into the text "null".
     */
    private void ShowToast(String s) {
        if (toast == null) {
            toast = Toast.makeText(mContext, "" + s, Toast.LENGTH_SHORT);
        } else {
            toast.setText("" + s);
        }
        toast.show();
    }
}
