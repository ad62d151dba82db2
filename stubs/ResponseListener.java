// Stand-in for the local listener, the other program that waits on 127.0.0.1:12301 for the answer.
// Accepts connection after connection and prints what each one sent, one line each, until stopped.
// Start: java stubs/ResponseListener.java

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ResponseListener
   {
   public static void main( String[] args ) throws Exception
      {
      ServerSocket server = new ServerSocket( 12301, 50, InetAddress.getByName( "127.0.0.1" ) );
      System.out.println( "Listening on 127.0.0.1:12301" );
      while ( true )
         {
         try ( Socket s = server.accept() )
            {
            System.out.println( new String( s.getInputStream().readAllBytes() ) );
            }
         }
      }
   }
