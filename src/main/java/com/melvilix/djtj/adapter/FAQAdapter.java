/*
 * Shows a scrolling list of question-and-answer entries, one row per entry, with the question
 * always visible and the answer shown or hidden by tapping the row header. The adapter binds each
 * entry's question and answer text into a holder, then attaches a click listener that flips the
 * answer's visibility and swaps the arrow image to match. The layout, view ids and arrow drawables
 * are all looked up by name through getIdentifier, so each must exist under that name in the app's
 * own package.
 */
package com.melvilix.djtj.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilix.djtj.bean.QuestionHelpBean;

import java.util.List;

/**
 * Keeps the caller's list by reference rather than a copy, so edits to that list appear here only
 * after the RecyclerView is notified.
 */
public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.FAQViewHolder>{
    private Context mContext;
    private List<QuestionHelpBean> mQList;

    public FAQAdapter(Context context, List<QuestionHelpBean> mList) {
        this.mContext=context;
        this.mQList=mList;
    }

    @Override
    public FAQViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(mContext.getResources().getIdentifier("faq_item", "layout", mContext.getPackageName()), parent, false);
        return new FAQViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FAQViewHolder holder, final int position) {
        // Any exception while binding is caught and ignored, so the row keeps whatever the
        // recycled holder showed before.
        try {
            final QuestionHelpBean questionHelpBean = mQList.get(position);
            if (questionHelpBean!=null){
                // Concatenating with "" turns a null question or answer into the text "null"
                // instead of throwing.
                holder.tv_question_name.setText(""+questionHelpBean.getQuestion());
                holder.tv_question_content.setText(""+questionHelpBean.getAnswer());
                // Bind never sets the answer's visibility, so the open or closed state lives in
                // the view itself and a recycled holder carries over the state it had.
                holder.tv_question_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.tv_question_content.getVisibility() == View.VISIBLE){
                            holder.tv_question_content.setVisibility(View.GONE);
                            holder.tv_question_img.setImageDrawable(mContext.getResources().getDrawable(mContext.getResources().getIdentifier("_right", "drawable", mContext.getPackageName())));
                        }else{
                            holder.tv_question_content.setVisibility(View.VISIBLE);
                            holder.tv_question_img.setImageDrawable(mContext.getResources().getDrawable(mContext.getResources().getIdentifier("_down", "drawable", mContext.getPackageName())));
                        }
                    }
                });
            }
        }catch (Exception e){}
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give a count of 0.
        if (mQList !=null && mQList.size() > 0){
            return mQList.size();
        }
        return 0;
    }

    /**
     * Declared as an inner class so it can use mContext to resolve the view ids by name.
     */
    public class FAQViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_question_name;
        private final ImageView tv_question_img;
        private final TextView tv_question_content;
        private final LinearLayout tv_question_ll;

        public FAQViewHolder(View itemView) {
            super(itemView);
            tv_question_ll= (LinearLayout) itemView.findViewById(mContext.getResources().getIdentifier("tv_question_ll", "id", mContext.getPackageName()));
            tv_question_name = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("tv_question_name", "id", mContext.getPackageName()));
            tv_question_img = (ImageView) itemView.findViewById(mContext.getResources().getIdentifier("tv_question_img", "id", mContext.getPackageName()));
            tv_question_content = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("tv_question_content", "id", mContext.getPackageName()));
        }
    }
}
