/*
 * Shows one selectable payment-method tile. Once inflated, it finds its check mark, icon and label
 * children by tag and reports selection through OnActionCheckedListener. A click calls
 * setChecked(true), and for the tile at position 2 this opens a popup list built by
 * PayActionAdapter from getOtherPayAction. Picking an entry copies that entry's icon and label
 * onto the tile before the listener is told. rebateMode picks the orange or green look used while
 * the tile is checked, and position stays -1, a plain toggle, until setPosition is called.
 */
package com.lorretra.xysdk.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.fragment.PayFragment;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.LinkedList;
import java.util.List;

/**支付方式项View
 */
public class PayActionItemView extends RelativeLayout{

	/** 是否选中*/
	private boolean checked = false;
	//最近一次显示的支付类型，只针对position = 2
	private int payMode = -1;
	/**
	 * These three views are set only by initViews during onFinishInflate, so the tile must come
	 * from a layout whose children carry the matching tags before setChecked or setRebateMode run.
	 */
	private ImageView checkedIcon;

	private ImageView payModeIcon;
	private TextView payModeText;

	/**
	 * Index among sibling tiles; the value 2 switches both the click handler and setChecked to the
	 * popup behaviour.
	 */
	private int position=-1;
	/**
	 * 0 selects the orange background and check icon; any other value selects the green ones.
	 */
	private int rebateMode = 1;
	public interface OnActionCheckedListener{
		public void onActionChecked(int position);
	}


	/**
	 * Called only when the tile becomes checked: with position on the plain path, or with 2 after
	 * a popup pick.
	 */
	private OnActionCheckedListener listener;

	public PayActionItemView(Context context) {
		super(context);
	}

	public PayActionItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PayActionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initView(){
		initViews(this);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A checked tile ignores further clicks, so unchecking is left to callers; the
				// position-2 tile reopens its popup on every click.
				if(!checked||position==2){
					setChecked(true);
				}
			}
		});
	}

	private void initViews(ViewGroup v){
		for(int i=0;i<v.getChildCount();i++){
			// The cast runs before any type check, so every child's tag must be a String or null.
			String tag = (String)(v.getChildAt(i).getTag());
			// Nested groups are searched recursively and their own tags are ignored; only leaf
			// views are matched against the three tag strings.
			if(v.getChildAt(i) instanceof ViewGroup){
				initViews((ViewGroup)v.getChildAt(i));
			}else if(tag!=null){
				if(tag.equals(getResources().getString(ResourceUtils.getStringID(getContext(), "view_tag_show_checked")))){
					checkedIcon = (ImageView)v.getChildAt(i);
				}
				if(tag.equals(getResources().getString(ResourceUtils.getStringID(getContext(), "view_tag_pay_mode_str")))){
					payModeText = (TextView)v.getChildAt(i);
				}
				if(tag.equals(getResources().getString(ResourceUtils.getStringID(getContext(), "view_tag_pay_mode_ic")))){
					payModeIcon = (ImageView)v.getChildAt(i);
				}
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	/**判断是否已经选中 此项
	 */
	public boolean isChecked() {
		return checked;
	}




	/**选中此项
	 * @param checked  是否选中，true选中，否则为未设置选中
	 */
	public void setChecked(boolean checked){
		// Repeating the current state does nothing, except at position 2, where an already-checked
		// tile goes on to show the popup again.
		if(checked != this.checked||position==2){
			int green_bg = ResourceUtils.getDrawableId(getContext(),"xy_pay_item_green_bg_shape");
			int orange_bg = ResourceUtils.getDrawableId(getContext(),"xy_pay_item_orange_bg_shape");
			int default_bg = ResourceUtils.getDrawableId(getContext(),"xy_pay_item_bg_shape");
			// On this path checked is not stored and the background is left alone; the tile
			// becomes checked only when a popup entry is clicked.
			if(position==2&&checked==true){
				//第3个且为选中状态
				//点击后弹出支付方式选择
				final View vPopupWindow = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayId(getContext(), "popup_dialog_pay_action"), null);
				final PopupWindow popupWindow = new PopupWindow(vPopupWindow,getContext().getResources().getDimensionPixelSize(ResourceUtils.getDimenId(getContext(), "xy_new1600_common_padding_160")), LinearLayout.LayoutParams.WRAP_CONTENT);

				RecyclerView actionRv = (RecyclerView) vPopupWindow.findViewById(ResourceUtils.getWidgetId(getContext(), "channel_list_rv"));
				actionRv.setLayoutManager(new LinearLayoutManager(getContext()));

				PayActionAdapter actionAdapter = new PayActionAdapter(getOtherPayAction(), new PayFragment.ActionClickListener() {
					@Override
					public void actionClick(int position, int action) {
						// This bypasses the guard in setChecked, writing state, pay mode, icon and
						// label directly before the popup closes and the listener receives 2.
						PayActionItemView.this.checked = true;
						setPayMode(action);
						checkedIcon.setVisibility(View.VISIBLE);
						payModeIcon.setVisibility(View.VISIBLE);
						payModeIcon.setImageDrawable(getResources().getDrawable(getIconIDByPayType(action)));
						payModeText.setText(getStrPayType(action));
						popupWindow.dismiss();

						if(listener!=null){
							listener.onActionChecked(2);
						}
					}
				});

				// A popup closed without a pick leaves checked and payMode unchanged, since only
				// actionClick writes them here.
				popupWindow.setOutsideTouchable(true);
				popupWindow.setTouchable(true);

				actionRv.setAdapter(actionAdapter);

				popupWindow.showAsDropDown(this,0,getResources().getDimensionPixelSize(ResourceUtils.getDimenId(getContext(), "xy_new1600_common_padding_4")));
			}else {
				// Non-popup path: store the state, then set the check mark and background; for
				// example, rebateMode 0 with checked true gives the orange shape.
				this.checked = checked;
				if(checked){
					checkedIcon.setVisibility(View.VISIBLE);
					if(rebateMode == 0){
						setBackgroundResource(orange_bg);
					}else{
						setBackgroundResource(green_bg);
					}
					if(listener!=null){
						listener.onActionChecked(position);
					}
				}else{
					checkedIcon.setVisibility(View.GONE);
					setBackgroundResource(default_bg);
				}
			}
		}
	}

	public void setListener(OnActionCheckedListener listener){
		this.listener = listener;
	}

	//获取额外支付方式：1 支付宝，5 银联
	public List<Integer> getOtherPayAction(){
		List<Integer> payType = new LinkedList<>();
		payType.add(1);
		payType.add(5);
		return payType;
	}

	public static class VendorViewHolder extends RecyclerView.ViewHolder {
		LinearLayout container;
		TextView title;
		ImageView icon;

		public VendorViewHolder(View itemView) {
			super(itemView);
			container = (LinearLayout) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "container_vendor"));
			icon = (ImageView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "iv_vendor"));
			title = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_vendor"));

		}
	}

	/**
	 * An inner class so that it can use the tile's getIconIDByPayType, getStrPayType and
	 * resources.
	 */
	public class PayActionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		List<Integer> items;
		private final PayFragment.ActionClickListener listener;

		public PayActionAdapter(List<Integer> items, PayFragment.ActionClickListener listener) {
			this.items = items;
			this.listener = listener;
		}



		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
			// The adapter position at bind time is captured as a final for the click handler,
			// which reports both that row index and its pay type.
			final int position = holder.getAdapterPosition();
			VendorViewHolder vendorViewHolder = (VendorViewHolder) holder;

			vendorViewHolder.icon.setImageDrawable(getResources().getDrawable(getIconIDByPayType(items.get(position))));
			vendorViewHolder.icon.setVisibility(View.VISIBLE);

			vendorViewHolder.title.setText(getStrPayType(items.get(position)));

			vendorViewHolder.container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.actionClick(position,items.get(position));
					}
				}
			});
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			// Only one view type exists, so the cast to VendorViewHolder in onBindViewHolder
			// always holds.
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(ResourceUtils.getLayId(getContext(), "item_pay_action"), viewGroup, false);
			return new VendorViewHolder(view);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	/**
	 * Only 5 and 1 have labels; any other pay type yields an empty string.
	 */
	public String getStrPayType(int payType){
		if(payType==5){
			return "银联支付";
		}else if(payType==1){
			return "支付宝支付";
		}else{
			return "";
		}
	}

	/**
	 * Returns 0 for pay types other than 5 and 1; the popup only ever passes values from
	 * getOtherPayAction.
	 */
	public int getIconIDByPayType(int payType){
		if(payType==5){
			return ResourceUtils.getDrawableId(getContext(),"ic_pay_union");
		}else if(payType==1){
			return ResourceUtils.getDrawableId(getContext(),"ic_pay_ali");
		}else{
			return 0;
		}
	}

	public void setPosition(int position){
		this.position = position;
	}

	/**
	 * Stays -1 until a popup entry is picked, since within this class only the position-2 popup
	 * sets it.
	 */
	public void setPayMode(int payMode){
		this.payMode = payMode;
	}

	public int getPayMode(){
		return payMode;
	}

	/**
	 * Retints the check mark at once and redraws the background for the current checked state, so
	 * it works before or after selection; checkedIcon must already be bound.
	 */
	public void setRebateMode(int mode){
		int green_bg = ResourceUtils.getDrawableId(getContext(),"xy_pay_item_green_bg_shape");
		int orange_bg = ResourceUtils.getDrawableId(getContext(),"xy_pay_item_orange_bg_shape");
		int default_bg = ResourceUtils.getDrawableId(getContext(),"xy_pay_item_bg_shape");

		int tag_green_choice = ResourceUtils.getDrawableId(getContext(), "ic_tag_green_choice");
		int tag_orange_choice = ResourceUtils.getDrawableId(getContext(), "ic_tag_orange_choice");
		rebateMode = mode;
		if(rebateMode == 0){
			checkedIcon.setImageDrawable(getResources().getDrawable(tag_orange_choice ));
		}else{
			checkedIcon.setImageDrawable(getResources().getDrawable(tag_green_choice ));
		}
		if(checked){
			setBackgroundResource(mode==0?orange_bg:green_bg);
		}else{
			setBackgroundResource(default_bg);
		}
	}
}
