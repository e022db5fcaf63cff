/*
 * Derives padded, rounded axis bounds and a tick unit from data extremes, and applies them to line
 * charts. formatLineChart scans the chart's first series for its x and y extremes and passes them
 * through getAxisRangeBordered. It then fixes the chosen axes to the result.
 */
package multimedia;

import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

public class VTLPlotUtils
{
    /**
     * This method calculates the axis range for the plots based on the provided data.
     *
     * @param min_val Minimum of value
     * @param max_val Maximum of value
     * @return minimum of axis, maximum of axis, and the tick unit
     */
    public static double[] getAxisRangeBordered(double min_val,double max_val)
    {
        // A near-zero span is widened on both sides so that log10 of the span below stays finite.
        if(Math.abs(min_val-max_val)<0.0001){
            min_val-=0.0001;
            max_val+=0.0001;
        }
        // Worked case min 3, max 97: the span over 10 is 9.4, log10 gives 0.97, which rounds to 1,
        // so the margin is 10. The axis then runs from 3-3-10=-10 to 97+(10-7)+10=110 with a tick
        // of 10. A max that is an exact multiple, such as 100, gains a full extra step and reaches
        // 120.
        double num_dec_places = Math.round(Math.log10((max_val-min_val)/10.0));
        double margin = Math.pow(10,num_dec_places);
        double axis_min_round = min_val-min_val%Math.pow(10,num_dec_places)-margin;
        double axis_max_round = max_val+(Math.pow(10,num_dec_places)-max_val%Math.pow(10,num_dec_places))+margin;
        return new double[]{axis_min_round, axis_max_round,margin};
    }
    public static void formatLineChart(LineChart<Number, Number> chart, boolean formatXAxis, boolean formatYAxis)
    {
        // Only the first series is scanned, and a chart with no series throws here.
        XYChart.Series<Number, Number> series = chart.getData().get(0);
        double xMin = 1000000;
        double xMax = -1000000;
        double yMin = 1000000;
        double yMax = -1000000;
        for(int n = 0; n < series.getData().size(); n++)
        {
            XYChart.Data<Number, Number> data = series.getData().get(n);
            xMin = Math.min(xMin, data.getXValue().doubleValue());
            xMax = Math.max(xMax, data.getXValue().doubleValue());
            yMin = Math.min(yMin, data.getYValue().doubleValue());
            yMax = Math.max(yMax, data.getYValue().doubleValue());
        }
        if(formatXAxis) {
            double[] axisRange = getAxisRangeBordered(xMin,xMax);
            // Auto-ranging is switched off so the computed bounds and tick unit are not recomputed
            // by the axis.
            chart.getXAxis().setAutoRanging(false);
            ((NumberAxis)chart.getXAxis()).setLowerBound(axisRange[0]);
            ((NumberAxis)chart.getXAxis()).setUpperBound(axisRange[1]);
            ((NumberAxis)chart.getXAxis()).setTickUnit(axisRange[2]);
        }
        if(formatYAxis) {
            double[] axisRange = getAxisRangeBordered(yMin, yMax);
            chart.getYAxis().setAutoRanging(false);
            ((NumberAxis)chart.getYAxis()).setLowerBound(axisRange[0]);
            ((NumberAxis)chart.getYAxis()).setUpperBound(axisRange[1]);
            ((NumberAxis)chart.getYAxis()).setTickUnit(axisRange[2]);
        }
    }
}
