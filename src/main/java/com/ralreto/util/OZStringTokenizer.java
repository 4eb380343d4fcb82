/*
 * Splits a string at every occurrence of any of the given delimiter characters, keeping empty
 * tokens, and hands the pieces out in order. All splitting happens in the constructor; the other
 * methods only read the token array through an index that resetIndex rewinds to the start.
 */
package com.ralreto.util;

public class OZStringTokenizer {

    private String[] tokens = null;
    private int tokenIndex = -1;

 public OZStringTokenizer(String str, String delim) {
     splitTokens(str, delim.toCharArray());
 }

 public int countTokens() {
     return tokens.length;
 }

 public boolean hasMoreTokens() {
     // True until nextToken has returned the last element, since nextToken advances the index
     // after reading.
     return tokenIndex < tokens.length;
 }

 public String nextToken() {
     return tokens[tokenIndex++];
 }

 public void resetIndex() {
     tokenIndex = 0;
 }

 private void splitTokens(String src, char[] delim) {
     // One more token than delimiter hits, e.g. "a::b" with ":" gives 3: "a", "" and "b".
     int count = 1;
     for (int i=0; i<src.length(); i++) {
         for (int j=0; j<delim.length; j++) {
             if (src.charAt(i) == delim[j]) {
                 count++;
             }
         }
     }
     tokens = new String[count];

     int start = 0;
     int index = 0;
     for (int i=0; i<src.length(); i++) {
         for (int j=0; j<delim.length; j++) {
             if (src.charAt(i) == delim[j])
             {
                 if (start < i) {
                     tokens[index] = src.substring(start, i);
                 } else {
                     tokens[index] = "";
                 }
                 index++;
                 start = i+1;
             }
         }
     }

     // The text after the last delimiter fills the final slot, so "sa:" ends with an empty token.
     if ((index < tokens.length) ) {
         if (start < src.length()) {
             tokens[index] = src.substring(start);
         } else {
             tokens[index] = "";
         }
     }
     this.resetIndex();
 }

 /**
  * Prints sample splits, with a trailing delimiter and with two delimiter characters, then replays
  * the last result after resetIndex.
  */
 public static void main(String[] args) {
     System.out.println("Sybase:203.0.113.67:4100::sa");
     OZStringTokenizer st = new OZStringTokenizer("Sybase:203.0.113.67:4100::sa", ":");
     while(st.hasMoreTokens()) {
         System.out.println(">> "+st.nextToken());
     }
     System.out.println();
     System.out.println("Sybase:203.0.113.67:4100::sa:");
     st = new OZStringTokenizer("Sybase:203.0.113.67:4100::sa:", ":");
     while(st.hasMoreTokens()) {
         System.out.println(">> "+st.nextToken());
     }
     System.out.println();
     System.out.println("Sybase:203.0.113.67;4100::sa:;");
     st = new OZStringTokenizer("Sybase:203.0.113.67;4100::sa:;", ":;");
     while(st.hasMoreTokens()) {
         System.out.println(">> "+st.nextToken());
     }
     System.out.println();
     st.resetIndex();
     while(st.hasMoreTokens()) {
         System.out.println(">> "+st.nextToken());
     }
     System.out.println();
 }
}
