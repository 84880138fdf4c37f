/*
 * Backs a ListView of feedback categories, showing each category's title. Tapping a row marks its
 * title as selected and clears the previous selection. It also stores that category's type in the
 * public typeInt, which stays -1 until the first tap, so the caller can read the chosen type.
 */
package com.melvilix.djtj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilix.djtj.bean.FeedBackBean;

import java.util.ArrayList;
import java.util.List;

public class FeedBackAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The title view that is currently selected, shared by every row's listener so only one title
     * is selected at a time.
     */
    private TextView mLastText;
    private List<FeedBackBean> mList = new ArrayList<>();
    public int typeInt=-1;

    public FeedBackAdapter(Context context, List<FeedBackBean> list) {
        mContext=context;
        mList=list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows. getItem and getView index into the list directly.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row view is inflated on every call and the recycled view is ignored, so the
        // selection only lives in mLastText and typeInt.
        View itemView = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("item_feedback_layout", "layout", mContext.getPackageName()), null);
        final FeedBackBean feedBackBean = mList.get(i);
        final TextView titleText=(TextView)itemView.findViewById(mContext.getResources().getIdentifier("item_feedback_text", "id", mContext.getPackageName()));
        titleText.setText(feedBackBean.getTitle());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //默认不会有颜色
                if(mLastText != null){
                    mLastText.setSelected(false);
                }
                mLastText = titleText;
                titleText.setSelected(true);
                typeInt=feedBackBean.getType();
            }
        });
        return itemView;
    }

}
