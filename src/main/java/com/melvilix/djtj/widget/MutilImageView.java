/*
 * Lays out a post's images as a grid of tiles. setImageList copies the URLs, replaces every child
 * with one ImageView per URL and starts each image load. onMeasure picks tile sizes from the URL
 * count and the measured width and stores them in fields. onLayout reads those fields to place the
 * children row by row, so it depends on measure having run with the current list. The side margin,
 * the single-image height and the gap between tiles come from attributes that the constructor
 * looks up by name at runtime.
 */
package com.melvilix.djtj.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvilix.djtj.utils.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义GridView
 * 用于帖子文章内容的图片列表
 */

public class MutilImageView extends ViewGroup {
    private Context mContext;
    private List<String> mImagesList = new ArrayList<String>();
    private float mWidth,mHeight;
    /**
     * Tile sizes for the first, second and third rows; a row height of zero means that row is
     * absent, which decides whether onMeasure adds a gap for it.
     */
    private float mFirstLitterImageWidth,mFirstLitterImageHeight;
    private float mMiddleLitterImageWidth,mMiddleLitterImageHeight;
    private float mLastLitterImageWidth,mLastLitterImageHeight;
    /**
     * Left and right padding inside the view, in pixels; stays 0 unless the layout sets
     * marginLeftAndRight.
     */
    private float mMargin;
    /**
     * Height of the lone tile when exactly one image is shown; other counts use square tiles.
     */
    private float mOneImageHeight;
    /**
     * Gap in pixels between neighbouring tiles, both across a row and between rows.
     */
    private float mPerMargin;

    private static final String TAG = "MutilImageView";
    /**
     * Bounds of the child being placed, reused across loop passes in onLayout; a child past the
     * third row inherits the zeroed values.
     */
    private int mLeft, mTop, mRight,mBottom;

    private int mCurrentRow;//当前编排行号
    /**
     * In row 0 this marks the right edge of the last tile; in rows 1 and 2 it marks where the next
     * tile starts, gap already included.
     */
    private float mLineOnLayoutWidth;//当前布局某一行已经编排的宽度


    public MutilImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Attribute ids are resolved by name, so position in this array fixes the index getIndex
        // returns below: 0 margin, 1 single-image height, 2 gap.
        int[] styable = {context.getResources().getIdentifier("marginLeftAndRight","attr",context.getPackageName()),
                         context.getResources().getIdentifier("oneImageHeight","attr",context.getPackageName()),
                         context.getResources().getIdentifier("perMargin","attr",context.getPackageName())
        };
        Log.e(TAG,"styable="+styable.length);
        TypedArray array = mContext.obtainStyledAttributes(attrs, styable);
        TypedArray array2 = mContext.obtainStyledAttributes(styable);

        int styleable1 = mContext.getResources().getIdentifier("marginLeftAndRight", "attr", mContext.getPackageName());
        int styleable2 = mContext.getResources().getIdentifier("oneImageHeight", "attr", mContext.getPackageName());
        int styleable3 = mContext.getResources().getIdentifier("perMargin", "attr", mContext.getPackageName());
        Log.e(TAG,"styleable1="+styleable1);
        Log.e(TAG,"styleable2="+styleable2);
        Log.e(TAG,"styleable3="+styleable3);
        Log.e(TAG,"array="+array2);
        String name = mContext.getResources().getResourceTypeName(styleable1);
        TypedArray obtainTypedArray = mContext.getResources().obtainTypedArray(styleable1);
        Log.e(TAG,"name="+name + " typedArray =" +obtainTypedArray.toString());


        // An attribute the layout leaves out keeps its default: 0dp margin, 164dp for one image,
        // 2dp between images.
        mOneImageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 164, mContext.getResources().getDisplayMetrics());
        mPerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mContext.getResources().getDisplayMetrics());
        // getIndexCount covers only attributes the layout actually set, so the defaults assigned
        // just above survive for any it omits.
        int indexCount = array.getIndexCount();
        Log.e(TAG,"count="+indexCount);
        for (int i = 0; i < indexCount; i++) {
            int index = array.getIndex(i);
            String string = array.getString(index);
            Log.e(TAG, "attr=" + index + " string =" + string);
            if(index == 0){
                Log.e(TAG, "attr=" + index);
                // getDimensionPixelSize converts the dimension to whole pixels.
                mMargin = array.getDimensionPixelSize(index, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, mContext.getResources().getDisplayMetrics()));
            }else if(index == 1){
                mOneImageHeight = array.getDimensionPixelSize(index, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 164, mContext.getResources().getDisplayMetrics()));
            }else if(index ==2){
                mPerMargin = array.getDimensionPixelSize(index, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mContext.getResources().getDisplayMetrics()));
            }
        }

        // Each TypedArray is recycled after its values are copied into fields; none is read
        // afterwards.
        array.recycle();
        array2.recycle();
        obtainTypedArray.recycle();
    }

    /**
     * 自定义测量
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //1、测量确定两个参数的值：整体View的宽高；每个子Image的宽高
        //测量确定整体View的宽、高
        mWidth = View.MeasureSpec.getSize(widthMeasureSpec);

        //测量确定每一个Image的宽
        mFirstLitterImageHeight = 0;
        // Heights are reset each pass so rows left over from a longer previous list do not add to
        // the height.
        mMiddleLitterImageHeight = 0;
        mLastLitterImageHeight = 0;
        // An empty list leaves all heights at 0, so the view measures to zero height.
        if (mImagesList.size() > 0){
            if (mImagesList.size() == 1) {
                mFirstLitterImageWidth = mWidth;
                mFirstLitterImageHeight = mOneImageHeight;
            } else if (mImagesList.size() < 4) {
                //大于1小于4的图片是1行排列
                mFirstLitterImageWidth = ((mWidth - mMargin * 2 - ((mImagesList.size() - 1) * mPerMargin)) / mImagesList.size());
                mFirstLitterImageHeight = mFirstLitterImageWidth;
            } else if (mImagesList.size() == 4) {
                //4张图片是2行排列
                mFirstLitterImageWidth = mMiddleLitterImageWidth = ((mWidth - mMargin * 2 - mPerMargin) / 2);
                mFirstLitterImageHeight = mMiddleLitterImageHeight = mFirstLitterImageWidth;
            } else if (mImagesList.size() == 5) {
                //5张图片3，2排列
                mFirstLitterImageWidth = ((mWidth - mMargin * 2 - (mPerMargin * 2)) / 3);
                mMiddleLitterImageWidth = (((mWidth - mMargin * 2 - mPerMargin) / 2));
                mFirstLitterImageHeight = mFirstLitterImageWidth;
                mMiddleLitterImageHeight = mMiddleLitterImageWidth;
            } else if (mImagesList.size() == 6) {
                //6张图片2行排列
                mFirstLitterImageWidth = mMiddleLitterImageWidth = ((mWidth - mMargin * 2 - (mPerMargin * 2)) / 3);
                mFirstLitterImageHeight = mMiddleLitterImageHeight = mFirstLitterImageWidth;
            } else {
                //多余6张，3行排列
                mFirstLitterImageWidth = mMiddleLitterImageWidth = mLastLitterImageWidth = ((mWidth - mMargin * 2 - (mPerMargin * 2)) / 3);
                mFirstLitterImageHeight = mMiddleLitterImageHeight = mLastLitterImageHeight = mFirstLitterImageWidth;
            }
        }
        //测量确定整体View的高
        mHeight = mFirstLitterImageHeight + mMiddleLitterImageHeight + (mMiddleLitterImageHeight!=0 ? mPerMargin:0) + mLastLitterImageHeight + (mLastLitterImageHeight != 0?mPerMargin:0);

        //2、指定当前View的宽高测量值
        setMeasuredDimension((int)mWidth, (int)mHeight);
    }

    /**
     * 自定义布局
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //布置所有子元素在其父容器(ViewGroup)中的位置
        //判断存在子View
        if (getChildCount() > 0 ) {
            mCurrentRow = 0;//当前正在编排第1行(从0开始计数)
            mLineOnLayoutWidth = 0;//当前第一行编排的宽度为0
            // Each child is tested against the current row's width; once it no longer fits, it
            // opens the next row at the left margin. The fit test compares against the full width,
            // not the width minus the right margin.
            for (int i = 0 ; i < getChildCount() ; i++){
                //依序编排所有子View的位置
                if (mCurrentRow == 0) {
                    //测试该View能否在当前行编排的下
                    if (mLineOnLayoutWidth + mFirstLitterImageWidth > mWidth) {
                        //不可以在当前行编排，则将其编排到下一行
                        mCurrentRow ++;//编排到行1(第2行)
                        mLineOnLayoutWidth = mMargin;//更新当前编排的宽度
                        mLeft = (int)mLineOnLayoutWidth;
                        // The second row starts one gap below the first: top 336 + 6 = 342 and
                        // bottom 849 in the example.
                        mTop = (int)(mFirstLitterImageHeight + mPerMargin);
                        mRight = (int)(mLineOnLayoutWidth + mMiddleLitterImageWidth);
                        mBottom = (int)(mFirstLitterImageHeight + mPerMargin + mMiddleLitterImageHeight);
                        mLineOnLayoutWidth = mLineOnLayoutWidth + mPerMargin + mMiddleLitterImageWidth;
                    }else {
                        // The first child starts at the margin and later ones one gap past the
                        // previous right edge; in the example children 0 to 2 span 30-366, 372-708
                        // and 714-1050.
                        mLeft = (int)(i == 0?mMargin:mLineOnLayoutWidth + mPerMargin);
                        mTop = 0;
                        mRight = (int)(mLineOnLayoutWidth + (i == 0?mMargin:mPerMargin) + mFirstLitterImageWidth);
                        mBottom = (int)mFirstLitterImageHeight;
                        mLineOnLayoutWidth = mLineOnLayoutWidth + (i == 0?mMargin:mPerMargin) + mFirstLitterImageWidth;
                    }
                } else if (mCurrentRow == 1) {
                    //测试该View能否在当前行编排的下
                    if (mLineOnLayoutWidth + mMiddleLitterImageWidth > mWidth) {
                        //不可以在当前行编排，则将其编排到下一行
                        mCurrentRow ++;//编排到行2(第3行)
                        mLineOnLayoutWidth = mMargin;//更新当前编排的宽度
                        mLeft = (int)mLineOnLayoutWidth;
                        // The third row's top sits below both earlier rows and their two gaps.
                        mTop = (int)(mFirstLitterImageHeight + (mPerMargin * 2) + mMiddleLitterImageHeight);
                        mRight = (int)(mLineOnLayoutWidth + mLastLitterImageWidth);
                        mBottom = (int)(mFirstLitterImageHeight + (mPerMargin * 2) + mMiddleLitterImageHeight + mLastLitterImageHeight);
                        mLineOnLayoutWidth = mLineOnLayoutWidth + mPerMargin + mFirstLitterImageWidth;
                    }else {
                        mLeft = (int)mLineOnLayoutWidth;
                        mTop = (int)(mFirstLitterImageHeight + mPerMargin);
                        mRight = (int)(mLineOnLayoutWidth + mMiddleLitterImageWidth);
                        mBottom = (int)(mFirstLitterImageHeight + mPerMargin + mMiddleLitterImageHeight);
                        mLineOnLayoutWidth = mLineOnLayoutWidth + mPerMargin + mMiddleLitterImageWidth;
                    }
                } else if (mCurrentRow == 2) {
                    //测试该View能否在当前行编排的下
                    if (mLineOnLayoutWidth + mLastLitterImageWidth > mWidth) {
                        //不可以在当前行编排
                        mCurrentRow ++;//编排到行3(第4行)
                        mLineOnLayoutWidth = 0;//更新当前编排的宽度
                        // This child and every later one keep zero-sized bounds, since no branch
                        // matches row 3 and the zeros carry over.
                        mLeft = mTop = mRight = mBottom = 0;//只排三行，其余图片不显示
                    }else {
                        mLeft = (int)mLineOnLayoutWidth;
                        mTop = (int)(mFirstLitterImageHeight + (mPerMargin * 2) + mMiddleLitterImageHeight);
                        mRight = (int)(mLineOnLayoutWidth + mLastLitterImageWidth);
                        mBottom = (int)(mFirstLitterImageHeight + (mPerMargin * 2) + mMiddleLitterImageHeight + mLastLitterImageHeight);
                        mLineOnLayoutWidth = mLineOnLayoutWidth + mPerMargin + mFirstLitterImageWidth;
                    }
                }

                //指定子View的位置
                View child = getChildAt(i);
                // Laying out with zero bounds hides a child without removing it.
                child.layout(mLeft,mTop,mRight,mBottom);
            }
        }
    }

    /**
     * 设置图片列表
     */
    public void setImageList(List<String> imageList){
        // A null or empty list is ignored, so the previous images stay shown.
        if (imageList != null && imageList.size() > 0) {
            mImagesList.clear();
            mImagesList.addAll(imageList);

            // Children are rebuilt so that child i matches URL i; onLayout places children in that
            // order, and onMeasure sizes rows from the URL count.
            removeAllViews();
            for (int i = 0; i < mImagesList.size(); i++) {
                ImageView imageView = new ImageView(getContext());
                // The semi-transparent dark backdrop shows behind the tile until the image
                // arrives; CENTER_CROP fills the tile without stretching.
                imageView.setBackgroundColor(0x85000000);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The same drawable, looked up by name, serves as both the loading placeholder and
                // the error image.
                BitmapLoader.with(mContext).load(imageList.get(i)).loading(mContext.getResources().getIdentifier("icon_logo_gray","drawable",mContext.getPackageName()))
						.error(mContext.getResources().getIdentifier("icon_logo_gray","drawable",mContext.getPackageName()))
						.into(imageView);

                addView(imageView,i);
            }
            invalidate();
        }
    }
}
