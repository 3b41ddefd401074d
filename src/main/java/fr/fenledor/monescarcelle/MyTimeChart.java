package fr.fenledor.monescarcelle;

import android.content.Context;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Graphique temporel des soldes d'un compte, les dates écrites au format donné.
 */
public class MyTimeChart {

	public static GraphicalView createView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String dateFormat) {
		return ChartFactory.getTimeChartView(context, dataset, renderer, dateFormat);
	}
}
