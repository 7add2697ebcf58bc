/*
 * Represents one sequence read from a Phylip line: its name, its line-based ID, the population it
 * belongs to, and its sequence both as the full string and as a list of single characters.
 */
package jalmeto;

import java.util.ArrayList;

public class Node {

    public String nodeName;                                                                                                                                                                             
    public int nodeID;                                                                                                                                                                              
    public int nodeMismatchesIndex;                                                                                                                                                                                                                                 
    public String popName;                                                                                                                                                                             
    /**
     * Holds the popID of the population named popName, or 0 when none matched; the reader compares
     * this value with popID to place the node.
     */
    public int currentPop;                                                                                                                                                                                 
    /**
     * finalSequence is the whole sequence field of the line, and sequence holds the same text
     * split into single characters.
     */
    public String finalSequence;                                                                       
    public ArrayList <String> sequence; 

    public int permutPopID;                                                                    
    public int haplotypeID;                                                                    
    public String haplotypeIDString;
    public boolean useOfHaplotypeID;

    /**
     * nodeID is the line index in the Phylip file, and popID the popID of the population named
     * popName, or 0 if none matched.
     */
    public Node (String nodeName,int nodeID, String popName, int popID){
        this.nodeName = nodeName;
        this.nodeID = nodeID;
        this.popName = popName;
        this.currentPop = popID;

        // Only useOfHaplotypeID is set here; the other haplotype fields keep their Java defaults.
        this.useOfHaplotypeID = false;
    }
}
