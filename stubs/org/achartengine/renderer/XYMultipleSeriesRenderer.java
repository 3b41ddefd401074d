/*
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer, written for this project (AChartEngine is
 * served by no registry here): the settings of a line chart.
 */
package org.achartengine.renderer;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private float pointSize = 3;
	private boolean showGrid;

	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float size) {
		this.pointSize = size;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}
}
