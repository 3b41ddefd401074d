/*
 * Stand-in for AChartEngine's ChartFactory, written for this project (AChartEngine is served by no
 * registry here): builds the views of the two kinds of chart the app draws.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.PieChart;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	public static GraphicalView getPieChartView(Context context, CategorySeries series,
			DefaultRenderer renderer) {
		return new GraphicalView(context, new PieChart(series, renderer));
	}

	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		return new GraphicalView(context, new TimeChart(dataset, renderer, format));
	}
}
