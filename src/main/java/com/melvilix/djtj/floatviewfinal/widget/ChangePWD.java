/*
 * Password-change form for the floating UI: two password fields, a reveal checkbox for each, and a
 * submit button. initView loads the stored user from shared preferences, inflates the layout by
 * resource name and wires the listeners. changePwd then validates the input and posts it to the
 * server. On success it clears the fields, posts "showloginview" on EventBus and marks the user as
 * logged out. The stored user is read once at construction, so the uid and username sent are the
 * ones saved at that time.
 */
package com.melvilix.djtj.floatviewfinal.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvilix.djtj.bean.UserBean;
import com.melvilix.djtj.floatviewfinal.utils.ResourceUtils;
import com.melvilix.djtj.http.ErrorResponse;
import com.melvilix.djtj.http.SuccessResponse;
import com.melvilix.djtj.http.bzhttp.BzHttp;
import com.melvilix.djtj.http.bzhttp.HibernateCallback;
import com.melvilix.djtj.http.bzhttp.request.PostFormBuilder;
import com.melvilix.djtj.http.utils.AppUtils;
import com.melvilix.djtj.http.utils.Constant;
import com.melvilix.djtj.utils.Util;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.simple.eventbus.EventBus;

public class ChangePWD extends LinearLayout {
    private EditText mOldPWD;
    private EditText mNewPWD;
    private Button mChangeBtn;
    /**
     * First entry of the saved user list. It stays null when nothing is stored.
     */
    private UserBean mUserbean;
    private Context mContext;
    /**
     * ShowToast reuses this single Toast, so quick messages replace each other instead of queuing.
     */
    private Toast mToast;
    private CheckBox checkBox;
    private CheckBox checkBoxOrder;

    public ChangePWD(Context context) {
        super(context);
        mContext = context;
        initView(context);

    }

    public ChangePWD(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public ChangePWD(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        // The "USERBEAN" preference holds a JSON array of users. An empty value skips parsing and
        // leaves mUserbean unset.
        String userbean = Util.getStringSharedpreference(context, "USERBEAN", "");
        if (!TextUtils.isEmpty(userbean)) {
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds UserBean objects rather
            // than maps.
            ArrayList<UserBean> userBeans = gson.fromJson(userbean, new TypeToken<ArrayList<UserBean>>() {
            }.getType());
            if (userBeans != null && userBeans.size() > 0) {
                mUserbean = userBeans.get(0);
            }
        }
        // The layout and view ids are looked up by name at runtime, so bz_userchangepwd must
        // define each id named below, or findViewById returns null.
        View rootView = View.inflate(context, ResourceUtils.getLayoutId(context, "bz_userchangepwd"), this);
        mOldPWD = rootView.findViewById(mContext.getResources().getIdentifier("phonechange_pwd_et", "id", mContext.getPackageName()));
        mChangeBtn = rootView.findViewById(mContext.getResources().getIdentifier("ChangeBtn", "id", mContext.getPackageName()));
        mNewPWD = rootView.findViewById(mContext.getResources().getIdentifier("phonechange_pwd_et_order", "id", mContext.getPackageName()));

        checkBoxOrder = rootView.findViewById(mContext.getResources().getIdentifier("phoneRegister_pwd_view_order", "id", mContext.getPackageName()));
        checkBox = rootView.findViewById(mContext.getResources().getIdentifier("phoneRegister_pwd_view", "id", mContext.getPackageName()));

        initClickEvent();

    }

    private void initClickEvent() {
        mChangeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changePwd();
            }
        });
        // Each checkbox reveals only its own field: checkBox controls the old password and
        // checkBoxOrder the new one.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//选择状态 显示明文--设置为可见的密码
                    mOldPWD.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {//默认状态显示密码--设置文本 隐藏密码
                    mOldPWD.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        checkBoxOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//选择状态 显示明文--设置为可见的密码
                    mNewPWD.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {//默认状态显示密码--设置文本 隐藏密码
                    mNewPWD.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        mOldPWD.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Drops every character except ASCII letters, digits and underscore. Typing "ab-c"
                // gives "abc", which is written back with the cursor moved to the end at 3.
                // setText calls this watcher again, but the cleaned text then matches, so the loop
                // stops.
                String editable = mOldPWD.getText().toString();
                String regEx = "[^a-zA-Z0-9_]";
                Pattern p = Pattern.compile(regEx);
                String str = p.matcher(editable).replaceAll("").trim();
                if (!editable.equals(str)) {
                    mOldPWD.setText(str);
                    //设置新的光标所在位置
                    mOldPWD.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mNewPWD.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Applies the same filter as the old-password field.
                String editable = mNewPWD.getText().toString();
                String regEx = "[^a-zA-Z0-9_]";
                Pattern p = Pattern.compile(regEx);
                String str = p.matcher(editable).replaceAll("").trim();
                if (!editable.equals(str)) {
                    mNewPWD.setText(str);
                    //设置新的光标所在位置
                    mNewPWD.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }


    // 修改密码
    private void changePwd() {
        String oldpwd = mOldPWD.getText().toString();
        String newpwd = mNewPWD.getText().toString();
        // The checks run in order and stop at the first one that fails. Each shows its own toast.
        if (AppUtils.emptyStr(oldpwd)) {
            ShowToast("请输入旧密码");
        } else if (oldpwd.length() < 6) {
            ShowToast("旧密码不能小于6位");
        } else if (newpwd.length() < 6) {
            ShowToast("新密码不能小于6位");
        } else if (AppUtils.emptyStr(newpwd)) {
            ShowToast("请输入新密码");
        } else {
            // Blocks repeat taps while the request is in flight. The callbacks below make the
            // button clickable again.
            mChangeBtn.setClickable(false);
            // All parameters go into a POST form body to user/d. uid and username come from the
            // stored user read in initView.
            PostFormBuilder pBuilder = new PostFormBuilder()
                    .baseUrl(Constant.BASE_URL)
                    .method("user/d")
                    .put("uid", "" + mUserbean.getBbs_uid())
                    .put("oldpassword", "" + oldpwd)
                    .put("username", "" + mUserbean.getBbs_username())
                    .put("op", "password")
                    .put("mod", "spacecp")
                    .put("ac", "profile")
                    .put("newpassword", "" + newpwd);
            // Sends the form through BzHttp. The result comes back in one of the two callbacks
            // below.
            BzHttp.create(mContext).post(pBuilder).execute(new HibernateCallback<String>() {
                @Override
                public void onSuccess(SuccessResponse<String> response) {
                    // Any non-null response counts as success. Its content is not inspected.
                    if (response != null) {
                        ShowToast("密码修改成功,请重新登录");
                        mOldPWD.setText("");
                        mNewPWD.setText("");
                        mChangeBtn.setClickable(true);
                        // Posts event 208 under tag "showloginview" and clears the "loginstatus"
                        // flag, so the user must log in again with the new password.
                        EventBus.getDefault().post(208, "showloginview");
                        Util.setBooleanSharedpreference(mContext, "loginstatus", false);
                    }
                }

                @Override
                public void onFailed(ErrorResponse response) {
                    // Shows the server's error message and re-enables the button so the user can
                    // retry.
                    ShowToast(response.msg());
                    mChangeBtn.setClickable(true);
                }
            });
        }
    }


    private void ShowToast(String msg) {
        if (mToast == null) {
            // The empty-string prefix turns a null message into the text "null" rather than
            // passing null.
            mToast = Toast.makeText(mContext, "" + msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText("" + msg);
        }
        mToast.show();
    }
}
