/*
 * Runs three standalone main programs with System.out captured and checks only the shape of what
 * they print, not their timings or exact values. output swaps standard output for an in-memory
 * stream, restores it in finally even when the program throws, and splits the text on any line
 * break.
 */
package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class OtherMainsTest {

    interface Main {
        void run() throws Exception;
    }

    private static String[] output(Main main) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        // split drops trailing empty strings, so a final line break adds no extra line to the
        // count.
        return bytes.toString().split("\\R");
    }

    @Test
    void randomNumberPerformanceTestTimesBothGenerators() throws Exception {
        String[] lines = output(() -> RandomNumberPerformanceTest.main(new String[0]));
        assertEquals(3, lines.length);
        assertTrue(lines[1].matches("Total time: \\d+"));
        assertTrue(lines[2].matches("Total time: \\d+"));
    }

    @Test
    void imageCompressionOnTheFlyTimesCompressionAndDecompression() throws Exception {
        String[] lines = output(() -> ImageCompressionOnTheFly.main(new String[0]));
        assertEquals(2, lines.length);
        assertTrue(lines[0].matches("\\d+") && lines[1].matches("\\d+"));
    }

    @Test
    void evaluationOfGCPrintsTheMemoryAndTheMassSum() throws Exception {
        String[] lines = output(() -> EvaluationOfGC.main(new String[0]));
        assertEquals(11, lines.length);
        assertTrue(lines[0].matches("\\d+ \\d+"));
        // The last of the eleven lines is a number within 10000 of 5,000,000.
        assertEquals(5000000, Double.parseDouble(lines[10]), 10000);
    }
}
