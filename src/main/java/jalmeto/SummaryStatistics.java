/*
 * For each locus, gathers its nodes in population order and fills a symmetric matrix of pairwise
 * site differences indexed by each node's nodeMismatchesIndex. It then keeps the first node of
 * each zero-difference class as a haplotype and counts the sites where the haplotypes disagree.
 * The node list, matrix and haplotypes are stored on the Locus for later analyses, and one results
 * row per locus reports the counts.
 */
package jalmeto;

import java.util.ArrayList;

/**
 * Per-locus summary statistics: gathers each locus's nodes, counts the pairwise differences
 * between their sequences (read by the AMOVA and the SAMOVA), the haplotypes and the polymorphic
 * sites.
 */
public class SummaryStatistics {

    public ArrayList <String> results = new ArrayList <>();
    public ArrayList <String> externalMessage = new ArrayList <>();

    public SummaryStatistics(InputFileReader input){

        results.add("Summary statistics");
        results.add("Locus\tGene copies\tPopulations\tSequence length\tHaplotypes\tPolymorphic sites");

        for (int i = 0; i < input.loci.size(); i++){
            Locus locus = input.loci.get(i);

            // All nodes of the locus, in the order of its populations
            locus.nodes = new ArrayList <> ();
            for (int j = 0; j < locus.populations.size(); j++){
                locus.nodes.addAll(locus.populations.get(j).nodes);
            }
            // The index is the node's position in locus.nodes, so row j of nodesMismatches is node
            // j; the 13th node gets 12.
            for (int j = 0; j < locus.nodes.size(); j++){
                locus.nodes.get(j).nodeMismatchesIndex = j;
            }

            // Number of sites at which two sequences differ
            locus.nodesMismatches = new int[locus.nodes.size()][locus.nodes.size()];
            for (int j = 0; j < locus.nodes.size(); j++){
                // Only k < j is computed and then mirrored; the diagonal keeps Java's default 0.
                for (int k = 0; k < j; k++){
                    ArrayList <String> sequence1 = locus.nodes.get(j).sequence;
                    ArrayList <String> sequence2 = locus.nodes.get(k).sequence;
                    int mismatches = 0;
                    // Only the shared length is compared and case is ignored, so "ACG" against
                    // "acgT" counts 0.
                    for (int s = 0; s < Math.min(sequence1.size(), sequence2.size()); s++){
                        if (!sequence1.get(s).equalsIgnoreCase(sequence2.get(s))){
                            mismatches++;
                        }
                    }
                    locus.nodesMismatches[j][k] = mismatches;
                    locus.nodesMismatches[k][j] = mismatches;
                }
            }

            // One node per distinct sequence
            locus.haplotypes = new ArrayList <> ();
            for (int j = 0; j < locus.nodes.size(); j++){
                boolean newHaplotype = true;
                for (int k = 0; k < locus.haplotypes.size(); k++){
                    // Zero differences means the same haplotype. By the prefix rule above, a
                    // shorter sequence matching the start of a longer one joins its haplotype. The
                    // first node of each class stays the representative.
                    if (locus.nodesMismatches[j][locus.haplotypes.get(k).nodeMismatchesIndex] == 0){
                        newHaplotype = false;
                    }
                }
                if (newHaplotype){
                    locus.haplotypes.add(locus.nodes.get(j));
                }
            }

            // Sites at which the haplotypes do not all agree
            locus.polymorphicSites = 0;
            if (locus.haplotypes.size() > 0){
                ArrayList <String> sequence1 = locus.haplotypes.get(0).sequence;
                // Every haplotype is compared with the first one only, over the first one's
                // length, and a site past the end of a shorter haplotype is not tested; haplotypes
                // AC, AG and A give one polymorphic site.
                for (int s = 0; s < sequence1.size(); s++){
                    boolean polymorphic = false;
                    for (int j = 1; j < locus.haplotypes.size(); j++){
                        ArrayList <String> sequence2 = locus.haplotypes.get(j).sequence;
                        if (s < sequence2.size() && !sequence1.get(s).equalsIgnoreCase(sequence2.get(s))){
                            polymorphic = true;
                        }
                    }
                    if (polymorphic){
                        locus.polymorphicSites++;
                    }
                }
            }

            results.add(locus.ID + "\t" + locus.nodes.size() + "\t" + locus.populations.size() + "\t" + (int) locus.length + "\t" + locus.haplotypes.size() + "\t" + (int) locus.polymorphicSites);
        }
        results.add("\t");

        externalMessage.add("End of summary statistics");
    }
}
