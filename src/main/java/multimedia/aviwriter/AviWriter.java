package multimedia.aviwriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import multimedia.Compression;

/**
 * Writes a Motion-JPEG AVI file: RIFF 'AVI ' with a hdrl list (avih, strl with strh and strf),
 * a movi list with one '00dc' chunk for every frame and an idx1 index.
 * Frames are written as they come; the headers are completed in {@link #close()}.
 */
public class AviWriter {

    // Size of everything in front of the first frame chunk: RIFF, hdrl list with avih, strl, strh, strf, movi list.
    private static final int HEADER_SIZE = 12 + 12 + 64 + 12 + 64 + 48 + 12;

    /**
     * The header is left as zeros until close(), when the counts and sizes are known.
     */
    private final RandomAccessFile out;
    /**
     * Each offset is measured from the 'movi' FourCC at byte 220, so the first frame chunk, at
     * byte 224, is stored as 4.
     */
    private final ArrayList<int[]> index = new ArrayList<>(); // offset from 'movi' and length of every frame
    private int width, height, maxFrameSize;
    private int rate = 20, scale = 1;

    // The callers' values get the plainest header fields: priority is strh wPriority, hasIndex the AVIF_HASINDEX flag of avih, samplesPerSecond avih dwMaxBytesPerSec.
    private final int priority;
    private final boolean hasIndex;
    private int samplesPerSecond;

    public AviWriter(File file, int priority, boolean hasIndex) throws IOException {
        this.priority = priority;
        this.hasIndex = hasIndex;
        out = new RandomAccessFile(file, "rw");
        // Truncates an existing file, so no bytes from an earlier, longer file trail the new one.
        out.setLength(0);
        // Reserves room for the header, which close() writes over at the start of the file.
        out.write(new byte[HEADER_SIZE]);
    }

    /**
     * Appends one frame, JPEG-encoded. The frame size of the movie is the size of the first frame.
     */
    public void writeFrame(BufferedImage image) throws IOException {
        // Only the first frame sets the header size. Later frames of another size are written at
        // their own size.
        if (index.isEmpty()) {
            width = image.getWidth();
            height = image.getHeight();
        }
        // Compression runs before anything is recorded, so a frame that fails adds no index entry
        // and no bytes.
        byte[] data = Compression.compressImage(image);

        index.add(new int[]{(int) out.getFilePointer() - (HEADER_SIZE - 4), data.length});
        maxFrameSize = Math.max(maxFrameSize, data.length);
        out.write(chunkHeader("00dc", data.length).array());
        out.write(data);
        // RIFF chunks start on even offsets. The pad byte is counted in neither the chunk size nor
        // the index length.
        if (data.length % 2 == 1) {
            out.write(0);
        }
    }

    /**
     * Sets the frame rate to rate/scale frames per second.
     */
    public void setFramesPerSecond(int rate, int scale) {
        this.rate = rate;
        this.scale = scale;
    }

    public void setSamplesPerSecond(int samplesPerSecond) {
        this.samplesPerSecond = samplesPerSecond;
    }

    /**
     * Writes the index, completes the headers and closes the file.
     */
    public void close() throws IOException {
        // This counts from the 'movi' FourCC to the end of the last frame. With no frames it is
        // 224 - 220 = 4.
        int moviSize = (int) out.getFilePointer() - (HEADER_SIZE - 4);
        ByteBuffer idx1 = chunkHeader("idx1", 16 * index.size());
        out.write(idx1.array());
        for (int[] entry : index) {
            ByteBuffer b = buffer(16);
            // 0x10 marks the chunk as a key frame, which every MJPEG frame is.
            b.put(fourCC("00dc")).putInt(0x10).putInt(entry[0]).putInt(entry[1]);
            out.write(b.array());
        }
        int fileSize = (int) out.getFilePointer();

        ByteBuffer h = buffer(HEADER_SIZE);
        // The RIFF size leaves out the 8 bytes of 'RIFF' and the size field itself.
        h.put(fourCC("RIFF")).putInt(fileSize - 8).put(fourCC("AVI "));
        h.put(fourCC("LIST")).putInt(4 + 64 + 12 + 64 + 48).put(fourCC("hdrl"));
        // avih
        h.put(fourCC("avih")).putInt(56);
        // This is microseconds per frame, for example 1000000 * 1 / 20 = 50000. The long
        // arithmetic keeps 1000000 * scale from overflowing int.
        h.putInt((int) (1000000L * scale / rate)).putInt(samplesPerSecond).putInt(0).putInt(hasIndex ? 0x10 : 0);
        h.putInt(index.size()).putInt(0).putInt(1).putInt(maxFrameSize).putInt(width).putInt(height);
        h.putInt(0).putInt(0).putInt(0).putInt(0);
        // strl with strh and strf
        h.put(fourCC("LIST")).putInt(4 + 64 + 48).put(fourCC("strl"));
        h.put(fourCC("strh")).putInt(56);
        h.put(fourCC("vids")).put(fourCC("MJPG")).putInt(0).putShort((short) priority).putShort((short) 0).putInt(0);
        h.putInt(scale).putInt(rate).putInt(0).putInt(index.size()).putInt(maxFrameSize).putInt(-1).putInt(0);
        h.putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        h.put(fourCC("strf")).putInt(40);
        // This is a 40-byte BITMAPINFOHEADER: 1 plane, 24 bits per pixel, MJPG compression.
        h.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24).put(fourCC("MJPG"));
        h.putInt(width * height * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        // movi list, followed by the frames
        h.put(fourCC("LIST")).putInt(moviSize).put(fourCC("movi"));

        // The header goes in last because the sizes and counts it holds exist only now.
        out.seek(0);
        out.write(h.array());
        out.close();
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer chunkHeader(String id, int size) {
        ByteBuffer b = buffer(8);
        b.put(fourCC(id)).putInt(size);
        return b;
    }

    /**
     * The id must be four ASCII characters, or the fixed offsets shift.
     */
    private static byte[] fourCC(String id) {
        return id.getBytes(StandardCharsets.US_ASCII);
    }
}
