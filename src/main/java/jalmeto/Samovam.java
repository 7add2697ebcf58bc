/*
 * Builds one list of all populations met across the loci and a neighbour matrix that joins every
 * locus's Delaunay links. Then, for each K from the minimum to the maximum, it runs several
 * repetitions of a random spatial partition followed by single-population moves, keeping any move
 * that does not lower the mean Fct. A partition is an int array indexed like populations, holding
 * group numbers 0 to K-1, or -1 while it is being built. locusGroups turns it into the Group lists
 * each locus's AMOVA needs, keeping only that locus's populations. The best partition per K is
 * written to results with a full AMOVA per locus, permutation p-values included.
 */
package jalmeto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Multi-locus SAMOVA: for each number of groups K, searches the partition of the sampled
 * populations into K groups of geographical neighbours that maximises the mean Fct over the loci.
 */
public class Samovam {

    /**
     * Output lines in order: a title, then for each K its Fct, one row per group and one row per
     * locus.
     */
    public ArrayList <String> results = new ArrayList <>();
    public ArrayList <String> externalMessage = new ArrayList <>();

    public ArrayList <Population> populations = new ArrayList <>();                          //populations sampled at one locus at least, known by popID
    public int[][] neighbours;                                                                 //neighbours[i][j] = 1 if the Delaunay matrix of a locus links populations i and j

    public InputFileReader input;
    /**
     * One generator serves both the seeding of partitions and the choice of moves.
     */
    public Random random = new Random();

    public Samovam(InputFileReader input){
        this.input = input;

        // Populations of all loci
        for (int l = 0; l < input.loci.size(); l++){
            for (int i = 0; i < input.loci.get(l).populations.size(); i++){
                if (populationIndex(input.loci.get(l).populations.get(i).popID) < 0){
                    populations.add(input.loci.get(l).populations.get(i));
                }
            }
        }

        // Neighbours of all loci
        neighbours = new int[populations.size()][populations.size()];
        for (int l = 0; l < input.loci.size(); l++){
            Locus locus = input.loci.get(l);
            for (int i = 0; i < locus.populations.size(); i++){
                for (int j = 0; j < locus.populations.size(); j++){
                    if (locus.delaunayTriangulation[i][j] == 1){
                        neighbours[populationIndex(locus.populations.get(i).popID)][populationIndex(locus.populations.get(j).popID)] = 1;
                    }
                }
            }
        }

        results.add("Multi-locus SAMOVA");
        results.add("\t");

        for (int K = (int) input.minimumNumberOfSamovaGroups; K <= (int) input.maximumNumberOfSamovaGroups; K++){

            // K must be below the population count: with 6 populations K = 5 runs and K = 6 is
            // skipped with a message, and randomPartition needs at least K populations to seed.
            if (K >= populations.size()){
                externalMessage.add("SAMOVA : K=" + K + " requires more than " + K + " sampled populations.");
                continue;
            }

            // bestPartition stays null until the first repetition ends, so the first result is
            // always taken, even with a negative Fct, whatever the starting 0 of bestFct.
            int[] bestPartition = null;
            double bestFct = 0;

            for (int r = 0; r < (int) input.numberOfSamovaRepetitions; r++){
                int[] partition = randomPartition(K);
                double Fct = multiLocusFct(partition, K);

                // Hill climb: each iteration tries one move and stops early once no population can
                // move.
                for (int t = 0; t < (int) input.numberOfSamovaIterations; t++){
                    // Populations that can move: with a neighbour in another group, and not alone in their group
                    ArrayList <Integer> movable = new ArrayList <>();
                    for (int i = 0; i < populations.size(); i++){
                        int groupSize = 0;
                        for (int j = 0; j < populations.size(); j++){
                            if (partition[j] == partition[i]) groupSize++;
                        }
                        // Requiring a group size above 1 means a move never empties a group, so
                        // all K groups seeded by randomPartition stay non-empty. Requiring a
                        // neighbour in another group means a population only ever joins a group it
                        // borders.
                        if (groupSize > 1 && otherGroupNeighbours(i, partition).size() > 0){
                            movable.add(i);
                        }
                    }
                    if (movable.isEmpty()) break;

                    int i = movable.get(random.nextInt(movable.size()));
                    ArrayList <Integer> others = otherGroupNeighbours(i, partition);
                    int oldGroup = partition[i];
                    // Joins the group of one of its other-group neighbours, chosen at random;
                    // oldGroup allows the undo.
                    partition[i] = partition[others.get(random.nextInt(others.size()))];
                    double newFct = multiLocusFct(partition, K);
                    // Ties are accepted, so the search can walk across moves of equal Fct instead
                    // of stopping on them.
                    if (newFct >= Fct){
                        Fct = newFct;
                    }
                    else{
                        partition[i] = oldGroup;
                    }
                }

                // partition is a new array each repetition, so keeping the reference is enough;
                // strict > keeps the earliest of equal-scoring repetitions.
                if (bestPartition == null || Fct > bestFct){
                    bestPartition = partition;
                    bestFct = Fct;
                }
            }

            // Output of the best partition
            results.add("K = " + K);
            results.add("Multi-locus Fct :\t" + bestFct);
            for (int g = 0; g < K; g++){
                String row = "Group " + (g + 1) + " :\t";
                for (int i = 0; i < populations.size(); i++){
                    // Each name is followed by a tab, so a row ends in a tab, e.g. "Group 1
                    // :\tA1\tA2\tA3\t".
                    if (bestPartition[i] == g) row = row + populations.get(i).popName + "\t";
                }
                results.add(row);
            }
            results.add("Locus\tFsc\tp-value\tFst\tp-value\tFct\tp-value");
            for (int l = 0; l < input.loci.size(); l++){
                Locus locus = input.loci.get(l);
                // Full AMOVA with permutation tests; the values at indexes 0 to 2 are written as
                // Fsc, Fst and Fct, and their p-values come from indexes 3 to 5.
                double[] Fstats = new Amova().amova(K, locus, locusGroups(locus, bestPartition, K), locus.nodes, (int) input.permutationsAMOVA);
                results.add(locus.ID + "\t" + Fstats[0] + "\t" + Fstats[3] + "\t" + Fstats[1] + "\t" + Fstats[4] + "\t" + Fstats[2] + "\t" + Fstats[5]);
            }
            results.add("\t");
        }

        externalMessage.add("End of multi-locus SAMOVA analysis");
    }

    // Index in populations of the population with this popID, or -1
    public int populationIndex(int popID){
        // Linear search, called inside the nested loops of the constructor and locusGroups, so its
        // cost grows with the population count.
        for (int i = 0; i < populations.size(); i++){
            if (populations.get(i).popID == popID) return i;
        }
        return -1;
    }

    // Neighbours of population i that are placed in a group other than its own
    public ArrayList <Integer> otherGroupNeighbours(int i, int[] partition){
        ArrayList <Integer> others = new ArrayList <>();
        for (int j = 0; j < populations.size(); j++){
            // partition[j] != -1 skips unplaced populations. For an unplaced i (partition[i] ==
            // -1) the test reduces to every placed neighbour, which is how randomPartition finds
            // populations to grow into.
            if (neighbours[i][j] == 1 && partition[j] != -1 && partition[j] != partition[i]){
                others.add(j);
            }
        }
        return others;
    }

    // K random seeds grown through neighbours; a population that no neighbour reaches joins a random group
    public int[] randomPartition(int K){
        // All start at -1 (unplaced); the shuffled order picks K distinct seeds, seed g getting
        // group g, so every group begins non-empty.
        int[] partition = new int[populations.size()];
        ArrayList <Integer> order = new ArrayList <>();
        for (int i = 0; i < populations.size(); i++){
            partition[i] = -1;
            order.add(i);
        }
        Collections.shuffle(order, random);
        for (int g = 0; g < K; g++){
            partition[order.get(g)] = g;
        }

        boolean grown = true;
        // Each pass places one unplaced population that borders a placed one, in the group of one
        // of those placed neighbours chosen at random, until no unplaced population borders a
        // placed one.
        while (grown){
            grown = false;
            ArrayList <Integer> reached = new ArrayList <>();
            for (int i = 0; i < populations.size(); i++){
                if (partition[i] == -1 && otherGroupNeighbours(i, partition).size() > 0){
                    reached.add(i);
                }
            }
            if (reached.size() > 0){
                int i = reached.get(random.nextInt(reached.size()));
                ArrayList <Integer> placed = otherGroupNeighbours(i, partition);
                partition[i] = partition[placed.get(random.nextInt(placed.size()))];
                grown = true;
            }
        }

        for (int i = 0; i < populations.size(); i++){
            // Populations with no path of neighbours to any seed, such as an isolated population,
            // are still -1 after the growth and get a uniformly random group.
            if (partition[i] == -1) partition[i] = random.nextInt(K);
        }
        return partition;
    }

    // The groups of a locus: its own populations, leaving out a group with none sampled there
    public ArrayList <Group> locusGroups(Locus locus, int[] partition, int K){
        ArrayList <Group> groups = new ArrayList <>();
        for (int g = 0; g < K; g++){
            Group group = new Group(g + 1, "Group " + (g + 1));
            for (int i = 0; i < locus.populations.size(); i++){
                // Looks up each of the locus's populations in the global list; a population not
                // sampled at the locus is simply absent from its groups.
                if (partition[populationIndex(locus.populations.get(i).popID)] == g){
                    group.populations.add(locus.populations.get(i));
                    group.nodes.addAll(locus.populations.get(i).nodes);
                }
            }
            // Group IDs follow g + 1 even when a group is skipped, so a locus with nothing in
            // group 2 of 3 gets groups numbered 1 and 3.
            if (group.populations.size() > 0) groups.add(group);
        }
        return groups;
    }

    // Mean Fct over the loci
    public double multiLocusFct(int[] partition, int K){
        double sum = 0;
        for (int l = 0; l < input.loci.size(); l++){
            Locus locus = input.loci.get(l);
            // Index 2 of the statistics array is the value written under Fct in the per-locus
            // output; the groups depend on the partition, while the node list is the whole locus.
            sum += new Amova().amovaFstatistics(locus, locusGroups(locus, partition, K), locus.nodes, false, false)[2];
        }
        // Each locus weighs the same whatever its copy count: Fct values 0.8 and 0.6 give 0.7.
        return sum / input.loci.size();
    }
}
