package jalmeto;

import java.util.ArrayList;

/**
 * A group of populations, as read from the groups file or built by the SAMOVA.
 */
public class Group {

    public int groupID;
    public String name;
    public ArrayList <Population> populations;
    public ArrayList <Node> nodes;
    public ArrayList <Population> permutPopulations;                                           //populations dealt to this group by the Fct permutation test

    /**
     * Lists start empty. locusGroups fills populations and nodes together, and each Fct
     * permutation replaces permutPopulations with a new list.
     */
    public Group(int groupID, String name){
        this.groupID = groupID;
        this.name = name;
        this.populations = new ArrayList <> ();
        this.nodes = new ArrayList <> ();
        this.permutPopulations = new ArrayList <> ();
    }
}
