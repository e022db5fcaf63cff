package multimedia;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * This class provides support to compress images with JPEG.
 * It is used to compress images and
 * reduces the amount of memory needed to store images.
 *
 */
public class Compression
{
    /**
     * Compress images.
     * @param bi the image
     * @return (byte[]) the JPEG compressed image in byte[] format
     */
    public static byte[] compressImage(BufferedImage bi) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // ImageIO.write returns false rather than throwing when no writer accepts the image, so
        // that case is turned into an IOException here.
        if (!ImageIO.write(bi, "jpg", bos)) {
            throw new IOException("No JPEG writer for this image");
        }
        return bos.toByteArray();
    }
    /**
     *
     * @param data the image
     * @return (BufferedImage)JPEG Decompress the image.
     * @throws IOException
     */
    public static BufferedImage decompressImage(byte[] data) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        // ImageIO.read returns null, not an exception, when no registered reader recognises the
        // bytes.
        return ImageIO.read(bis);
    }
}
