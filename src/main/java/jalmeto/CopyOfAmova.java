/*
 * Estimates, for one locus, how pairwise mismatch variation splits among groups, among populations
 * within groups and within populations, and reports Fsc, Fst and Fct with a permutation p-value
 * for each. amova computes the observed indices once through amovaFstatistics. It then runs three
 * separate permutation loops, each taking a rearranged node or group list from a fresh
 * Permutations object and recomputing the indices with flags that choose how nodes are placed.
 * Distances are read from locus.nodesMismatches through each node's nodeMismatchesIndex, and no
 * fields are shared between calls.
 */
package jalmeto;

import java.util.ArrayList;

public class CopyOfAmova {
    
    /**
     * Returns six values: slots 0 to 2 hold the observed Fsc, Fst and Fct, and slots 3 to 5 hold
     * the matching p-values.
     */
    public double[] amova(int h, Locus locus, ArrayList<Group> groups, ArrayList<Node> nodes, int numberOfPermutations){
        
        double [] Fstats = new double[6];
        double pvalFsc = 0, pvalFst = 0, pvalFct = 0;
        // With no permutation flag set, nodes go to populations by currentPop, which yields the
        // reference values every permuted round is measured against.
        double[] Fstats0 = amovaFstatistics(locus, groups, nodes, false, false);
        double higherOrEqualValuesFsc = 0, higherOrEqualValuesFst = 0, higherOrEqualValuesFct =0;
        // permutation test for Fsc: nodes shuffled among populations within groups
        for (int i = 0; i < numberOfPermutations; i++){
            ArrayList<Node> permutationsNodes = new ArrayList<Node>();
            Permutations permutations = new Permutations();
            permutationsNodes.addAll(permutations.permutationsAMOVAFsc(nodes, groups));
            // With permutPopID true, each node's permutPopID decides its population while groups
            // keep their original populations; slot 0 of the result is Fsc.
            double[] Fstats1 = amovaFstatistics(locus, groups, permutationsNodes, true, false);
            double permutationsFsc = Fstats1[0];
            // The negated less-than counts ties and values above the observed one, and also counts
            // a NaN permuted value.
            if(!(permutationsFsc < Fstats0[0]))higherOrEqualValuesFsc++;
        }
        
        if (numberOfPermutations>0) {
            // The p-value is the share of rounds reaching the observed value; for example, 20 of
            // 200 gives 0.1. If no rounds were asked for, the p-value stays 0.
            pvalFsc = higherOrEqualValuesFsc/ numberOfPermutations;
        }
        
        // permutation test for Fst: nodes shuffled among all populations
        for (int i = 0; i < numberOfPermutations; i++){
            
            ArrayList<Node> permutationsNodes = new ArrayList<Node>();
            Permutations permutations = new Permutations();
            permutationsNodes.addAll(permutations.permutationsGlobalGstNstFst(nodes));
            // The same node placement rule as the Fsc test, but here slot 1 (Fst) is compared.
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
            // The original nodes are kept and each group's permutPopulations list supplies the
            // population names and IDs, so only the grouping of populations changes; slot 2 (Fct)
            // is compared.
            double[] Fstats3 = amovaFstatistics(locus, permutationsGroups, nodes, false, true);
            double permutationsFct = Fstats3[2];
            if(!(permutationsFct < Fstats0[2]))higherOrEqualValuesFct++;
        }
        
 
        if (numberOfPermutations>0) {
            pvalFct = higherOrEqualValuesFct/ numberOfPermutations;
        }
        

        // Each p-value sits three slots after its statistic.
        Fstats[0] = Fstats0[0];
        Fstats[3] = pvalFsc;
        Fstats[1] = Fstats0[1];
        Fstats[4] = pvalFst;
        Fstats[2] = Fstats0[2];
        Fstats[5] = pvalFct;

        return Fstats;
    } 

    /**
     * Returns Fsc, Fst and Fct for one node arrangement. permutPopID is checked first and matches
     * nodes on permutPopID; otherwise permutPopArrayListInGroups picks the permutPopulations or
     * populations list, and nodes match on currentPop. The divisors G - 1, P - G, N - P, Ng and
     * each population size must be non-zero for finite results, since double division by zero
     * gives infinity or NaN.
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
        double [] Fstats = new double[3];
        
            ArrayList<Group> groups = new ArrayList<Group>();
            // Gathers only nodes that landed in some population; nodes matching no population ID
            // add nothing to N or to the among-group sum.
            ArrayList<Node> nodes = new ArrayList<Node>();
            numberOfNodes = 0; 
            numberOfPopulations = 0;
 
            // rebuild groups and populations, assigning nodes by their (possibly permuted) population ID
            for(int g=0; g < groups0.size(); g++) {
                
                Group group = new Group(groups0.get(g).groupID, groups0.get(g).name);
                
                for(int i=0; i < groups0.get(g).populations.size(); i++) {

                    // New Population and Group objects are built here, so the caller's population
                    // lists are only read.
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
                            // The index i runs up to populations.size() but reads
                            // permutPopulations, so that list needs at least as many entries.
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
            // G is the input group count, whether or not a group's populations received nodes.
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
                    // The ordered-pair sum counts each pair twice, so dividing by 2n equals the
                    // unordered-pair sum over n for a symmetric matrix with a zero diagonal. For
                    // example, nodes with pairwise values 1, 1 and 4 give 12 / 6 = 2.
                    SSDwp += ssdwp / (2 * groups.get(g).populations.get(i).nodes.size());
                }
            }
            
            // sum of squared deviations among populations within groups
            SSDapwg = 0;
            // Each group contributes its pooled SSD minus its populations' SSDs, which is the
            // spread among populations inside that group.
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

                    // Nk2 is twice the group's node total and divides the pooled ordered-pair sum.
                    Nk2 += 2 * groups.get(g).populations.get(i).nodes.size();
                    a= 0;
                    
                    for(int j=0; j < groups.get(g).populations.get(i).nodes.size(); j++) {
                        for(int k=0; k < groups.get(g).populations.get(i).nodes.size(); k++) {
                            a +=locus.nodesMismatches[groups.get(g).populations.get(i).nodes.get(j).nodeMismatchesIndex][groups.get(g).populations.get(i).nodes.get(k).nodeMismatchesIndex];
                        }
                    }
                    SSDapwg2 += a / (2 * groups.get(g).populations.get(i).nodes.size());
                }
                SSDapwg1 /= Nk2;
                SSDapwg += (SSDapwg1 - SSDapwg2);
            }
            
            // sum of squared deviations among groups
            SSDag = 0;
            SSDag2 = 0;
            SSDag1 = 0;
            
            for(int i=0; i < nodes.size(); i++) {
                for(int j=0; j < nodes.size(); j++) {
                    SSDag1 += locus.nodesMismatches[nodes.get(i).nodeMismatchesIndex][nodes.get(j).nodeMismatchesIndex];
                }
            }
            // Total SSD over all collected nodes, in the same halved ordered-pair form.
            SSDag1 /= 2 * N;
            
            // Subtracting every group's pooled SSD from the total leaves the among-group SSD.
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
            
            // Degrees of freedom are N - P, P - G and G - 1 for the three levels.
            MSDwp = SSDwp / (N - P);  
            MSDapwg = SSDapwg / (P - G);
            MSDag = SSDag / (G - 1);
            
            Sg1 = 0;
            Sg2 = 0;
            Sg3 = 0;
            
            // Sg1, Sg2 and Sg3 are weighted sums of squared population and group sizes that set
            // the coefficients n, nPrime and nPrimePrime.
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
            
            // Example with groups of populations sized {3, 1} and {2, 2}: N = 8, P = 4, G = 2.
            // Then Sg1 = 2.5 + 2 = 4.5, Sg2 = 18 / 8 = 2.25 and Sg3 = 4, so n = 1.75, nPrime =
            // 2.25 and nPrimePrime = 4.
            n = (N - Sg1) / (P - G);
            nPrime = (Sg1 - Sg2) / (G - 1);
            nPrimePrime = (N - Sg3) / (G - 1);
            
            // variance components
            Oc = MSDwp;
            // Each component subtracts the lower levels from its mean square and divides by its
            // size coefficient. Nothing keeps the results non-negative, so the indices may leave
            // the 0 to 1 range.
            Ob = (MSDapwg - Oc) / n;
            Oa = (MSDag - (nPrime * Ob) - Oc) / nPrimePrime;
            O = Oa + Ob + Oc;
            Fsc=Ob / (Ob + Oc);
            Fst = (Oa + Ob) / O;
            Fct = Oa / O;

            Fstats[0] = Fsc;
            Fstats[1] = Fst;
            Fstats[2] = Fct;
            
        return Fstats;
    
    }
}
