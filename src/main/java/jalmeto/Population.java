package jalmeto;

import java.util.ArrayList;

/**
 * One sampled population of a locus, read from a line of the populations file.
 */
public class Population {

    public String popName;
    public int popID;
    public double[] position;                                                                  //position[0] = x, position[1] = y
    public int popDistanceIndex;                                                               //row and column in the distance matrices
    public ArrayList <Node> nodes;

    /**
     * position starts at (0, 0), and popDistanceIndex starts at 0, which is also the first matrix
     * row, until they are set.
     */
    public Population(String name, int id){
        this.popName = name;
        this.popID = id;
        this.position = new double[2];
        this.nodes = new ArrayList <> ();
    }
}
