/*
 * Stand-in for AChartEngine's PieChart, written for this project (AChartEngine is served by no
 * registry here): one slice per value, sized by its absolute value, in its renderer's colour,
 * labelled with its category.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

public class PieChart extends AbstractChart {
	private static final float START = -90f;
	private final CategorySeries series;
	private final DefaultRenderer renderer;

	public PieChart(CategorySeries series, DefaultRenderer renderer) {
		this.series = series;
		this.renderer = renderer;
	}

	private double total() {
		double total = 0;
		for (int i = 0; i < series.getItemCount(); i++) {
			total += Math.abs(series.getValue(i));
		}
		return total;
	}

	/** The pie's centre and radius: centred in the view, below the title, inside the margins. */
	private float[] circle(int width, int height, float top) {
		int[] m = renderer.getMargins();
		float radius = Math.max(1, Math.min(width - m[1] - m[3], height - top - m[0] - m[2]) / 2f);
		return new float[] { width / 2f, top + (height - top) / 2f, radius };
	}

	@Override
	public void draw(Canvas canvas, int width, int height) {
		float top = drawTitle(canvas, renderer, width);
		double total = total();
		if (total == 0) {
			return;
		}
		float[] c = circle(width, height, top);
		RectF oval = new RectF(c[0] - c[2], c[1] - c[2], c[0] + c[2], c[1] + c[2]);
		Paint paint = paint(renderer);
		Paint text = paint(renderer);
		text.setTextSize(renderer.getLabelsTextSize());
		text.setTextAlign(Paint.Align.CENTER);
		text.setColor(0xff000000);
		float angle = START;
		for (int i = 0; i < series.getItemCount(); i++) {
			float sweep = (float) (Math.abs(series.getValue(i)) / total * 360);
			paint.setColor(renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
			canvas.drawArc(oval, angle, sweep, true, paint);
			double middle = Math.toRadians(angle + sweep / 2);
			// This stub writes each label inside its slice at 0.6 of the radius, whereas
			// AChartEngine draws pie labels outside the circle, joined to their slices by short
			// lines.
			canvas.drawText(series.getCategory(i), (float) (c[0] + Math.cos(middle) * c[2] * 0.6),
					(float) (c[1] + Math.sin(middle) * c[2] * 0.6), text);
			angle += sweep;
		}
	}

	@Override
	public SeriesSelection getSeriesAndPoint(float x, float y, int width, int height) {
		double total = total();
		float[] c = circle(width, height, renderer.getChartTitle().isEmpty() ? 0
				: renderer.getChartTitleTextSize() * 1.5f);
		float dx = x - c[0], dy = y - c[1];
		if (total == 0 || dx * dx + dy * dy > c[2] * c[2]) {
			return null;
		}
		double touched = Math.toDegrees(Math.atan2(dy, dx)) - START;
		touched = (touched + 360) % 360;
		double angle = 0;
		for (int i = 0; i < series.getItemCount(); i++) {
			angle += Math.abs(series.getValue(i)) / total * 360;
			if (touched < angle) {
				return new SeriesSelection(0, i, i, series.getValue(i));
			}
		}
		return null;
	}
}
