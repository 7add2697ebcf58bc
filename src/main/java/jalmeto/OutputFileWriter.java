package jalmeto;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class OutputFileWriter {
    
    //writes the output of the software in an output file
    public static void writeOutput1(ArrayList <String> outputLines,String outputFileName) throws IOException{
        
        // Writes one entry per line, replacing any existing file of that name.
        ArrayList <String> lines=outputLines;
        String fileName=outputFileName;
        FileWriter file = new FileWriter(fileName);
        BufferedWriter buffer = new BufferedWriter(file);
        PrintWriter out = new PrintWriter(buffer);
        
        for (int i = 0; i < lines.size(); i++ ){
            out.println(lines.get(i));
        }   
              
        // Closing the PrintWriter also closes the writers beneath it, so the later closes change
        // nothing.
        out.close();
        buffer.close();
        file.close();
        
    }
    
     /**
      * Writes all entries on a single line, each followed by a space, with no final line break.
      */
     public static void writeOutput2(ArrayList <String> outputLines,String outputFileName) throws IOException{
        
        ArrayList <String> lines=outputLines;
        String fileName=outputFileName;
        
        FileWriter file = new FileWriter(fileName);
        BufferedWriter buffer = new BufferedWriter(file);        
        PrintWriter out = new PrintWriter(buffer);        

        for (int i = 0; i < lines.size(); i++ ){
            out.print(lines.get(i) + " ");
        }   
        
        out.close();
        buffer.close();
        file.close();
        
    }
    
}
