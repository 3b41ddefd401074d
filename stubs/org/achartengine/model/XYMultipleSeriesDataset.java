/*
 * Stand-in for AChartEngine's XYMultipleSeriesDataset, written for this project (AChartEngine is
 * served by no registry here): the series of one time chart.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<TimeSeries> series = new ArrayList<TimeSeries>();

	public void addSeries(TimeSeries s) {
		series.add(s);
	}

	public TimeSeries getSeriesAt(int index) {
		return series.get(index);
	}

	public int getSeriesCount() {
		return series.size();
	}
}
