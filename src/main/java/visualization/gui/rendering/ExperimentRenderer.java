package visualization.gui.rendering;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import model.components.advanced.PistonVertical;
import model.components.basic.Particle;
import model.components.schedulers.PistonScheduler;
import model.components.schedulers.PressureScheduler;
import model.components.schedulers.Scheduler;
import model.components.schedulers.StageScheduler;
import model.components.schedulers.TemperatureScheduler;
import model.experiment.ExperimentSimplePiston;

import settings.Settings;

import visualization.gui.UtilsUI;
import visualization.gui.components.MainStageController;

/**
 * The ExperimentRenderer is responsible for visualizing the configuration
 * of the Experiment in the simulation and return it as a BufferedImage to be
 * displayed in the GUI.
 *
 */
public class ExperimentRenderer {

    private MainStageController overlord;
    private ExperimentSimplePiston experiment;

    private int width;
    private int height;

    /**
     * constructor
     * @param e reference to the experiment that is to be visualized
     * @param width width of the output BufferedImage in pixels
     * @param height height of the output BufferedImage in pixels
     * @param overlord reference to the GUI object
     */
    public ExperimentRenderer(ExperimentSimplePiston e, int width, int height, MainStageController overlord){
        this.experiment = e;
        this.width = width;
        this.height = height;
        this.overlord = overlord;
    }


    /**
     * draw a white background
     * @param context
     */
    private void drawBackground(Graphics2D context){
        context.setPaint(Color.WHITE);
        context.fillRect(0, 0, this.width, this.height);
    }


    /**
     * draw the particles of the experiment on the background
     * these are visualized as small dots
     * @param context
     */
    private void drawParticles(Graphics2D context) {

        if (Settings.plotAllParticles) {
            for (int n = 0; n < experiment.getNumOfParticles(); n++) {
                Particle tmp = experiment.getParticleById(n);
                tmp.draw(context);
            }
        }
        if (!Settings.plotAllParticles) {
            for (int n = 0; n < experiment.getNumOfParticles(); n++) {
                // Only every delayBetweenPlottedParticles-th id is drawn, so a value of 3 draws
                // ids 0, 3, 6 and so on. The value must be positive, since n % 0 throws
                // ArithmeticException.
                if (n%Settings.delayBetweenPlottedParticles == 0) {
                    Particle tmp = experiment.getParticleById(n);
                    tmp.draw(context);
                }
            }
        }
    }


    /**
     * Draws an arrow on top of the piston, that has a length proportional to the external pressure, to visualize
     * the strength of the force
     * @param context
     */
    private void drawPressureArrow(Graphics2D context){


        double pressure = experiment.pressure;

        // colors and constants which control the "look"
        Color colorText=Color.ORANGE;
        Color colorTextTooBig=Color.RED;
        Color colorArrow=Color.BLACK;
        String textPressure=String.format("External Pressure: %.0f Pa", pressure);
        String textPressureTooBig=String.format("External Pressure: %.0f Pa (too large to display)", pressure);
        String textPistonFixed=String.format("Piston fixed (external pressure would be %.0f Pa)", pressure);
        int textYOffset=20;
        double arrowLineHeight=100;          // pixels?
        double arrowHeadHeight=30;          // pixels?
        double standardPressure=9976.8;       // at this pressure, an arrow with arrowLineWidth is drawn (until it reaches arrowMaxWidth)
        double arrowHeadWidthFactor=1.2;    // relative measure to the arrowLineWidth

        // accessing relevant data of the experiment
        double arrowMaxWidth=experiment.rightX - experiment.leftX; // pixels
        double pistonHeightTop=experiment.getComponentById(ExperimentSimplePiston.top).getPosition()[1];
        double middleOfPistonX=(experiment.rightX+experiment.leftX)/2.0;

        // The shaft width is 50 px times pressure / 9976.8. For example, 9976.8 Pa gives 50 px and
        // 19953.6 Pa gives 100 px. Zero pressure gives 0 px.
        double arrowLineWidth=arrowLineHeight/2*pressure/standardPressure;

        FontMetrics metrics=context.getFontMetrics(context.getFont());

        // only text and no arrow when piston is not free
        if (experiment.pistonMode != PistonVertical.MODE_FREE_MOVEMENT){
            String text=textPistonFixed;
            int textWidth=metrics.stringWidth(text);
            context.setPaint(colorText);
            // The text is centered on the piston, with its baseline 20 px below the piston top.
            context.drawString(text, (int)(middleOfPistonX-textWidth/2.0) , (int)pistonHeightTop+textYOffset);
            return;
        }

        String text;
        int textWidth;
        // ensure that arrow fits on screen
        if (arrowLineWidth >= arrowMaxWidth){
            arrowLineWidth=arrowMaxWidth;
            text=textPressureTooBig;
            textWidth=metrics.stringWidth(text);
            context.setPaint(colorTextTooBig);
        } else {
            text=textPressure;
            textWidth=metrics.stringWidth(text);
            context.setPaint(colorText);
        }
        context.drawString(text, (int)(middleOfPistonX-textWidth/2.0) , (int)pistonHeightTop+textYOffset);


        // draw arrow
        if (arrowLineWidth>0) {
            double arrowHeadWidth=arrowLineWidth*arrowHeadWidthFactor;
            // Seven vertices make up the outline. The first three and the last one bound the
            // shaft, and the other three form the head, which is 1.2 times the shaft width. The
            // tip sits exactly on the piston top, and the shaft starts 130 px above it.
            int[] x = new int[]{
                    (int) (middleOfPistonX - arrowLineWidth / 2),
                    (int) (middleOfPistonX + arrowLineWidth / 2),
                    (int) (middleOfPistonX + arrowLineWidth / 2),
                    (int) (middleOfPistonX + arrowHeadWidth / 2),
                    (int) (middleOfPistonX),
                    (int) (middleOfPistonX - arrowHeadWidth / 2),
                    (int) (middleOfPistonX - arrowLineWidth / 2),
            };
            int[] y = new int[]{
                    (int) (pistonHeightTop - arrowHeadHeight - arrowLineHeight),
                    (int) (pistonHeightTop - arrowHeadHeight - arrowLineHeight),
                    (int) (pistonHeightTop - arrowHeadHeight),
                    (int) (pistonHeightTop - arrowHeadHeight),
                    (int) (pistonHeightTop),
                    (int) (pistonHeightTop - arrowHeadHeight),
                    (int) (pistonHeightTop - arrowHeadHeight),
            };
            context.setPaint(colorArrow);
            context.drawPolygon(x, y, 7);
            context.fillPolygon(x, y, 7);
        }
    }


    /**
     * draw a color bar that indicates with colors and with ticks which color corresponds to which temperature
     * it is used to show temperature but with color instead of numbers
     * @param context
     */
    private void drawColorBar(Graphics2D context,HashMap<String,Double> stats) {

        int w = Settings.visualizationWidth;
        int w_shift = 150;
        int numCol = 256;
        int labelInterval = 32;

        // The position uses Settings.visualizationWidth, not this renderer's width.
        int x = w-w_shift;
        int barWidth = 30;
        int y = 165;
        int yGap = 15;
        int barHeightIncrement = 2;
        // The bar is 512 px tall, at 2 px per color step.
        int barHeight = barHeightIncrement*numCol;

        context.setFont(new Font("Arial", Font.BOLD, 14));
        context.setColor(Color.BLACK);
        // The title is centered over the bar: x + barWidth/2 minus half the text width.
        context.drawString("Temperature [K]", x-context.getFontMetrics().stringWidth("Temperature [K]")/2+barWidth/2, y);

        // draw color bar
        for (int i = 0; i<=numCol; i++) {

            double temperature = i * Settings.temperatureMaxColoring / numCol;
            context.setColor(UtilsUI.quantitativeColors(temperature));
            context.fillRect(x, y+yGap + (barHeight-barHeightIncrement*i), barWidth, barHeightIncrement);
        }

        // draw numerical temperatures on colorbar
        for (int i = 1; i<=numCol-1; i++) {
            if (i%labelInterval == 0) {
                double temperature = i * Settings.temperatureMaxColoring / numCol;

                Font font = new Font("Arial", Font.PLAIN, 12);
                context.setFont(font);
                context.setColor(Color.WHITE);
                String temperatureLabel = String.format("%d", (int) temperature);

                context.drawString(temperatureLabel,
                            x+barWidth/2-context.getFontMetrics(context.getFont()).stringWidth(temperatureLabel)/2,
                        y+yGap + (barHeight-barHeightIncrement*i) + context.getFontMetrics(font).getHeight()/2);

            }
        }

        // heater temperature indicator (only draw this if heating is allowed)
        if (Settings.allowHeating){

            // calculate y position on color bar and draw triangle annotated by the temperature
            double temperatureHeater=stats.get("Temperature Heaters [K]");
            // This maps a temperature onto the bar. temperatureMaxColoring lands at the top plus 1
            // px and 0 at the bottom plus 1 px. For example, with y=165 and yGap=15, half of the
            // maximum gives 180+256+1 = 437. Values outside 0 to max fall off the bar.
            int yHeater=y+yGap+(int)(barHeight-temperatureHeater*barHeight/Settings.temperatureMaxColoring+(double)barHeightIncrement/2);
            // The heater triangle points in from the left of the bar (1). The particle triangle
            // points in from the right (-1).
            drawTemperatureTriangle(yHeater,x,barWidth, barWidth, temperatureHeater,"Heater", context, 1 );
        }

        // calculate y position on color bar and draw triangle annotated by the temperature
        double temperatureParticle=stats.get("Average Temperature Particles [K]");
        int yParticle=y+yGap+(int)(barHeight-temperatureParticle*barHeight/Settings.temperatureMaxColoring+(double)barHeightIncrement/2);
        drawTemperatureTriangle(yParticle,x,barWidth, barWidth, temperatureParticle,"Particles", context, -1);

    }


    /**
     * draws a labelled triangle next to the color bar, pointing at the given temperature
     * @param yPositionIn
     * @param xPositionIn
     * @param widthIn
     * @param barWidthIn
     * @param temperatureIn
     * @param labelIn
     * @param context
     * @param leftRight
     */
    private void drawTemperatureTriangle(int yPositionIn,int xPositionIn, int widthIn,int barWidthIn, double temperatureIn,String labelIn, Graphics2D context, int leftRight) {
        // compute triangle coordinates given the input: yPositionIn,xPositionIn,widthIn
        // the point (xPositionIn, yPositionIn) is the main point of the triangle
        // the triangle extends to the left if leftRight==1, and to the right if leftRight==-1
        // starts at barWidthIn if it is for Particle
        xPositionIn -= (leftRight-1)/2*barWidthIn;

        // The tip is at (xPositionIn, yPositionIn). The base lies widthIn away on the opposite
        // side and spans widthIn vertically.
        int[] x = new int[]{xPositionIn, xPositionIn - leftRight*widthIn, xPositionIn - leftRight*widthIn}; // x-coordinates of triangle
        int[] y = new int[]{yPositionIn, yPositionIn + widthIn / 2, yPositionIn - widthIn / 2}; // y-coordinates of triangle
        context.setPaint(UtilsUI.getTemperatureColor(temperatureIn));
        context.drawPolygon(x, y, 3);
        context.setPaint(UtilsUI.getTemperatureColor(temperatureIn));
        context.fillPolygon(x, y, 3);

        // Draw labels
        Font font = new Font("Arial", Font.PLAIN, 12);
        context.setFont(font);
        context.setColor(Color.BLACK);

        // The label sits 3 px beyond the triangle's base, on the side away from the bar.
        if (leftRight==1) {
            context.drawString(labelIn,
                    xPositionIn - widthIn - context.getFontMetrics(context.getFont()).stringWidth(labelIn) - 3,
                    yPositionIn+context.getFontMetrics(font).getHeight()/2);
        }
        if (leftRight==-1) {
            context.drawString(labelIn,
                    xPositionIn + widthIn + 3,
                    yPositionIn+context.getFontMetrics(font).getHeight()/2);
        }
    }


    /**
     * draws a scale in pixels and in meters at the bottom right of the screen
     * necessary to understand the scale of the experiment
     * @param contextDraw
     */
    public void drawScale(Graphics2D contextDraw){
        int w = Settings.visualizationWidth;
        int h = Settings.visualizationHeight;
        int barLength=100; // in pixels (this is a hard value, i.e. the numeric value in meters is adjusted to this value)

        contextDraw.setFont(new Font("Arial", Font.PLAIN, 12));
        FontMetrics metrics=contextDraw.getFontMetrics(contextDraw.getFont());

        contextDraw.setColor(Color.BLACK);
        contextDraw.fillRect(w-barLength-85,h-55, barLength, 5);
        // The label shows how many meters 100 px covers. It is centered under the bar: the bar
        // spans w-185 to w-85, and x = w - (100+tw)/2 - 85 = w - 135 - tw/2.
        contextDraw.drawString(String.format("%.3f m",barLength/Settings.pixelsInAMeter), w-(barLength+metrics.stringWidth(String.format("%.3f m",barLength/Settings.pixelsInAMeter)))/2-85, h-35);
    }


    /**
     * draws the list of stages and schedulers with their state
     * @param context
     */
    private void drawSchedulerStats(Graphics2D context){
        context.setPaint(Color.BLACK);
        // Only the four listed scheduler types count. An experiment holding only other types shows
        // "No schedulers in this experiment".
        int numS=0;
        for (int n=0;n<experiment.getNumOfSchedulers();n++){
            Scheduler s=experiment.getSchedulerById(n);
            if (s instanceof TemperatureScheduler || s instanceof PressureScheduler || s instanceof PistonScheduler || s instanceof StageScheduler){
                numS++;
            }
        }
        int h=Settings.visualizationHeight;

        int yIncrement=25;
        int yCurrent=195;
        int xPosition=60;

        if (numS==0){
            context.setFont(new Font("Arial", Font.BOLD, 14));
            context.setColor(Color.BLACK);
            context.drawString("No schedulers in this experiment",xPosition-30,yCurrent-30);
        }else
        {
            context.setFont(new Font("Arial", Font.BOLD, 14));
            context.setColor(Color.BLACK);
            context.drawString("Stages:", xPosition - 30, yCurrent - 30);
            context.setFont(new Font("Arial", Font.PLAIN, 11));
            context.setColor(Color.BLACK);
            int stageId=1;
            for (int n = 0; n < experiment.getNumOfSchedulers(); n++) {
                Scheduler s = experiment.getSchedulerById(n);
                if (s instanceof StageScheduler){
                    StageScheduler ts = (StageScheduler) s;
                    context.setColor(Color.BLACK);
                    context.drawString(String.format("Stage %d: ",stageId) + s.toString() + " " + String.format("(time %.2f-%.2f s)", ts.getTime(), ts.getTimeStop()), xPosition, yCurrent);
                    // Fired and active is green, fired but inactive is gray, and not yet fired is
                    // red.
                    context.setColor(s.isHasFired() && s.isIsActive() ? UtilsUI.GREEN : s.isHasFired() ? UtilsUI.GRAY : UtilsUI.RED);
                    context.fillRect(xPosition - 30, yCurrent - 15, 20, 20);
                    yCurrent += yIncrement;
                    stageId++;
                }
                // Resets the color after the stage square so the following lines are black.
                context.setColor(Color.BLACK);
                if (s instanceof TemperatureScheduler) {
                    TemperatureScheduler ts = (TemperatureScheduler) s;
                    // The row advances only when a line is drawn.
                    if (ts.isHeatingAllowed()) {
                        context.drawString(String.format("Temperature: %.2f K", ts.getTemperature()), xPosition, yCurrent );
                        yCurrent += yIncrement;
                    }
                }
                if (s instanceof PressureScheduler) {
                    PressureScheduler ts = (PressureScheduler) s;
                    context.drawString(String.format("Pressure -> %.2f Pa", ts.getTargetPressure()), xPosition, yCurrent );
                    yCurrent += yIncrement;

                }
                if (s instanceof PistonScheduler) {
                    PistonScheduler ts = (PistonScheduler) s;
                    if (ts.getPistonMode()==PistonVertical.MODE_FIXED_VOLUME) context.drawString(String.format("Piston: fixed volume %.2f m^3", ts.getTargetVolume()), xPosition, yCurrent );
                    if (ts.getPistonMode()==PistonVertical.MODE_FIXED_POSITION) context.drawString("Piston: fixed position", xPosition, yCurrent );
                    // The row advances even when the mode is neither fixed volume nor fixed
                    // position, which leaves an empty row.
                    yCurrent += yIncrement;
                }
            }
        }
    }


    /**
     * The main function for drawing all components of the experiment
     * @param stats
     * @param stage
     * @return the rendered image
     */
    public BufferedImage drawExperimentState(HashMap<String,Double> stats, String stage){
        // Order matters because each later call paints over the earlier ones. Background and
        // shading go at the bottom, then text, particles, walls and piston, and the overlays on
        // top.
        RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        renderingHints.add(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
        // TYPE_3BYTE_BGR has no alpha channel. Translucent drawing, such as the shading, blends
        // into the white background.
        BufferedImage canvas = new BufferedImage(this.width, this.height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D contextDraw = (Graphics2D) canvas.getGraphics();
        contextDraw.setRenderingHints(renderingHints);

        this.drawBackground(contextDraw);//white background
        this.drawTemperatureShading(contextDraw,stats);
        this.drawSchedulerStats(contextDraw);
        this.drawParticles(contextDraw);//particles

        for(int e_id = 0; e_id<experiment.getNumComponents(); ++e_id){//walls and piston
            experiment.getComponentById(e_id).draw(contextDraw);
        }
        this.drawTimeInfo(contextDraw,stats,stage);//time;
        this.drawColorBar(contextDraw,stats);
        this.drawScale(contextDraw);//a scale at the bottom right that shows dimensions of the experiment (important to understand)
        this.drawAlerts(contextDraw,stats);
        this.drawPressureArrow(contextDraw);
        // This sets a 2 px dashed stroke on the context. It is drawn last, so nothing else
        // inherits that stroke. Any draw call added after it would be dashed too.
        this.drawExchangeRange(contextDraw,stats);
        contextDraw.dispose();

        return canvas;

    }

    private void drawTemperatureShading(Graphics2D context, HashMap<String, Double> stats) {
        double[] volume = experiment.getLegalAreaSimpleExperiment();
        Color color = UtilsUI.setGreen(UtilsUI.setAlpha(UtilsUI.getTemperatureColor(stats.get("Average Temperature Particles [K]")),45),0);
        context.setColor(color);
        // Indices 0 and 1 give the left/top corner, and 3 and 4 the opposite corner.
        context.fillRect((int) volume[0], (int) volume[1], (int)(volume[3] - volume[0]), (int)(volume[4] - volume[1]));
    }

    /**
     * draws the space in which particles can collide with the walls
     * @param context
     * @param stats
     */
    private void drawExchangeRange(Graphics2D context, HashMap<String, Double> stats) {
        if (Settings.allowHeating) {
            // The rectangle is inset by range on every side, so each dimension shrinks by 2 *
            // range.
            double range = experiment.heaterParameter * experiment.getVolumeTotalSI() / experiment.getAreaTotalSI();
            double[] volume = experiment.getLegalAreaSimpleExperiment();
            context.setColor(UtilsUI.getTemperatureColor(stats.get("Temperature Heaters [K]")));
            BasicStroke stroke = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{10, 5}, 0);
            context.setStroke(stroke);
            context.drawRect((int) (volume[0] + range), (int) (volume[1] + range), (int) (volume[3] - volume[0] - 2 * range), (int) (volume[4] - volume[1] - 2 * range));
        }
    }

    /**
     * draws alerts like particles too fast?
     * @param context
     * @param stats
     */
    private void drawAlerts(Graphics2D context, HashMap<String, Double> stats) {
        if (stats.containsKey("# of particles moving too fast")){
            // The alert appears only for two or more particles. A count of 1 shows nothing.
            if (stats.get("# of particles moving too fast")>1){

                Image i = UtilsUI.getInstance().prepareImage("/visualization/resources/buttons/alert.png",48,48);
                context.drawImage(i,25,150,48,48,null);


                context.setFont(new Font("Arial", Font.BOLD, 12));
                context.setColor(UtilsUI.RED);
                // The count is truncated to an int for display.
                context.drawString(String.format("%d particles moving too fast",(int) stats.get("# of particles moving too fast").doubleValue()), 80, 177);
            }
        }
    }

    /**
     * draws the time in the top left corner
     * @param contextDraw
     * @param stats
     * @param stage
     */
    private void drawTimeInfo(Graphics2D contextDraw, HashMap<String,Double> stats, String stage) {
        contextDraw.setFont(new Font("Arial", Font.BOLD, 22));
        contextDraw.setColor(Color.BLACK);
        // If the key is missing, %.3f formats the null value as "null".
        contextDraw.drawString(String.format("Simulation time: %.3f s",stats.get("Simulation time [s]")),25,50);
        contextDraw.drawString("Current stage: "+stage,25,75);
    }
}
