/*
 * Fills a RecyclerView from the first StratetyBean in the list: its info's crack info text feeds
 * an optional header row, and its inner list feeds the normal rows. Calling setHeaderView makes
 * position 0 the header and shifts every entry down by one, so getItemViewType, getItemCount and
 * onBindViewHolder must agree on that offset. The header and each row have a toggle that expands
 * their text to full length or cuts it back to three lines. Expanding the header also requires a
 * stored login flag. Tapping a row passes its entry id to the listener set through
 * setOnItemLockClickListener.
 */
package com.melvilix.djtj.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilix.djtj.bean.StratetyBean;
import com.melvilix.djtj.floatviewfinal.widget.StratetyView;
import com.melvilix.djtj.http.utils.AppUtils;
import com.melvilix.djtj.utils.BitmapLoader;
import com.melvilix.djtj.utils.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class StratetyAdapter extends RecyclerView.Adapter<StratetyAdapter.StratetyViewHoder> {
    private List<StratetyBean> mList;
    private Context mContext;
    private static final String TAG="StratetyAdapter";
    /**
     * getItemViewType returns these two values, and onCreateViewHolder and onBindViewHolder branch
     * on them.
     */
    public static int TYPE_NORMAL = 1000;
    public static int TYPE_HEADER = 1001;
    private View mHeaderView;
    private StratetyView.OnItemLockClickListener mListener;

    public StratetyAdapter(Context context, List<StratetyBean> stratetyList) {
        this.mList = stratetyList;
        // Calling toString on the list here means a null list throws in the constructor.
        Log.e(TAG, "mList ="+mList.toString());
        this.mContext = context;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Reports an insertion at 0 so the RecyclerView moves the existing rows down by one
        // position.
        notifyItemInserted(0);
    }
    public View getHeaderView(){
        return mHeaderView;
    }

    @Override
    public StratetyViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        StratetyViewHoder hoder;
        // The header holder wraps the single view given to setHeaderView. Every other type
        // inflates a fresh item layout.
        if (mHeaderView!=null && viewType==TYPE_HEADER){
            hoder=new StratetyViewHoder(mHeaderView);
        }else{
            View view = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("stratety_listitem", "layout", mContext.getPackageName()), parent, false);
            hoder=new StratetyViewHoder(view);
        }
        return hoder;
    }

    @Override
    public void onBindViewHolder(final StratetyViewHoder holder, final int position) {
        try {
            // With a header set, position 0 is the header and entries are read at position-1. For
            // example, row 1 shows list entry 0.
            if (getItemViewType(position) == TYPE_HEADER) {
                // The pieces from getCrackInfo are joined with no separator; for example, ["a",
                // "b"] becomes "ab".
                String[] crackInfo = AppUtils.getCrackInfo(mList.get(0).getInfo().getCrackInfo());
                StringBuffer s = new StringBuffer();
                for (int i=0;i<crackInfo.length;i++){
                    s.append(crackInfo[i]);
                }
                Log.e(TAG, "crackInfo="+s.toString());
                holder.mInfo_desc.setText(s);
                holder.mInfo_seeall.setOnClickListener(new View.OnClickListener() {
                    // A rebind keeps the view's expanded state: start from what the button shows.
                    boolean flag=!"显示部分".contentEquals(holder.mInfo_seeall.getText());
                    @Override
                    public void onClick(View view) {
                        // flag true means the text is currently cut short. Expanding only goes
                        // ahead when the "loginstatus" shared preference is true; otherwise a
                        // login prompt is shown and the text stays short.
                        if (flag) {
                            boolean booleanSharedpreference = Util.getBooleanSharedpreference(mContext, "loginstatus", false);
                            if (!booleanSharedpreference){
                                Toast.makeText(mContext, "请登录", Toast.LENGTH_SHORT).show();
                            }else{
                                flag=false;
                                holder.mInfo_desc.setEllipsize(null);
                                String[] crackInfo = AppUtils.getCrackInfo(mList.get(0).getInfo().getCrackInfo());
                                StringBuffer s = new StringBuffer();
                                for (int i=0;i<crackInfo.length;i++){
                                    s.append(crackInfo[i]);
                                }
                                Log.e(TAG, "crackInfo="+s.toString());
                                holder.mInfo_desc.setText(s);
                                // flag is already false here, so this turns off single-line mode
                                // and the full text can wrap.
                                holder.mInfo_desc.setSingleLine(flag);
                                holder.mInfo_seeall.setText("显示部分");
                                holder.mInfo_seeall.setCompoundDrawablePadding(3);
                                holder.mInfo_seeall.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(mContext.getResources().getIdentifier("_up", "drawable", mContext.getPackageName())), null);
                            }
                        }else{
                            flag=true;
                            holder.mInfo_desc.setEllipsize(TextUtils.TruncateAt.END);
                            holder.mInfo_desc.setLines(3);
                            holder.mInfo_seeall.setText("显示全部");
                            holder.mInfo_seeall.setCompoundDrawablePadding(3);
                            holder.mInfo_seeall.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(mContext.getResources().getIdentifier("_down", "drawable", mContext.getPackageName())), null);
                            // Rebinding every row creates new listeners, and each one reads "显示全部"
                            // from its button, so its flag starts out true again.
                            notifyDataSetChanged();
                        }
                    }
                });
            } else if (getItemViewType(position) == TYPE_NORMAL) {
                // The entry is taken from the first bean's inner list. A null entry hides the row
                // container, but the listeners below are still attached.
                final StratetyBean.ListBean listBean = (StratetyBean.ListBean) mList.get(0).getList().get(mHeaderView==null ? position : position-1);
                if (listBean == null){
                    holder.mStratety_item_ll.setVisibility(View.GONE);
                }else{
                    holder.mStratety_item_ll.setVisibility(View.VISIBLE);
                    holder.mTv_name.setText(""+listBean.getName());
                    holder.mTv_desc.setText(""+listBean.getUser_title());
                    // The level is mapped to a drawable resource by AppUtils.getLevelImage.
                    holder.mIm_lv.setImageResource(AppUtils.getLevelImage(mContext,listBean.getLevel()));
                    holder.mTv_content.setText(""+listBean.getContent());
                    // Loads the icon into the round image view and falls back to the "user_icon"
                    // drawable if loading fails.
                    BitmapLoader.with(mContext).load(listBean.getIcon()).error(mContext.getResources().getIdentifier("user_icon", "drawable", mContext.getPackageName())).into(holder.mUserIcon);
                }
                // Unlike the header toggle, this one needs no login and does not rebind the list.
                holder.mItem_seeAll.setOnClickListener(new View.OnClickListener() {
                    boolean flag=!"显示部分".contentEquals(holder.mItem_seeAll.getText());
                    @Override
                    public void onClick(View view) {
                        //设置显示全部旁边的箭头
                        if (flag) {
                            flag=false;
                            holder.mTv_content.setEllipsize(null);
                            holder.mTv_content.setSingleLine(flag);
                            holder.mItem_seeAll.setText("显示部分");
                            holder.mItem_seeAll.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(mContext.getResources().getIdentifier("_up", "drawable", mContext.getPackageName())), null);
                            holder.mItem_seeAll.setCompoundDrawablePadding(3);
                        }else{
                            flag=true;
                            holder.mTv_content.setEllipsize(TextUtils.TruncateAt.END);
                            holder.mTv_content.setLines(3);
                            holder.mItem_seeAll.setText("显示全部");
                            holder.mItem_seeAll.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(mContext.getResources().getIdentifier("_down", "drawable", mContext.getPackageName())), null);
                            holder.mItem_seeAll.setCompoundDrawablePadding(3);
                        }
                    }
                });

                holder.mStratety_item_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = listBean.getId();
                        // This runs later on a tap, outside the try, so mListener must be set
                        // before any row is tapped.
                        mListener.setShowBottom(v,id);
                    }
                });
            }
        }catch (Exception e){}
    }

    @Override
    public int getItemViewType(int position) {

        // Only position 0 can be the header, and only while a header view is set.
        if (position==0 && mHeaderView!=null){
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // Worked cases: an inner list of 5 entries gives 5, or 6 with a header. A null first bean
        // or an empty inner list gives 0. An empty mList throws on get(0), and the catch returns
        // 1.
        int mcount =1;
        try {
            if (mList !=null && mList.get(0)!=null &&mList.get(0).getList().size()>0){
                if (mList !=null) {
                    mcount = mList.get(0).getList().size();
                }
                if(mHeaderView !=null){
                    mcount++;
                }
            }else {
                mcount=0;
            }
        }catch (Exception e){
            //没有list数据就报错
            mcount=1;
            Log.e("TTT",  "没有list数据集报错");
        }
        return mcount;
    }

    public void setData(List<StratetyBean> stratetyList) {
        // mList is the same list object the constructor received, so the caller's list is cleared
        // in place; when that same list is passed back, its entries are copied first. A null
        // argument leaves it empty and sends no notification.
        if (stratetyList == mList){
            stratetyList = new ArrayList<>(stratetyList);
        }
        mList.clear();
        if (stratetyList != null){
            mList.addAll(stratetyList);
            notifyDataSetChanged();
        }
    }

    /**
     * The same constructor serves header and normal rows. The header ids are looked up only when a
     * header view is set, and any field whose id the layout lacks holds null.
     */
    public class StratetyViewHoder extends RecyclerView.ViewHolder {
        private TextView mInfo_desc;
        private TextView mInfo_seeall;
        private final CircleImageView mUserIcon;
        TextView mTv_content;
        TextView mTv_desc;
        ImageView mIm_lv;
        TextView mTv_name;
        private final TextView mItem_seeAll;
        private final LinearLayout mStratety_item_ll;

        public StratetyViewHoder(View view) {
            super(view);
            if (mHeaderView!=null) {
                mInfo_desc = (TextView) view.findViewById(mContext.getResources().getIdentifier("info_desc", "id", mContext.getPackageName()));
                mInfo_seeall = (TextView) view.findViewById(mContext.getResources().getIdentifier("info_seeall", "id", mContext.getPackageName()));
            }
            mTv_content = (TextView)view.findViewById(mContext.getResources().getIdentifier("user_content", "id", mContext.getPackageName()));
            mUserIcon = (CircleImageView)view.findViewById(mContext.getResources().getIdentifier("circle", "id", mContext.getPackageName()));
            mTv_desc = (TextView)view.findViewById(mContext.getResources().getIdentifier("desc", "id", mContext.getPackageName()));
            mIm_lv = (ImageView)view.findViewById(mContext.getResources().getIdentifier("lv", "id", mContext.getPackageName()));
            mTv_name = (TextView)view.findViewById(mContext.getResources().getIdentifier("name", "id", mContext.getPackageName()));
            mStratety_item_ll = (LinearLayout)view.findViewById(mContext.getResources().getIdentifier("stratety_item", "id", mContext.getPackageName()));
            mItem_seeAll = (TextView)view.findViewById(mContext.getResources().getIdentifier("item_seeall", "id", mContext.getPackageName()));

        }
    }

    /**
     * The listener is used by every row's click handler and is never checked for null.
     */
    public void setOnItemLockClickListener(StratetyView.OnItemLockClickListener listener) {
        this.mListener=listener;
    }
}
