/*
 * Stand-in for AChartEngine's TimeChart, written for this project (AChartEngine is served by no
 * registry here): each series as a line through its points, in its renderer's colour, on axes
 * scaled to all the points, with the first and last dates and the lowest and highest values as
 * labels.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeChart extends AbstractChart {
	private static final float TOUCH_DISTANCE = 20;
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final String format;

	public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
		this.dataset = dataset;
		this.renderer = renderer;
		this.format = format;
	}

	/** minX, maxX, minY, maxY over every point, or null when there is none. */
	private double[] bounds() {
		double[] b = null;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				double x = series.getX(i), y = series.getY(i);
				if (b == null) {
					b = new double[] { x, x, y, y };
				}
				b[0] = Math.min(b[0], x);
				b[1] = Math.max(b[1], x);
				b[2] = Math.min(b[2], y);
				b[3] = Math.max(b[3], y);
			}
		}
		if (b != null && b[1] == b[0]) {
			b[1] = b[0] + 1;
		}
		if (b != null && b[3] == b[2]) {
			b[2] -= 1;
			b[3] += 1;
		}
		return b;
	}

	/** Screen position of a point: left, top, right, bottom of the plot, then the scales. */
	private float[] area(int width, int height) {
		int[] m = renderer.getMargins();
		return new float[] { m[1], m[0], width - m[3], height - m[2] };
	}

	private float screenX(double x, double[] b, float[] a) {
		return (float) (a[0] + (x - b[0]) / (b[1] - b[0]) * (a[2] - a[0]));
	}

	private float screenY(double y, double[] b, float[] a) {
		return (float) (a[3] - (y - b[2]) / (b[3] - b[2]) * (a[3] - a[1]));
	}

	@Override
	public void draw(Canvas canvas, int width, int height) {
		drawTitle(canvas, renderer, width);
		float[] a = area(width, height);
		Paint paint = paint(renderer);
		paint.setColor(0xff808080);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(a[0], a[1], a[2], a[3], paint);
		if (renderer.isShowGrid()) {
			for (int i = 1; i < 4; i++) {
				float gx = a[0] + (a[2] - a[0]) * i / 4, gy = a[1] + (a[3] - a[1]) * i / 4;
				canvas.drawLine(gx, a[1], gx, a[3], paint);
				canvas.drawLine(a[0], gy, a[2], gy, paint);
			}
		}
		double[] b = bounds();
		if (b == null) {
			return;
		}
		Paint text = paint(renderer);
		text.setTextSize(renderer.getLabelsTextSize());
		text.setColor(0xff404040);
		SimpleDateFormat df = new SimpleDateFormat(format);
		// This stub labels only the first and last dates and the lowest and highest values,
		// whereas AChartEngine's XY charts label several evenly spaced values along each axis.
		canvas.drawText(df.format(new Date((long) b[0])), a[0], a[3] + renderer.getLabelsTextSize(), text);
		text.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(df.format(new Date((long) b[1])), a[2], a[3] + renderer.getLabelsTextSize(), text);
		canvas.drawText(String.format("%.0f", b[3]), a[0], a[1] + renderer.getLabelsTextSize(), text);
		canvas.drawText(String.format("%.0f", b[2]), a[0], a[3], text);

		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(s);
			Paint line = paint(renderer);
			line.setColor(r.getColor());
			line.setStrokeWidth(r.getLineWidth());
			line.setStyle(Paint.Style.STROKE);
			Paint point = paint(renderer);
			point.setColor(r.getColor());
			point.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			Path path = new Path();
			float size = renderer.getPointSize();
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = screenX(series.getX(i), b, a), y = screenY(series.getY(i), b, a);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
				if (r.getPointStyle() == PointStyle.DIAMOND) {
					Path diamond = new Path();
					diamond.moveTo(x, y - size);
					diamond.lineTo(x + size, y);
					diamond.lineTo(x, y + size);
					diamond.lineTo(x - size, y);
					diamond.close();
					canvas.drawPath(diamond, point);
				}
			}
			canvas.drawPath(path, line);
		}
	}

	@Override
	public SeriesSelection getSeriesAndPoint(float x, float y, int width, int height) {
		double[] b = bounds();
		if (b == null) {
			return null;
		}
		float[] a = area(width, height);
		float best = Math.max(TOUCH_DISTANCE, renderer.getPointSize() * 2);
		SeriesSelection found = null;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				float d = (float) Math.hypot(screenX(series.getX(i), b, a) - x,
						screenY(series.getY(i), b, a) - y);
				if (d <= best) {
					best = d;
					found = new SeriesSelection(s, i, series.getX(i), series.getY(i));
				}
			}
		}
		return found;
	}
}
