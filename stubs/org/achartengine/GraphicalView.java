/*
 * Stand-in for AChartEngine's GraphicalView, written for this project (AChartEngine is served by
 * no registry here): the Android view that draws a chart and remembers the last touch, so that a
 * click listener can ask which slice or point lies under it.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.AbstractChart;
import org.achartengine.model.SeriesSelection;

public class GraphicalView extends View {
	private final AbstractChart chart;
	private float touchX = -1, touchY = -1;

	public GraphicalView(Context context, AbstractChart chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A view that was never laid out, drawn into a bitmap, takes the bitmap's size.
		int width = getWidth() > 0 ? getWidth() : canvas.getWidth();
		int height = getHeight() > 0 ? getHeight() : canvas.getHeight();
		chart.draw(canvas, width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		return super.onTouchEvent(event);
	}

	/**
	 * @return the slice or point under the last touch, or null off the chart
	 */
	public SeriesSelection getCurrentSeriesAndPoint() {
		return chart.getSeriesAndPoint(touchX, touchY, getWidth(), getHeight());
	}

	public void repaint() {
		postInvalidate();
	}
}
