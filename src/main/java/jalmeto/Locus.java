/*
 * Holds the data for one locus: the populations and user groups loaded by the reader, the Delaunay
 * adjacency matrix, and fields for statistics and their p-values, which the reader does not set.
 */
package jalmeto;

import java.util.ArrayList;

public class Locus {

    /**
     * Numbered from 1 by the reader (loop index plus one); the value 1 triggers the printout of
     * the first locus's triangulation.
     */
    public int ID;                                                                         
    public double length;
    /**
     * Set to -1 by the constructor.
     */
    public double ploidy;

    /**
     * The constructor leaves this null; the reader attaches nodes to populations instead.
     */
    public ArrayList <Node> nodes;
    public ArrayList <Population> populations;
    public ArrayList <Group> userGroups;

    public int[][] delaunayTriangulation;                  //delaunayTriangulation[i][j] = 1 if the populations i and j have common edges in the Delaunay triangulation, 0 if not

    public int[][] nodesMismatches;
    public double [][] monmonierDistances;

    public double [][] pairwiseFst;

    public ArrayList <Node> haplotypes;
    public ArrayList <Node> haplotypesInPopsWithMoreThanOneGeneCopy;

    public double polymorphicSites;


    public double  Gst;
    public double Nst;
    public double NstGst;
    public double Fst;
    public double amovaFsc;
    public double amovaFst;
    public double amovaFct;

    public double pValueGst;
    public double pValueNst;
    public double pValueNstGst;
    public double pValueFst;
    public double pValueamovaFsc;
    public double pValueamovaFst;
    public double pValueamovaFct;

    /**
     * Only populations and userGroups get empty lists; the other reference fields stay null until
     * something assigns them.
     */
    public Locus(int id){
        this.ID = id;
        this.ploidy = -1; 
        this.populations = new ArrayList <> ();                                         
        this.userGroups = new ArrayList <> ();      
    }
}
