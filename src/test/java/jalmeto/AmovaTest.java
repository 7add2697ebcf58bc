package jalmeto;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class AmovaTest {

    /**
     * Populations 0-2 and 3-5, in locus order, form the two groups.
     */
    private ArrayList<Group> twoGroups(Locus locus){
        ArrayList<Group> groups = new ArrayList<>();
        for (int g = 0; g < 2; g++){
            Group group = new Group(g + 1, "Group " + (g + 1));
            for (int i = 3 * g; i < 3 * g + 3; i++){
                group.populations.add(locus.populations.get(i));
            }
            groups.add(group);
        }
        return groups;
    }

    @Test
    public void permutationTestsSeparateStructureFromNone() throws Exception {
        InputFileReader input = new InputFileReader();
        new SummaryStatistics(input);
        Locus locus = input.loci.get(0);

        // The groups are the two clusters, whose populations differ a little within them
        double[] structured = new Amova().amova(0, locus, twoGroups(locus), locus.nodes, 1000);
        // Indices 3, 4 and 5 are the p-values of Fsc, Fst and Fct.
        assertTrue(structured[3] < 0.05);
        assertTrue(structured[4] < 0.05);
        // 10 of the 20 deals of six populations into two groups of three differ
        assertTrue(structured[5] < 0.2);

        // The copies of each cluster dealt among its populations: structure among groups only,
        // which a shuffle of nodes within groups keeps
        for (int j = 0; j < locus.nodes.size(); j++){
            // j / 12 picks the cluster and j % 3 one of its populations. For example, node 13 goes
            // to population 3 + 1 = 4.
            locus.nodes.get(j).currentPop = locus.populations.get(3 * (j / 12) + j % 3).popID;
        }
        double[] amongGroups = new Amova().amova(0, locus, twoGroups(locus), locus.nodes, 1000);
        // Nothing separates populations within a group, so Fsc is not significant, while Fst still
        // is.
        assertTrue(amongGroups[3] > 0.5);
        assertTrue(amongGroups[4] < 0.05);

        // Each population gets two copies of each cluster: no structure
        for (int j = 0; j < locus.nodes.size(); j++){
            // Over 24 nodes each population gets four copies, j and j + 6 from the first twelve
            // and two from the second.
            locus.nodes.get(j).currentPop = locus.populations.get(j % 6).popID;
        }
        double[] none = new Amova().amova(0, locus, twoGroups(locus), locus.nodes, 1000);
        assertTrue(none[3] > 0.5);
        assertTrue(none[4] > 0.5);
        assertTrue(none[5] > 0.3);
    }
}
