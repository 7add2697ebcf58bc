/*
 * Runs the whole pipeline in order: it reads the input, computes summary statistics, runs
 * multi-locus SAMOVA when allowed, and then writes the results and messages files. Each stage has
 * its own try, so a failure in one stage still lets both output files be written. Failures in the
 * statistics or SAMOVA stages add no message.
 */
package jalmeto;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;

public class MainClass {

    public static JButton start;

    public static ArrayList <String> output;
    
    public static ArrayList <String> externalMessage;
    
    public static InputFileReader input;

    public static void main(String[] args) throws IOException, InterruptedException {

        ArrayList <String> results = new ArrayList<>();
        externalMessage = new ArrayList <>();

        // Reads the input file
        try {
            // If the constructor throws an IOException, the stack trace is printed and input stays
            // null. The addAll below then throws, and the outer catch records the problem message,
            // as it does for any other exception from the constructor.
            try {
                input = new InputFileReader ();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            externalMessage.addAll(input.externalMessage);            
            externalMessage.add("End of input file reading");
        }
        catch (Exception e) {    
            externalMessage.add("There is a problem with the input file reading.");
        }
        
        // Calculation of summary statistics
        try {
            SummaryStatistics summaryStatistics = new SummaryStatistics (input);
            results.addAll(summaryStatistics.results);
            externalMessage.addAll(summaryStatistics.externalMessage);          
        }
        catch (Exception e) {    
                    }
        
        // Multi-locus SAMOVA analysis
        try {            
            // These two checks only explain why SAMOVA is skipped; the combined test below decides
            // whether it runs. For example, 3 loci with Kmin 2 run it, while a single locus or
            // Kmin 1 only adds a message.
            if(input.numberOfLoci == 1){
                externalMessage.add ("The multi-loci SAMOVA analysis requires at least 2 loci.");
            }
            if(input.minimumNumberOfSamovaGroups == 1){
                externalMessage.add ("SAMOVA : Kmin has to be at least K=2.");
            }             
            if(input.minimumNumberOfSamovaGroups > 1 & input.numberOfLoci > 1){
            Samovam samovam = new Samovam (input);
            results.addAll(samovam.results);
            results.add("");            
            externalMessage.addAll(samovam.externalMessage);
            }
		}
        catch (Exception e) {    
                    }
        
        // Writes output file
        try {
            // The results file is written even when results is empty.
            OutputFileWriter.writeOutputLines(results, "JALMETO_results.txt");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            OutputFileWriter.writeOutputLines(externalMessage, "JALMETO_messages_file.txt");
        } catch (IOException ex) {
            ex.printStackTrace();
        }     
    }
}
