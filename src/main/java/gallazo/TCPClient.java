/*
 * Opens a TCP connection to the given host and port, writes the message bytes in the platform
 * default charset, then closes it; an IOException is printed rather than thrown.
 */
package gallazo;

import java.io.IOException;
import java.net.Socket;

public class TCPClient
   {
   public static void sendTCPPacket( String sendAddress, String Msg, int sPort )
      {
      try {
         Socket s = new Socket( sendAddress, sPort );
         s.getOutputStream().write( Msg.getBytes() );
         s.close();
         }
      catch( IOException e )
         {
         e.printStackTrace();
         }
      }
   }
