/*
 * Shows a list of welfare entries, each with a banner image loaded through BitmapLoader and a
 * title. Tapping the banner passes the row's position to the listener set with
 * setonItemClickListener. New entries from setData are appended to the list given to the
 * constructor.
 */
package com.melvilix.djtj.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilix.djtj.bean.WelfareBean;
import com.melvilix.djtj.utils.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class WelFareAdapter extends RecyclerView.Adapter<WelFareAdapter.WelFareViewHolder>{
    private Context mContext;
    private List<WelfareBean> mList;
    /**
     * Called from every banner click without a null check, so it must be set before any tap.
     */
    private OnRecycleViewItemListener mListener;

    public WelFareAdapter(Context context, List<WelfareBean> welList) {
        this.mContext=context;
        this.mList=welList;
    }

    @Override
    public WelFareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("welfare_item", "layout", mContext.getPackageName()), parent, false);
        return new WelFareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WelFareViewHolder holder, final int position) {
        // Any exception while binding is caught and ignored, leaving the holder's previous
        // content.
        try {
            WelfareBean welfareBean = mList.get(position);
            if (welfareBean!=null){
                // If the banner fails to load, the "icon_logo_gray" drawable is shown instead.
                BitmapLoader.with(mContext).load(welfareBean.getBanner()).error(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName())).into(holder.mImgView);
                holder.mTitle.setText(""+welfareBean.getTitle());
                holder.mImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the position captured at the last bind, not the holder's current
                        // adapter position.
                        mListener.OnRecyItemClick(view,position);
                    }
                });
            }
        }catch (Exception e){}
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give a count of 0.
        if (mList !=null && mList.size() > 0){
            return mList.size();
        }
        return 0;
    }

    /**
     * Appends rather than replaces: 3 held entries plus 2 new ones gives 5. Because mList is the
     * list the constructor received, the caller's list grows too. A null or empty argument adds
     * nothing but still triggers a full rebind.
     */
    public void setData(ArrayList<WelfareBean> beanArrayList) {
        if (beanArrayList != null && beanArrayList.size()>0){
            mList.addAll(beanArrayList);
        }
        notifyDataSetChanged();
    }

    /**
     * Callback used when a banner is tapped, receiving the tapped view and its bound position.
     */
    public interface OnRecycleViewItemListener{
        void OnRecyItemClick(View view,int position);

    }

    public void setonItemClickListener(OnRecycleViewItemListener onItemClickListener) {
        this.mListener =onItemClickListener;
    }

    public class WelFareViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mImgView;
        private final TextView mTitle;

        public WelFareViewHolder(View itemView) {
            super(itemView);
            // The image and title views are resolved by the id names "wel_webview" and "wel_title"
            // in the item layout.
            mImgView = (ImageView) itemView.findViewById(mContext.getResources().getIdentifier("wel_webview", "id", mContext.getPackageName()));
                mTitle = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("wel_title", "id", mContext.getPackageName()));
        }
    }
}
