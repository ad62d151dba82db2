/*
 * Shows a shutdown warning pop-up with a single Continue Working button and reports the outcome
 * through TCPClient to port 12301 on the local host, logging each step to the console and by UDP
 * syslog. main registers a JVM shutdown hook, starts a 55 second timeout thread, then starts the
 * dialog thread. These threads share the static frame and the flags bUserInput, bThreadTimeout and
 * bThreadActive, which decide whether <resp>0</>, <resp>1</> or <resp>3</> is sent.
 */
package gallazo;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public class EnergyMgmtUI
   {
   static CampusSV_Frame      myGUI;
   static JFrame              frame;
   int                        msgNum   = 0;
   int                        prevMsg  = 0;
   static int                 curCmd   = Integer.MIN_VALUE;
   static String              syslogAddr = "192.168.220.255";
   static boolean             bThreadActive = true;
   static boolean             bTCPPending = true;
   static boolean             bUserInput = false;
   static boolean             bThreadTimeout = false;
   static int                 shutdownDelay = 60;
   static int                 sleepDelay      = 3;
   static int                 resetDelay      = 1;
   
   /**
    * Sends Msg as one datagram from a fresh socket that try-with-resources closes; I/O failures
    * are printed and swallowed, so callers never see them.
    */
   public static void sendUDPPacket( String sendAddress, String Msg, int sPort)
      {
      try ( MulticastSocket ds = new MulticastSocket( ) ) {
         ds.setTimeToLive( 16 );
         ds.setBroadcast(true);
         InetAddress ia = InetAddress.getByName( sendAddress );
         DatagramPacket dp = new DatagramPacket( Msg.getBytes(), Msg.length(), ia, sPort );
         ds.send( dp );
         }
      catch( IOException e )
         {
         e.printStackTrace();
         }
      }
   
   public static void syslog(String msg) 

      {
      // A null or empty syslogAddr turns off the network copy, but the console line is always
      // printed.
      if ( syslogAddr != null && syslogAddr.length() > 0 )
         {
         sendUDPPacket(syslogAddr, "pcEnergyMgmtUI: "+msg, 514);
         }
      System.out.println("pcEnergyMgmtUI: "+msg);   
      }    
   
private static class CampusSV_Frame extends Thread
   {
   private Thread    workerThread;
   
   public CampusSV_Frame(Thread thread)
      {
      workerThread = thread;
      }


   /**
    * Blocks in the modal dialog and maps its result to a response. It then interrupts and joins
    * the timeout thread, so that thread wakes from its sleep without sending <resp>1</> or calling
    * System.exit.
    */
   public void run() 
      {
   
      frame = new JFrame("System Shutdown");
      frame.setAlwaysOnTop( true );
      frame.setLocationByPlatform( true );
      frame.setLocation(400,400);
      frame.setSize( 600, 600);
      frame.pack();
      frame.setVisible(true);
 
      // These defaults are set before showOptionDialog builds its own pane, so that dialog is
      // drawn with a red background.
      UIManager.put("OptionPane.background", new ColorUIResource(255,0,0));
      UIManager.put("OptionPane.textfield", new ColorUIResource(255,255,255));
      UIManager.put("Panel.background", new ColorUIResource(255,0,0));
    
      Object[] options = {"Continue Working"};
      int n = 99;
      JOptionPane optionPane = new JOptionPane(); 
      optionPane.setLocation(400,400);
      optionPane.setSize(600,600);
      optionPane.setForeground(Color.red);
      optionPane.setFont(new Font("Tahoma", Font.PLAIN, 28));
      optionPane.updateUI();
      // Returns 0 when the one button is pressed, and JOptionPane.CLOSED_OPTION when the dialog
      // goes away without a choice.
      n = JOptionPane.showOptionDialog(frame, "Your PC is about to shutdown.","AMX-SchoolView",JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,null,options,options[0]);
      // Set on every exit from the dialog, so the shutdown hook will not also send <resp>1</> once
      // this thread has handled the result.
      bUserInput = true;
      
      if ( n == 0 )
         {
         returnResponse("<resp>0</>");
         }
         
      else if ( n == JOptionPane.CLOSED_OPTION )
         {
         // WorkerThread and ShutdownThread set these before disposing the frame, so a timeout or
         // shutdown close is not reported as a user close.
         if ( bThreadTimeout == true || !bThreadActive )
            {
            syslog(" Pop-up closed due to timeout or shutdown. Don't send anything." );
            }
         else
            {
            syslog(" Pop-up closed by user. Send <resp>3</>." );
            returnResponse("<resp>3</>");
            }
         }
         
      else
         {
         syslog("Received Input = "+n);
         }

      frame.setVisible( false );
      frame.dispose();
      
      // stop the timeout thread and wait for it to finish
      workerThread.interrupt();
      try
         {
         workerThread.join();
         } 
      catch (InterruptedException e)
         { 
         }    
      }
   }

public static void returnResponse(String respMsg)
   {
   TCPClient.sendTCPPacket("127.0.0.1", respMsg, 12301);
   }

private static class ShutdownThread extends Thread
   {
   public ShutdownThread()
      {
      }
      
   public void run() 
      {
      // Cleared first so that, when the dialog is closed below, the GUI thread treats it as a
      // shutdown and sends nothing.
      bThreadActive = false;
      bTCPPending = false;
      
      // Only an unanswered prompt reports <resp>1</> here; the timeout path sets bUserInput before
      // System.exit, so it is not reported twice.
      if ( !bUserInput )
         {
         syslog("ShutdownHook received at "+new Date());
         syslog(" No User Input. Send <resp>1</>.");
         returnResponse("<resp>1</>");
         }
      if (myGUI.isAlive())
         {
         frame.dispose();
         myGUI.interrupt();
         }
      }
   
   }

public static class WorkerThread extends Thread
    {
   public void run() 
       {
       try
          { 
          Thread.sleep(55000); // sleep for 55 s 
          // Both flags are set before the frame is disposed, so the GUI thread's closed-dialog
          // branch logs a timeout instead of sending <resp>3</>.
          bUserInput = true;
          bThreadTimeout = true;
          if (myGUI.isAlive())
             {
             frame.dispose();
             myGUI.interrupt();
             }
          syslog("WorkerThread timeout at "+new Date()+" Send <resp>1</>");
          returnResponse("<resp>1</>");
          // Exiting runs the shutdown hook, which finds bUserInput set and sends nothing more.
          System.exit(0);
          }
        catch (InterruptedException exp) 
          {
          }
       }
    }

public static void main( String[] args ) throws IOException
   {
   syslogAddr = System.getProperty( "syslogAddr", syslogAddr );
   syslog( " Start This App. !!! " );
   
   Runtime.getRuntime().addShutdownHook(new ShutdownThread());
         
   // The timeout thread starts first, and the GUI thread keeps a reference to it for the interrupt
   // and join at the end of its run.
   WorkerThread workerThread = new WorkerThread();
   workerThread.start();
   myGUI = new CampusSV_Frame(workerThread);
   myGUI.start();
   
   } // end of main
   
}
