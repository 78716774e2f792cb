/*
 * A titled single-field input row. On bind the holder applies the hint, line count, allowed
 * characters, input type and divider margin from the data. It then sets the stored text, and every
 * later edit is written back to content and passed to inputListener. A length limit is enforced by
 * restoring the last text that fitted, and a caller-supplied watcher is swapped in on each bind.
 */
package com.galmevo.view.recyview.data;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class SimpleInputData extends BaseHolderData {

	public String title;

	public String hint;

	/**
	 * When not empty, only these characters are accepted, through a DigitsKeyListener.
	 */
	public String inputDigits;

	public String content;

	/** 是否可输入 */
	public boolean inputEnable = true;

	/** 当为最后一项时分割线全宽 */
	public boolean lastItem = false;

	/** 最大输入字数, 不设置表示无限制 */
	public int maxLen = 0;

	/** 最大显示行数 **/
	public int maxLines = 0;

	/** 默认为通用输入法 */
	public int mInputType = 0;

	/**
	 * Receives the row title and the full new text after each change.
	 */
	public OnSimpleInputListener inputListener;
	/**
	 * An extra watcher attached next to the holder's own; it is detached and replaced when the
	 * holder is bound again.
	 */
	public DefaultTextWatcher textWater;

	@Override
	public int getLayoutId() {
		return R.layout.bsvw_recv_item_simple_input;
	}

	public static class SimpleInputHolder extends BaseHolder<SimpleInputData>
			implements TextWatcher {
		private TextView txtTitle;
		private EditText edtContent;
		private View viewLine;
		private DefaultTextWatcher mTextWater;
		/**
		 * A copy of data.maxLen taken at bind time and read by the watcher callbacks.
		 */
		private int maxLen = 0;
		/**
		 * The most recent text that fit within maxLen, used to undo an edit that overshoots.
		 */
		private String mBeforeText = "";

		public SimpleInputHolder(View itemView) {
			super(itemView);

			txtTitle = findViewById(R.id.txt_recv_item_title);
			edtContent = findViewById(R.id.edt_recv_item_content);
			viewLine = findViewById(R.id.txt_recv_item_line);
		}

		@Override
		public void onBindView(SimpleInputData data, int position) {
			super.onBindView(data, position);

			maxLen = data.maxLen;
			txtTitle.setText(SysUtils.Text.stringNotNull(data.title));
			edtContent.setHint(SysUtils.Text.stringNotNull(data.hint));

			// Zero or a negative value means a single line.
			if (data.maxLines > 0) {
				edtContent.setMaxLines(data.maxLines);
			} else {
				edtContent.setMaxLines(1);
			}

			if (!SysUtils.Text.isEmpty(data.inputDigits)) {
				edtContent.setKeyListener(DigitsKeyListener
						.getInstance(data.inputDigits));

			} else {
				edtContent.setInputType(InputType.TYPE_CLASS_TEXT);
			}

			// The default TYPE_NULL keeps the type chosen above. Any other value is applied last
			// and replaces it.
			if (data.mInputType != InputType.TYPE_NULL) {
				edtContent.setInputType(data.mInputType);
			}

			LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) viewLine
					.getLayoutParams();

			// The last item's divider spans the full width; others are indented by fmwk_dimen_20
			// on the left.
			if (data.lastItem) {
				lineParams.setMargins(0, 0, 0, 0);
			} else {
				lineParams.setMargins(
						ThemeManager.getDimens(R.dimen.fmwk_dimen_20), 0, 0, 0);
			}
			viewLine.setLayoutParams(lineParams);

			// The holder always watches, attached once per bind. notifyTextChange calls
			// inputListener only when one is set.
			edtContent.removeTextChangedListener(this);
			edtContent.addTextChangedListener(this);

			edtContent.setEnabled(data.inputEnable);
			edtContent.setTextColor(UiShareData.sThemeManager.getColor(
					R.styleable.CustomTheme_color_theme_title, 0xd9000000));

			// Detaching the previous bind's watcher stops a recycled holder from feeding edits to
			// another row's watcher.
			if (mTextWater != null) {
				edtContent.removeTextChangedListener(mTextWater);
			}

			if (data.textWater != null) {
				mTextWater = data.textWater;
				edtContent.addTextChangedListener(mTextWater);
			}
			
			// Setting text after the watchers are attached fires afterTextChanged, so content and
			// inputListener receive the starting text too.
			setEdtTextContent(data.content);
		}

		@Override
		public void onUnbindView() {
			super.onUnbindView();

			// Clearing the input type on unbind stops the recycled field from taking keyboard
			// input until the next bind sets it again.
			edtContent.setInputType(InputType.TYPE_NULL);

		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// A snapshot is taken only while the text fits. With maxLen 5 and "abcde", typing "f"
			// stores "abcde", and afterTextChanged restores it.
			if (maxLen > 0 && s.length() <= maxLen) {
				
				mBeforeText = s.toString();
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		private void setEdtTextContent(String text) {
			edtContent.setText(SysUtils.Text.stringNotNull(text));
			edtContent.setSelection(edtContent.getText().length());
		}
		
		/**
		 * Writes the text into the bound data before notifying, so content always matches what was
		 * last reported.
		 */
		private void notifyTextChange(String text) {
			SimpleInputData inputData = getBindData();
			if (inputData != null) {
				inputData.content = text;
				if (inputData.inputListener != null) {
					inputData.inputListener.onText(inputData.title, text);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (maxLen <= 0) {
				notifyTextChange(s.toString());
			} else {
				// 处理长度限制
				if (s.length() > maxLen) {
					// Restoring the text re-enters afterTextChanged with the shorter text, which
					// also notifies, so the listener sees the restored text twice.
					setEdtTextContent(mBeforeText);
					notifyTextChange(mBeforeText);
				} else {
					notifyTextChange(s.toString());
				}
			}
		}
	}

	public interface OnSimpleInputListener {
		void onText(String title, String msg);
	}

}
