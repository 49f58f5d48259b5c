/*
 * Tests a command-line averaging tool by calling its entry point on temporary files and checking
 * the exact report text, and by running it in a child JVM with no arguments to check the usage
 * message and exit status.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComputeAverageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesMeanAndStdErrorPerFolderOverOldOutput() throws Exception {
        Path input = tmp.newFile("input").toPath();
        // Rows from folders a and b are interleaved, yet the expected report lists a with both of
        // its rows, then b.
        Files.writeString(input, "a/x\t\t1 2 10 12\nb/z\t\t2 0 8 8\na/y\t\t3 1 10 12\n");
        Path output = tmp.newFile("output").toPath();
        // Stale content that the expected report leaves out, so the output must be overwritten,
        // not appended to.
        Files.writeString(output, "old text\n");

        ComputeAverage.main(new String[] {input.toString(), output.toString(), "15"});

        String line = "---------------------------------------------------\n";
        // Folder b has one row, and its error is expected to be zero.
        assertEquals("Folder Name: a\nAvg Branch rate: 0.200000000\nStd. Error: 0.070710678\nNo. Folders: 2\n" + line
                + "Folder Name: b\nAvg Branch rate: 0.250000000\nStd. Error: 0.000000000\nNo. Folders: 1\n" + line,
                Files.readString(output));
    }

    @Test
    public void wrongArgumentCountPrintsUsageAndExits255() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // A separate process lets the exit status of 255 be observed without ending the test JVM.
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "ComputeAverage")
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(255, p.waitFor());
        assertTrue(out, out.contains("USAGE: java ... <input-file> <output-file> <num-taxa>"));
    }
}
