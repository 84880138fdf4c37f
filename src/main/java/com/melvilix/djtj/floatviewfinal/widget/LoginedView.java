/*
 * Shows the signed-in profile (avatar, nickname, level image, title) read from a JSON list saved
 * under USERBEAN in shared preferences, along with account actions. Switch account wipes the saved
 * profile and the login flag, while logout clears only the login flag; both post event 208 with
 * tag showloginview through EventBus. Change password posts 300 with tag userloginedfragment, and
 * the switch stores the isAutoLogin preference. initData runs before the listeners are attached,
 * so setting the switch from the saved state does not write it back.
 */
package com.melvilix.djtj.floatviewfinal.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvilix.djtj.bean.UserBean;
import com.melvilix.djtj.floatviewfinal.utils.ResourceUtils;
import com.melvilix.djtj.http.utils.AppUtils;
import com.melvilix.djtj.utils.BitmapLoader;
import com.melvilix.djtj.utils.Util;
import com.melvilix.djtj.widget.SwitchView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class LoginedView extends LinearLayout {
    private Context mContext;
    private RelativeLayout mChangePwd, mSwitchAcount, mLogoutGame;
    private SwitchView mSwitchView;
    private TextView mTvVersion,mUserName,mTitleDesc;
    private CircleImageView mUserHeader;
    private ImageView mUserLevel;
    private UserBean mUserBean;


    public LoginedView(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public LoginedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public LoginedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context);
    }


    private void initView(Context context) {

        // Inflates with this LinearLayout as root and then finds each child by resource name at
        // runtime; a name missing from the layout leaves its field null.
        View RootView= View.inflate(context, ResourceUtils.getLayoutId(context, "bz_userlogined_landscape"),this);
        mSwitchView = RootView.findViewById(getResources().getIdentifier("switch_off", "id", mContext.getPackageName()));
        mSwitchAcount = RootView.findViewById(getResources().getIdentifier("Changeacount", "id", mContext.getPackageName()));
        mChangePwd = RootView.findViewById(getResources().getIdentifier("changePWD", "id", mContext.getPackageName()));
        mLogoutGame = RootView.findViewById(getResources().getIdentifier("logout", "id", mContext.getPackageName()));
        mTvVersion = RootView.findViewById(getResources().getIdentifier("tv_version", "id", mContext.getPackageName()));
        mUserHeader = RootView.findViewById(getResources().getIdentifier("circle", "id", mContext.getPackageName()));
        mUserName = RootView.findViewById(getResources().getIdentifier("username", "id", mContext.getPackageName()));
        mUserLevel = RootView.findViewById(getResources().getIdentifier("level", "id", mContext.getPackageName()));
        mTitleDesc = RootView.findViewById(getResources().getIdentifier("titledesc", "id", mContext.getPackageName()));
        initData();
        initClickEvent();
    }

    private void initClickEvent() {
        mSwitchAcount.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clears every stored profile key, including the saved USERBEAN list and the
                // password, so a later initData finds no profile to show.
                Util.setStringSharedpreference(mContext,"USERBEAN","");
                Util.setBooleanSharedpreference(mContext,"loginstatus",false);
                Util.setStringSharedpreference(mContext,"uid","");
                Util.setStringSharedpreference(mContext,"username","");
                Util.setStringSharedpreference(mContext,"nickname", "");
                Util.setStringSharedpreference(mContext,"www_uid", "");
                Util.setStringSharedpreference(mContext,"www_username", "");
                Util.setStringSharedpreference(mContext,"bbs_uid", "");
                Util.setStringSharedpreference(mContext,"avatar", "");
                Util.setStringSharedpreference(mContext,"resideprovince", "");
                Util.setStringSharedpreference(mContext,"residedist", "");
                Util.setStringSharedpreference(mContext,"residecity", "");
                Util.setStringSharedpreference(mContext,"mobile", "");
                Util.setStringSharedpreference(mContext,"birthday", "");
                Util.setStringSharedpreference(mContext,"password","");
                EventBus.getDefault().post(208,"showloginview");
            }
        });
        mChangePwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(300,"userloginedfragment");
            }
        });

        mLogoutGame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only the login flag changes; the stored profile and password stay in
                // preferences.
                Util.setBooleanSharedpreference(mContext,"loginstatus",false);
                EventBus.getDefault().post(208,"showloginview");
            }
        });

        mSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangeListener() {
            @Override
            public void onStateChaned(boolean on) {
                // Stores every toggle at once; initData reads this key back with a default of
                // true.
                Util.setBooleanSharedpreference(mContext,"isAutoLogin",on);
            }
        });

    }

    private void initData() {
        try {
            // Gson returns null for an empty string, so a missing profile leaves mUserBean null;
            // when the list has entries, only the first is used.
            String userbean = Util.getStringSharedpreference(mContext, "USERBEAN", "");
            Gson gson = new Gson();
            ArrayList<UserBean> listBean = gson.fromJson(userbean, new TypeToken<ArrayList<UserBean>>() {
            }.getType());
            if (listBean != null && listBean.size() > 0) {
                mUserBean = listBean.get(0);
            }
            if (mUserBean != null) {
                BitmapLoader.with(mContext)
                        .load(mUserBean.getAvatar())
                        .error(getResources().getIdentifier("user_icon","drawable",mContext.getPackageName()))
                        .into(mUserHeader);
                mUserName.setText(mUserBean.getNickname());
                mUserLevel.setImageResource(AppUtils.getLevelImage(mContext,mUserBean.getLevel()));
                mTitleDesc.setText(mUserBean.getOffice_name());
            }
            // Defaults to on when the key was never stored; both branches apply the same state.
            boolean isAutoLogin = Util.getBooleanSharedpreference(getContext(), "isAutoLogin",true);

            if (!isAutoLogin) {
                mSwitchView.setState(isAutoLogin);
            } else {
                mSwitchView.setState(isAutoLogin);
            }
        } catch (Exception e) {

        }
    }

}
