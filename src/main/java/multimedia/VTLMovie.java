/*
 * Builds an AVI movie from the images held by a snapshot collector. It first writes every image as
 * a numbered JPEG into a tmp folder under the hidden default directory. It then reads those files
 * back in order and hands them to an AviWriter. The tmp files are the only link between the two
 * loops, so their naming must match in both places.
 */
package multimedia;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.WritableImage;

import javax.imageio.ImageIO;

import multimedia.aviwriter.AviWriter;

import settings.Settings;

import visualization.snapshots.ExperimentSnapshotCollector;

/**
 * This class renders movies for The Virtual Thermodynamics Lab
 */
public class VTLMovie
{
    /**
     * The source of the frames; lenImages and getImage are read during rendering.
     */
    private ExperimentSnapshotCollector collector;
    public VTLMovie(ExperimentSnapshotCollector collector)
    {
        this.collector = collector;
    }

    /**
     * This method converts a series of recorded experimental images to 
     * a movie.
     *
     * @param file output file of the movie
     */
    public void renderMovie(File file)
    {
        String tmpDirectoryPath = Settings.hiddenDefaultDirectory.getPath()+ File.separator+"tmp"+File.separator;
        String outputFilePath = file.getAbsolutePath();
        // The extension is appended only when missing, so "run" becomes "run.avi" while "run.avi"
        // is left as is.
        if(!outputFilePath.endsWith(".avi"))
        {
            outputFilePath += ".avi";
        }

        try
        {
            File fTmp = new File(tmpDirectoryPath);
            // mkdir creates only the last path level and its result is ignored, so an existing
            // folder is reused and old frames with the same names get overwritten.
            fTmp.mkdir();
            for (int frame = 0; frame < this.collector.lenImages(); frame++)
            {
                try
                {
                    WritableImage wi = this.collector.getImage(frame);
                    // An RGB target without alpha is passed because JPEG output has no alpha
                    // channel.
                    BufferedImage awtImage = new BufferedImage((int)wi.getWidth(), (int)wi.getHeight(), BufferedImage.TYPE_INT_RGB);
                    RenderedImage renderedImage = SwingFXUtils.fromFXImage(wi, awtImage);
                    // Five-digit zero padding gives names such as 00007_frame.jpg for frame 7; the
                    // reading loop rebuilds exactly this pattern.
                    ImageIO.write(renderedImage, "jpg", new File(tmpDirectoryPath + String.format("%05d", frame)+"_frame.jpg"));
                }
                catch (IOException e)
                {
                    // A frame that fails to write is reported, and the loop moves on to the next
                    // frame.
                    e.printStackTrace();
                }
            }

            //Once the images are done, convert them to an AVI movie.
            File outFile = new File(outputFilePath);

            try
            {
                //Write to AVI file
                AviWriter aviWriter = new AviWriter(outFile, 2, true);
                // Frame index 0 is written to disk but never read back, so the movie holds
                // lenImages minus one frames.
                try
                {
                    //Start at frame #1, skipping the first image
                    for(int i = 1; i < this.collector.lenImages(); i++)
                    {
                        BufferedImage bi = ImageIO.read(new File(tmpDirectoryPath+String.format("%05d_frame.jpg",i)));
                        aviWriter.writeFrame(bi);
                    }
                }
                finally
                {
                    // Because these calls sit in finally, the rate settings and close run even if
                    // reading or writing a frame throws.
                    aviWriter.setFramesPerSecond(20,1);
                    aviWriter.setSamplesPerSecond(1);
                    //Cleanup
                    aviWriter.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
    }
}
