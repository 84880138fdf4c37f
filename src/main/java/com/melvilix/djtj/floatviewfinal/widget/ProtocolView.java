/*
 * A scrolling panel that inflates its layout into itself and fills its TextView with the string
 * resource named "protocol". SDKView places it in its container when 505 is posted on the
 * "showprotocol" tag.
 */
package com.melvilix.djtj.floatviewfinal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvilix.djtj.floatviewfinal.utils.ResourceUtils;

public class ProtocolView extends ScrollView{
    private Context mContext;
    private TextView mTv_protocol;

    public ProtocolView(Context context) {
        super(context);
        this.mContext = context;
        initView(context);
    }

    public ProtocolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(context);
    }

    public ProtocolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        View RootView = View.inflate(context, ResourceUtils.getLayoutId(context, "bz_protocolview"),this);
        // Both the view id and the text are looked up by name in the app package. A renamed
        // resource therefore shows up as a failure here at run time, not at build time.
        mTv_protocol = (TextView) RootView.findViewById(getResources().getIdentifier("tv_protocol", "id", mContext.getPackageName()));
        mTv_protocol.setText(getResources().getString(mContext.getResources().getIdentifier("protocol", "string", mContext.getPackageName())));
    }
}
