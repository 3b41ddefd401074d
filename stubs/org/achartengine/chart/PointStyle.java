/*
 * Stand-in for AChartEngine's PointStyle, written for this project (AChartEngine is served by no
 * registry here): the mark drawn at each point of a line.
 */
package org.achartengine.chart;

public enum PointStyle {
	DIAMOND
}
