/*
 * Reads a short run of numbered JPEG images from disk and writes each one as a frame into an AVI
 * file through AviWriter. It then sets the frame and sample rates and closes the writer. Any I/O
 * failure only prints a stack trace.
 */
package multimedia.aviwriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Jpeg2Avi {
    public static void main(String[] args) {
        File outFile = new File("C:\\Users\\sample.user\\Desktop\\NewMovieGeneration\\hoge.avi");
        try {

            AviWriter aviWriter = new AviWriter(outFile,2,true);
            for (int i = 1; i < 5; i++) {
                // %05d zero-pads the loop index, so i from 1 to 4 reads 00001_frame.jpg through
                // 00004_frame.jpg.
                BufferedImage bi = ImageIO.read(new File(String.format("C:\\Users\\sample.user\\Desktop\\NewMovieGeneration\\tmp\\%05d_frame.jpg",i)));
                aviWriter.writeFrame(bi);
            }
            aviWriter.setFramesPerSecond(25, 1);
            aviWriter.setSamplesPerSecond(1);

            aviWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
