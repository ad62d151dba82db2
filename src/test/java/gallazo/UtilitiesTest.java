/*
 * Fixes how the Utilities tag parsers behave. Each parser takes a message, an opening tag prefix
 * without its ">", and a terminator. A present tag yields the text between them, converted to the
 * wanted type. An absent tag gives "" for a string, -1 for hex or integer, and false for a
 * boolean.
 */
package gallazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UtilitiesTest
   {
   @Test
   void parsesTaggedValuesAndDefaultsForAnAbsentTag()
      {
      assertEquals( "3", Utilities.parseStringTag( "<resp>3</>", "<resp", "</" ) );
      // The wanted tag follows another tag, so the search must skip ahead; "ff" is read in base
      // 16, giving 15*16+15 = 255.
      assertEquals( 255, Utilities.parseHexTag( "<a>1</><hex>ff</>", "<hex", "</" ) );
      assertEquals( 42, Utilities.parseIntegerTag( "<n>42</>", "<n", "</" ) );
      assertTrue( Utilities.parseBooleanTag( "<on>true</>", "<on", "</" ) );
      assertFalse( Utilities.parseBooleanTag( "<on>false</>", "<on", "</" ) );

      assertEquals( "", Utilities.parseStringTag( "<resp>3</>", "<x", "</" ) );
      assertEquals( -1, Utilities.parseHexTag( "<resp>3</>", "<x", "</" ) );
      assertEquals( -1, Utilities.parseIntegerTag( "<resp>3</>", "<x", "</" ) );
      assertFalse( Utilities.parseBooleanTag( "<resp>3</>", "<x", "</" ) );
      }

   @Test
   void failsWithoutTerminatorOrOnANonHexValue()
      {
      // A missing terminator throws StringIndexOutOfBoundsException instead of giving the
      // absent-tag default.
      assertThrows( StringIndexOutOfBoundsException.class, () -> Utilities.parseStringTag( "<resp>3", "<resp", "</" ) );
      assertThrows( NumberFormatException.class, () -> Utilities.parseHexTag( "<hex>zz</>", "<hex", "</" ) );
      }
   }
