/*
 * Times in-memory JPEG encoding and decoding of a blank 1920x1080 image. compressImage writes the
 * image through ImageIO into a byte array, and decompressImage reads those bytes back. main runs
 * each step 100 times and prints the elapsed milliseconds for each batch.
 */
package tests;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageCompressionOnTheFly {
  public static byte[] compressImage(BufferedImage bi) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ImageIO.write(bi, "jpg" /* Or other */, bos);
    return bos.toByteArray();
  }
  public static BufferedImage decompressImage(byte[] data) throws IOException {
    ByteArrayInputStream bis = new ByteArrayInputStream(data);
    return ImageIO.read(bis);
  }
  
  public static void main(String[] args) throws IOException {
	  long time = System.currentTimeMillis();
	  
	  byte[] jpegData=null;
	  for(int n=0;n<100;n++) {
		  BufferedImage bi = new BufferedImage(1920,1080,BufferedImage.TYPE_3BYTE_BGR);
		  // Only the last encoding is kept, and it becomes the input for every decode in the
		  // second loop.
		  jpegData = compressImage(bi);
	  }
	  System.out.println(System.currentTimeMillis()-time);
	  
	  time = System.currentTimeMillis();
	  int sum = 0;
	  for(int n=0;n<100;n++) {
		  BufferedImage bi = decompressImage(jpegData);
		  sum += bi.getWidth();
	  }
	  System.out.println(System.currentTimeMillis()-time);
  }
}
