/*
 * Extends the scrolling list only in drawing. After the children are drawn, it adds two light gray
 * lines, one density pixel thick, framing the row at the vertical center.
 */
package com.gartavan.aiyou.ui.view.whell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 竖直滚轮：在 TosGallery 上画出正中选中行的上下两条分隔线。
 */
public class WheelView extends TosGallery {

	private Paint mLinePaint = new Paint();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mLinePaint.setColor(0xFFCCCCCC);
		mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getChildCount() > 0) {
			// The first child's height stands for every row's height. The lines sit half a row
			// above and half a row below the view center.
			int rowHeight = getChildAt(0).getHeight();
			int top = getHeight() / 2 - rowHeight / 2;
			canvas.drawLine(0, top, getWidth(), top, mLinePaint);
			canvas.drawLine(0, top + rowHeight, getWidth(), top + rowHeight, mLinePaint);
		}
	}
}
