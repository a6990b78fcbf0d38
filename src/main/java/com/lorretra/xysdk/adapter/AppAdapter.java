/*
 * Shows game rows of name and icon in a RecyclerView, built on BaseListAdapter: onCreate inflates
 * an AppHolder per row and onBind hands each item to it. When the adapter is built with showMore,
 * every row becomes clickable and forwards the tap to the ShowMoreListener given through
 * setListener.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.bean.AppBean;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.List;

/**
 * Games that take the monthly card. With showMore, tapping a game asks the listener for the
 * full list.
 */
public class AppAdapter extends BaseListAdapter<AppBean.AppInfo> {

    protected Context context;

    protected LayoutInflater inflater;

    private final boolean showMore;

    /**
     * Read at click time, so it may be set or replaced after rows are bound; null makes taps do
     * nothing.
     */
    private ShowMoreListener listener;

    public AppAdapter(Context context, String from, boolean showMore) {
        super(null);
        this.context = context;
        this.showMore = showMore;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(ShowMoreListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBind(RecyclerView.ViewHolder holder, int position, AppBean.AppInfo data, List<Object> payload) {
        // Holders always come from onCreate here, so the check only guards against foreign holder
        // types.
        if (holder instanceof AppHolder) {
            ((AppHolder) holder).setData(data, position, payload);
        }
    }

    @Override
    protected BaseListAdapter<AppBean.AppInfo>.BaseViewHolder onCreate(ViewGroup parent, int viewType) {
        return new AppHolder(inflater.inflate(ResourceUtils.getLayId(context, "xy_item_monthly_game"), parent, false));
    }

    class AppHolder extends BaseListAdapter<AppBean.AppInfo>.BaseViewHolder {
        ImageView iconView;
        TextView nameView;

        public AppHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "iv_icon"));
            nameView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_name"));
        }

        @Override
        protected void setData(@NonNull AppBean.AppInfo data, int position, List<Object> payload) {
            nameView.setText(data.getName());
            // The icon is requested again on every bind, so a recycled row asks for the new item's
            // image.
            ImageLoaderManager.getInstance(context).displayImage(iconView, data.getIcon());
            // showMore is fixed per adapter, so a recycled holder never carries a listener from
            // the other mode.
            if (showMore) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.showMore();
                        }
                    }
                });
            }
        }
    }

    /**
     * Implemented by the screen that opens the full list; it takes no arguments, so it cannot tell
     * which row was tapped.
     */
    public interface ShowMoreListener {
        void showMore();
    }
}
