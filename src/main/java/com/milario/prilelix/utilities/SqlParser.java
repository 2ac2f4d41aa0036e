/*
 * Turns a SQL script into a list of statement strings to run one by one. Input comes from a stream
 * or an asset file. removeComments first drops comment and blank lines, then splitSqlScript cuts
 * the text at semicolons outside single-quoted literals. Chunks holding CREATE TRIGGER get keyword
 * padding from getSQLForCreateTrigger, and a lone END chunk is rejoined to the statement before
 * it.
 */
package com.milario.prilelix.utilities;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SqlParser {
    /**
     * This function returns correctly a trigger creation SQL statement
     */
    private static String getSQLForCreateTrigger(String string) {
        // Puts a space on both sides of AFTER, UPDATE and BEGIN at every occurrence, even inside
        // longer words, but around ON only as a whole word because of the \b boundaries.
        if (string.contains("AFTER")) {
            string = string.replace("AFTER", " AFTER ");
        }
        
        if (string.contains("UPDATE")) {
            string = string.replace("UPDATE", " UPDATE ");
        }
        
        if (string.contains("ON")) {
            string = string.replaceAll("\\bON\\b", " ON ");
        }
        
        if (string.contains("BEGIN")) {
            string = string.replace("BEGIN", " BEGIN ");
        }
        
        return string;
    }
    
    /**
     * The delimiter is fixed to ';'; the result keeps statements in script order, without their
     * terminating semicolons.
     */
    public static List<String> parseSqlFile(InputStream inputStream) throws IOException {
        final char statementDelimiter = ';';
        
        // Remove comments
        String script = removeComments(inputStream);
        
        // Parse SQL files
        List<String> queries = splitSqlScript(script, statementDelimiter);
        
        return queries;
    }
    
    /**
     * Opens the named asset and closes the stream in finally, so it is closed whether parsing
     * returns or throws.
     */
    public static List<String> parseSqlFile(String fileName, AssetManager assets) throws IOException {
        InputStream inputStream = assets.open(fileName);
        
        try {
            return parseSqlFile(inputStream);
        } finally {
            inputStream.close();
        }
    }
    
    private static String removeComments(InputStream inputStream) throws IOException {
        StringBuilder strBuilder = new StringBuilder();
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        
        try {
            BufferedReader reader = new BufferedReader(inputStreamReader);
            try {
                String line;
                String endCommentStarter = null;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (endCommentStarter == null) {
                        if (line.startsWith("/*")) {
                            if (!line.endsWith("*/")) {
                                endCommentStarter = "/*";
                            }
                        } else if (line.startsWith("{")) {
                            if (!line.endsWith("}")) {
                                endCommentStarter = "{";
                            }
                        } else if (!line.startsWith("--") && !line.equals("")) {
                            // Kept lines are rejoined with '\n', so a statement spanning several
                            // lines keeps line breaks between its parts.
                            strBuilder.append(line).append('\n');
                        }
                    } else {
                        if (endCommentStarter.equals("/*")) {
                            if (line.endsWith("*/")) {
                                endCommentStarter = null;
                            }
                        } else if (endCommentStarter.equals("{")) {
                            if (line.endsWith("}")) {
                                endCommentStarter = null;
                            }
                        }
                    }
                }
            } finally {
                reader.close();
            }
        } finally {
            inputStreamReader.close();
        }
        
        return strBuilder.toString();
    }
    
    private static List<String> splitSqlScript(String script, char delim) {
        List<String> statements = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        boolean inLiteral = false;
        char[] content = script.toCharArray();
        for (int i = 0; i < script.length(); i++) {
            // A single quote flips the literal state, so the ';' in 'a;b' does not split; a
            // doubled quote '' flips it twice and leaves the state unchanged.
            if (content[i] == '\'') {
                inLiteral = !inLiteral;
            }
            // A blank chunk, as in ";;" or the line breaks between statements, yields no statement.
            if (content[i] == delim && !inLiteral) {
                if (sb.toString().trim().length() > 0) {
                    
                    // A trigger body's inner ';' splits it early. For example, "CREATE TRIGGER t
                    // ... BEGIN UPDATE x SET a=1; END;" gives "...SET a=1" and then "END". The
                    // second chunk, when it is exactly "END" and a previous statement exists, is
                    // replaced by a literal ";END" on the previous statement.
                    if (sb.toString().trim().equals("END") && !statements.isEmpty()) {
                        String last = statements.get(statements.size() - 1);
                        statements.remove(statements.size() - 1);
                        statements.add(last + ";" + "END");
                    } else
                        statements.add(sb.toString().trim().contains("CREATE TRIGGER") ? getSQLForCreateTrigger(sb.toString().trim()) : sb.toString().trim());
                    
                    sb = new StringBuilder();
                }
                
            } else {
                // The delimiter itself is never appended, so returned statements lack their
                // trailing ';'.
                sb.append(content[i]);
            }
        }
        // Text after the last delimiter is still returned as a statement, but without the END
        // merge or trigger padding applied above.
        if (sb.toString().trim().length() > 0) {
            statements.add(sb.toString().trim());
        }
        return statements;
    }
}
