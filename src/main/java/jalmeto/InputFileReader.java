/*
 * Reads the set of text files that share the "input" prefix and builds the per-locus data that the
 * analyses use. The constructor first takes run parameters from the header of the first locus
 * Phylip file and counts the lines of the groups file. For each locus it then rebuilds the
 * populations from the populations file, attaches the sequence nodes from that locus's Phylip
 * file, drops populations with no nodes, builds user groups and, when needed, a Delaunay adjacency
 * matrix. After the loop it reads population names and two optional distance matrices, whose
 * success flags decide how populationsDistance measures distance. Problems with the optional files
 * are reported as lines in externalMessage, but a missing first locus file or populations file, or
 * a malformed line, still throws out of the constructor.
 */
package jalmeto;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.triangulate.DelaunayTriangulationBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The public fields are filled in by the constructor, so an instance is complete once construction
 * returns.
 */
public class InputFileReader {

    /**
     * The initializer runs before the constructor body, so every file name built below starts with
     * "input".
     */
    public String inputName = "input";

    /**
     * Counts the non-blank lines of the groups file, or is 0 when that file is absent; a positive
     * value turns on group loading for each locus.
     */
    public double numberOfUserGroups;                                                          
    public double permutationsGstNst;                                                          
    public double permutationsFst;
    public double permutationsAMOVA;                                                           
    /**
     * Header fields 2 to 5 set the four SAMOVA values below.
     */
    public double minimumNumberOfSamovaGroups;                                                 
    public double maximumNumberOfSamovaGroups;                                                 
    public double numberOfSamovaIterations;                                                    
    public double numberOfSamovaRepetitions;
    /**
     * This constructor does not assign these, so they keep Java's default of 0 while it runs, and
     * they add nothing to the triangulation test.
     */
    public double minimumNumberOfSamovamGroups;
    public double maximumNumberOfSamovamGroups;
    public double numberOfSamovamIterations;
    public double numberOfSamovamRepetitions;
    public double minimumNumberOfBarriers;                                                     
    public double maximumNumberOfBarriers;                                                     
    public double minimumNumberOfBarriersm;                                                    
    public double maximumNumberOfBarriersm;                                                    
    /**
     * Set true when two user groups of any locus contain a population with the same name; once
     * set, later loci never clear it.
     */
    public boolean sameNodesInDifferentGroups;
    /**
     * True only when the distance file was read, it has one row per populations-file line, and
     * each non-empty row holds one value per line.
     */
    public boolean pairwisePopulationDistances;
    public boolean pairwiseMonmonierDistances;

    /**
     * Rows and columns follow line positions in the populations file, which are looked up through
     * Population.popDistanceIndex.
     */
    public double[][] populationDistances;                                                     
    public double[][] monmonierDistances;                                                      
    
    /**
     * Holds one entry per populations-file line, so a blank line adds an empty name.
     */
    public ArrayList<String> populationNames;
    public ArrayList <String> externalMessage = new ArrayList <>();
    public ArrayList <Locus> loci = new ArrayList <>();
    public double numberOfLoci;
    /**
     * Reset at the start of each locus, so after construction it holds the node count of the last
     * locus only.
     */
    public double numberOfNodes;

    public InputFileReader () throws IOException{

        // Construction of the name of the input file searched by SPADZ for the model
        String locusOneFileName = (inputName  + "_locus1.phy");
        // The whole first locus file is read here only for its header line; it is read again
        // inside the locus loop.
        ArrayList <String> locusOneLines = new ArrayList<>();
        BufferedReader locusOneReader = new BufferedReader(new FileReader(locusOneFileName));
        String line;
        while ((line = locusOneReader.readLine()) != null) {
            locusOneLines.add(line);
        }
        locusOneReader.close();

        // Loading of general parameters
        String headerLine = locusOneLines.get(0);
        // The header is split on single spaces, so doubled spaces would shift the fields. For
        // example, "a b 2 5 100 10 3" gives Kmin 2, Kmax 5, 100 iterations, 10 repetitions and 3
        // loci.
        String[] buffer = headerLine.split(" ");
        minimumNumberOfSamovaGroups = Double.parseDouble(buffer[2]);
        maximumNumberOfSamovaGroups = Double.parseDouble(buffer[3]);
        numberOfSamovaIterations = Double.parseDouble(buffer[4]);
        numberOfSamovaRepetitions = Double.parseDouble(buffer[5]);
        numberOfLoci = Double.parseDouble(buffer[6]);
        permutationsAMOVA = 1000;                                                              // AMOVA permutations, not set by the header
        // User groups are loaded when there is a groups file: one group per non-blank line
        numberOfUserGroups = 0;
        // Checking that the file exists first keeps a missing groups file from raising an
        // exception here.
        if (new File(inputName + "_groups.txt").exists()) {
            BufferedReader groupsCountReader = new BufferedReader(new FileReader(inputName + "_groups.txt"));
            while ((line = groupsCountReader.readLine()) != null) {
                if (!line.isEmpty()) {
                    numberOfUserGroups = numberOfUserGroups + 1;
                }
            }
            groupsCountReader.close();
        }

        /*----------------------------------------------------*/
        /*      Output information                            */
        /*----------------------------------------------------*/
        externalMessage.add("Number of loci : " + (int) numberOfLoci + ".");
        externalMessage.add("Minimum number of SAMOVA groups to determine : " + (int) minimumNumberOfSamovaGroups + ".");
        externalMessage.add("Maximum number of SAMOVA groups to determine : " + (int) maximumNumberOfSamovaGroups + ".");
        externalMessage.add("\t");

        sameNodesInDifferentGroups = false;

        // The populations file is read again on every iteration, so each locus gets its own
        // Population objects and no population is shared between loci.
        for(int i = 0; i < (int) numberOfLoci; i++){
            Locus locus = new Locus(i+1);

            // Temporary memorisation of lines to load from populations file
            ArrayList  <String> populationLines = new ArrayList <String>();

            // Temporary memorisation of lines to load from Phylip file
            ArrayList <String> phylipLines = new ArrayList <>();

            // Temporary memorisation of lines to load from groups file
            ArrayList <String> groupLines = new ArrayList <>();

            // Loading populations
            try {
                // If this read fails, populationLines stays empty and the locus gets no
                // populations.
                String populationFileName = (inputName + "_populations.txt");
                BufferedReader populationReader = new BufferedReader(new FileReader(populationFileName));
                while ((line = populationReader.readLine()) != null) {
                    populationLines.add(line);
                }
                populationReader.close();
            }
            catch (Exception e) {    
                externalMessage.add ("SPADS does not find the populations file");
            }

            // New population creation as object (one per line of input file)
            for (int j = 0; j < populationLines.size(); j++) {
                // Blank lines are skipped, but j still counts them, so popID (j+1) and
                // popDistanceIndex (j) stay equal to line positions. With a blank second line, the
                // third line's population gets popID 3 and index 2, which matches its row in the
                // distance matrices.
                if(!populationLines.get(j).isEmpty()) {
                    String populationLine = populationLines.get(j);
                    // Each line is name, x, y, separated by runs of spaces or tabs.
                    String[] populationFields = populationLine.split("[ \t]+");      

                    // Population name
                    String name = populationFields[0];

                    // ID for the new population
                    int popID = j+1;

                    // Population creation
                    Population population = new Population(name,popID);

                    // Coordinates loading
                    population.position[0] = Double.parseDouble(populationFields[1]);
                    population.position[1] = Double.parseDouble(populationFields[2]);

                    population.popDistanceIndex = j;

                    // Adding the population in the list of populations
                    locus.populations.add(population);
                }
            }

            // Loading sequence file for the current locus
            String phylipFileName = (inputName + "_locus" + (i+1) + ".phy");
            // A failed read leaves phylipLines empty, so get(0) below throws and ends
            // construction.
            try{
                BufferedReader phylipReader = new BufferedReader(new FileReader(phylipFileName));
                while ((line = phylipReader.readLine()) != null) {
                    phylipLines.add(line);
                }
                phylipReader.close();
            }
            catch (Exception e) {    
                externalMessage.add ("SPADS does not find the Phylip file for locus " + (i+1));
            }

            // header of the sequence file
            String phylipHeader = phylipLines.get(0);
            String[] headerFields = phylipHeader.split("[ \t]+");
            // The second whitespace-separated header field is the locus length.
            locus.length = Double.parseDouble(headerFields[1]);

            // Loading Nodes
            numberOfNodes = 0;
            // Starting at 1 skips the header, and nodeID takes the line index j.
            for (int j = 1; j < phylipLines.size(); j++) {
                if(!phylipLines.get(j).isEmpty()) {
                    numberOfNodes = numberOfNodes + 1;
                    String nodeLine = phylipLines.get(j);
                    // A line such as "ind1-PopA   ACGT" splits on single spaces into "ind1-PopA",
                    // empty strings and "ACGT". The ID splits on "-" into node name ind1 and
                    // population PopA, and an ID with no "-" throws at idParts[1].
                    String nodeFields[] = nodeLine.split(" ");

                    String idField = nodeFields[0];

                    String idParts[] = idField.split("-");

                    // Node name
                    String nodeName = idParts[0];

                    // Node population name
                    String popName = idParts[1];

                    // Construction of an ID for the node
                    int nodeID = j;

                    // population ID of the node
                    int popID = 0;
                    // If no population has this name, popID stays 0. popIDs start at 1, so such a node
                    // joins no population below.
                    for (int k= 0; k < locus.populations.size(); k++) {
                        // If several populations share a name, the last match gives the popID.
                        if (locus.populations.get(k).popName.equals(popName)){
                            popID = locus.populations.get(k).popID;
                        }
                    }

                    // New node created as object
                    Node node = new Node(nodeName,nodeID,popName,popID);


                    // Loading of the nucleotide sequence 
                    int k;
                    // Skips the empty fields left by repeated spaces, so k stops at the first
                    // non-empty field after the ID. Only that one field becomes the sequence, so a
                    // sequence cannot contain spaces.
                    for(k = 1; nodeFields[k].equalsIgnoreCase("");k++){                         
                    }

                    node.finalSequence = nodeFields[k];

                    // Splitting on the empty pattern yields one-character strings; the filter
                    // below keeps only non-empty ones.
                    String[] sequenceCharacters = node.finalSequence.split("");
                    node.sequence = new ArrayList<> ();
                    for (int c=0; c<sequenceCharacters.length; c++){
                        if(!(sequenceCharacters[c].isEmpty() | sequenceCharacters[c] == " ")){
                            node.sequence.add(sequenceCharacters[c]);
                        }

                    }

                    // Adding the node in her population
                    for(int l = 0; l < locus.populations.size(); l++) {
                        if(node.currentPop == locus.populations.get(l).popID) {
                            locus.populations.get(l).nodes.add(node);
                        }
                    }
                }
            }

            // Populations with no nodes are removed, so list positions, and the Delaunay matrix
            // indices built later from them, cover only sampled populations. popDistanceIndex
            // still keeps each population's file line for distance lookups.
            ArrayList <Population> trueLocusPopulations = new ArrayList<>();
            for(int l = 0; l < locus.populations.size(); l++) {
                if(locus.populations.get(l).nodes.size() != 0) {
                    trueLocusPopulations.add(locus.populations.get(l));
                }
            }
            locus.populations = new ArrayList<>();
            locus.populations.addAll(trueLocusPopulations);

            // Loading groups file if user groups yes 
            if(numberOfUserGroups > 0) {
                // The groups file is read again for each locus, so each locus's groups refer to
                // that locus's own Population objects.
                try {
                    String groupsFileName = (inputName + "_groups.txt");

                    BufferedReader groupsReader = new BufferedReader(new FileReader(groupsFileName));

                    while ((line = groupsReader.readLine()) != null) {
                        groupLines.add(line);
                    }

                    groupsReader.close();
                }
                catch (Exception e) {    
                    externalMessage.add ("SPADS does not find the groups file");
                }       

                // New group created as object (one per line of input file)
                for (int j = 0; j < groupLines.size(); j++) {
                    if  (!groupLines.get(j).isEmpty()) {
                        String groupLine = groupLines.get(j);
                        // Each line is a group name followed by the names of its populations.
                        String[] groupFields = groupLine.split("[ \t]+");

                        // Group name
                        String name = groupFields[0];

                        // ID for the new group
                        int groupID = j+1;

                        // Group creation
                        Group group = new Group(groupID,name);

                        // One group can contain one or more populations
                        // Adding a population
                        for(int k=0; k<locus.populations.size(); k++){
                            for(int l=1; l<groupFields.length; l++){
                                String popName = groupFields[l];

                                if(locus.populations.get(k).popName.equals(popName)){
                                    group.populations.add(locus.populations.get(k));
                                    group.nodes.addAll(locus.populations.get(k).nodes);
                                }
                            }
                        }

                        // If the group contains at least one existing population adds it as a group
                        if(group.populations.size() > 0){
                            locus.userGroups.add(group);
                        }
                    }
                }

                // Compares each group with every earlier group, looking for the same population
                // name in both; duplicates within a single group are not checked.
                for (int j = 1; j < locus.userGroups.size(); j++){
                    for(int k = 0; k < j; k++){
                        for(int l=0; l<locus.userGroups.get(j).populations.size(); l++){
                            for(int m = 0; m < locus.userGroups.get(k).populations.size(); m++){
                                if (locus.userGroups.get(j).populations.get(l).popName.equals(locus.userGroups.get(k).populations.get(m).popName)){
                                    sameNodesInDifferentGroups = true;
                                }
                            }
                        }
                    }
                }
            }

            // Loading Delaunay triangulation for the current locus, if SAMOVA or Monmonier analysis
            if(minimumNumberOfSamovaGroups > 0 || minimumNumberOfSamovamGroups > 0 || minimumNumberOfBarriers > 0 || minimumNumberOfBarriersm > 0){
                // delaunayTriangulationConstruction writes into locus.delaunayTriangulation
                // through the locus, so this array must be allocated first; 0 means "no edge".
                locus.delaunayTriangulation = new int[locus.populations.size()][locus.populations.size()];

                for (int j = 0; j < locus.populations.size(); j++){
                    for(int k = 0; k < locus.populations.size(); k++){
                        locus.delaunayTriangulation [j][k] = 0;
                    }
                }

                // The method fills the array in place and returns it, so this assignment keeps the
                // same array.
                locus.delaunayTriangulation = delaunayTriangulationConstruction(locus, locus.populations);

                // Only the first locus is printed, as a tab-separated table with the population
                // names as both the column header and the row labels.
                if(locus.ID ==1){
                    externalMessage.add ("Delaunay triangulation used for the 1st locus (1 corresponds to a triangulation connection between two sampled populations): ");
                    externalMessage.add("\t");
                    String header = "";
                    ArrayList <String> popNameList = new ArrayList<>();
                    for (int j = 0; j < locus.populations.size(); j++){
                        header = header + locus.populations.get(j).popName + "\t";
                        popNameList.add(locus.populations.get(j).popName);
                    }
                    externalMessage.add("\t" + header);
                    for (int j = 0; j < locus.populations.size(); j++){
                        String row = popNameList.get(j)+"\t";
                        for(int k = 0; k < locus.populations.size(); k++){
                            row = row + locus.delaunayTriangulation [j][k] + "\t";
                        }
                        externalMessage.add(row);

                    }
                    externalMessage.add("\t");
                }
            }
            
            loci.add(locus);
        }

        // Loading input population names
        ArrayList  <String> populationLines = new ArrayList <String>();
        // Unlike the per-locus reads, this read is not inside a try, so a missing populations file
        // throws from the constructor.
        String populationFileName = (inputName + "_populations.txt");
        BufferedReader populationReader = new BufferedReader(new FileReader(populationFileName));
        while ((line = populationReader.readLine()) != null) {
            populationLines.add(line);
        }
        populationReader.close();

        populationNames = new ArrayList<>();

        //loading of the population names
        for (int i = 0; i < populationLines.size(); i++) {
            String populationLine = populationLines.get(i);
            String[] fields = populationLine.split("[ \t]+");      
            String name = fields[0];
            populationNames.add(name);
        }
        
        //loading population distances
        try{
            ArrayList <String> distanceLines = new ArrayList <>();
            String distanceFileName = (inputName + "_population_distances.txt");
            BufferedReader distanceReader = new BufferedReader(new FileReader(distanceFileName));
            while ((line = distanceReader.readLine()) != null) {
                distanceLines.add(line);
            }
            distanceReader.close();
            
            pairwisePopulationDistances = true;
            boolean matrixWithGoodDimensions = true;
            
            // The matrix is sized by the populations-file line count, blank lines included, so
            // popDistanceIndex always falls inside it.
            populationDistances = new double [populationLines.size()][populationLines.size()];
            // With 3 population lines the file needs exactly 3 lines, and each non-empty line
            // needs exactly 3 values. A line that starts with whitespace splits into an extra
            // empty field and fails this check. A blank line leaves its row at zeros without
            // clearing the flag.
            if(distanceLines.size() != populationLines.size()){
                matrixWithGoodDimensions = false;
            }
            for (int i = 0; i < distanceLines.size(); i++){
                if(!distanceLines.get(i).isEmpty()){
                    String distanceLine = distanceLines.get(i);
                    String[] distanceFields = distanceLine.split("[ \t]+");
                    if(distanceFields.length == populationLines.size()){
                        for (int j = 0; j < distanceFields.length; j++){
                            populationDistances [i][j] = Double.parseDouble(distanceFields[j]);
                        }
                    }
                    else{
                        matrixWithGoodDimensions = false;
                    }
                }
            }
            
            // When the flag is false, populationsDistance falls back to Euclidean distance from
            // positions.
            if(!matrixWithGoodDimensions){
                pairwisePopulationDistances = false;
            }
        }
        catch (Exception e) {    
            // A missing file or an unparsable number also disables the matrix instead of stopping
            // construction.
            pairwisePopulationDistances = false;
        }
        
        //loading Monmonier distances
        try{
            ArrayList <String> distanceLines = new ArrayList <>();
            String distanceFileName = (inputName + "_monmonier_distances.txt");
            BufferedReader distanceReader = new BufferedReader(new FileReader(distanceFileName));
            while ((line = distanceReader.readLine()) != null) {
                distanceLines.add(line);
            }
            distanceReader.close();
            
            pairwiseMonmonierDistances = true;
            boolean matrixWithGoodDimensions = true;
            
            // Uses the same size and format checks as the population distance matrix above.
            monmonierDistances = new double [populationLines.size()][populationLines.size()];
            if(distanceLines.size() != populationLines.size()){
                matrixWithGoodDimensions = false;
            }
            for (int i = 0; i < distanceLines.size(); i++){
                if(!distanceLines.get(i).isEmpty()){
                    String distanceLine = distanceLines.get(i);
                    String[] distanceFields = distanceLine.split("[ \t]+");
                    if(distanceFields.length == populationLines.size()){
                        for (int j = 0; j < distanceFields.length; j++){
                            monmonierDistances [i][j] = Double.parseDouble(distanceFields[j]);
                        }
                    }
                    else{
                        matrixWithGoodDimensions = false;
                    }
                }
            }
            
            if(!matrixWithGoodDimensions){
                pairwiseMonmonierDistances = false;
            }
        }
        catch (Exception e) {    
            pairwiseMonmonierDistances = false;
        }

        // The warning is added once, after all loci, however many loci set the flag.
        if(sameNodesInDifferentGroups){
            externalMessage.add("Warning: some populations are assigned in more than one group.");
            externalMessage.add("\tAMOVA analysis has been cancelled");
        }
    }

    // Distance between two populations: Euclidean from their positions, or taken from the pairwise distance matrix if loaded
    public double populationsDistance(ArrayList<Population> populations, int popID1, int popID2) {
        // popID1 and popID2 are positions in the given list, not popID values. Positions (0,0) and
        // (3,4) give sqrt(9+16) = 5. In matrix mode the lookup goes through each population's
        // popDistanceIndex instead.
        double [] position1 = new double [2];
        double [] position2 = new double [2];
        double distance = -1.0;
        
        if(!pairwisePopulationDistances){
            position1 = populations.get(popID1).position;
            position2 = populations.get(popID2).position;
            distance = Math.sqrt((position2[1]-position1[1])* (position2[1]-position1[1]) + (position2[0]-position1[0])*(position2[0]-position1[0]));
        }
        else{
            distance = populationDistances [populations.get(popID1).popDistanceIndex][populations.get(popID2).popDistanceIndex];
        }

        return  distance;
    }

    //Delaunay triangulation: returns 0 if there is not a connnexion between two populations and 1 if yes
    public int[][] delaunayTriangulationConstruction(Locus locus, ArrayList <Population>populations){

        // With one population only a console note is printed and the matrix stays all zeros. An
        // empty list reaches the last branch, where get(0) throws.
        if (populations.size()==1){
            System.out.println("There is olny one sampled population");
            System.out.println("(no SAMOVA analysis).");
        }
        else if (populations.size()==2){
            // Two populations are linked directly, without building a triangulation.
            locus.delaunayTriangulation[0][1] = 1;
            locus.delaunayTriangulation[1][0] = 1;
        }
        else {
            // JTS builds the Delaunay triangles over the population positions.
            DelaunayTriangulationBuilder delaunay = new DelaunayTriangulationBuilder();
            Collection <Coordinate> coordinates = new ArrayList<>();
            Coordinate coor = new Coordinate(populations.get(0).position[0],populations.get(0).position[1]);
            coordinates.add(coor);
            for(int i = 1; i<populations.size(); i++){
                coor = new Coordinate(populations.get(i).position[0],populations.get(i).position[1]);
                coordinates.add(coor);
            }

            delaunay.setSites(coordinates);
            GeometryFactory fact=new GeometryFactory();
            Geometry triangles=delaunay.getTriangles(fact);
            // Each triangle polygon's ring has four coordinates, the first repeated as the last.
            // Taking coordinates 1-2, 2-3 and 3-1 gives its three sides, and each row holds x1,
            // y1, x2, y2.
            double [][] edges = new double[triangles.getNumGeometries()*3][4];

            for (int i = 0; i < triangles.getNumGeometries(); i++){
                edges[i*3+0][0] = triangles.getGeometryN(i).getCoordinates()[1].x;
                edges[i*3+0][1] = triangles.getGeometryN(i).getCoordinates()[1].y;
                edges[i*3+0][2] = triangles.getGeometryN(i).getCoordinates()[2].x;
                edges[i*3+0][3] = triangles.getGeometryN(i).getCoordinates()[2].y;

                edges[i*3+1][0] = triangles.getGeometryN(i).getCoordinates()[2].x;
                edges[i*3+1][1] = triangles.getGeometryN(i).getCoordinates()[2].y;
                edges[i*3+1][2] = triangles.getGeometryN(i).getCoordinates()[3].x;
                edges[i*3+1][3] = triangles.getGeometryN(i).getCoordinates()[3].y;

                edges[i*3+2][0] = triangles.getGeometryN(i).getCoordinates()[3].x;
                edges[i*3+2][1] = triangles.getGeometryN(i).getCoordinates()[3].y;
                edges[i*3+2][2] = triangles.getGeometryN(i).getCoordinates()[1].x;
                edges[i*3+2][3] = triangles.getGeometryN(i).getCoordinates()[1].y;
            }
            // Edge endpoints are mapped back to populations by exact coordinate equality, so every
            // population at a matching position is linked.
            for (int i = 0; i < triangles.getNumGeometries()*3; i++){
                for(int j = 0; j < populations.size(); j++){
                    if(populations.get(j).position[0] == edges[i][0] & populations.get(j).position[1] == edges[i][1]){
                        for(int k = 0; k < populations.size(); k++){
                            if(populations.get(k).position[0] == edges[i][2] & populations.get(k).position[1] == edges[i][3]){
                                // Both cells are set, which keeps the matrix symmetric whatever
                                // order the edge endpoints come in.
                                locus.delaunayTriangulation[j][k] = 1;
                                locus.delaunayTriangulation[k][j] = 1;
                            }
                        }
                    }
                }
            }
        }

        // This is the same array the locus already holds, now filled in.
        return locus.delaunayTriangulation;
    }
}
