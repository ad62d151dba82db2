/*
 * Pulls values out of tag-delimited message text. Each parser finds the first occurrence of tag,
 * skips the tag plus one more character, and reads up to the next Term, returning the text as a
 * string, a hex or decimal int, or a boolean.
 */
package gallazo;

public class Utilities
   {
   public static String parseStringTag( String msg, String tag, String Term )
      {
      String strData = null;

      if ( msg.indexOf(tag) != -1 )
         {
         int ptr1 = msg.indexOf(tag);
         // For msg "ver=12;", tag "ver" and Term ";", the start is 4 and ptr2 is 6, so the result
         // is "12"; a missing Term makes ptr2 -1 and substring throws
         // StringIndexOutOfBoundsException.
         int ptr2 = msg.indexOf( Term,ptr1+tag.length()+1);
         strData = msg.substring(ptr1+tag.length()+1,ptr2);
         }
      else
         {
         strData = "";  //set it to empty string 
         }
         
      return strData;
      }
   
   public static int parseHexTag( String msg, String tag, String Term )
      {
      String parseData = null;
      int intData = 0;

      if ( msg.indexOf(tag) != -1 )
         {
         int ptr1 = msg.indexOf(tag);
         int ptr2 = msg.indexOf(Term,ptr1+tag.length()+1);
         parseData = msg.substring(ptr1+tag.length()+1,ptr2);
         // Parsed as base 16, so "ff" yields 255; non-hex text throws NumberFormatException.
         intData = Integer.parseInt(parseData, 16);
         }
      else
         {
         intData = -1; //set it to negative values to indicate invalid data
         }
      
      return intData;
      }   
   
   public static Integer parseIntegerTag( String msg, String tag, String Term )
      {
      int intData = 0;
      String parseData = null;

      if ( msg.indexOf(tag) != -1 )
         {
         int ptr1 = msg.indexOf(tag);
         int ptr2 = msg.indexOf(Term,ptr1+tag.length()+1);
         parseData = msg.substring(ptr1+tag.length()+1,ptr2);
         intData = Integer.parseInt(parseData);
         }
      else
         {
         intData = -1; //set it to negative values to indicate invalid data
         }
      
      return intData;
      }

      public static boolean parseBooleanTag( String msg, String tag, String Term )
      {
      String parseData = null;
      boolean bFlg = false;

      if ( msg.indexOf(tag) != -1 )
         {
         int ptr1 = msg.indexOf(tag);
         int ptr2 = msg.indexOf(Term,ptr1+tag.length()+1);
         parseData = msg.substring(ptr1+tag.length()+1,ptr2);
         
         // Any value containing "true" counts, case-sensitively; an absent tag also yields false.
         if ( parseData.indexOf("true") != -1 )
            {
            bFlg = true;
            }
         else
            {
            bFlg = false;
            }
         }
         
      return bFlg;
      }
   
   }
