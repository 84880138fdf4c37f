/*
 * Adapts a list of thread summaries into RecyclerView rows, each showing author avatar, name,
 * level badge, date, intro text, a view count and up to three attachment thumbnails with a "+N"
 * counter for the rest. onCreateViewHolder inflates the row layout, ChatViewHolder looks up its
 * child views once, and onBindViewHolder fills them from the item at that position. Layouts, ids
 * and drawables are all resolved by name at runtime through getIdentifier on the shared Context.
 * Row taps are forwarded to an OnItemClickListener, which must be registered through
 * setOnItemClickListener before a row can be tapped. The item list is held by reference, and
 * setData appends to it.
 */
package com.melvilix.djtj.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilix.djtj.bean.ChatBean;
import com.melvilix.djtj.http.utils.AppUtils;
import com.melvilix.djtj.utils.BitmapLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 聊天列表适配器
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {
    /**
     * The caller's list, kept by reference rather than copied, so additions made here through
     * setData are visible to the caller and the reverse.
     */
    private List<ChatBean.ThreadlistBean> dataList;
    private Context mContext;
    /**
     * Set through setOnItemClickListener; onClick calls it without a null check, so it has to be
     * assigned before the first tap.
     */
    public OnItemClickListener mClickListener;

    public ChatAdapter(Context mContext, List<ChatBean.ThreadlistBean> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is found by name at runtime instead of through a generated R constant;
        // the row is inflated against parent without being attached, as RecyclerView requires.
        View view = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("chatlistitem", "layout", mContext.getPackageName()), parent, false);
        return new ChatViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ChatViewHolder  holder, final int position) {
        // Any exception thrown while binding is caught and discarded below, so a failing row keeps
        // whatever its recycled views last showed.
        try{
            // Returns early when the list is empty, before dataList.get(position) could throw.
            if(dataList.isEmpty() || dataList.size() == 0){
                return;
            }
            final ChatBean.ThreadlistBean chatBean = dataList.get(position);
            if(chatBean != null){
                String faceUrl = chatBean.getAuthor_avatar();
                holder.mUserTime.setText(chatBean.getDate());
                holder.mUserName.setText(chatBean.getAuthor());
                // Loads the avatar URL into the round image, falling back to the user_icon
                // drawable if the load fails.
                BitmapLoader.with(mContext)
                        .load(faceUrl).error(mContext.getResources().getIdentifier("user_icon", "drawable", mContext.getPackageName()))
                        .into(holder.mUserIcon);
                // Appending "" turns the count into a String, so setText shows it as text instead
                // of resolving it as a resource id.
                holder.mZanNum.setText(chatBean.getViews()+ "");

                String level = chatBean.getLevel();
                // A null, empty or non-numeric level falls back to "1", so parseInt gets a number.
                if(TextUtils.isEmpty(level) || !TextUtils.isDigitsOnly(level)){
                    level = "1";
                }
                // AppUtils.getLevelImage turns the numeric level into a drawable id; for example
                // level "12" passes 12 and "abc" passes 1.
                holder.mUserlevel.setImageResource(AppUtils.getLevelImage(mContext,Integer.parseInt(level)));
                holder.mUserContent.setText(chatBean.getIntro());
                List<ChatBean.ThreadlistBean.AttachmentsBean> attachments = chatBean.getAttachments();
                // A null attachment list counts as size 0, so the branches below only dereference
                // it when it has entries.
                int size = attachments == null ? 0 : attachments.size();
                if(attachments == null || size == 0){
                    // Rows are recycled, so the three thumbnails are reset to the grey logo even
                    // though the whole image row is hidden.
                    holder.mImageLayout.setVisibility(View.GONE);
                    holder.mImage1.setImageResource(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()));
                    holder.mImage2.setImageResource(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()));
                    holder.mImage3.setImageResource(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()));
                }else{
                    holder.mImageLayout.setVisibility(View.VISIBLE);
                    // More than three attachments: only the first three are shown and the counter
                    // shows how many are left out.
                    if(size > 3){
                        String url1 = attachments.get(0).getUrl();
                        String url2 = attachments.get(1).getUrl();
                        String url3 = attachments.get(2).getUrl();
                        holder.mImage1.setVisibility(View.VISIBLE);
                        holder.mImage2.setVisibility(View.VISIBLE);
                        holder.mImage3.setVisibility(View.VISIBLE);
                        BitmapLoader.with(mContext)
                                .load(url1)
                                .loading(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()))
                                .error(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()))
                                .into(holder.mImage1);
                        BitmapLoader.with(mContext)
                                .load(url2)
                                .loading(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()))
                                .error(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()))
                                .into(holder.mImage2);
                        BitmapLoader.with(mContext)
                                .load(url3)
                                .loading(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()))
                                .error(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()))
                                .into(holder.mImage3);
                        // For example 5 attachments give lastPicNum 2 and the counter reads "+2".
                        int lastPicNum = size - 3;
                        holder.mPicNum.setVisibility(View.VISIBLE);
                        holder.mPicNum.setText("+"+lastPicNum);
                    }else{
                        // Exactly three attachments fill all three slots; the counter is made
                        // INVISIBLE, which keeps its layout space.
                        if(size == 3){//显示三张图片
                            String url1 = attachments.get(0).getUrl();
                            String url2 = attachments.get(1).getUrl();
                            String url3 = attachments.get(2).getUrl();
                            holder.mImage1.setVisibility(View.VISIBLE);
                            holder.mImage2.setVisibility(View.VISIBLE);
                            holder.mImage3.setVisibility(View.VISIBLE);
                            BitmapLoader.with(mContext)
                                    .load(url1)
                                    .loading(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()))
                                    .error(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()))
                                    .into(holder.mImage1);
                            BitmapLoader.with(mContext)
                                    .load(url2)
                                    .loading(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()))
                                    .error(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()))
                                    .into(holder.mImage2);
                            BitmapLoader.with(mContext)
                                    .load(url3)
                                    .loading(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()))
                                    .error(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()))
                                    .into(holder.mImage3);
                            holder.mPicNum.setVisibility(View.INVISIBLE);
                        }else{
                            // One attachment goes into the first slot and the other two slots are
                            // made INVISIBLE so the first keeps its position.
                            if(size == 1){
                                String url1 = attachments.get(0).getUrl();
                                BitmapLoader.with(mContext)
                                        .load(url1)
                                        .loading(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()))
                                        .error(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()))
                                        .into(holder.mImage1);
                                holder.mPicNum.setVisibility(View.INVISIBLE);
                                holder.mImage2.setVisibility(View.INVISIBLE);
                                holder.mImage3.setVisibility(View.INVISIBLE);
                                holder.mPicNum.setVisibility(View.INVISIBLE);
                            }
                            // Two attachments fill the first two slots and hide the third; the
                            // second slot is made visible again because a recycled row may have
                            // hidden it.
                            if(size == 2){
                                String url1 = attachments.get(0).getUrl();
                                String url2 = attachments.get(1).getUrl();
                                holder.mImage2.setVisibility(View.VISIBLE);
                                BitmapLoader.with(mContext)
                                        .load(url1)
                                        .loading(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()))
                                        .error(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()))
                                        .into(holder.mImage1);
                                BitmapLoader.with(mContext)
                                        .load(url2)
                                        .loading(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()))
                                        .error(mContext.getResources().getIdentifier("icon_logo_gray", "drawable", mContext.getPackageName()))
                                        .into(holder.mImage2);
                                holder.mPicNum.setVisibility(View.INVISIBLE);
                                holder.mImage3.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
            // A new listener is attached on each bind and captures this bind's item and position,
            // passing the item's tid and author id to mClickListener.
            holder.mItemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(v,chatBean.getTid(), position, chatBean.getAuthorid());
                }
            });
        }catch (Exception e){

        }

    }

    /**
     * Reports 0 for a null or empty list, so RecyclerView never asks to bind a position that does
     * not exist.
     */
    @Override
    public int getItemCount() {
        return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
    }

    /**
     * Appends one item to the end of the shared list and refreshes every row; a null item is
     * ignored and no refresh is made.
     */
    public void setData(ChatBean.ThreadlistBean threadlistBean) {
        if(threadlistBean != null){
            dataList.add(threadlistBean);
           notifyDataSetChanged();
        }
    }

    /**
     * Non-static so the constructor can reach the adapter's mContext for id lookups by name; it is
     * created only in onCreateViewHolder.
     */
    class ChatViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView mUserIcon;//用户头像
        private final TextView mUserName;//用户名字
        private final ImageView mUserlevel;//用户等级
        private final TextView mUserTime;//用户评论时间
        private final TextView mUserContent;//评论内容
        private final View mImageLayout;//评论图片布局
        private final ImageView mImage1;//图片1
        private final ImageView mImage2;//图片2
        private final ImageView mImage3;//图片3
        private final TextView mPicNum;//剩余图片数
        private final LinearLayout mItemLL;
        private final TextView mZanNum;//赞的个数

        public ChatViewHolder(View itemView) {
            super(itemView);
            mItemLL = (LinearLayout) itemView.findViewById(mContext.getResources().getIdentifier("item_subjectview_ll", "id", mContext.getPackageName()));
            mUserIcon = (CircleImageView) itemView.findViewById(mContext.getResources().getIdentifier("item_subjectView_image_header", "id", mContext.getPackageName()));
            mUserName = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("item_subjectView_text_name", "id", mContext.getPackageName()));
            mUserlevel = (ImageView) itemView.findViewById(mContext.getResources().getIdentifier("item_subjectView_image_level", "id", mContext.getPackageName()));
            mUserTime = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("item_subjectView_text_time", "id", mContext.getPackageName()));
            mUserContent = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("item_subjectView_text_desc", "id", mContext.getPackageName()));
            mImageLayout = itemView.findViewById(mContext.getResources().getIdentifier("item_subjectView_linear_imageContent", "id", mContext.getPackageName()));
            mImage1 = (ImageView) itemView.findViewById(mContext.getResources().getIdentifier("item_subjectView_image1", "id", mContext.getPackageName()));
            mImage2 = (ImageView) itemView.findViewById(mContext.getResources().getIdentifier("item_subjectView_image2", "id", mContext.getPackageName()));
            mImage3 = (ImageView) itemView.findViewById(mContext.getResources().getIdentifier("item_subjectView_image3", "id", mContext.getPackageName()));
            mPicNum = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("item_subjectView_text_picNum", "id", mContext.getPackageName()));
            mZanNum = (TextView) itemView.findViewById((mContext.getResources().getIdentifier("item_subjectView_text_zanNum", "id", mContext.getPackageName())));
        }
    }

    /**
     * 接口回调
     */
    public interface OnItemClickListener {
        /**
         * Receives the clicked view, the item's tid, its adapter position and its author id.
         */
        public void onItemClick(View v, String tid, int position, String authoid);
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setOnItemClickListener(ChatAdapter.OnItemClickListener listener) {
        this.mClickListener = listener;
    }

}
