/*
 * Draws eight VIP privilege rows for the level group chosen with setCurrentInfo. Each row's name
 * comes from its position, and its icon comes from the feature of the matching entry in
 * AppState.getPrivilegesList(). From API 21 on, the icon is tinted with the group color when the
 * privilege's level is reached and grey when it is not. The VIP_16 group gets its own
 * light-on-dark style. setCurrentInfo must be called before any row binds, because binding reads
 * the group from currentInfo.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.constant.ViewConstant;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;

public class VipPrivilegeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;

    protected LayoutInflater inflater;

    /**
     * The user's VIP level, fixed at construction and compared with each group's range.
     */
    private int level = 0;

    /**
     * The group whose privileges are drawn. It stays null until setCurrentInfo is called.
     */
    private LevelListResultBean.LevelGroupInfo currentInfo;

    public VipPrivilegeAdapter(Context context, int vip) {
        this.context = context;
        this.level = vip;
        inflater = LayoutInflater.from(context);
        ImageLoaderManager.getInstance(context);
    }

    /**
     * Feature values are single bits, 1 through 128, and each maps to one icon drawable name.
     * Values that match no case pass the initial name on unchanged.
     */
    public int getIconIDByFeature(Context context, int feature) {
        String iconName = "";
        switch (feature) {
            case 1:
                iconName = "ic_vip_lottery";
                break;
            case 2:
                iconName = "ic_vip_coupon";
                break;
            case 4:
                iconName = "ic_vip_gift";
                break;
            case 8:
                iconName = "ic_vip_charge_back";
                break;
            case 16:
                iconName = "ic_vip_birthday";
                break;
            case 32:
                iconName = "ic_vip_holiday_gift";
                break;
            case 64:
                iconName = "ic_vip_total_charge_back";
                break;
            case 128:
                iconName = "ic_vip_service";
                break;

        }
        return ResourceUtils.getDrawableId(context, iconName);
    }

    @Override
    public int getItemCount() {
        // The row count is fixed, so the privileges list must hold at least eight entries, because
        // each position indexes into it.
        return 8;
    }

    /**
     * Position i names the privilege whose icon is feature bit 2^i (0 lottery, 1 coupon, and so on
     * up to 7 service). Names and icons only match when the privileges list is in that bit order.
     */
    public int getNameByPosition(int position) {
        String name = "";
        switch (position) {
            case 0:
                name = "user_vip_function_lottery";
                break;
            case 1:
                name = "user_vip_function_coupon";
                break;
            case 2:
                name = "user_vip_function_gift";
                break;
            case 3:
                name = "user_vip_function_charge_back";
                break;
            case 4:
                name = "user_vip_function_birthday";
                break;
            case 5:
                name = "user_vip_function_holiday";
                break;
            case 6:
                name = "user_vip_function_total_back";
                break;
            case 7:
                name = "user_vip_function_service";
                break;
        }
        return ResourceUtils.getStringID(context, name);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PrivilegeHolder h = (PrivilegeHolder) holder;
        // Reads the group set by setCurrentInfo; every row of one bind uses the same group.
        LevelListResultBean.LevelGroupInfo dataBean = currentInfo;
        Context context = h.iconView.getContext();
        LevelListResultBean.PrivilegesInfo privilegesBean = AppState.getPrivilegesList().get(position);
        h.nameView.setText(context.getResources().getString(getNameByPosition(position)));
        ViewConstant.VIP_INFO info = ViewConstant.VIP_INFO.values()[dataBean.getGroupui() - 1];
        // From API 21 on, the icon must be a vector drawable for this cast. The tint set here is
        // always replaced by the level check below. Below API 21 no icon or tint is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            VectorDrawable icon = (VectorDrawable) context.getDrawable(getIconIDByFeature(context, privilegesBean.getFeature()));
            h.iconView.setImageDrawable(icon);
            h.iconView.setImageTintList(h.iconView.getContext().getResources().getColorStateList(ResourceUtils.getColorId(context, info.getBgColorID())));
            h.nameView.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "xysdk_black_trans")));
            h.iconLayout.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xy_vip_item_oval_shape")));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Inside the group the user's own level counts; otherwise the group's top level
            // counts. With group 4-6, level 5 gives 5, while level 2 or 9 gives 6, so other groups
            // show everything they unlock.
            int enableLevel = level >= dataBean.getLevelstart() && level <= dataBean.getLevelend() ? level : dataBean.getLevelend();
            // The privilege level arrives as a string and must parse as an integer. Reaching it
            // gives the group text color; otherwise the icon is grey.
            if (enableLevel >= Integer.parseInt(privilegesBean.getLevel())) {
                h.iconView.setImageTintList(h.iconView.getContext().getResources().getColorStateList(ResourceUtils.getColorId(context, info.getTextColorID())));

            } else {
                h.iconView.setImageTintList(h.iconView.getContext().getResources().getColorStateList(ResourceUtils.getColorId(context, "vip_icon_gray")));
            }
        }
        // Runs last, so the VIP_16 style overrides the name color, icon background and tint set
        // above. Below API 21 only the name color and background change.
        if (info == ViewConstant.VIP_INFO.VIP_16) {
            h.nameView.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "xysdk_white_trans")));
            h.iconLayout.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xy_vip_item_oval_shape_trans")));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                h.iconView.setImageTintList(h.iconView.getContext().getResources().getColorStateList(ResourceUtils.getColorId(context, "xy_vip_purple")));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PrivilegeHolder(inflater.inflate(ResourceUtils.getLayId(context, "xy_item_vip_function"), parent, false));
    }

    public void setCurrentInfo(LevelListResultBean.LevelGroupInfo currentInfo) {
        // Rebinds all eight rows so icons and tints follow the new group.
        this.currentInfo = currentInfo;
        notifyDataSetChanged();
    }

    /**
     * Views are resolved by name once per holder through the row's own context.
     */
    class PrivilegeHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public LinearLayout iconLayout;

        public PrivilegeHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "iv_icon"));
            nameView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_name"));
            iconLayout = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "ll_icon"));
        }
    }
}
