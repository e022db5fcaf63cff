/*
 * Tests AviWriter and Jpeg2Avi by reading the written file back as little-endian bytes and
 * checking fields at fixed offsets of the RIFF AVI layout: the main header, the stream header and
 * format, the movi list and the idx1 index after it. fourCC reads the four ASCII bytes at an
 * offset. Files are written to a JUnit temporary directory, except for Jpeg2Avi's, which uses
 * fixed paths and is deleted in finally.
 */
package multimedia.aviwriter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import multimedia.Compression;

class AviWriterTest {

    @TempDir
    Path dir;

    @Test
    void headersAndIndexDescribeTheFrames() throws Exception {
        File file = dir.resolve("movie.avi").toFile();
        AviWriter writer = new AviWriter(file, 2, true);
        writer.writeFrame(new BufferedImage(33, 20, BufferedImage.TYPE_3BYTE_BGR));
        writer.writeFrame(new BufferedImage(33, 20, BufferedImage.TYPE_3BYTE_BGR));
        // The third frame has a different size, yet the header below reports 33×20, the size of
        // the first frame.
        writer.writeFrame(new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR));
        // Set after the frames but before close, and still found in the headers that close writes.
        writer.setFramesPerSecond(20, 1);
        writer.setSamplesPerSecond(1);
        writer.close();

        ByteBuffer avi = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", fourCC(avi, 0));
        assertEquals(avi.capacity() - 8, avi.getInt(4));
        assertEquals("AVI ", fourCC(avi, 8));
        assertEquals("hdrl", fourCC(avi, 20));
        assertEquals("avih", fourCC(avi, 24));
        // Microseconds per frame: 1,000,000 / 20 fps = 50000.
        assertEquals(50000, avi.getInt(32));
        assertEquals(0x10, avi.getInt(44)); // AVIF_HASINDEX
        assertEquals(3, avi.getInt(48));
        assertEquals(33, avi.getInt(64));
        assertEquals(20, avi.getInt(68));
        assertEquals("strh", fourCC(avi, 100));
        assertEquals("vids", fourCC(avi, 108));
        assertEquals("MJPG", fourCC(avi, 112));
        // Scale 1 and rate 20 in the stream header give 20/1 frames per second.
        assertEquals(1, avi.getInt(128));
        assertEquals(20, avi.getInt(132));
        assertEquals(3, avi.getInt(140));
        assertEquals("strf", fourCC(avi, 164));
        assertEquals("MJPG", fourCC(avi, 188));
        assertEquals("movi", fourCC(avi, 220));

        // The movi list size stored at 216 counts from the "movi" code at 220, so adding the two
        // gives the offset of idx1 right after the list.
        int idx1 = 220 + avi.getInt(216);
        assertEquals("idx1", fourCC(avi, idx1));
        // Three entries of 16 bytes each make 48.
        assertEquals(48, avi.getInt(idx1 + 4));
        for (int frame = 0; frame < 3; frame++) {
            // Each entry holds a chunk code, flags, an offset measured from the "movi" code at
            // 220, and a size.
            int entry = idx1 + 8 + 16 * frame;
            int chunk = 220 + avi.getInt(entry + 8);
            assertEquals("00dc", fourCC(avi, entry));
            assertEquals("00dc", fourCC(avi, chunk));
            assertEquals(avi.getInt(entry + 12), avi.getInt(chunk + 4));
            // Bytes FF D8, the JPEG start marker, read little-endian as the short 0xD8FF.
            assertEquals((short) 0xD8FF, avi.getShort(chunk + 8)); // a JPEG
        }
    }

    @Test
    void imagesWithAnAlphaChannelAreRefusedNotWrittenEmpty() throws Exception {
        BufferedImage alpha = new BufferedImage(33, 20, BufferedImage.TYPE_INT_ARGB);
        assertThrows(IOException.class, () -> Compression.compressImage(alpha));

        File file = dir.resolve("movie.avi").toFile();
        AviWriter writer = new AviWriter(file, 2, true);
        // The failed frame leaves the writer usable, and the next valid frame is the only one
        // counted.
        assertThrows(IOException.class, () -> writer.writeFrame(alpha));
        writer.writeFrame(new BufferedImage(33, 20, BufferedImage.TYPE_3BYTE_BGR));
        writer.close();
        ByteBuffer avi = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1, avi.getInt(48));
        // An index size of 16 bytes means exactly one entry.
        assertEquals(16, avi.getInt(220 + avi.getInt(216) + 4)); // one index entry
    }

    @Test
    void jpeg2AviWritesTheFramesOfItsFolder() throws Exception {
        // Jpeg2Avi's Windows paths are plain file names in the working directory here
        String folder = "C:\\Users\\sample.user\\Desktop\\NewMovieGeneration\\";
        // Index 0 stays null; frames 1 to 4 are written, which is why both loops start at 1.
        File[] frames = new File[5];
        for (int i = 1; i < 5; i++) {
            frames[i] = new File(String.format(folder + "tmp\\%05d_frame.jpg", i));
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_3BYTE_BGR), "jpg", frames[i]);
        }
        File movie = new File(folder + "hoge.avi");
        try {
            Jpeg2Avi.main(new String[0]);
            ByteBuffer avi = ByteBuffer.wrap(Files.readAllBytes(movie.toPath())).order(ByteOrder.LITTLE_ENDIAN);
            // 40000 µs per frame means 25 frames per second, and all four frames of the folder end
            // up in the movie.
            assertEquals(40000, avi.getInt(32));
            assertEquals(4, avi.getInt(48));
        } finally {
            for (int i = 1; i < 5; i++) {
                frames[i].delete();
            }
            movie.delete();
        }
    }

    private static String fourCC(ByteBuffer buffer, int offset) {
        return new String(buffer.array(), offset, 4, StandardCharsets.US_ASCII);
    }
}
