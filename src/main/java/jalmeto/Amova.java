/*
 * Runs a hierarchical analysis of molecular variance for one locus. amovaFstatistics splits
 * pairwise mismatch sums into three parts: among groups, among populations within groups, and
 * within populations. It turns these into variance components and the fixation indices Fsc, Fst
 * and Fct, and amova adds a permutation p-value for each index. Each permutation round gets a
 * reshuffled node or group list from Permutations and passes it back through amovaFstatistics,
 * with two boolean flags choosing which population field or list to read. The class keeps no
 * fields; every distance comes from locus.nodesMismatches, indexed by each node's
 * nodeMismatchesIndex.
 */
package jalmeto;

import java.util.ArrayList;

public class Amova {
    
    /**
     * Returns twelve values. Slots 0 to 2 hold the observed Fsc, Fst and Fct, slots 3 to 5 hold
     * their p-values in the same order, and slots 6 to 11 copy slots 3 to 8 of amovaFstatistics.
     * The observed statistics are computed once and serve as the threshold for all three tests.
     */
    public double[] amova(int h, Locus locus, ArrayList<Group> groups, ArrayList<Node> nodes, int numberOfPermutations){
        
        double [] Fstats = new double[12];
        double pvalFsc = 0, pvalFst = 0, pvalFct = 0;
        // With both flags false, nodes are placed by currentPop into the original population
        // lists, which gives the observed values.
        double[] Fstats0 = amovaFstatistics(locus, groups, nodes, false, false);
        double higherOrEqualValuesFsc = 0, higherOrEqualValuesFst = 0, higherOrEqualValuesFct =0;
        // permutation test for Fsc: nodes shuffled among populations within groups
        for (int i = 0; i < numberOfPermutations; i++){
            ArrayList<Node> permutationsNodes = new ArrayList<Node>();
            Permutations permutations = new Permutations();
            permutationsNodes.addAll(permutations.permutationsAMOVAFsc(nodes, groups));
            // permutPopID true makes amovaFstatistics place each node by its permutPopID field
            // against the original populations, so the assignment carried in that field is what
            // gets measured; only slot 0 (Fsc) is compared.
            double[] Fstats1 = amovaFstatistics(locus, groups, permutationsNodes, true, false);
            double permutationsFsc = Fstats1[0];
            // Counts permuted values at or above the observed one. Because the test is a negated
            // less-than, a NaN permuted value also counts.
            if(!(permutationsFsc < Fstats0[0]))higherOrEqualValuesFsc++;
        }
        
        if (numberOfPermutations>0) {
            // The p-value is the fraction of rounds that reached the observed value; for example,
            // 50 of 1000 rounds gives 0.05. With zero rounds it stays 0 instead of dividing by
            // zero.
            pvalFsc = higherOrEqualValuesFsc/ numberOfPermutations;
        }
        
        // permutation test for Fst: nodes shuffled among all populations
        for (int i = 0; i < numberOfPermutations; i++){
            
            ArrayList<Node> permutationsNodes = new ArrayList<Node>();
            Permutations permutations = new Permutations();
            permutationsNodes.addAll(permutations.permutationsGlobalGstNstFst(nodes));
            // Uses the same flag as the Fsc test, but reads slot 1 (Fst) of the result.
            double[] Fstats2 = amovaFstatistics(locus, groups, permutationsNodes, true, false);
            double permutationsFst = Fstats2[1];
            if(!(permutationsFst < Fstats0[1]))higherOrEqualValuesFst++;
        }
        
        if (numberOfPermutations>0) {
            pvalFst = higherOrEqualValuesFst/ numberOfPermutations;
        }
        
        // permutation test for Fct: populations shuffled among groups
        for (int i = 0; i < numberOfPermutations; i++){
            ArrayList<Group> permutationsGroups = new ArrayList<Group>();
            Permutations permutations = new Permutations();
            permutationsGroups.addAll(permutations.permutationsAMOVAFct(groups));
            // Here the node list is unchanged and the second flag makes each group's
            // permutPopulations list supply the population names and IDs. Only the
            // population-to-group layout differs from the observed run, and slot 2 (Fct) is
            // compared.
            double[] Fstats3 = amovaFstatistics(locus, permutationsGroups, nodes, false, true);
            double permutationsFct = Fstats3[2];
            if(!(permutationsFct < Fstats0[2]))higherOrEqualValuesFct++;
        }
        
 
        if (numberOfPermutations>0) {
            pvalFct = higherOrEqualValuesFct/ numberOfPermutations;
        }
        

        // Slots are filled in pairs so that each p-value sits three places after its statistic:
        // Fsc at 0 and 3, Fst at 1 and 4, Fct at 2 and 5.
        Fstats[0] = Fstats0[0];
        Fstats[3] = pvalFsc;
        Fstats[1] = Fstats0[1];
        Fstats[4] = pvalFst;
        Fstats[2] = Fstats0[2];
        Fstats[5] = pvalFct;
        // Slots 6 to 11 receive, in order: Ob, Ob + Oc, Oa + Ob, the total O, Oa, and the total O
        // again.
        Fstats[6] = Fstats0[3];
        Fstats[7] = Fstats0[4];
        Fstats[8] = Fstats0[5];
        Fstats[9] = Fstats0[6];
        Fstats[10] = Fstats0[7];
        Fstats[11] = Fstats0[8];

        return Fstats;
    } 

    /**
     * Computes Fsc, Fst and Fct plus six variance terms for one arrangement of nodes. permutPopID
     * takes precedence and matches nodes by permutPopID; otherwise permutPopArrayListInGroups
     * chooses between permutPopulations and populations, matching on currentPop. G - 1, P - G, N -
     * P and every population size act as divisors. In double arithmetic a zero divisor gives
     * infinity or NaN rather than an exception, so meaningful output needs at least two groups,
     * more populations than groups, more nodes than populations and no empty population.
     */
    public double[] amovaFstatistics(Locus locus, ArrayList<Group> groups0, ArrayList<Node> nodes0, boolean permutPopID, boolean permutPopArrayListInGroups){
        
        double numberOfNodes; 
        double numberOfPopulations;
        double SSDwp, ssdwp, SSDapwg, SSDapwg1, SSDapwg2, SSDag1, SSDag2, ssdag2, SSDag;
        double N,P,G,Nk,Nk2,a;
        double Sg1, Sg2, Sg3;
        double Ng;
        double Fsc = 0.0, Fst = 0.0, Fct = 0.0, O, Oa, Ob, Oc;
        double n, nPrime, nPrimePrime;
        double MSDwp, MSDapwg, MSDag;
        double [] Fstats = new double[9];
        
            ArrayList<Group> groups = new ArrayList<Group>();
            // Holds only nodes that matched some population, in group and population order. A node
            // whose ID matches no population is left out of N and out of the among-group total.
            ArrayList<Node> nodes = new ArrayList<Node>();

            numberOfNodes = 0; 
            numberOfPopulations = 0;
 
            // rebuild groups and populations, assigning nodes by their (possibly permuted) population ID
            for(int g=0; g < groups0.size(); g++) {
                
                Group group = new Group(groups0.get(g).groupID, groups0.get(g).name);
                
                for(int i=0; i < groups0.get(g).populations.size(); i++) {

                    // Each population is rebuilt as a new object holding node references, so the
                    // caller's population lists are read but not added to.
                    if (permutPopID) {
                    
                        Population population = new Population(groups0.get(g).populations.get(i).popName, groups0.get(g).populations.get(i).popID);

                        for(int j=0; j < nodes0.size(); j++) {
                            if (population.popID == nodes0.get(j).permutPopID) {
                                population.nodes.add(nodes0.get(j));
                                nodes.add(nodes0.get(j));
                            }
                        }
                        
                        group.populations.add(population);
                        numberOfNodes=numberOfNodes + population.nodes.size();
                        numberOfPopulations++;
                        
                    } else {
                        if(permutPopArrayListInGroups) {

                            // Names and IDs come from permutPopulations at index i, but the loop
                            // bound is populations.size(), so permutPopulations must have at least
                            // that many entries.
                            Population population = new Population(groups0.get(g).permutPopulations.get(i).popName, groups0.get(g).permutPopulations.get(i).popID);
                            
                            for(int j=0; j < nodes0.size(); j++) {
                                if (population.popID == nodes0.get(j).currentPop) {
                                    population.nodes.add(nodes0.get(j));
                                    nodes.add(nodes0.get(j));
                                }
                            }
                            
                            group.populations.add(population);
                            numberOfNodes=numberOfNodes + population.nodes.size();
                            numberOfPopulations++;

                        } else {
                            
                            Population population = new Population(groups0.get(g).populations.get(i).popName, groups0.get(g).populations.get(i).popID);

                            for(int j=0; j < nodes0.size(); j++) {
                                if (population.popID == nodes0.get(j).currentPop) {
                                    population.nodes.add(nodes0.get(j));
                                    nodes.add(nodes0.get(j));
                                }
                            }

                            group.populations.add(population);
                            numberOfNodes=numberOfNodes + population.nodes.size();
                            numberOfPopulations++;

                        }
                    }
                } 
                
                groups.add(group);
                
            }
            
            N = numberOfNodes;
            P = numberOfPopulations;
            // G counts every input group, including one whose populations received no nodes.
            G = groups0.size();
            
            SSDwp = 0;
            ssdwp = 0;
            
            // sum of squared deviations within populations
            for(int g=0; g < groups.size(); g++) {
                for(int i=0; i < groups.get(g).populations.size(); i++) {
                    ssdwp = 0;
                    for(int j=0; j < groups.get(g).populations.get(i).nodes.size(); j++) {
                        for(int k=0; k < groups.get(g).populations.get(i).nodes.size(); k++) {
                            ssdwp += locus.nodesMismatches[groups.get(g).populations.get(i).nodes.get(j).nodeMismatchesIndex][groups.get(g).populations.get(i).nodes.get(k).nodeMismatchesIndex];
                        }
                    }
                    // Summing the matrix over all ordered pairs counts each pair twice, so
                    // dividing by 2n gives the unordered-pair sum over n when the matrix is
                    // symmetric with a zero diagonal. For example, three nodes with pairwise
                    // values 1, 2 and 3 give 12 / 6 = 2.
                    SSDwp += ssdwp / (2 * groups.get(g).populations.get(i).nodes.size());
                }
            }
            
            // sum of squared deviations among populations within groups
            SSDapwg = 0;
            // For each group, the SSD of all its nodes pooled, minus the sum of its populations'
            // own SSDs, leaves the part due to differences among populations in that group.
            for(int g=0; g < groups.size(); g++) {
                
                SSDapwg1 = 0;
                SSDapwg2 = 0;
                Nk2 = 0;
                
                for(int i=0; i < groups.get(g).populations.size(); i++) {

                    for(int j=0; j < groups.get(g).populations.get(i).nodes.size(); j++) {
                        for(int k=0; k < groups.get(g).populations.size(); k++) {
                            for(int l=0; l < groups.get(g).populations.get(k).nodes.size(); l++) {
                                SSDapwg1 += locus.nodesMismatches[groups.get(g).populations.get(i).nodes.get(j).nodeMismatchesIndex][groups.get(g).populations.get(k).nodes.get(l).nodeMismatchesIndex];
                            }
                        }
                        
                    }

                    // Nk2 builds up twice the group's node count; it is the divisor for the pooled
                    // sum, in the same halving form as the within-population SSD.
                    Nk2 += 2 * groups.get(g).populations.get(i).nodes.size();
                    a= 0;
                    
                    for(int j=0; j < groups.get(g).populations.get(i).nodes.size(); j++) {
                        for(int k=0; k < groups.get(g).populations.get(i).nodes.size(); k++) {
                            a +=locus.nodesMismatches[groups.get(g).populations.get(i).nodes.get(j).nodeMismatchesIndex][groups.get(g).populations.get(i).nodes.get(k).nodeMismatchesIndex];
                        }
                    }
                    // Recomputes the within-population term already summed into SSDwp, restricted
                    // to this group.
                    SSDapwg2 += a / (2 * groups.get(g).populations.get(i).nodes.size());
                }
                SSDapwg1 /= Nk2;
                SSDapwg += (SSDapwg1 - SSDapwg2);
            }
            
            // sum of squared deviations among groups
            SSDag = 0;
            SSDag2 = 0;
            SSDag1 = 0;
            
            // The total SSD runs over every collected node: the ordered-pair sum divided by 2N.
            for(int i=0; i < nodes.size(); i++) {
                for(int j=0; j < nodes.size(); j++) {
                    SSDag1 += locus.nodesMismatches[nodes.get(i).nodeMismatchesIndex][nodes.get(j).nodeMismatchesIndex];
                }
            }
            SSDag1 /= 2 * N;
            
            // SSDag2 adds up each group's pooled SSD, so the total minus SSDag2 is the variation
            // between groups.
            for(int g=0; g < groups.size(); g++) {
                
                Nk2 = 0;
                ssdag2 = 0;
                
                for(int i=0; i < groups.get(g).populations.size(); i++) {
                    
                    for(int j=0; j < groups.get(g).populations.get(i).nodes.size(); j++) {
                        for(int k=0; k < groups.get(g).populations.size(); k++) {
                            for(int l=0; l < groups.get(g).populations.get(k).nodes.size(); l++) {
                                ssdag2 +=locus.nodesMismatches[groups.get(g).populations.get(i).nodes.get(j).nodeMismatchesIndex][groups.get(g).populations.get(k).nodes.get(l).nodeMismatchesIndex];
                            }
                        }
                    }
                    Nk2 += 2 * groups.get(g).populations.get(i).nodes.size();
                }
                
                SSDag2 += ssdag2 / Nk2;
            }
            SSDag = SSDag1 - SSDag2;
            
            // Each mean squared deviation is an SSD divided by its degrees of freedom: N - P, P -
            // G and G - 1.
            MSDwp = SSDwp / (N - P);  
            MSDapwg = SSDapwg / (P - G);
            MSDag = SSDag / (G - 1);
            
            Sg1 = 0;
            Sg2 = 0;
            Sg3 = 0;
            
            // Sg1 sums Nk²/Ng within each group, Sg2 sums Nk²/N over all populations, and Sg3 sums
            // Ng²/N over groups. These feed the sample-size coefficients below.
            for(int g=0; g < groups.size(); g++) {
                Ng = 0;
                for(int i=0; i < groups.get(g).populations.size(); i++) {
                    Ng +=  groups.get(g).populations.get(i).nodes.size();
                }
                for(int i=0; i < groups.get(g).populations.size(); i++) {
                    Nk = groups.get(g).populations.get(i).nodes.size();
                    Sg1 =  Sg1 + (Nk * Nk) /Ng;
                }
               
                for(int i=0; i < groups.get(g).populations.size(); i++) {
                    Nk = groups.get(g).populations.get(i).nodes.size();
                    Sg2 =  Sg2 + (Nk * Nk) /N;
                }
                Sg3 = Sg3 + (Ng * Ng)/N;
            }
            
            // Example with two groups, each holding two populations of two nodes: N = 8, P = 4, G
            // = 2, Sg1 = 4, Sg2 = 2 and Sg3 = 4. That gives n = 2, nPrime = 2 and nPrimePrime = 4.
            n = (N - Sg1) / (P - G);
            nPrime = (Sg1 - Sg2) / (G - 1);
            nPrimePrime = (N - Sg3) / (G - 1);
            
            // variance components
            Oc = MSDwp;
            // Components are solved top-down. The within-population one is the mean square itself;
            // the among-population one subtracts it and divides by n; the among-group one
            // subtracts both, weighting Ob by nPrime, and divides by nPrimePrime.
            Ob = (MSDapwg - Oc) / n;
            Oa = (MSDag - (nPrime * Ob) - Oc) / nPrimePrime;
            O = Oa + Ob + Oc;
            // Nothing clamps the components, so a negative estimate passes through unchanged and
            // the indices can fall outside 0 to 1.
            Fsc=Ob / (Ob + Oc);
            Fst = (Oa + Ob) / O;
            Fct = Oa / O;

            Fstats[0] = Fsc;
            Fstats[1] = Fst;
            Fstats[2] = Fct;
            Fstats[3] = Ob;
            Fstats[4] = Ob + Oc;
            Fstats[5] = Oa + Ob;
            Fstats[6] = O;
            Fstats[7] = Oa;
            Fstats[8] = O;
            
        return Fstats;
    
    }
}
