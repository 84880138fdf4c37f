/*
 * Shows a thread's detail in a RecyclerView: position 0 is drawn with a header layout for the
 * opening post, and every other position uses a comment layout. getItemViewType chooses the type
 * by position, onCreateViewHolder inflates the matching layout, and ChatDetailViewHoder looks up
 * the header ids only when a header view has been set through setHeaderView. onBindViewHolder
 * reads the bean at the same index, so the list's first entry feeds the header and the rest feed
 * comments. Header attachment URLs are gathered into one list, mImageUrls, which is shared across
 * binds and can be emptied from outside with clearImageUrls.
 */
package com.melvilix.djtj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilix.djtj.bean.ChatDetailBean;
import com.melvilix.djtj.http.utils.AppUtils;
import com.melvilix.djtj.utils.BitmapLoader;
import com.melvilix.djtj.widget.MutilImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a list of ChatDetailBean entries, treating index 0 as the post header and later indices as
 * comments; setHeaderView must be called before rows are created for the header layout to be
 * inflated.
 */
public class ChatDetailAdapter extends RecyclerView.Adapter<ChatDetailAdapter.ChatDetailViewHoder> {
    private Context mContext;
    private List<ChatDetailBean> mList;
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder.
     */
    private int TYPE_HEADER = 10001;
    private int TYPE_NORMAL = 10000;
    /**
     * Holds the view most recently inflated for a comment row; onCreateViewHolder also wraps it
     * when neither layout branch returns.
     */
    private View mView;
    /**
     * Only whether this is null is read: it gates the header layout in onCreateViewHolder and the
     * header id lookups in the holder constructor.
     */
    private View mHeaderView;
    private List<String> mImageUrls;

    /**
     * The list is kept by reference; the URL buffer starts empty.
     */
    public ChatDetailAdapter(Context mContext, List<ChatDetailBean> list) {
        this.mContext = mContext;
        this.mList = list;
        mImageUrls = new ArrayList<>();
    }

    /**
     * The header layout is inflated only when a header view has been set and the type is
     * TYPE_HEADER; TYPE_NORMAL inflates the comment layout and stores it in mView.
     */
    @Override
    public ChatDetailViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChatDetailViewHoder hoder = null;
        try{
            if (mHeaderView != null && viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("subject_detail_header_layout", "layout", mContext.getPackageName()), parent, false);
                hoder = new ChatDetailViewHoder(view);
                return hoder;
            }
            if (viewType == TYPE_NORMAL) {
                mView = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("item_subject_detail_layout", "layout", mContext.getPackageName()), parent, false);
                hoder = new ChatDetailViewHoder(mView);
                return hoder;
            }
        }catch (Exception e){
            hoder = new ChatDetailViewHoder(mView);
            return hoder;
        }
        hoder = new ChatDetailViewHoder(mView);
        return hoder;
    }

    /**
     * Fills the holder from the bean at the same index; any exception is caught and dropped,
     * leaving the row as it was.
     */
    @Override
    public void onBindViewHolder(ChatDetailViewHoder holder, int position) {
        try{
            ChatDetailBean chatDetailBean = mList.get(position);
            // Position 0 draws the post itself: avatar, name, level badge, date, title, message
            // and an image grid.
            if (getItemViewType(position) == TYPE_HEADER){
                BitmapLoader.with(mContext)
                        .load(chatDetailBean.getAvatar())
                    .error(mContext.getResources().getIdentifier("user_icon", "drawable", mContext.getPackageName()))
                        .into(holder.headView);
                holder.userName.setText(chatDetailBean.getAuthor());
                // A null, empty or non-numeric level shows level 1.
                String level = chatDetailBean.getLevel();
                // For example level "7" shows badge 7, while null, "" or "v7" all show badge 1.
                holder.userLevel.setImageResource(AppUtils.getLevelImage(mContext,TextUtils.isEmpty(level) || !TextUtils.isDigitsOnly(level) ? 1 : Integer.parseInt(level)));
                holder.userTime.setText(chatDetailBean.getDateline());
                holder.userTitle.setText(chatDetailBean.getTitle());
                holder.userDesc.setText(chatDetailBean.getMessage());
                List<ChatDetailBean.AttachmentsBean> attachments = chatDetailBean.getAttachments();
                // With no attachments the image grid is hidden with GONE so it takes no space.
                if(attachments != null && attachments.size() > 0){
                    holder.muliImageView.setVisibility(View.VISIBLE);
                    holder.muliImageView.setBackgroundColor(Color.WHITE);
                    // mImageUrls is a single list reused by every header bind and handed to
                    // setImageList. It is cleared before refilling so URLs from an earlier bind
                    // are not repeated.
                    mImageUrls.clear();
                    for(int i = 0; i < attachments.size(); i ++){
                        mImageUrls.add(attachments.get(i).getUrl());
                    }
                    holder.muliImageView.setImageList(mImageUrls);

                }else{
                    holder.muliImageView.setVisibility(View.GONE);
                }
            }
            // Every position after 0 draws a comment with avatar, name, level badge, date, message
            // and floor number.
            if(getItemViewType(position) == TYPE_NORMAL){
                if(chatDetailBean != null && mList.size() > 0 ){
                BitmapLoader.with(mContext)
                        .load(chatDetailBean.getAvatar())
                        .error(mContext.getResources().getIdentifier("user_icon", "drawable", mContext.getPackageName()))
                        .into(holder.commentCircle);
                holder.commentUserName.setText(chatDetailBean.getAuthor());
                // Same level rule as the header.
                String level = chatDetailBean.getLevel();
                holder.commentLevel.setImageResource(AppUtils.getLevelImage(mContext,TextUtils.isEmpty(level) || !TextUtils.isDigitsOnly(level) ? 1 : Integer.parseInt(level)));
                holder.commentTime.setText(chatDetailBean.getDateline());
                holder.commentMsg.setText(chatDetailBean.getMessage());
                // The floor label is the bean's position followed by the character for floor, so
                // position 3 reads "3楼".
                holder.mCommentLou.setText(chatDetailBean.getPosition()+"楼");
            }
            }
        }catch (Exception e){

        }

    }


    /**
     * Only index 0 is the header, whether or not a header view has been set.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    /**
     * Counts list entries only; the header uses index 0 of the list rather than an extra row, so a
     * 4-entry list gives one header and three comments.
     */
    @Override
    public int getItemCount() {
        return mList != null && mList.size() > 0 ? mList.size():0;
    }
    /**
     * Records the header view and tells RecyclerView a row was inserted at 0; getItemCount does
     * not change as a result.
     */
    public void setHeaderView(View headerView){
        mHeaderView = headerView;
        notifyItemInserted(0);

    }

    /**
     * One holder type serves both layouts; fields whose ids are missing from the inflated layout
     * stay null, so each bind branch touches only its own layout's fields.
     */
    public class ChatDetailViewHoder extends RecyclerView.ViewHolder {
        private CircleImageView headView;
        private TextView userName;
        private TextView userTime;
        private TextView userTitle;
        private TextView userDesc;
        private TextView userZanNum;
        private MutilImageView muliImageView;
        private ImageView userLevel;
        private ImageView userSex;
        private LinearLayout userLinear;
        private LinearLayout zanLinear;
        private LinearLayout shoucang;

        private final CircleImageView commentCircle;//用户头像
        private final TextView commentUserName;//评论人名字
        private final ImageView commentLevel;//评论人等级
        private final ImageView  commentSex;//评论人性别
        private final TextView commentTime;//评论人发表时间
        private final LinearLayout commentContent;//评论内容
        private final TextView commentMsg;//评论文本内容
        private final MutilImageView commentUserPic;//评论图片内容
        private final TextView mCommentLou;//楼

        public ChatDetailViewHoder(View view) {
            super(view);
            // The header ids are looked up only once a header view is set; otherwise the header
            // fields stay null.
            if(mHeaderView != null){
                headView = (CircleImageView) view.findViewById(mContext.getResources().getIdentifier("header_subject_detail_image_header", "id", mContext.getPackageName()));

                userName = (TextView) view.findViewById(mContext.getResources().getIdentifier("header_subject_detail_text_userName", "id", mContext.getPackageName()));
                userTime = (TextView) view.findViewById(mContext.getResources().getIdentifier("header_subject_detail_text_time", "id", mContext.getPackageName()));
                userTitle = (TextView) view.findViewById(mContext.getResources().getIdentifier("header_subject_detail_text_title", "id", mContext.getPackageName()));
                userDesc = (TextView) view.findViewById(mContext.getResources().getIdentifier("header_subject_detail_text_desc", "id", mContext.getPackageName()));
                userZanNum = (TextView) view.findViewById(mContext.getResources().getIdentifier("header_subject_detail_text_zan", "id", mContext.getPackageName()));
                muliImageView = (MutilImageView) view.findViewById(mContext.getResources().getIdentifier("header_subject_detail_pic", "id", mContext.getPackageName()));
                userLevel = (ImageView) view.findViewById(mContext.getResources().getIdentifier("header_subject_detail_image_level", "id", mContext.getPackageName()));
                userSex = (ImageView) view.findViewById(mContext.getResources().getIdentifier("header_subject_detail_image_sex", "id", mContext.getPackageName()));
                userLinear = (LinearLayout) view.findViewById(mContext.getResources().getIdentifier("header_subject_detail_linear_bottom", "id", mContext.getPackageName()));
                zanLinear = (LinearLayout) view.findViewById(mContext.getResources().getIdentifier("header_subject_detail_linear_zan", "id", mContext.getPackageName()));
                shoucang = (LinearLayout) view.findViewById(mContext.getResources().getIdentifier("header_subject_detail_linear_collect", "id", mContext.getPackageName()));
            }
            // Comment ids are looked up on every view, including the header layout, where they are
            // expected to resolve to null.
            commentCircle = (CircleImageView) view.findViewById(mContext.getResources().getIdentifier("item_subjectDetail_image_header", "id", mContext.getPackageName()));
            commentUserName = (TextView) view.findViewById(mContext.getResources().getIdentifier("item_subjectDetail_text_userName", "id", mContext.getPackageName()));
            commentLevel = (ImageView) view.findViewById(mContext.getResources().getIdentifier("item_subjectDetail_image_level", "id", mContext.getPackageName()));
            commentSex = (ImageView) view.findViewById(mContext.getResources().getIdentifier("item_subjectDetail_image_sex", "id", mContext.getPackageName()));
            commentTime = (TextView) view.findViewById(mContext.getResources().getIdentifier("item_subjectDetail_text_time", "id", mContext.getPackageName()));
            commentContent = (LinearLayout) view.findViewById(mContext.getResources().getIdentifier("item_subjectDetail_linear_yuanContent", "id", mContext.getPackageName()));
            commentMsg = (TextView) view.findViewById(mContext.getResources().getIdentifier("item_subjectDetail_text_commentMsg", "id", mContext.getPackageName()));
            commentUserPic = (MutilImageView) view.findViewById(mContext.getResources().getIdentifier("item_subjectDetail_pic", "id", mContext.getPackageName()));
            mCommentLou = (TextView) view.findViewById(mContext.getResources().getIdentifier("item_subjectDetail_text_lou", "id", mContext.getPackageName()));
        }
    }
    /**
     * Empties the shared header URL list; an empty or null list is left as it is.
     */
    public void clearImageUrls() {
        if(mImageUrls != null && mImageUrls.size() > 0){
            mImageUrls.clear();
        }
    }

}
