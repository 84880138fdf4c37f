/*
 * Shows a vertical list of help questions fetched from the server. The layout and every view are
 * looked up by resource name at runtime through getIdentifier, and the title bar is restyled for
 * this screen. getData sends a request with type "2" to the help_gh endpoint, the callback turns
 * the reply into QuestionHelpBean items, and onSuccess appends them to mList before refreshing the
 * adapter built over that list in initData. The return button posts an EventBus event tagged
 * "sdkshow" and then closes the screen.
 */
package com.melvilix.djtj.activity;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melvilix.djtj.adapter.FAQAdapter;
import com.melvilix.djtj.base.BaseTActivity;
import com.melvilix.djtj.bean.QuestionHelpBean;
import com.melvilix.djtj.http.utils.OkhttpRequestUtil;
import com.melvilix.djtj.http.utils.ServiceInterface;
import com.melvilix.djtj.http.utils.TCallbackLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class FAQActivity extends BaseTActivity {
    private RecyclerView mRecyclerView;
    private ImageView mTitle_return,mTitle_shutdown;
    private TextView mTitle_text;
    /**
     * Backing list handed to FAQAdapter; only getData's success callback adds to it, by appending.
     */
    private List<QuestionHelpBean> mList = new ArrayList<>();
    private FAQAdapter adapter;

    @Override
    protected int getLandLayoutId() {
        // Resolves the layout named "faq" by name; getIdentifier returns 0 when no such resource
        // exists. Landscape and portrait use the same layout.
        return getResources().getIdentifier("faq", "layout", getPackageName());
    }

    @Override
    protected int getPortraitLayoutId() {
        return getResources().getIdentifier("faq", "layout", getPackageName());
    }

    @Override
    protected void initData() {
        // INVISIBLE rather than GONE keeps the close icon's space, so the rest of the title bar
        // stays where the layout puts it.
        mTitle_shutdown.setVisibility(View.INVISIBLE);
        mTitle_text.setText("常见问题");
        mTitle_text.setTextSize(18f);
        mTitle_text.setTextColor(Color.parseColor("#0f9d58"));
        adapter = new FAQAdapter(this,mList);
        // Width fills the parent and height wraps the list's content; these are LinearLayout
        // params, which match a RecyclerView whose parent is a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mRecyclerView.setLayoutParams(params);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        // The request starts here, but its success callback calls adapter.notifyDataSetChanged, so
        // the adapter created in initData must exist before a response arrives.
        getData();
    }
    private void  getData(){
        Map<String, Object> params = new HashMap<>();
        params.put("type", "2");
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so the
        // callback can parse the reply into an ArrayList<QuestionHelpBean>.
        OkhttpRequestUtil.get(this, ServiceInterface.help_gh, params, false,
                new TCallbackLoading<ArrayList<QuestionHelpBean>>(this, new TypeToken<ArrayList<QuestionHelpBean>>() {
                }.getType()) {
                    @Override
                    public void onFaild(int id, String e) {
                        ToastShow(e);
                    }

                    @Override
                    public void onNoData(int id,String e) {
                        ToastShow(e);
                    }

                    @Override
                    public void onSuccess(ArrayList<QuestionHelpBean> questionHelpBeen, int id) {
                        // A null or empty result adds nothing, but the adapter is still notified;
                        // any items from an earlier call stay in front of the new ones.
                        if(questionHelpBeen != null && questionHelpBeen.size()>0){
                            mList.addAll(questionHelpBeen);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void initListener() {
        // The listener body is empty, so a click on the RecyclerView itself does nothing.
        mRecyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mTitle_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the value 200 under the tag "sdkshow" to the default EventBus before
                // finishing, so subscribers registered for that tag are notified as this screen
                // closes.
                EventBus.getDefault().post(200, "sdkshow");
                finish();
            }
        });
    }

    @Override
    protected void findviewId() {
        // Each view is found by its resource name; if a name is missing from the layout, the field
        // stays null and its first use in initData or initListener throws.
        mRecyclerView = (RecyclerView) findViewById(getResources().getIdentifier(
                "faq_question", "id", getPackageName()));
        mTitle_return = (ImageView) findViewById(getResources().getIdentifier(
                "title_return", "id", getPackageName()));
        mTitle_text = (TextView) findViewById(getResources().getIdentifier(
                "title_text", "id", getPackageName()));
        mTitle_shutdown = (ImageView) findViewById(getResources().getIdentifier(
                "title_shutdown", "id", getPackageName()));
    }
}
