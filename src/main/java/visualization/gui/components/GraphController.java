/*
 * Builds and exports graphs over an experiment's recorded snapshots. The constructor fills the
 * graph-type list and takes the property list from the first snapshot. Picking a type runs
 * statisticSelected to show the matching property pickers, then plot fills the chart with a single
 * new series on the JavaFX thread. save and saveCsv export that chart as PNG or CSV. The chosen
 * type is resolved from the selected label text, either through getGraphType or by direct
 * comparison with graphTypes, and the distribution graph reads the snapshot under the main stage's
 * current frame.
 */
package visualization.gui.components;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.SnapshotParameters;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import multimedia.VTLPlotUtils;

import settings.Settings;

import visualization.gui.popup.DefaultPopups;
import visualization.snapshots.ExperimentSnapshotCollector;

public class GraphController implements Initializable {
    /**
     * Codes returned by getGraphType, each one more than the matching index in graphTypes; -1
     * means no match.
     */
    public static final int
            GRAPH_TIME_PROPERTY=1, GRAPH_PROPERTY_PROPERTY=2, GRAPH_DISTRIBUTION=3;

    /**
     * Public fields can also be set by FXMLLoader after the constructor has run, which is why
     * initialize adds graphNames to comboBoxGraphName once more.
     */
    @FXML
    public ComboBox<String> comboBoxGraphName = new ComboBox<>();
    public ComboBox<String> comboBoxPropertyNameY =  new ComboBox<>();
    public ComboBox<String> comboBoxPropertyNameX =  new ComboBox<>();
    public Label labelPropertyNameX =  new Label();
    public Label labelPropertyNameY =  new Label();
    public LineChart<Number, Number> chart;
    public MenuItem saveMenuItem= new MenuItem();
    public BorderPane graphLayout = new BorderPane();
    @FXML
    private XYChart.Series<Number, Number> series1;
    @FXML private XYChart.Series<Number, Number> series2;

    ObservableList<String> propertyNames = FXCollections.observableArrayList();
    ObservableList<String> graphNames = FXCollections.observableArrayList();

    /**
     * The order fixes the mapping to the codes above, and these labels are what getGraphType and
     * plot compare against.
     */
    private final String[] graphTypes = {"Statistic/Time graph", "Statistic/Statistic graph", "Maxwell-Boltzmann graph"};

    private final ExperimentSnapshotCollector snapshotCollector;
    private final MainStageController overlord;
    /**
     * Snapshot 0 must exist here, since its parameter names become the choices for both property
     * pickers; later snapshots are read by these names.
     */
    public GraphController(ExperimentSnapshotCollector snapshotCollectorIn, MainStageController mainStageControllerIn) {
        snapshotCollector=snapshotCollectorIn;
        overlord=mainStageControllerIn;
        propertyNames.addAll(snapshotCollector.getSnapshot(0).getParameterNames());
        graphNames.addAll(graphTypes);
        comboBoxGraphName.getItems().addAll(graphNames);
    }

    public void close() {
        ((Stage) chart.getScene().getWindow()).close();
    }

    /**
     * Cancelling the dialog yields a null file, which save(File) ignores.
     */
    public void save(){
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Save Graph");
        fileChooser.setInitialDirectory(new File(System.getProperty("user.dir")));
        FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter("PNG files (*.png)", "*.png");
        fileChooser.getExtensionFilters().add(filter);
        File file = fileChooser.showSaveDialog(graphLayout.getScene().getWindow());
        save(file);
    }

    /**
     * The chart is rendered as currently shown, converted to an AWT image and written as PNG
     * whatever extension the chosen name has; write failures are reported in a popup.
     */
    public void save(File file){
        WritableImage image = chart.snapshot(new SnapshotParameters(), null);
        if(file!=null)
            try {
                ImageIO.write(SwingFXUtils.fromFXImage(image, null), "png", file);

            }catch (IOException e){
                System.out.println("Error writing image");
                DefaultPopups.showInfoPopup("Can not save image in file:\n" + file);
            }
    }

    /**
     * Same dialog flow as save, filtered to CSV; a cancelled dialog writes nothing.
     */
    public void saveCsv(){
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Save Graph");
        fileChooser.setInitialDirectory(new File(System.getProperty("user.dir")));
        FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter("CSV files (*.csv)", "*.csv");
        fileChooser.getExtensionFilters().add(filter);
        File file = fileChooser.showSaveDialog(graphLayout.getScene().getWindow());
        saveCsv(file);
    }

    public void saveCsv(File file){
        if(file!=null)
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {

                int numSeries = chart.getData().size();
                int[] seriesLen = new int[numSeries];
                for(int i=0;i<numSeries; i++)
                    seriesLen[i] = chart.getData().get(i).getData().size();

                // The row count is the shortest series length, or 0 when the chart has no series,
                // in which case only the header is written.
                int maxLen = Arrays.stream(seriesLen).min().orElse(0);

                // The header depends on the graph type; a type code of -1 writes neither header
                // nor rows.
                switch (getGraphType()){
                    case GRAPH_TIME_PROPERTY:
                        bw.write(String.format("Time,%s\n", comboBoxPropertyNameY.getValue()));
                        break;
                    case GRAPH_PROPERTY_PROPERTY:
                        bw.write(String.format("%s,%s\n",
                                comboBoxPropertyNameX.getValue(), comboBoxPropertyNameY.getValue()));
                        break;
                    case GRAPH_DISTRIBUTION:
                        bw.write("Speed,pdf\n");
                        break;
                }

                // Rows come from the first series only; each plot branch leaves exactly one series
                // in the chart.
                for(int l=0; l<maxLen;l++){
                    switch (getGraphType()){
                        case GRAPH_TIME_PROPERTY:
                        case GRAPH_PROPERTY_PROPERTY:
                            ObservableList<XYChart.Data<Number, Number>> series0 = chart.getData().get(0).getData();
                            bw.write(String.format("%f,%f\n",
                                    (double)series0.get(l).getXValue(),
                                    (double)series0.get(l).getYValue()));
                            break;
                        case GRAPH_DISTRIBUTION:
                            ObservableList<XYChart.Data<Number, Number>> seriesD1 = chart.getData().get(0).getData();
                            // Distribution rows label each 4-wide speed bin by its integer lower
                            // edge, so the point plotted at x = 8 becomes the row 8-12 with its
                            // pdf value.
                            bw.write(String.format("%d-%d,%f\n",
                                    seriesD1.get(l).getXValue().intValue(),
                                    seriesD1.get(l).getXValue().intValue() + 4,
                                    seriesD1.get(l).getYValue().doubleValue()));
                            break;
                    }
                }

                bw.flush();
                bw.close();

            }catch (IOException e){
                System.out.println("Error writing image");
                DefaultPopups.showInfoPopup("Can not save graph in file:\n" + file);
            }
    }

    /**
     * A graph type must already be selected, since the combo box value is dereferenced directly.
     */
    public int getGraphType(){
        if(comboBoxGraphName.getValue().equals(graphTypes[0]))
            return GRAPH_TIME_PROPERTY;
        if(comboBoxGraphName.getValue().equals(graphTypes[1]))
            return GRAPH_PROPERTY_PROPERTY;
        if(comboBoxGraphName.getValue().equals(graphTypes[2]))
            return GRAPH_DISTRIBUTION;
        return -1;
    }

    /**
     * show opens the dropdown of each picker made visible, prompting the next choice; the
     * distribution graph needs no property, so both pickers and both labels are emptied and
     * hidden.
     */
    public void statisticSelected(){
        switch (getGraphType()){
            case GRAPH_TIME_PROPERTY:
                comboBoxPropertyNameY.getItems().setAll(propertyNames);
                comboBoxPropertyNameY.setVisible(true);
                comboBoxPropertyNameY.show();
                comboBoxPropertyNameX.getItems().clear();
                comboBoxPropertyNameX.setVisible(false);
                comboBoxPropertyNameX.hide();
                labelPropertyNameX.setVisible(false);
                labelPropertyNameY.setVisible(true);
                break;
            case GRAPH_PROPERTY_PROPERTY:
                comboBoxPropertyNameY.getItems().setAll(propertyNames);
                comboBoxPropertyNameY.setVisible(true);
                comboBoxPropertyNameY.show();
                comboBoxPropertyNameX.getItems().setAll(propertyNames);
                comboBoxPropertyNameX.setVisible(true);
                comboBoxPropertyNameX.show();
                labelPropertyNameX.setVisible(true);
                labelPropertyNameY.setVisible(true);
                break;
            case GRAPH_DISTRIBUTION:
                comboBoxPropertyNameY.getItems().clear();
                comboBoxPropertyNameY.setVisible(false);
                comboBoxPropertyNameY.hide();
                comboBoxPropertyNameX.getItems().clear();
                comboBoxPropertyNameX.setVisible(false);
                comboBoxPropertyNameX.hide();
                labelPropertyNameX.setVisible(false);
                labelPropertyNameY.setVisible(false);
                break;
        }
    }

    /**
     * Pads a value range to round steps: with min 3 and max 87 the span over ten is 8.4, its
     * rounded log10 is 1, so the step is 10, the lower bound is 3 - 3 - 10 = -10 and the upper
     * bound is 87 + 3 + 10 = 100, returned as {-10, 100, 10}. An upper value already on a step
     * gains two steps, so 90 becomes 110.
     */
    private double[] getAxisRange(double min_val, double max_val){
        double num_dec_places = Math.round(Math.log10((max_val-min_val)/10d));
        double margin = Math.pow(10,num_dec_places);
        double axis_min_round = min_val - min_val%Math.pow(10,num_dec_places) - margin;
        double axis_max_round = max_val + (Math.pow(10,num_dec_places)-max_val%Math.pow(10,num_dec_places))+ margin ;
        return new double[] {axis_min_round, axis_max_round, margin};
    }

    @FXML
    private void plot(){
        try{
            // Stylesheet loading errors are only printed, so plotting continues with the default
            // look.
            chart.getStylesheets().add(getClass().getResource("/visualization/resources/css/graph_plot.css").toURI().toURL().toExternalForm() );
        }
        catch(Exception e){
            e.printStackTrace();
        }
        if(comboBoxGraphName.getValue().equals(graphTypes[0])){
            // Chart changes are queued on the JavaFX thread, and each branch rebuilds the chart
            // from scratch with one series.
            Platform.runLater(()->{
                try{
                    chart.getData().clear();
                    series1 = new XYChart.Series<>();
                    chart.getData().add(series1);
                    for(int n = 0; n < snapshotCollector.lenRecording(); n++){
                        // Missing snapshots are skipped; recording n is placed at (n + 1) /
                        // recordingsPerSecond seconds, so at 10 recordings per second the first
                        // point sits at 0.1 s.
                        if(snapshotCollector.getSnapshot(n)!=null){
                            double val = snapshotCollector.getSnapshot(n).getState()
                                    .get(comboBoxPropertyNameY.getValue());
                            series1.getData().add(new XYChart.Data<>((n+1d)/Settings.recordingsPerSecond, val));
                        }
                    }
                    chart.getXAxis().setLabel("Time [s.]");
                    chart.getYAxis().setLabel(comboBoxPropertyNameY.getValue());
                    chart.getYAxis().setAutoRanging(false);
                    chart.setLegendVisible(false);
                    VTLPlotUtils.formatLineChart(chart, false, true);
                    chart.getXAxis().setAutoRanging(false);
                    // The x axis ends at the full recording length, with ticks at the power of ten
                    // nearest a tenth of it: 50 s gives log10(5) ≈ 0.7, which rounds to 1, so
                    // ticks fall every 10 s.
                    double lengthAxis =(double)snapshotCollector.lenRecording()/Settings.recordingsPerSecond;
                    ((NumberAxis)chart.getXAxis()).setUpperBound(lengthAxis);
                    ((NumberAxis)chart.getXAxis()).setTickUnit(Math.pow(10, Math.round(Math.log10(lengthAxis/10d))));
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            });
        }
        else if(comboBoxGraphName.getValue().equals(graphTypes[1])){
            Platform.runLater(()->{
                chart.getData().clear();
                series1 = new XYChart.Series<>();
                chart.getData().add(series1);
                for(int n=0;n< snapshotCollector.lenRecording(); n++){
                    if(snapshotCollector.getSnapshot(n)!=null){
                        // Both coordinates come from the same snapshot; with sorting disabled in
                        // initialize, the line joins points in recording order and traces the path
                        // through the two properties instead of sorting by x.
                        double val1 = snapshotCollector.getSnapshot(n).getState().get(comboBoxPropertyNameX.getValue());
                        double val2 = snapshotCollector.getSnapshot(n).getState().get(comboBoxPropertyNameY.getValue());
                        series1.getData().add(new XYChart.Data(val1,val2));
                    }
                }
                chart.getXAxis().setLabel(comboBoxPropertyNameX.getValue());
                chart.getYAxis().setLabel(comboBoxPropertyNameY.getValue());
                chart.setLegendVisible(false);
                VTLPlotUtils.formatLineChart(chart, true, true);
            });
        }
        else if(comboBoxGraphName.getValue().equals(graphTypes[2])){
            Platform.runLater(()->{
                try{
                    chart.getData().clear();
                    series1 = new XYChart.Series();
                    chart.getData().add(series1);
                    // Converts the main stage's frame index to a recording index with integer
                    // division: 1000 recordings over 100 frames give a factor of 10, so frame 7
                    // reads snapshot 70; more frames than recordings give a factor of 0 and always
                    // snapshot 0.
                    int currentTime = overlord.getCurrentTime()*(Settings.numberOfRecordings/Settings.numberOfFrames);
                    if(snapshotCollector.getSnapshot(currentTime)!=null){
                        double[] experimentalMB = snapshotCollector.getSnapshot(currentTime).getDistributions()
                                .get("Experimental Maxwell Boltzmann Distribution");
                        for(int n=0; n<experimentalMB.length; n++){
                            // Bin n of the stored distribution is drawn at speed 4n m/s, the
                            // spacing that the bin labels in saveCsv rely on.
                            series1.getData().add(new XYChart.Data(4d*n, experimentalMB[n]));
                        }
                    }
                    series1.setName("Particle Speed Distribution");
                    chart.getXAxis().setLabel("particle speed [m/s]");
                    chart.getYAxis().setLabel("pdf");
                    // The legend is shown only for this graph, which is the only one whose series
                    // is named.
                    chart.setLegendVisible(true);
                    VTLPlotUtils.formatLineChart(chart, true, true);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            });
        }
    }
    /**
     * Initializes the controller class implementing the interface {@link Initializable}.
     * This method is automatically called after the FXML file has been loaded.
     *
     * @param url            The location used to resolve relative paths for the root object, or
     *                       null if the location is not known.
     * @param resourceBundle The resources used to localize the root object, or null if
     *                       the root object was not localized.
     */
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // Keeps points in insertion order rather than x order, which the statistic/statistic graph
        // needs when x goes back and forth.
        chart.setAxisSortingPolicy(LineChart.SortingPolicy.NONE);
        // The property pickers stay hidden until statisticSelected shows them for the chosen type.
        comboBoxPropertyNameX.setVisible(false);
        comboBoxPropertyNameY.setVisible(false);
        labelPropertyNameX.setVisible(false);
        labelPropertyNameY.setVisible(false);
        comboBoxGraphName.getItems().addAll(graphNames);
        NumberAxis xAxis = new NumberAxis();
        NumberAxis yAxis = new NumberAxis();
        xAxis.setLabel("t [steps]");
        yAxis.setLabel("Value");
    }
}
