/*
 * Checks, on the example input, the messages the reader reports and the neighbour links it builds,
 * then that a groups file is read and a population placed in two groups is reported.
 */
package jalmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

// Runs with the example folder as working directory (see pom.xml)
public class InputFileReaderTest {

    @Test
    public void reportsHeaderParametersAndDelaunayLinks() throws Exception {
        // Reading is done in the constructor, from the working directory's input files.
        InputFileReader input = new InputFileReader();

        assertEquals(2, input.loci.size());
        // The first three messages come in this order: locus count, then minimum and maximum K.
        assertEquals("Number of loci : 2.", input.externalMessage.get(0));
        assertEquals("Minimum number of SAMOVA groups to determine : 2.", input.externalMessage.get(1));
        assertEquals("Maximum number of SAMOVA groups to determine : 3.", input.externalMessage.get(2));
        // A1 is linked with its neighbours A2 and A3, not with itself or the far B2
        assertTrue(input.externalMessage.contains("A1\t0\t1\t1\t1\t0\t0\t"));

        // Two populations are each other's neighbour
        Locus locus = new Locus(1);
        locus.populations.add(new Population("A1", 1));
        locus.populations.add(new Population("B1", 2));
        locus.delaunayTriangulation = new int[2][2];
        // With only two populations, each is linked to the other and never to itself.
        int[][] links = input.delaunayTriangulationConstruction(locus, locus.populations);
        assertEquals(0, links[0][0]);
        assertEquals(1, links[0][1]);
        assertEquals(1, links[1][0]);
        assertEquals(0, links[1][1]);
    }

    @Test
    public void loadsUserGroupsAndWarnsOfSharedPopulations() throws Exception {
        // Written into the working directory, so the finally block deletes it; otherwise later
        // tests reading the same folder would load these groups too.
        File groupsFile = new File("input_groups.txt");
        try (FileWriter writer = new FileWriter(groupsFile)) {
            // A2 is in both G1 and G2, which triggers the warning.
            writer.write("G1 A1 A2\nG2 A2 B1\n");
        }
        try {
            InputFileReader input = new InputFileReader();
            assertEquals(2, input.loci.get(0).userGroups.size());
            assertTrue(input.externalMessage.contains("Warning: some populations are assigned in more than one group."));
        } finally {
            groupsFile.delete();
        }
    }
}
