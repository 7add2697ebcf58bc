/*
 * Checks the summary row and the node, difference and haplotype data left on locus 1 of the
 * example input.
 */
package jalmeto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SummaryStatisticsTest {

    @Test
    public void countsCopiesHaplotypesAndDifferences() throws Exception {
        InputFileReader input = new InputFileReader();
        SummaryStatistics summaryStatistics = new SummaryStatistics(input);
        Locus locus = input.loci.get(0);

        // Row 2 follows the title and the column header.
        assertEquals("1\t24\t6\t10\t8\t10", summaryStatistics.results.get(2));
        assertEquals(24, locus.nodes.size());
        assertEquals(12, locus.nodes.get(12).nodeMismatchesIndex);
        // n3-A1 AAAAAAGAAA against n16-B1 CCCCCCAAAT
        assertEquals("n3", locus.nodes.get(2).nodeName);
        assertEquals("n16", locus.nodes.get(15).nodeName);
        // Sites 0 to 5, 6 and 9 differ, 8 in all, and the count is the same either way round.
        assertEquals(8, locus.nodesMismatches[2][15]);
        assertEquals(8, locus.nodesMismatches[15][2]);
        assertEquals(0, locus.nodesMismatches[2][2]);
        assertEquals(8, locus.haplotypes.size());
        assertEquals(10, (int) locus.polymorphicSites);
    }
}
