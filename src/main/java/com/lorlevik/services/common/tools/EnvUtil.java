/*
 * Reads settings from the process environment, returning a fixed default string when a variable is
 * unset; getListOfColumns uses getNumOfFields to read and join a numbered series of field
 * variables.
 */
package com.lorlevik.services.common.tools;

public class EnvUtil {

    public static String getNumOfFields() {
        // The default applies only when the variable is absent, so a variable set to an empty
        // value is returned unchanged.
        return System.getenv("MKSSI_NFIELD") == null
                ? "0" : System.getenv("MKSSI_NFIELD");
    }

    public static String getDocumentID() {
        return System.getenv("MKSSI_DOCUMENT") == null
                ? "" : System.getenv("MKSSI_DOCUMENT");
    }

    public static String getHostName() {
        return System.getenv("MKSSI_HOST") == null
                ? ""  : System.getenv("MKSSI_HOST");
        
    }

    public static String getPort() {
        return System.getenv("MKSSI_PORT") == null
                ? ""  : System.getenv("MKSSI_PORT");
        
    }

    public static String getIssue0() {
        return  System.getenv("MKSSI_ISSUE0") == null
                ? "0" : System.getenv("MKSSI_ISSUE0");
    }

    public static String getGenPDF() {
        return  System.getenv("GENERATE_PDF") == null
                ? "false" : System.getenv("GENERATE_PDF");
    }

    // Comma-separated values of MKSSI_FIELD1 .. MKSSI_FIELD<n>, n taken from MKSSI_NFIELD
    public static String getListOfColumns() {
        String listOfFields="";
        // A non-integer MKSSI_NFIELD throws NumberFormatException; unset gives 0 and an empty
        // result.
        int numFields = Integer.parseInt(EnvUtil.getNumOfFields());

        for (int i =1 ; i <= numFields; i++) {
            // The comma is added only after the first entry, so n=3 with values a, b, c yields
            // "a,b,c"; an unset field variable is appended as "null".
            listOfFields += (listOfFields.isEmpty() ? "" : ",") 
                            + System.getenv("MKSSI_FIELD" + i);
        }

        return listOfFields;
    }


}
