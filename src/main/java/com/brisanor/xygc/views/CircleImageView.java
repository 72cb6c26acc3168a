/*
 * Draws the image clipped to the largest circle centred in the view. The diameter is the shorter
 * side, so a 100x60 view shows a circle of radius 30 centred at (50, 30).
 */
package com.brisanor.xygc.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按圆形裁剪后绘制图片
 */
public class CircleImageView extends ImageView {

	private Path mPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// The one Path is reset and rebuilt on each draw, so size changes take effect without a
		// new allocation.
		mPath.reset();
		mPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save and restoreToCount undo the clip, so nothing drawn after the image is clipped as
		// well.
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
