/*
 * A LinearLayout that inflates slide_view_layout by resource name, then finds a clickable header
 * row, an arrow icon and a SlideLayout list, which it fills with a SlideApdate adapter built in an
 * AsyncTask. On creation it loads a fixed one-entry list and hides the arrow. getLoginTypeData
 * later replaces that list with the entries from GetDataImpl.loginType. A header click first
 * checks the network. If no adapter exists yet, the click builds one; otherwise, when the adapter
 * has more than one item, it takes a flag from slideLayout.hide() and stores it in the static
 * currentFlag, which every SlideView shares.
 */
package com.melvilix.djtj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilix.djtj.utils.GetDataImpl;
import com.melvilix.djtj.utils.Logger;
import com.melvilix.djtj.utils.NetworkImpl;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * 自定义侧滑控件
 */
public class SlideView extends LinearLayout {
    private ImageView arrowIcon;//指示
    private Context mContext;
    private SlideApdate apdate;
    private SlideLayout slideLayout;//列表展示
    private LinearLayout slideViewLayout;
    /**
     * Because this field is static, one instance's click changes the value that all instances
     * read.
     */
    public static int currentFlag = 1;

    /**
     * Writes the shared static flag and passes the same value to slideLayout, so slideLayout must
     * be non-null when this is called.
     */
    public void setCurrentFlag(int currentFlag) {
        SlideView.currentFlag = currentFlag;
        slideLayout.setCurrentFlag(currentFlag);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideView(Context context) {
        super(context);
        init(context);
    }

    public SlideLayout getSlideLayout() {
        return slideLayout;
    }

    public void setSlideLayout(SlideLayout slideLayout) {
        this.slideLayout = slideLayout;
    }

    /**
     * Every layout and id is resolved by name in the host package. A missing layout name makes the
     * inflate call fail. A missing id leaves the matching field null, and the click listener below
     * would then throw.
     */
    private void init(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(mContext.getResources()
                .getIdentifier("slide_view_layout", "layout", mContext.getPackageName()), this);
        slideViewLayout = (LinearLayout) view.findViewById(mContext.getResources().getIdentifier("slideViewLayout", "id", mContext.getPackageName()));
        arrowIcon = (ImageView) view.findViewById(mContext.getResources().getIdentifier("arrowIcon", "id", mContext.getPackageName()));
        arrowIcon.setTag("down");
        slideLayout = (SlideLayout) view.findViewById(mContext.getResources().getIdentifier("slideLayout", "id", mContext.getPackageName()));
        // The list is built on a new cached thread pool. Its result is applied in onPostExecute,
        // which runs on the UI thread, so setting the adapter there is allowed.
        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                ArrayList<String> list = new ArrayList<>();
                list.add("通行证:");
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<String> result) {

                if (result.size() > 0) {
                    apdate = new SlideApdate(mContext, result);
                    slideLayout.setAdapter(apdate);
                    // Only this initial load hides the arrow; neither the click path nor
                    // getLoginTypeData makes it visible again.
                    arrowIcon.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());

        slideViewLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This check comes first, so a click made while offline never builds an adapter
                // and never changes the flag.
                if (!NetworkImpl.isNetWorkConneted(mContext)) {
                    Toast.makeText(mContext, "网络连接错误，请检查当前网络状态！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // apdate stays null until the first onPostExecute finishes. A click in that window
                // starts another load of the same single entry.
                if (apdate == null) {
                    new AsyncTask<Void, Void, ArrayList<String>>() {
                        @Override
                        protected ArrayList<String> doInBackground(Void... params) {
                            ArrayList<String> list = new ArrayList<>();
                            list.add("通行证:");
                            return list;
                        }

                        @Override
                        protected void onPostExecute(ArrayList<String> result) {
                            if (result.size() > 0) {
                                apdate = new SlideApdate(mContext, result);
                                slideLayout.setAdapter(apdate);
                            }
                        }
                    }.executeOnExecutor(Executors.newCachedThreadPool());
                } else {
                    // The initial list has one item, so clicks do nothing until a longer list
                    // arrives. For example, if loginType returns three entries, getCount is 3,
                    // hide() runs, and its result becomes currentFlag.
                    if (apdate.getCount() > 1) {
                        currentFlag = slideLayout.hide();
                        setCurrentFlag(currentFlag);
                        Logger.msg("login currentFlag:"+currentFlag);
                    }
                }
            }
        });

    }

    /**
     * Replaces whatever adapter is present, including the initial one. loginType must return a
     * non-null list, because onPostExecute calls size() on the result.
     */
    public void getLoginTypeData() {
        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                return GetDataImpl.getInstance(mContext).loginType();
            }

            @Override
            protected void onPostExecute(ArrayList<String> result) {
                if (result.size() > 0) {
                    apdate = new SlideApdate(mContext, result);
                    slideLayout.setAdapter(apdate);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public LinearLayout getSlideViewLayout() {
        return slideViewLayout;
    }

    public void setSlideViewLayout(LinearLayout slideViewLayout) {
        this.slideViewLayout = slideViewLayout;
    }

    /**
     * 侧滑适配器
     */
    class SlideApdate extends BaseAdapter {
        /**
         * This list may be null, in which case getCount returns 0; getItem and getView still
         * assume it is non-null.
         */
        private ArrayList<String> items;
        private Context mContext;

        public SlideApdate(Context mContext, ArrayList<String> items) {
            this.mContext = mContext;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a new row and ignores convertView, and the holder is never
            // stored as a tag, so no row is reused.
            ViewHolder v = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(mContext.getResources()
                    .getIdentifier("item_layout", "layout", mContext.getPackageName()), null);
            v.itemTxt = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("itemTxt", "id", mContext.getPackageName()));
            // 填充数据
            v.itemTxt.setText(items.get(position).toString());
            // 只显示第一项
            if (position >= 1) {
                // Rows at position 1 and above are hidden. With three entries, getCount reports 3,
                // but only the first row is visible.
                convertView.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * 存放列表项控件句柄
         */
        private class ViewHolder {
            TextView itemTxt;
        }
    }
}
