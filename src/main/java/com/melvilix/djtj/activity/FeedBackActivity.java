/*
 * Lets a logged-in user send a typed message as feedback, above a grid of entries loaded from the
 * server whose adapter also supplies the feedback_type value. initView restores the stored user
 * from the "USERBEAN" preference, a JSON array of which only the first entry is used, and then
 * requests the grid entries with flag "1". The results are appended to mList, which backs the
 * FeedBackAdapter shown in the ExpandGridView. The submit button runs submit, which checks the
 * stored login flag and user fields, gathers device, game and user details plus the typed text
 * into a POST, and closes the screen once the server returns a non-empty reply. Both ways of
 * closing post the "sdkshow" EventBus event first.
 */
package com.melvilix.djtj.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvilix.djtj.adapter.FeedBackAdapter;
import com.melvilix.djtj.base.BaseTActivity;
import com.melvilix.djtj.bean.FeedBackBean;
import com.melvilix.djtj.bean.UserBean;
import com.melvilix.djtj.http.utils.AppUtils;
import com.melvilix.djtj.http.utils.CommentParamsUtil;
import com.melvilix.djtj.http.utils.OkhttpRequestUtil;
import com.melvilix.djtj.http.utils.ServiceInterface;
import com.melvilix.djtj.http.utils.TCallbackLoading;
import com.melvilix.djtj.utils.Util;
import com.melvilix.djtj.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class FeedBackActivity extends BaseTActivity {
    private ExpandGridView mExpandGridView;
    private EditText mEditText;
    private Button mFeedbackBtn;
    private ImageView mTitle_return,mTitle_shutdown;
    private TextView mTitle_text;
    private List<FeedBackBean> mList = new ArrayList<>();
    private FeedBackAdapter mAdapter ;
    /**
     * Set only in initView, from the first element of the stored user list; it stays null when
     * nothing usable is stored, and submit treats null as logged out.
     */
    private UserBean mUserbean;
    @Override
    protected int getLandLayoutId() {
        return  getResources().getIdentifier("feedback", "layout", getPackageName());
    }
    @Override
    protected int getPortraitLayoutId() {
        return getResources().getIdentifier("feedback", "layout", getPackageName());
    }
    @Override
    protected void initData() {
        mTitle_text.setTextSize(18f);
        mTitle_text.setText("反馈");
        mTitle_text.setTextColor(Color.parseColor("#0F9D58"));
        mTitle_shutdown.setVisibility(View.INVISIBLE);
        mAdapter = new FeedBackAdapter(this, mList);
        mExpandGridView.setAdapter(mAdapter);
    }

    @Override
    protected void initView() {
        String userbean = Util.getStringSharedpreference(this, "USERBEAN", "");
        Gson gson = new Gson();
        // The preference holds a JSON array of users, and the TypeToken subclass keeps the
        // ArrayList<UserBean> element type for Gson. Malformed stored JSON makes fromJson throw a
        // JsonSyntaxException here.
        ArrayList<UserBean> userlist = gson.fromJson(userbean
                , new TypeToken<ArrayList<UserBean>>() {
                }.getType());
        if(userlist!=null && userlist.size()>0){
            mUserbean = userlist.get(0);
        }
        // The grid request does not use the user. Its callback needs mAdapter from initData to
        // exist by the time a response arrives.
        getData();
    }
    private void getData(){
        Map<String, Object> params = new HashMap<>();
        params.put("flag", "1");
        OkhttpRequestUtil.get(this, ServiceInterface.feed_rt, params,false,
                new TCallbackLoading<ArrayList<FeedBackBean>>(this, new TypeToken<ArrayList<FeedBackBean>>(){}.getType()) {
                    @Override
                    public void onFaild(int id, String e) {
                        ToastShow(e);
                    }

                    @Override
                    public void onNoData(int id,String e) {
                        ToastShow(e);
                    }

                    @Override
                    public void onSuccess(ArrayList<FeedBackBean> feedBackBeen, int id) {
                        // Items are appended to mList; a null or empty result leaves it as it was
                        // but still triggers a refresh.
                        if(feedBackBeen != null && feedBackBeen.size()>0){
                            mList.addAll(feedBackBeen);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }


    @Override
    protected void initListener() {
        mTitle_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(200, "sdkshow");
                finish();

            }
        });
        mFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception thrown while reading the views or building the request is caught
                // and dropped, so the click then leaves the screen as it is without a message.
                try {
                    submit();
                }catch (Exception e){
                }

            }
        });
    }

    private void submit() {
        boolean loginstatus = Util.getBooleanSharedpreference(this,"loginstatus"
                ,false);
        // Two checks run before sending: first the stored login flag and a stored user, then a
        // user whose uid, username and mobile are all non-empty. Either failure shows the same toast.
        if (!loginstatus || mUserbean == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }else if(mUserbean!=null){
            String uid = mUserbean.getUid();
            String username = mUserbean.getUsername();
            String mobile = mUserbean.getMobile();
            // A single empty field is enough to stop: for example, uid "15" and a username with an
            // empty mobile shows the login prompt and sends nothing.
            if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(username) || TextUtils.isEmpty(mobile)){
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                return;
            }
            // The text is sent as typed, with no trimming and no length or emptiness check, so an
            // empty box posts an empty content field.
            String feed_content = mEditText.getText().toString();
            Map<String, Object> params = new HashMap<>();
            params.put("flag","1");
            params.put("gameid", CommentParamsUtil.game_id);
            params.put("game_name", CommentParamsUtil.game_name);
            // Device model and system version come from AppUtils; the game id and game name are
            // static values read from CommentParamsUtil.
            params.put("driver",AppUtils.getPhone_model());
            params.put("mobile_system_version", AppUtils.getSDKVersion());
            params.put("uid",uid);
            params.put("user_name",username);
            // feedback_type is whatever int the adapter's typeInt field holds at submit time,
            // turned into a string by concatenation; for example 3 becomes "3".
            params.put("feedback_type", "" + mAdapter.typeInt);
            // The stored mobile number is sent again as the contact field.
            params.put("contact",mobile);
            params.put("content",feed_content);
            params.put("version", AppUtils.getAppVersion(this));
            OkhttpRequestUtil.post(this, ServiceInterface.feed_fb, params,
                    new TCallbackLoading<ArrayList<String>>(this, new TypeToken<ArrayList<String>>(){}.getType()) {
                        @Override
                        public void onFaild(int id, String e) {
                            ToastShow(e);
                        }

                        @Override
                        public void onNoData(int id,String e) {
                            ToastShow(e);
                        }

                        @Override
                        public void onSuccess(ArrayList<String> strings, int id) {
                            // On a null or empty reply nothing is shown and the screen stays open,
                            // so the user can submit again; only a non-empty reply shows its text,
                            // notifies "sdkshow" subscribers and finishes.
                            if(strings != null && strings.size()>0){
                                ToastShow(strings.get(0).toString());
                                EventBus.getDefault().post(200, "sdkshow");
                                finish();
                            }
                        }
                    });
        }

    }

    @Override
    protected void findviewId() {
        // Views are resolved by resource name; a name missing from the feedback layout leaves its
        // field null, and the first use of that field throws.
        mTitle_return = (ImageView) findViewById(getResources().getIdentifier(
                "title_return", "id", getPackageName()));
        mTitle_text = (TextView) findViewById(getResources().getIdentifier(
                "title_text", "id", getPackageName()));
        mTitle_shutdown = (ImageView) findViewById(getResources().getIdentifier(
                "title_shutdown", "id", getPackageName()));
        mExpandGridView = (ExpandGridView) findViewById(getResources().getIdentifier(
                "feedback_feedbackGridView", "id", getPackageName()));
        mEditText = (EditText) findViewById(getResources().getIdentifier(
                "feedback_problemEditText", "id", getPackageName()));
        mFeedbackBtn = (Button) findViewById(getResources().getIdentifier(
                "feedback_feedbackBtn", "id", getPackageName()));

    }
}
