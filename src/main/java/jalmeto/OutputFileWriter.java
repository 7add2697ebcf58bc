/*
 * Writes a list of strings to a named file, either one string per line or all on one line
 * separated by spaces. A FileWriter opened this way replaces any existing file of that name.
 */
package jalmeto;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class OutputFileWriter {
    
    //writes the output of the software in an output file
    public static void writeOutputLines(ArrayList <String> outputLines,String outputFileName) throws IOException{
        
        FileWriter file = new FileWriter(outputFileName);
        BufferedWriter buffer = new BufferedWriter(file);
        PrintWriter out = new PrintWriter(buffer);
        
        for (int i = 0; i < outputLines.size(); i++ ){
            out.println(outputLines.get(i));
        }   
              
        // Closing the PrintWriter also closes the wrapped writers, so the two closes after it have
        // no further effect.
        out.close();
        buffer.close();
        file.close();
        
    }
    
     /**
      * Each entry is followed by a space, with no final newline, so ["a","b"] is written as "a b
      * ".
      */
     public static void writeOutputOnOneLine(ArrayList <String> outputLines,String outputFileName) throws IOException{
        
        FileWriter file = new FileWriter(outputFileName);
        BufferedWriter buffer = new BufferedWriter(file);        
        PrintWriter out = new PrintWriter(buffer);        

        for (int i = 0; i < outputLines.size(); i++ ){
            out.print(outputLines.get(i) + " ");
        }   
        
        out.close();
        buffer.close();
        file.close();
        
    }
    
}
