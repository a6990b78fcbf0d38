/*
 * Renders each message row from a recycled or newly inflated view, looking up the three text views
 * by resource name on every call.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.xysdk.bean.MsgInfoBean;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * Message rows: title, content and the sending date.
 */
public class MsgAdapter extends ContextListAdapter<MsgInfoBean.Info> {

    public MsgAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(ResourceUtils.getLayId(context, "xy_item_message"), parent, false);
        }
        // All three fields are set each time, so a recycled row never shows the previous message's
        // text; the time goes through FormatUtils.getDateMin.
        MsgInfoBean.Info info = getItem(position);
        ((TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_title"))).setText(info.getTitle());
        ((TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_content"))).setText(info.getContent());
        ((TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_date"))).setText(FormatUtils.getDateMin(info.getTime()));
        return view;
    }
}
