package jalmeto;

import java.util.ArrayList;

/**
 * One gene copy read from a Phylip line of a locus.
 */
public class Node {

    public String nodeName;                                                                                                                                                                             
    public int nodeID;                                                                                                                                                                              
    public int nodeMismatchesIndex;                                                                                                                                                                                                                                 
    public String popName;                                                                                                                                                                             
    public int currentPop;                                                                                                                                                                                 
    public String finalSequence;                                                                       
    public ArrayList <String> sequence; 

    public int permutPopID;                                                                    
    public int haplotypeID;                                                                    
    public String haplotypeIDString;
    public boolean useOfHaplotypeID;

    /**
     * name1 is the node name, x the line index in the Phylip file, name2 the population name, and
     * y that population's popID, or 0 if none matched.
     */
    public Node (String name1,int x, String name2, int y){
        this.nodeName = name1;
        this.nodeID = x;
        this.popName = name2;
        this.currentPop = y;

        // Haplotype IDs stay unused until this is set to true.
        this.useOfHaplotypeID = false;
    }
}
