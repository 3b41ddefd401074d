/*
 * Stand-in for AChartEngine's SimpleSeriesRenderer, written for this project (AChartEngine is
 * served by no registry here): the colour of one series or one pie slice.
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int color = Color.BLUE;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
