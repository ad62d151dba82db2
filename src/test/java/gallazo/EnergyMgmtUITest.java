/*
 * Tests EnergyMgmtUI end to end by owning the sockets it sends to and reading what arrives there.
 * listen() must run before every helper, since answer and logged read the static sockets it binds.
 * Tests that stay in this JVM call main through start, which resets the program's static flags and
 * finds its shown dialog. Tests where the program may call System.exit run it in a child JVM
 * instead. A null from answer or logged means nothing arrived in time, which is how the tests
 * check that only one answer and no unwanted syslog line is sent.
 */
package gallazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The test's own sockets stand for the listener on 127.0.0.1:12301 and for syslog on 127.0.0.1:514.
 * Syslog is always set to 127.0.0.1 or empty, never to the code's default address.
 */
class EnergyMgmtUITest
   {
   static ServerSocket   listener;
   static DatagramSocket syslog;

   @BeforeAll
   static void listen() throws Exception
      {
      listener = new ServerSocket();
      // This must be set before bind to take effect; it lets 12301 be bound again while
      // connections from an earlier run are still in TIME_WAIT.
      listener.setReuseAddress( true );
      listener.bind( new InetSocketAddress( "127.0.0.1", 12301 ) );
      syslog = new DatagramSocket( 514, InetAddress.getByName( "127.0.0.1" ) );
      // Without this timeout, logged() would block forever when the program sends nothing.
      syslog.setSoTimeout( 2000 );
      }

   /** The next answer the listener receives, or null when none comes within ms. */
   static String answer( int ms ) throws Exception
      {
      // The timeout covers only accept; readAllBytes then blocks until the sender closes its side,
      // as TCPClient does right after writing.
      listener.setSoTimeout( ms );
      try ( Socket s = listener.accept() )
         {
         return new String( s.getInputStream().readAllBytes() );
         }
      catch ( SocketTimeoutException e )
         {
         return null;
         }
      }

   /** The next line syslog receives, or null when none comes within 2 s. */
   static String logged() throws Exception
      {
      // DatagramSocket.receive discards any bytes beyond the 1024-byte buffer, so a longer line
      // would come back truncated.
      DatagramPacket p = new DatagramPacket( new byte[1024], 1024 );
      try
         {
         syslog.receive( p );
         return new String( p.getData(), 0, p.getLength() );
         }
      catch ( SocketTimeoutException e )
         {
         return null;
         }
      }

   /** Starts the program in this JVM and returns its shown option pane. */
   static JOptionPane start( String syslogAddr ) throws Exception
      {
      // All of these are set before main because the flags are static and are shared by every test
      // run in this JVM, so an earlier test can leave them changed.
      System.setProperty( "syslogAddr", syslogAddr );
      EnergyMgmtUI.bUserInput = false;
      EnergyMgmtUI.bThreadTimeout = false;
      EnergyMgmtUI.bThreadActive = true;
      EnergyMgmtUI.main( new String[0] );
      // This polls 100 times at 100 ms, about 10 s in all, and assumes component 0 of the dialog's
      // content pane is the JOptionPane; anything else fails the cast.
      for ( int i = 0; i < 100; i++ )
         {
         for ( Window w : Window.getWindows() )
            {
            if ( w instanceof JDialog && w.isShowing() )
               {
               return (JOptionPane) ( (JDialog) w ).getContentPane().getComponent( 0 );
               }
            }
         Thread.sleep( 100 );
         }
      throw new AssertionError( "no dialog shown" );
      }

   /**
    * Searches depth-first and returns the first JButton in component order, or null when the tree
    * holds none.
    */
   static JButton button( Container c )
      {
      for ( Component k : c.getComponents() )
         {
         JButton b = k instanceof JButton ? (JButton) k : k instanceof Container ? button( (Container) k ) : null;
         if ( b != null )
            {
            return b;
            }
         }
      return null;
      }

   /** Runs the program in a child JVM, since it may call System.exit, and waits for its first line. */
   static Process child() throws Exception
      {
      // An empty -DsyslogAddr keeps the child from sending syslog, and the child reuses this JVM's
      // java binary and class path; because stderr is merged into stdout, the first line read
      // could also come from stderr.
      Process p = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "-DsyslogAddr=", "-cp",
            System.getProperty( "java.class.path" ), "gallazo.EnergyMgmtUI" ).redirectErrorStream( true ).start();
      BufferedReader out = new BufferedReader( new InputStreamReader( p.getInputStream() ) );
      assertEquals( "pcEnergyMgmtUI:  Start This App. !!! ", out.readLine() );
      return p;
      }

   @Test
   void continueWorkingAnswers0AndLogsBySyslog() throws Exception
      {
      JOptionPane pane = start( "127.0.0.1" );
      assertEquals( "pcEnergyMgmtUI:  Start This App. !!! ", logged() );
      assertEquals( "Your PC is about to shutdown.", pane.getMessage() );
      JButton b = button( pane );
      assertEquals( "Continue Working", b.getText() );
      // invokeAndWait runs the click on the event thread and returns only after its listeners have
      // run.
      SwingUtilities.invokeAndWait( b::doClick );
      assertEquals( "<resp>0</>", answer( 10000 ) );
      // A second read that gets nothing within 1 s shows that exactly one answer was sent.
      assertNull( answer( 1000 ) );
      }

   @Test
   void closingTheDialogAnswers3() throws Exception
      {
      Window d = SwingUtilities.getWindowAncestor( start( "" ) );
      // The worker thread has handled its interrupt and ended before the frame thread waits for it.
      for ( Thread t : Thread.getAllStackTraces().keySet() )
         {
         if ( t instanceof EnergyMgmtUI.WorkerThread )
            {
            t.interrupt();
            t.join();
            }
         }
      // Sends the same event the window system sends when the user closes the window, on the event
      // thread; the expected answer is 3.
      SwingUtilities.invokeAndWait( () -> d.dispatchEvent( new WindowEvent( d, WindowEvent.WINDOW_CLOSING ) ) );
      assertEquals( "<resp>3</>", answer( 10000 ) );
      Thread gui = EnergyMgmtUI.myGUI;
      gui.join( 5000 );
      assertFalse( gui.isAlive() );
      assertNull( answer( 1000 ) );
      // Syslog was started with an empty address, so no line may arrive here.
      assertNull( logged() );
      }

   @Test
   void syslogSendsToTheSetAddressOnly() throws Exception
      {
      EnergyMgmtUI.syslogAddr = "127.0.0.1";
      EnergyMgmtUI.syslog( "a line" );
      assertEquals( "pcEnergyMgmtUI: a line", logged() );
      EnergyMgmtUI.syslogAddr = "";
      EnergyMgmtUI.syslog( "not sent" );
      assertNull( logged() );
      }

   @Test
   void noAnswerWithin55sAnswers1AndExits0() throws Exception
      {
      Process p = child();
      // 70 s leaves about 15 s of margin over the program's 55 s wait for startup and sending.
      assertEquals( "<resp>1</>", answer( 70000 ) );
      assertTrue( p.waitFor( 10, TimeUnit.SECONDS ) );
      assertEquals( 0, p.exitValue() );
      assertNull( answer( 1000 ) );
      }

   @Test
   void shutdownWithoutAnAnswerAnswers1Once() throws Exception
      {
      Process p = child();
      // The 3 s pause lets the child get past startup; on Unix-like systems destroy sends SIGTERM,
      // so shutdown hooks still run and can send the answer.
      Thread.sleep( 3000 );
      p.destroy();
      assertTrue( p.waitFor( 10, TimeUnit.SECONDS ) );
      assertEquals( "<resp>1</>", answer( 10000 ) );
      assertNull( answer( 2000 ) );
      }
   }
