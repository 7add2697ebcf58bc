package jalmeto;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Random permutations for the AMOVA tests. Nodes get a permuted population in permutPopID, and
 * groups get permuted populations in permutPopulations.
 */
public class Permutations {

    // Nodes shuffled among all populations
    public ArrayList<Node> permutationsGlobalGstNstFst(ArrayList<Node> nodes){
        shufflePopulations(nodes);
        return nodes;
    }

    // Nodes shuffled among the populations of their own group
    public ArrayList<Node> permutationsAMOVAFsc(ArrayList<Node> nodes, ArrayList<Group> groups){
        // A node whose currentPop is in no group is never shuffled, so its permutPopID keeps
        // whatever value it held before.
        for (int g = 0; g < groups.size(); g++){
            ArrayList<Node> groupNodes = new ArrayList<>();
            for (int i = 0; i < nodes.size(); i++){
                for (int j = 0; j < groups.get(g).populations.size(); j++){
                    // Nodes are matched by currentPop, not permutPopID, so every permutation
                    // starts from the observed placement rather than from the previous shuffle.
                    if (nodes.get(i).currentPop == groups.get(g).populations.get(j).popID){
                        groupNodes.add(nodes.get(i));
                    }
                }
            }
            // Each node's permutPopID stays within its group's populations, and each population
            // keeps its node count within that group.
            shufflePopulations(groupNodes);
        }
        return nodes;
    }

    // Populations shuffled among groups, each group keeping its number of populations
    public ArrayList<Group> permutationsAMOVAFct(ArrayList<Group> groups){
        ArrayList<Population> populations = new ArrayList<>();
        for (int g = 0; g < groups.size(); g++){
            populations.addAll(groups.get(g).populations);
        }
        Collections.shuffle(populations);
        int k = 0;
        // Populations are dealt back in the same group order and sizes, so each one is dealt
        // exactly once. Two groups of three get shuffled items 0-2 and 3-5.
        for (int g = 0; g < groups.size(); g++){
            // A new list is assigned rather than the old one cleared, so a caller still holding
            // the old list keeps the previous deal.
            groups.get(g).permutPopulations = new ArrayList<>();
            for (int i = 0; i < groups.get(g).populations.size(); i++){
                groups.get(g).permutPopulations.add(populations.get(k));
                k++;
            }
        }
        return groups;
    }

    // Gives each node the currentPop of the same list, taken in a random order
    private void shufflePopulations(ArrayList<Node> nodes){
        ArrayList<Integer> popIDs = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++){
            popIDs.add(nodes.get(i).currentPop);
        }
        // Only the order changes, so each popID keeps its count. For example, [1, 1, 2] may become
        // [2, 1, 1].
        Collections.shuffle(popIDs);
        for (int i = 0; i < nodes.size(); i++){
            nodes.get(i).permutPopID = popIDs.get(i);
        }
    }
}
