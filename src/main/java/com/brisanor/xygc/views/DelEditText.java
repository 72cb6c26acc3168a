/*
 * Shows a clear icon at the end of the field only while it has focus and holds text, and empties
 * the field when a touch is released on that icon. The icon is recomputed after every text change
 * and every focus change. onTouchEvent treats the end drawable's presence as the sign that the
 * icon is shown.
 */
package com.brisanor.xygc.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 有内容且获得焦点时在末尾显示清除标记，点击标记清空内容
 */
public class DelEditText extends EditText {

	private Drawable mDelDrawable;

	public DelEditText(Context context) {
		super(context);
		init();
	}

	public DelEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DelEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mDelDrawable = getResources().getDrawable(
				android.R.drawable.ic_menu_close_clear_cancel);
		// The icon is 1.2 times the text size in pixels, e.g. 40 px text gives a 48 px square;
		// setCompoundDrawables draws drawables at the bounds already set on them, so setBounds is
		// required.
		int size = (int) (getTextSize() * 1.2f);
		mDelDrawable.setBounds(0, 0, size, size);
		addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateDelDrawable();
			}
		});
		// Sets the starting state; the watcher fires only on later edits.
		updateDelDrawable();
	}

	private void updateDelDrawable() {
		Drawable[] drawables = getCompoundDrawables();
		Drawable end = isFocused() && length() > 0 ? mDelDrawable : null;
		// Keeps the start, top and bottom drawables and replaces only the end one.
		setCompoundDrawables(drawables[0], drawables[1], end, drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateDelDrawable();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area is the strip between the text area's right edge and the right padding,
		// which is where the end drawable sits. Only ACTION_UP clears, so the press itself still
		// reaches EditText.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
