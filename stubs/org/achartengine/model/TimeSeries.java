/*
 * Stand-in for AChartEngine's TimeSeries, written for this project (AChartEngine is served by no
 * registry here): points whose x is a date in milliseconds, kept in the order of x, one point per
 * x (a point added at an x already held replaces it).
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {
	private final String title;
	private final List<double[]> points = new ArrayList<double[]>();

	public TimeSeries(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void add(Date x, double y) {
		double[] point = { x.getTime(), y };
		int i = 0;
		while (i < points.size() && points.get(i)[0] < point[0]) {
			i++;
		}
		if (i < points.size() && points.get(i)[0] == point[0]) {
			points.set(i, point);
		} else {
			points.add(i, point);
		}
	}

	public void clear() {
		points.clear();
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}
