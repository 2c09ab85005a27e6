/*
 * Copies a STAR file token by token from a STARLexer to a main output, diverting one named
 * saveframe into a separate file where it is wrapped in its own data block. split opens the
 * streams, runs parse and then flushes and closes them. parse handles each token code and writes
 * through print and println, which pick the stream from fInSf, so the frame state alone decides
 * where text goes. The loop fields track tags and values so that loop data is laid out in rows.
 * main reads the options with Getopt and runs one split.
 */
package EDU.syriria.nmrstar.utils;

import EDU.syriria.sansj.STARLexer;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Copies an NMR-STAR file, writing one chosen saveframe into a separate file
 */
public class SplitNMRSTAR
{
    // state
    private boolean       fInSf    = false;               // in a wanted save frame
    /**
     * Stream for the wanted saveframe, opened by split; it only receives output while fInSf is
     * true.
     */
    private PrintStream   fSFout   = null;
    /**
     * Main output for everything outside the wanted frame; it is System.out when no output file is
     * given.
     */
    private PrintStream   fOut     = null;
    private String        fSFname  = null;                // name of the desired save frame

    /**
     * Loop layout state: fFirstVal starts the first value after the tag list on a new line,
     * fColCount counts the loop's tags and fValCount counts the values in the current row. Loop
     * stop resets all but fFirstVal, which the next loop start sets again.
     */
    private boolean       fInLoop     = false;
    private boolean       fFirstVal   = false;
    private int           fColCount   = 0;
    private int           fValCount   = 0;

    public SplitNMRSTAR(String theSaveframe)
    {
        // parse compares this with the whole save token, so the prefix is added here; a name
        // "entry" matches the token save_entry.
        fSFname = "save_" + theSaveframe;
    }

    /** split the NMR-STAR file */
    public boolean split(String theInputFile, String theSFFile, String theOutputFile)
    {
        try
        {
            InputStream inStr;
            // A null input file means the data is read from standard input.
            if (theInputFile == null) inStr = System.in;
            else inStr = new FileInputStream(theInputFile);
            
            BufferedReader in = new BufferedReader(new InputStreamReader(inStr));
            STARLexer scanner = new STARLexer(in);

            // The separate file is opened, and so created or emptied, before parsing, even if the
            // named frame never appears.
            fSFout = new PrintStream(new FileOutputStream(theSFFile));
            if (theOutputFile == null) fOut = System.out;
            else fOut = new PrintStream(new FileOutputStream(theOutputFile));
            
            // Streams are closed only after parse returns, so everything written up to a syntax
            // error is still kept.
            boolean parsed = parse(scanner);
            in.close();
            
            fSFout.flush();
            fSFout.close();
            
            fOut.flush();
            fOut.close();
            
            // A syntax error stops the split with false, after what was read has been written.
            return parsed;
        }
        catch (Exception e)
        {
            // Any exception while opening or reading files is reported on standard error, and
            // split returns false.
            System.err.println(e.getLocalizedMessage());
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * print and println choose the stream from fInSf, so setting that flag is all it takes to move
     * output between the two files.
     */
    private void println(String theString)
    {
        if (fInSf) fSFout.println(theString);
        else       fOut.println(theString);
    }

    private void print(String theString)
    {
        if (fInSf) fSFout.print(theString);
        else       fOut.print(theString);
    }

    /** print value */
    private void printValue(String theValue)
    {
        // In a loop, values are written in rows of fColCount, each value preceded by a tab. For
        // example, with 3 tags, values 1 to 3 share a line, and the 4th finds fValCount equal to
        // 3, starts a new line and resets the counter before it is counted.
        if (fInLoop)
        {
            if (fFirstVal)
            {
                println("");
                fFirstVal = false;
            }
            if (fValCount == fColCount)
            {
                println("");
                fValCount = 0;
            }
            print("\t");
            print(QuoteString.quote(theValue));
            fValCount += 1;
            
        }
        else
        {
            // Outside a loop the tag was printed with no line end, so the tag and its value come
            // out as one line, such as _Name, a tab, then the quoted value.
            print("\t");
            println(QuoteString.quote(theValue));
        }
    }

    /** parse the STAR file */
    public boolean parse(STARLexer theLex)
    {
    
        try
        {
            int tok;
    
            // get tokens from the scanner; -1 marks end of input
            do
            {
                // Each token is written as soon as it is read, so the output keeps the input's
                // order.
                tok = theLex.yylex();
                switch (tok)
                {
                    case 1: // warning
                        System.err.println(
                                "Scanner warning at line " + 
                                String.valueOf(theLex.getLine()) + 
                                " column " + 
                                String.valueOf(theLex.getColumn()) + 
                                ": " + 
                                theLex.yytext());
                        break;
                    
                    case 0: // error
                        System.err.println(
                                "Syntax error at line " + 
                                String.valueOf(theLex.getLine()) + 
                                " column " + 
                                String.valueOf(theLex.getColumn()) + 
                                ": " + 
                                theLex.yytext());
                        theLex.yyclose();
                        return false;
                        
                    case 4: // data block
                        // The token is written before the flag is cleared, so a data block met
                        // inside the wanted frame is written to the separate file, and no save_
                        // terminator is added.
                        println(theLex.yytext());
                        if (fInSf)
                        {
                            fInSf = false;
                        }
                        break;
                        
                    case 5: // save frame start or end
                        String saveName = theLex.yytext();
                        // While inside the wanted frame, any save token closes it with a
                        // terminator in the separate file and sends later output back to the main
                        // output. The bare save_ that closes it goes to the separate file only.
                        if (fInSf)
                        {
                            println("");
                            println("save_");
                            fInSf = false;
                            if (saveName.equals("save_")) break;
                        }
                        // On a match the flag is set first, so the data_ header, the blank line
                        // and the save token itself all go to the separate file; for name "entry"
                        // it begins with data_save_entry, then save_entry.
                        if (fSFname.equals(saveName))
                        {
                            fInSf = true;
                            println("data_" + saveName);
                            println("");
                        }
                        println(saveName);
                        break;
                        
                    case 6: // loop start
                        // Tags that follow are counted as columns until the loop stop token.
                        fInLoop = true;
                        fFirstVal = true;
                        println(theLex.yytext());
                        break;
                        
                    case 7: // loop stop
                        fInLoop = false;
                        fColCount = 0;
                        fValCount = 0;
                        println("");
                        println(theLex.yytext());
                        break;
                        
                    case 8: // tag
                        if (fInLoop)
                        {
                            println("\t" + theLex.yytext());
                            // The column count sets the row width that printValue uses.
                            fColCount += 1;
                        }
                        else
                        {
                            // No line end here; the following value completes the line.
                            print (theLex.yytext());
                        }
                        break;
                        
                    case 9:  // quoted values
                    case 10:
                        printValue(theLex.getText());
                        break;
                        
                    case 11: // semicolon-delimited text
                        // One leading line break of the text is dropped before the value is quoted
                        // again; QuoteString adds its own break when it wraps the value in
                        // semicolons.
                        if (theLex.getText().substring(0, 1).equals("\n"))
                            printValue(theLex.getText().substring(1));
                        else
                            printValue(theLex.getText());
                        break;

                    case 12: // unquoted values
                    case 13:
                        printValue (theLex.yytext());
                        break;
                        
                    default:
                        // Any other token code, the end marker -1 included, has its text written
                        // as it stands.
                        println(theLex.yytext());
                }
            }
            while (tok != -1);
            
        }
        catch (Exception ex)
        {
            System.err.println(ex.getLocalizedMessage());
            ex.printStackTrace();
            return false;
        }
        return true;
    }


    /** print the usage help */
    public static void usage() 
    {
        System.out.println("Usage: java EDU.syriria.nmrstar.utils.SplitNMRSTAR -n NAME -s FILE [-i FILE] [-o FILE]");
        System.out.println("  -n NAME: name of the saveframe to save into separate file (without leading save_)");
        System.out.println("  -s FILE: filename to save the savefrrame to");
        System.out.println("  -i FILE: input file (default: stdin)");
        System.out.println("  -o FILE: output file (default: stdout)");
    }

    public static void main(String args[])
    {
        try
        {
            // In the option string, h takes no argument, and n, s, i and o each take one.
            Getopt opts = new Getopt("EDU.syriria.nmrstar.dictionary.Load", args, "hn:s:i:o:");
            int ch;
            String saveFrame    = null,
                   sfFile       = null,
                   inputFile    = null,
                   outputFile   = null;
            
            while((ch = opts.getopt()) != -1)
            {
                switch(ch)
                {
                    case 'h':               // help required
                        usage();
                        return;
                        
                    case 'i':
                        inputFile = opts.getOptarg();
                        break;

                    case 'n':
                        saveFrame = opts.getOptarg();
                        break;
                    
                    case 's':
                        sfFile = opts.getOptarg();
                        break;
                    
                    case 'o':
                        outputFile = opts.getOptarg();
                        break;
                        
                    default: 
                        usage(); 
                        return;
                }
            }
            // A frame name and a file for it are both required; the input and output files fall
            // back to the standard streams.
            if (saveFrame != null &&
                sfFile != null)
            {
                SplitNMRSTAR splitter = new SplitNMRSTAR(saveFrame);
                // The result of split is not checked here; split has already reported any failure
                // on standard error.
                splitter.split(inputFile, sfFile, outputFile);
            }
            else
            {
                usage();
            }
        }
        catch(Exception e)
        {
            System.err.println (e.getLocalizedMessage());
            e.printStackTrace();
            return;
        }
    }
    
}
