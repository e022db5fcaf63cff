package multimedia;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.beans.Observable;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Line;

import javax.imageio.ImageIO;

import settings.Settings;

import visualization.snapshots.ExperimentSnapshotCollector;

/**
 * This class generates a PDF file based on the completed simulated
 * experiment. It uses the iText library to construct the PDF file.
 * The PDF report contains the
 * experimental description and the final plots of the experiment.
 */
public class PDFReport
{

    /**
     * Keys are state names and values are display names. Iteration order sets the plot order and
     * the positions that the diagram indices below refer to.
     */
    private LinkedHashMap<String, String> properties;
    private ExperimentSnapshotCollector snapshotCollector;
    public PDFReport(LinkedHashMap<String,String> propertiesToPlot, ExperimentSnapshotCollector snapshotCollector)
    {
        this.snapshotCollector = snapshotCollector;
        this.properties = propertiesToPlot;
    }

    /**
     * This method generates a PDF with details of the experiment using
     * the iText library.
     *
     * @param outputFile File reference to where the report should be
     * stored.
     */
    public void generateReport(File outputFile) throws FileNotFoundException, DocumentException
    {
        Document report = new Document();
        PdfWriter writer = PdfWriter.getInstance(report, new FileOutputStream(outputFile));
        report.open();
        report.addTitle("Experiment Report");
        ArrayList<String> propertiesToPlot = new ArrayList<>();
        ArrayList<String> propertiesToPlotKeys = new ArrayList<>();
        // Two parallel lists, so one index n addresses a state key and its display name together.
        for(Map.Entry<String, String> entry : properties.entrySet())
        {
            propertiesToPlotKeys.add(entry.getKey());
            propertiesToPlot.add(entry.getValue());
        }


        //Building the plots of instantaneous values and add these to the report.
        for(int n = 0; n < propertiesToPlot.size(); n++)
        {

            // The x axis spans the recording length in seconds. The tick unit is the power of ten
            // nearest a tenth of that span: a 50 s span gives log10(5) ≈ 0.7, which rounds to 1,
            // so the tick is 10 s. An empty recording gives a zero span and a tick unit of 0.
            NumberAxis xAxis = new NumberAxis(0, (double) this.snapshotCollector.lenRecording()/Settings.recordingsPerSecond,
                    Math.pow(10,Math.round(Math.log10(((double)this.snapshotCollector.lenRecording()/Settings.recordingsPerSecond)/10.0))));
            NumberAxis yAxis = new NumberAxis();
            // Only labels and fonts are set here; formatLineChart bounds the y axis later, from
            // the data.
            formatOneAxis(xAxis,yAxis,propertiesToPlot,n,propertiesToPlotKeys);
            LineChartWithMarkers<Number, Number> lineChart = new LineChartWithMarkers<>(xAxis, yAxis);
            Pane chartHolder = new Pane();
            chartHolder.getChildren().add(lineChart);
            // NONE keeps points in insertion order instead of sorting them by x.
            lineChart.setAxisSortingPolicy(LineChart.SortingPolicy.NONE);
            lineChart.setTitle(propertiesToPlot.get(n) + " over time");
            XYChart.Series<Number, Number> series = new XYChart.Series<>();
            series.setName(propertiesToPlot.get(n));
            for(int k = 0; k<this.snapshotCollector.lenRecording(); k++)
            {
                // Sample k is drawn at (k+1)/recordingsPerSecond, so the first point sits one
                // recording interval after zero, not at zero.
                series.getData().add(new XYChart.Data<Number, Number>(((double)k+1)/Settings.recordingsPerSecond, this.snapshotCollector.getSnapshot(k).getState().get(propertiesToPlotKeys.get(n))));
            }
            lineChart.getData().add(series);
            // Only the y axis is fitted to the data; the x axis keeps the fixed range given to its
            // constructor.
            VTLPlotUtils.formatLineChart(lineChart,false,true);
            lineChart.setLegendVisible(false);
            // The Scene is not kept. Creating it makes chartHolder the root of a scene before
            // addGraph snapshots it.
            new Scene(chartHolder);
            //Add vertical markers onto the graph to show the different stages.
            for(int k = 0; k < this.snapshotCollector.lenRecording()-1; k++)
            {
                // A marker sits at the time of sample k, the last sample before the stage name
                // changes. Both Data coordinates hold that time, but only X is used for drawing.
                if(!this.snapshotCollector.getSnapshot(k).getCurrentStage().equals(this.snapshotCollector.getSnapshot(k+1).getCurrentStage()))
                {
                    lineChart.addVerticalValueMarker(new XYChart.Data<>(((double)k+1)/Settings.recordingsPerSecond, ((double)k+1)/Settings.recordingsPerSecond));
                }
            }

            // Size indicator 0 selects the over-time layout, at a sixth of the page height.
            addGraph(lineChart, report, 0);
            
        }

        report.newPage();


        //Building plots of V-T, p-T and p-V diagrams
        int[][] indices = {{0,1}, {0,2}, {1,2}};
        ArrayList<String> plotNames = new ArrayList<>();
        plotNames.add("V-T Diagram");
        plotNames.add("p-T Diagram");
        plotNames.add("p-V Diagram");

        for(int n = 0; n<indices.length; n++)
        {
            NumberAxis xAxis = new NumberAxis();
            NumberAxis yAxis = new NumberAxis();
            formatTwoAxis(xAxis, yAxis, propertiesToPlot, indices[n]);
            LineChart<Number, Number> lineChart = new LineChart<>(xAxis,yAxis);
            Pane chartHolder = new Pane();
            chartHolder.getChildren().add(lineChart);
            lineChart.setAxisSortingPolicy(LineChart.SortingPolicy.NONE);
            lineChart.setTitle(plotNames.get(n));
            XYChart.Series<Number, Number> series = new XYChart.Series<>();
            for(int k = 0; k < this.snapshotCollector.lenRecording(); k++)
            {
                // Both coordinates come from the same snapshot, so the curve follows the recording
                // order rather than time.
                series.getData().add(new XYChart.Data<>(this.snapshotCollector.getSnapshot(k).getState().get(propertiesToPlotKeys.get(indices[n][0])), this.snapshotCollector.getSnapshot(k).getState().get(propertiesToPlotKeys.get(indices[n][1]))));
            }
            lineChart.getData().add(series);
            // Both axes are fitted to the data, since neither axis has a fixed range.
            VTLPlotUtils.formatLineChart(lineChart, true, true);
            lineChart.setLegendVisible(false);
            new Scene(chartHolder);
            addGraph(lineChart, report,1);
        }

        // The totals come from the final snapshot, which needs at least one recording.
        int lastSnapShot = this.snapshotCollector.lenRecording()-1;
        //Include numerical results of the Engine's work & efficiency
        Paragraph totalWork = new Paragraph(String.format("Total work considered for efficiency: %.3f J",this.snapshotCollector.getSnapshot(lastSnapShot).getState().get("Work for Efficiency [J]")));
        Paragraph totalHeat = new Paragraph(String.format("Total heat considered for efficiency: %.3f J",this.snapshotCollector.getSnapshot(lastSnapShot).getState().get("Heat for Efficiency [J]")));
        // The ratio is reported as an absolute value. Zero heat makes it print as Infinity or NaN.
        Paragraph efficiency = new Paragraph(String.format("Efficiency (Work/Heat): %.3f", Math.abs(this.snapshotCollector.getSnapshot(lastSnapShot).getState().get("Work for Efficiency [J]")/this.snapshotCollector.getSnapshot(lastSnapShot).getState().get("Heat for Efficiency [J]"))));
        report.add(totalWork);
        report.add(totalHeat);
        report.add(efficiency);
        report.newPage();


        //Putting up the data of the experiment at the end of each stage, and add it to the PDF report
        for(int k = 0; k <= this.snapshotCollector.lenEndOfStageRecording()-1; k++) {
            HashMap<String, Double> state = this.snapshotCollector.getSnapshotEndOfStage(k).getState();
            // Both names read the state of the same end-of-stage snapshot.
            HashMap<String, Double> stateAveraged = this.snapshotCollector.getSnapshotEndOfStage(k).getState();
            String stage;
            stage = this.snapshotCollector.getStageName(k);
            try {
                // The last end-of-stage record is labelled as the end of the experiment.
                if (k == this.snapshotCollector.lenEndOfStageRecording()-1)
                {
                    // If the font cannot be created, the heading is skipped but the stage values
                    // are still added.
                    report.add(new Paragraph("End of stage " + (k + 1) + ": " + stage + " (end of experiment)", new Font(BaseFont.createFont("Times-Bold", BaseFont.CP1252, true))));
                }
                else
                {
                    report.add(new Paragraph("End of stage " + (k + 1) + ": " + stage, new Font(BaseFont.createFont("Times-Bold", BaseFont.CP1252, true))));
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            
            // A key missing from the state map gives null, which %.3f prints as "null".
            report.add(new Paragraph(String.format("Current Time [s]: %.3f",state.get("Simulation time [s]"))));
            report.add(new Paragraph(String.format("Avg Temperature Particles [K]: %.3f",stateAveraged.get("Average Temperature Particles [K]"))));
            report.add(new Paragraph(String.format("Volume [m^3]: %.3f",stateAveraged.get("Volume [m^3]"))));
            report.add(new Paragraph(String.format("Internal pressure [Pa]: %.3f",stateAveraged.get("Internal Pressure (total) [Pa]"))));
            report.add(new Paragraph(String.format("External pressure [Pa]: %.3f",state.get("External Pressure [Pa]"))));
            report.add(new Paragraph(String.format("Total Energy [J]: %.3f",state.get("Total Energy [J]"))));
            report.add(new Paragraph(String.format("Total Work (by System) [J]: %.3f",state.get("Total Work by System [J]"))));
            report.add(new Paragraph(String.format("Total recorded work [J]: %.3f",state.get("Work for Efficiency [J]"))));
            report.add(new Paragraph(String.format("Work during current stage [J]: %.3f",state.get("Work during Current Stage [J]"))));
            report.add(new Paragraph(String.format("Total Heat (into System) [J]: %.3f",state.get("Total Heat into System [J]"))));
            report.add(new Paragraph(String.format("Total recorded heat [J]: %.3f",state.get("Heat for Efficiency [J]"))));
            report.add(new Paragraph(String.format("Heat during current stage [J]: %.3f",state.get("Heat during Current Stage [J]"))));
            report.add(new Paragraph(String.format("pV/nRT: %.3f",stateAveraged.get("pV/nRT"))));
            // A blank paragraph separates one stage block from the next.
            report.add(new Paragraph(" "));
        }

        report.newPage();
        


        // Adding a text representation of the experiment
        File txtFile = Settings.hiddenTemporaryExperimentFile;

        // The text dump is optional; when the file is absent, this section is left out.
        if(txtFile.exists())
        {

                try (BufferedReader reader = new BufferedReader(new FileReader(txtFile)))
                {
                    // A monospaced font keeps the column alignment of the text lines.
                    BaseFont courier = BaseFont.createFont(BaseFont.COURIER, BaseFont.CP1252, true);
                    Font monospacedFont = new Font(courier, 9);
                    String lineString;
                    while((lineString=reader.readLine())!=null)
                    {
                        Paragraph line = new Paragraph(lineString, monospacedFont);
                        report.add(line);
                    }
                }
                catch(IOException e)
                {
                    // A read error keeps the lines already added, and the document is still closed
                    // below.
                    System.out.println("Error writing pdf");
                    e.printStackTrace();
                }
        }
        
        report.close();
        writer.close();
    }

    /**
     * This method sets the labels and tick label fonts of the axes of
     * a plot over time.
     *
     * @param xAxisIn represent x axis
     * @param yAxisIn represent y axis
     * @param propertiesToPlotIn Names of the properties to plot
     * @param indexIn Index of property to plot
     * @param keysIn Keys of the properties to plot
     */
    private void formatOneAxis(NumberAxis xAxisIn, NumberAxis yAxisIn, ArrayList<String> propertiesToPlotIn, int indexIn, ArrayList<String> keysIn)
    {
        // The 20 pt fonts are sized for a chart laid out at five times page width, which addGraph
        // later shrinks to fit.
        xAxisIn.setLabel("Time [s]");
        xAxisIn.setTickLabelFont(new javafx.scene.text.Font(20));
        yAxisIn.setLabel(propertiesToPlotIn.get(indexIn));
        // Rotating by 270 degrees turns the y tick labels vertical.
        yAxisIn.setTickLabelRotation(270);
        yAxisIn.setTickLabelFont(new javafx.scene.text.Font(20));

    }

    /**
     * This method sets the labels and tick label fonts of the axes of
     * a plot of one property against another.
     *
     * @param xAxisIn represent x axis
     * @param yAxisIn represent y axis
     * @param propertiesToPlotIn Names of the properties to plot
     * @param indexIn Indices of the properties on the x and y axis
     */
    private void formatTwoAxis(NumberAxis xAxisIn, NumberAxis yAxisIn, ArrayList<String> propertiesToPlotIn, int[] indexIn)
    {
        xAxisIn.setLabel(propertiesToPlotIn.get(indexIn[0]));
        xAxisIn.setTickLabelFont(new javafx.scene.text.Font(20));
        yAxisIn.setLabel(propertiesToPlotIn.get(indexIn[1]));
        yAxisIn.setTickLabelRotation(270);
        yAxisIn.setTickLabelFont(new javafx.scene.text.Font(20));

    }

    /**
     * This method formats the provided line graph according to settings
     * of the report and adds the image of the graph to the provided
     * document.
     *
     * @param lineChartIn Line graph to add
     * @param reportIn Document to add graph to
     * @param sizeIndicator 0 for a plot over time, 1 for a diagram
     */
    private void addGraph(LineChart<Number, Number> lineChartIn, Document reportIn, int sizeIndicator)
    {
        // The usable page area is the page size minus the margins.
        float documentWidth = reportIn.getPageSize().getWidth() - reportIn.leftMargin() - reportIn.rightMargin();
        float documentHeight = reportIn.getPageSize().getHeight() - reportIn.topMargin() - reportIn.bottomMargin();

        try
        {
            if(sizeIndicator == 0)
            {
                // If the stylesheet is missing, getResource gives null. The resulting exception is
                // caught below and the chart is drawn unstyled.
                lineChartIn.getStylesheets().add(getClass().getResource("/visualization/resources/css/graph_1D_report.css").toURI().toURL().toExternalForm());
            }
            if(sizeIndicator == 1){
                lineChartIn.getStylesheets().add(getClass().getResource("/visualization/resources/css/graph_2D_report.css").toURI().toURL().toExternalForm());
            }
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if(sizeIndicator == 0){
            // The chart is laid out at five times the target size so the snapshot has more pixels.
            // scaleToFit later shrinks it to the page width with the same aspect ratio. Time plots
            // take a sixth of the page height and diagrams a quarter.
            lineChartIn.setMinSize(5.0f * documentWidth , 5.0f * documentHeight/6.0f);
            lineChartIn.setMaxSize(5.0f * documentWidth , 5.0f * documentHeight/6.0f);
        }

        if(sizeIndicator == 1){
            lineChartIn.setMinSize(5.0f * documentWidth , 5.0f * documentHeight/4.0f);
            lineChartIn.setMaxSize(5.0f * documentWidth , 5.0f * documentHeight/4.0f);
        }


        /*
        The chart is snapshotted and converted to a BufferedImage
        so it can be inserted into the PDF
         */
        WritableImage imageInput = lineChartIn.getParent().snapshot(new SnapshotParameters(),null);

        // The snapshot is of the parent holder, so it captures the chart at the size set above.
        BufferedImage bufferedImage = SwingFXUtils.fromFXImage(imageInput, null);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try
        {
            // PNG keeps the plot lines and text without lossy artefacts.
            ImageIO.write(bufferedImage, "png", baos);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        Image iTextImage = null;

        try
        {
            iTextImage = Image.getInstance(baos.toByteArray());
            if(sizeIndicator == 0)
            {
                iTextImage.scaleToFit(documentWidth, documentHeight/6.0f);
            }
            else
            {
                iTextImage.scaleToFit(documentWidth, documentHeight/4.0f);
                // Only diagrams are centred; time plots keep the default alignment.
                iTextImage.setAlignment(Image.MIDDLE);
            }
        }
        catch (BadElementException | IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            reportIn.add(iTextImage);
        } 
        catch (DocumentException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * This is a convenience subclass of the JavaFX LineChart<> class that allows for vertical markers to be drawn on the plot
     */
    private static class LineChartWithMarkers<X,Y> extends LineChart<X,Y>
    {
        /**
         * The extractor makes the list fire a change when any marker's X value changes, not only
         * on add or remove.
         */
        @SuppressWarnings({"unchecked","rawtypes"})
        private final ObservableList<Data<X,Y>> verticalMarkers = FXCollections.observableArrayList(data -> new Observable[] {((Data) data).XValueProperty()});

        public LineChartWithMarkers(Axis<X> xAxis, Axis<Y> yAxis)
        {
            super(xAxis, yAxis);
            // Any change to the markers triggers a relayout, so lines follow their X values.
            verticalMarkers.addListener((Observable observable) -> {
                layoutPlotChildren();
            });
        }

        /**
         * This method adds the line to the graph.
         *
         * @param marker Line added to graph.
         */
        public void addVerticalValueMarker(Data<X,Y> marker)
        {
            Line line = new Line();
            // The line is stored as the marker's node so that layoutPlotChildren can find it
            // again.
            marker.setNode(line);
            getPlotChildren().add(line);
            verticalMarkers.add(marker);
        }
        
        /**
         * This method redraws all components on the graph.
         *
         */
        @Override
        protected void layoutPlotChildren()
        {
            // The series are laid out first; the marker lines are then positioned and brought in
            // front of them.
            super.layoutPlotChildren();
            for (Data<X,Y> verticalMarker: verticalMarkers)
            {
                Line line = (Line) verticalMarker.getNode();
                line.setStartX(getXAxis().getDisplayPosition(verticalMarker.getXValue()) + 0.5);  // 0.5 for crispness
                line.setEndX(line.getStartX());
                line.setStartY(0d);
                line.setEndY(getBoundsInLocal().getHeight());
                line.toFront();
                line.setStrokeWidth(2);
            }

        }

    }

}
