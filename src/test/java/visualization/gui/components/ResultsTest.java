/*
 * Checks the outputs of a finished run: the graph window's three plot types with their CSV and PNG
 * saves, the PDF report, the canvas JPEG, the AVI movie and the waiting window. Each test runs the
 * example for a set time through runExample, drives the output classes directly with files in a
 * temporary directory, and reads the files back with ImageIO, iText's PdfReader or raw bytes. The
 * graph test builds its own GraphController on the run's snapshot collector so it can reach the
 * controller's fields.
 */
package visualization.gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.imageio.ImageIO;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import multimedia.PDFReport;
import multimedia.VTLMovie;

import settings.Settings;

class ResultsTest extends FxTest {

    /**
     * JUnit creates this directory for each test and removes it afterwards, so outputs never clash
     * between tests.
     */
    @TempDir
    Path dir;

    @Test
    void graphPlotsEachTypeAndSavesItsCsvAndImage() throws Exception {
        MainStageController main = openMainWindow();
        runExample(main, "0.1");
        fx(() -> {
            main.graph();
            return null;
        });
        assertTrue(window("Graph").isShowing());

        // a graph window loaded as MainStageController.graph loads it
        GraphController graph = new GraphController(main.getSnapshotCollector(), main);
        Stage stage = fx(() -> {
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/visualization/gui/components/graph.fxml"));
            fxmlLoader.setController(graph);
            Stage s = new Stage();
            s.setScene(new Scene((Parent) fxmlLoader.load()));
            s.show();
            return s;
        });
        // The Plot button is found by its text among all nodes with the button style class.
        Button plot = (Button) stage.getScene().getRoot().lookupAll(".button").stream()
                .filter(b -> ((Button) b).getText().equals("Plot")).findFirst().orElseThrow();

        // no statistic chosen: no result, and the window stays
        fx(() -> {
            graph.comboBoxGraphName.getSelectionModel().select(0);
            graph.statisticSelected();
            return null;
        });
        click(plot);
        fx(() -> {
            // With no property chosen, plotting leaves the first series empty and does not close
            // the window.
            assertTrue(graph.chart.getData().get(0).getData().isEmpty());
            assertTrue(stage.isShowing());
            return null;
        });

        // Type 0 plots a property against time: a header plus ten rows for the 0.1 s run, the
        // first at t = 0.01.
        List<String> time = plotAndSave(graph, plot, 0, null, "Volume [m^3]");
        assertEquals("Time,Volume [m^3]", time.get(0));
        assertEquals(11, time.size());
        assertTrue(time.get(1).startsWith("0.010000,0.2"), time.get(1));

        // Type 1 plots one property against another, again a header plus ten rows.
        List<String> statistics = plotAndSave(graph, plot, 1, "Volume [m^3]", "Average Temperature Particles [K]");
        assertEquals("Volume [m^3],Average Temperature Particles [K]", statistics.get(0));
        assertEquals(11, statistics.size());
        assertEquals(graph.propertyNames.size(), (int) fx(() -> graph.comboBoxPropertyNameY.getItems().size())); // each name once

        // Type 2 is the speed distribution: a header plus 500 bins, the second row being 4-8, so
        // bins start at 0 and are 4 m/s wide.
        List<String> distribution = plotAndSave(graph, plot, 2, null, null);
        assertEquals("Speed,pdf", distribution.get(0));
        assertEquals(501, distribution.size());
        assertTrue(distribution.get(2).startsWith("4-8,"), distribution.get(2));
        // Sums the pdf column of every bin, skipping the header; multiplied by the 4 m/s width the
        // total would be 1, so the plain sum is 1/4.
        double sum = 0;
        for (String line : distribution.subList(1, distribution.size())) {
            sum += Double.parseDouble(line.split(",")[1]);
        }
        assertEquals(0.25, sum, 0.01); // each bin holds its share of the particles over the 4 m/s bin width

        File png = dir.resolve("graph.png").toFile();
        fx(() -> {
            graph.save(png);
            return null;
        });
        // Only checks that a real image over 100 pixels wide was written.
        assertTrue(ImageIO.read(png).getWidth() > 100);

        fx(() -> {
            graph.close();
            return null;
        });
        assertFalse(stage.isShowing());
    }

    /**
     * Selects the plot type, calls statisticSelected, sets both axis names (null for type 2),
     * clicks Plot and requires a non-empty first series. It then saves the series to a CSV named
     * by the type and returns the file's lines.
     */
    private List<String> plotAndSave(GraphController graph, Button plot, int type, String x, String y) throws Exception {
        File csv = dir.resolve("graph" + type + ".csv").toFile();
        fx(() -> {
            graph.comboBoxGraphName.getSelectionModel().select(type);
            graph.statisticSelected();
            graph.comboBoxPropertyNameX.setValue(x);
            graph.comboBoxPropertyNameY.setValue(y);
            return null;
        });
        click(plot);
        fx(() -> {
            assertFalse(graph.chart.getData().get(0).getData().isEmpty());
            graph.saveCsv(csv);
            return null;
        });
        return Files.readAllLines(csv.toPath());
    }

    @Test
    void reportHoldsThePlotsTheResultsAndTheExperiment() throws Exception {
        MainStageController main = openMainWindow();
        runExample(main, "0.1");
        // the properties MainStageController.report hands on
        LinkedHashMap<String, String> toReport = new LinkedHashMap<>();
        // Keys are property names and values their short labels; LinkedHashMap keeps this
        // insertion order.
        toReport.put("Average Temperature Particles [K]", "T (particles) [K]");
        toReport.put("Volume [m^3]", "V [m^3]");
        toReport.put("Internal Pressure (total) [Pa]", "p (internal) [Pa]");
        toReport.put("Internal Energy [J]", "U [J]");
        toReport.put("Heat/Temperature [J/K]", "Q/T [J/K]");
        toReport.put("Total Work by System [J]", "W [J]");
        toReport.put("Total Heat into System [J]", "Q [J]");
        toReport.put("pV/nRT", "pV/nRT");
        toReport.put("CPU total time [s]", "CPU-time [s]");
        File pdf = dir.resolve("report.pdf").toFile();
        fx(() -> {
            new PDFReport(toReport, main.getSnapshotCollector()).generateReport(pdf);
            return null;
        });

        // Collects the text of every page and counts the images on each; iText numbers pages from
        // 1.
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        int images = 0;
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
            PdfDictionary xObjects = reader.getPageResources(page).getAsDict(PdfName.XOBJECT);
            // A page without an XObject dictionary adds no images.
            for (PdfName name : xObjects == null ? List.<PdfName>of() : xObjects.getKeys()) {
                if (xObjects.getAsStream(name).get(PdfName.SMASK) != null) {
                    images++; // a chart: an image with its transparency mask
                }
            }
        }
        // Twelve masked images must appear, and the text must hold the efficiency line, the
        // end-of-stage line and the experiment file header.
        assertEquals(12, images);
        assertTrue(text.toString().contains("Efficiency (Work/Heat):"));
        assertTrue(text.toString().contains("End of stage 1: Equilibrium (end of experiment)"));
        assertTrue(text.toString().contains("#Carnot experiment file 2.0"));
    }

    @Test
    void imageAndMovieExportTheFrames() throws Exception {
        MainStageController main = openMainWindow();
        runExample(main, "0.2");
        File jpg = dir.resolve("canvas.jpg").toFile();
        fx(() -> {
            main.exportImage(jpg);
            return null;
        });
        BufferedImage image = ImageIO.read(jpg);
        // The exported JPEG keeps the canvas width.
        assertEquals((int) main.getCanvas().getWidth(), image.getWidth());

        File avi = dir.resolve("movie.avi").toFile();
        fx(() -> {
            new VTLMovie(main.getSnapshotCollector()).renderMovie(avi);
            return null;
        });
        // AVI header fields are little-endian; offset 32 holds microseconds per frame, 48 the
        // total frame count and 64 the frame width.
        ByteBuffer movie = ByteBuffer.wrap(Files.readAllBytes(avi.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(Files.readAllBytes(avi.toPath()), 0, 4));
        assertEquals(50000, movie.getInt(32)); // 20 frames a second
        assertEquals(3, movie.getInt(48)); // every frame but the first
        assertEquals(1920, movie.getInt(64));

        // the waiting window shown while the movie is prepared
        WaitingWindow waiting = fx(() -> {
            // The waiting window is owned by the main stage's window.
            WaitingWindow w = new WaitingWindow(main.mainStage.getScene().getWindow(), "Preparing the movie, please wait.");
            w.show();
            return w;
        });
        // Scans every open window for a visible node with id waitlabel and takes its text.
        String shown = fx(() -> Window.getWindows().stream().map(w -> w.getScene().lookup("#waitlabel"))
                .filter(l -> l != null && l.isVisible()).map(l -> ((Label) l).getText()).findFirst().orElse(null));
        assertEquals("Preparing the movie, please wait.", shown);
        fx(() -> {
            waiting.close();
            return null;
        });
    }
}
