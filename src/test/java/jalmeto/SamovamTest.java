/*
 * Runs the whole program in a child JVM on copies of the example input and checks the files it
 * writes. On the example data, the multi-locus SAMOVA at K = 2 must split the A populations from
 * the B populations. A one-locus input or a minimum K of 1 must end with a message and no SAMOVA
 * section.
 */
package jalmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class SamovamTest {

    // Copies the example input into a scratch folder, with the locus 1 header replaced if given,
    // and runs the program there in a child JVM
    private Path run(String header) throws Exception {
        // A fresh folder per run, so the output files of one run never mix with another's.
        Path dir = Files.createTempDirectory("jalmeto");
        for (String name : new String[] {"input_populations.txt", "input_locus1.phy", "input_locus2.phy"}){
            Files.copy(Paths.get(name), dir.resolve(name));
        }
        if (header != null){
            List<String> lines = Files.readAllLines(dir.resolve("input_locus1.phy"));
            lines.set(0, header);
            Files.write(dir.resolve("input_locus1.phy"), lines);
        }
        // Uses the same java executable and class path as the test JVM, so the child runs the
        // classes under test; inheritIO shows its output in the test log.
        Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "jalmeto.MainClass")
                .directory(dir.toFile()).inheritIO().start();
        // Exit code 0 is required even for the inputs that are refused.
        assertEquals(0, process.waitFor());
        return dir;
    }

    @Test
    public void findsTheTwoSpatialClusters() throws Exception {
        List<String> results = Files.readAllLines(run(null).resolve("JALMETO_results.txt"));
        int k2 = results.indexOf("K = 2");
        assertTrue(k2 >= 0);
        // The line after "K = 2" holds the multi-locus Fct after a tab.
        assertTrue(Double.parseDouble(results.get(k2 + 1).split("\t")[1]) > 0.7);
        String group1 = results.get(k2 + 2), group2 = results.get(k2 + 3);
        // Group numbers come from random seeds, so either group may hold the A populations; the
        // trailing tab matches how group rows are written.
        assertTrue(group1.endsWith(":\tA1\tA2\tA3\t") && group2.endsWith(":\tB1\tB2\tB3\t")
                || group1.endsWith(":\tB1\tB2\tB3\t") && group2.endsWith(":\tA1\tA2\tA3\t"));
        assertTrue(results.contains("K = 3"));
    }

    @Test
    public void refusesOneLocusAndKminOne() throws Exception {
        // Each refusal must be reported in the messages file and keep the SAMOVA title out of the
        // results.
        Path oneLocus = run("24 10 2 3 100 10 1");
        assertTrue(Files.readAllLines(oneLocus.resolve("JALMETO_messages_file.txt")).contains("The multi-loci SAMOVA analysis requires at least 2 loci."));
        assertFalse(Files.readAllLines(oneLocus.resolve("JALMETO_results.txt")).contains("Multi-locus SAMOVA"));

        Path kminOne = run("24 10 1 3 100 10 2");
        assertTrue(Files.readAllLines(kminOne.resolve("JALMETO_messages_file.txt")).contains("SAMOVA : Kmin has to be at least K=2."));
        assertFalse(Files.readAllLines(kminOne.resolve("JALMETO_results.txt")).contains("Multi-locus SAMOVA"));
    }
}
