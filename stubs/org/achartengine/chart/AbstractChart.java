/*
 * Stand-in for AChartEngine's AbstractChart, written for this project (AChartEngine is served by
 * no registry here): a chart that draws itself into a canvas and tells what lies under a point.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

public abstract class AbstractChart {

	public abstract void draw(Canvas canvas, int width, int height);

	/**
	 * @return the slice or point under (x, y) in a chart of that size, or null off the chart
	 */
	public abstract SeriesSelection getSeriesAndPoint(float x, float y, int width, int height);

	protected Paint paint(DefaultRenderer renderer) {
		Paint paint = new Paint();
		paint.setAntiAlias(renderer.isAntialiasing());
		return paint;
	}

	/**
	 * Draws the chart title centred above the chart; returns the height it takes.
	 */
	protected float drawTitle(Canvas canvas, DefaultRenderer renderer, int width) {
		String title = renderer.getChartTitle();
		if (title == null || title.isEmpty()) {
			return 0;
		}
		Paint paint = paint(renderer);
		paint.setColor(0xff404040);
		paint.setTextSize(renderer.getChartTitleTextSize());
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title, width / 2f, renderer.getChartTitleTextSize(), paint);
		return renderer.getChartTitleTextSize() * 1.5f;
	}
}
