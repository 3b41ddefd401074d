/*
 * Stand-in for AChartEngine's XYSeriesRenderer, written for this project (AChartEngine is served
 * by no registry here): how one line is drawn. This stand-in draws no gradient: those settings
 * are accepted and left aside.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private float lineWidth = 1f;
	private PointStyle pointStyle;
	private boolean fillPoints;

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public void setGradientEnabled(boolean enabled) {
	}

	public void setGradientStart(double value, int color) {
	}

	public void setGradientStop(double value, int color) {
	}
}
