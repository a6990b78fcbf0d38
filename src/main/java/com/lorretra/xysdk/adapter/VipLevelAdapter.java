/*
 * Shows VIP level groups as styled cards in a RecyclerView on BaseListAdapter, measured against
 * the user's level fixed at construction. Each card takes its colors, banner and tag background
 * from the ViewConstant.VIP_INFO entry picked by the group's groupui. It marks the group as
 * current, passed or not reached by comparing the user's level with the group's range.
 * getCurrentVIPIndex finds the card that holds the user's level, so a caller can scroll to it once
 * the list has data.
 */
package com.lorretra.xysdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.constant.ViewConstant;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.RoundedRelativeLayout;
import com.lorretra.xysdk.view.CornerScaleRelativeLayout;

import java.util.List;

public class VipLevelAdapter extends BaseListAdapter<LevelListResultBean.LevelGroupInfo> {

    protected Context context;

    protected LayoutInflater inflater;

    /**
     * The user's VIP level. It is set only by the constructor, so a level change needs a new
     * adapter.
     */
    private int level = 0;

    public VipLevelAdapter(Context context, int vip) {
        super(null);
        this.context = context;
        this.level = vip;
        inflater = LayoutInflater.from(context);
        ImageLoaderManager.getInstance(context);
    }

    /**
     * Scans every group and keeps the last one whose inclusive range holds the level. It returns 0
     * when none match. For example, level 5 with groups 1-3 and 4-6 gives 1.
     */
    public int getCurrentVIPIndex() {
        int currentIndex = 0;
        for (int i = 0; i < getLstData().size(); i++) {
            LevelListResultBean.LevelGroupInfo levelGroupInfo = getLstData().get(i);
            if (level >= levelGroupInfo.getLevelstart() && level <= levelGroupInfo.getLevelend()) {
                currentIndex = i;
            }
        }
        return currentIndex;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void onBind(RecyclerView.ViewHolder holder, int position, LevelListResultBean.LevelGroupInfo data, List<Object> payload) {
        if (holder instanceof VipLevelHolder) {
            ((VipLevelHolder) holder).setData(data, position, payload);
        }
    }

    @Override
    protected BaseListAdapter<LevelListResultBean.LevelGroupInfo>.BaseViewHolder onCreate(ViewGroup parent, int viewType) {
        return new VipLevelHolder(inflater.inflate(ResourceUtils.getLayId(context, "xy_item_vip"), parent, false));
    }

    class VipLevelHolder extends BaseListAdapter<LevelListResultBean.LevelGroupInfo>.BaseViewHolder {
        RoundedRelativeLayout backgroundLayout;
        CornerScaleRelativeLayout tagLayout;
        TextView tagView;
        TextView descriptionView;
        TextView titleView;

        TextView vipDescriptionView;
        TextView currentVipView;
        TextView vipLevelView;

        public VipLevelHolder(View itemView) {
            super(itemView);
            backgroundLayout = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "rl_bg"));
            tagLayout = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "rl_tag"));
            tagView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_tag"));
            descriptionView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_description"));
            titleView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_title"));
            vipDescriptionView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_vip_description"));
            currentVipView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_current_vip"));
            vipLevelView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_vip_level"));
        }

        @Override
        @SuppressLint("SetTextI18n")
        protected void setData(@NonNull LevelListResultBean.LevelGroupInfo data, int position, List<Object> payload) {
            // groupui is a 1-based index into the VIP_INFO constants, so it must run from 1 to
            // their count or the lookup throws.
            ViewConstant.VIP_INFO info = ViewConstant.VIP_INFO.values()[data.getGroupui() - 1];
            setTxtColor(backgroundLayout.getContext().getResources().getColor(ResourceUtils.getColorId(backgroundLayout.getContext(), info.getTextColorID())));
            // Whether to show one level or a range is decided by the VIP_INFO entry's own start
            // and end, not by the data's range. When they are equal, only levelstart is printed.
            if (info.getStartLevel() == info.getEndLevel()) {
                tagView.setText("VIP " + data.getLevelstart());
            } else {
                tagView.setText("VIP " + data.getLevelstart() + "-" + data.getLevelend());
            }
            // Every card shows the user's own level, not the group's level.
            vipLevelView.setText("V" + level);
            // Both range ends are inclusive. For example, level 5 marks group 4-6 as current, 1-3
            // as passed and 7-9 as not reached.
            if (level >= data.getLevelstart() && level <= data.getLevelend()) {
                descriptionView.setText("当前等级");
            } else if (level > data.getLevelend()) {
                descriptionView.setText("已超越");
            } else {
                descriptionView.setText("未达成");
            }
            // The banner and tag colors are reapplied on every bind, so recycled cards take the
            // style of their new group.
            backgroundLayout.setBackground(backgroundLayout.getContext().getResources().getDrawable(ResourceUtils.getDrawableId(backgroundLayout.getContext(), info.getBannerID())));
            titleView.setText(data.getTitle());
            tagLayout.setBg(backgroundLayout.getResources().getColor(ResourceUtils.getColorId(backgroundLayout.getContext(), info.getBgColorID())));
        }

        /**
         * Applies one color to the title and the three VIP text views. The tag and description
         * text keep their layout colors.
         */
        public void setTxtColor(int color) {
            titleView.setTextColor(color);
            vipDescriptionView.setTextColor(color);
            currentVipView.setTextColor(color);
            vipLevelView.setTextColor(color);
        }
    }
}
