/*
 * Compound search box: it inflates its own layout into this LinearLayout, then watches the edit
 * text so each change swaps the right-hand icon and reports the full text to a QueryListener. The
 * clear button just empties the text, which fires the watcher again, so the listener also sees an
 * empty query. All three constructors go through init, so the children exist however the view is
 * created.
 */
package com.lorretra.xysdk.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorretra.xysdk.R;
import com.lorretra.xysdk.tools.ResourceUtils;

public class XySearchLayoutView extends LinearLayout {

    private EditText editText;
    private ImageView clearButton;

    private QueryListener listener;

    public XySearchLayoutView(Context context) {
        super(context);
        init(context);
    }

    public XySearchLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XySearchLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 加载布局文件
        LayoutInflater.from(context).inflate(ResourceUtils.getLayId(getContext(), "xy_sdk_search_view"), this);

        // The children are found by generated R ids while the layout itself is looked up by name
        // through ResourceUtils.
        editText = findViewById(R.id.editText);
        clearButton = findViewById(R.id.clearButton);

        // 设置编辑框输入变化的监听器
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 不需要实现
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 不需要实现
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString();

                // Non-empty text shows the remove icon, empty text the search icon.
                if (!query.isEmpty()) {
                    clearButton.setImageResource(ResourceUtils.getDrawableId(getContext(),"ic_remove"));
                } else {
                    clearButton.setImageResource(ResourceUtils.getDrawableId(getContext(),"ic_search"));
                }

                if (listener != null) {
                    // Runs for every change, including ones from setQuery and the clear button;
                    // with no listener set, changes are not reported.
                    listener.onQueryChange(editText.getText().toString());
                }
            }
        });

        // 设置清空按钮的点击事件
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setListener(QueryListener listener) {
        this.listener = listener;
    }

    /**
     * Setting text goes through the watcher, so the listener is notified as for typed input.
     */
    public void setQuery(String query) {
        editText.setText(query);
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }

    public interface QueryListener {

        void onQueryChange(String query);
    }
}
