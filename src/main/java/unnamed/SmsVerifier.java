/*
 * Checks a phone number by texting a fixed message to it on port 3590 and watching for a text
 * arriving on the same port. A receive thread opens the server connection and hands each incoming
 * text to handleMessage. A send thread takes queued messages, waits for that connection, sends,
 * and starts a 45-second timer. replied becomes true on an incoming text, a send failure or the
 * timeout, so callers poll it. The closed field, shared by both threads, ends their loops, and the
 * next send on a closed verifier creates a new singleton.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsVerifier
{
  /**
   * Singleton, created lazily by getInstance and replaced by sendVerification once closed.
   */
  public static SmsVerifier instance = null;
  
  /**
   * Server-mode address listening on port 3590 of this device; outgoing messages target the same
   * port.
   */
  private static String smsUrl = "sms://:3590";
  public String senderAddress = null;
  public boolean replied = false;
  
  private ReceiveThread receiveThread;
  
  private SendThread sendThread;
  
  private MessageConnection connection;
  
  private SendTimeoutTask timeoutTask = null;
  private Timer timer = null;
  private boolean closed = false;
  /**
   * Body of every verification text; an incoming text equal to it counts as the sent message
   * arriving back.
   */
  private String verificationText = "This is an auto generated message from CrickZenga for verification purposes. Please ignore if you have received it by mistake.";
  
  public static SmsVerifier getInstance() {
    if (instance == null) {
      instance = new SmsVerifier();
    }
    return instance;
  }
  
  public SmsVerifier() {
    receiveThread = new ReceiveThread();
    receiveThread.start();
    
    sendThread = new SendThread();
    sendThread.start();
  }
  
  /**
   * Stops the pending 45-second task and its timer; does nothing when none is scheduled.
   */
  private void cancelTimeout() {
    if (timeoutTask != null) {
      timeoutTask.cancel();
      timer.cancel();
      timeoutTask = null;
      timer = null;
    }
  }
  
  /**
   * Marks the verifier closed and closes the shared connection; both threads check closed before
   * their next round.
   */
  public final void stopThreads() {
    receiveThread.closeConnection();
    sendThread.closeConnection();
  }
  
  private void handleMessage(Message message) {
    String payload = null;
    if ((message instanceof TextMessage)) {
      TextMessage txtMsg = (TextMessage)message;
      payload = txtMsg.getPayloadText();
      // Any text with a payload sets replied and keeps the sender, stripped to the bare number;
      // only the verification text itself also stops the timeout and both threads.
      if (payload != null) {
        senderAddress = txtMsg.getAddress();
        parseAddress(senderAddress);
        if ((txtMsg instanceof TextMessage))
        {
          String body = txtMsg.getPayloadText();
          if (verificationText.equals(body)) {
            replied = true;
            cancelTimeout();
            stopThreads();
          } else {
            replied = true;
          }
        }
      }
    }
  }
  
  private void parseAddress(String address) {
    int i = address.indexOf("//");
    int j = address.indexOf(":", i);
    if (j == -1) {
      senderAddress = address.substring(i + 2, address.length());
    } else
      senderAddress = address.substring(i + 2, j);
  }
  
  /**
   * Clears replied before queueing so a caller polling it sees only the outcome of this send. A
   * verifier that has closed its connection has no threads left, so a new one sends instead.
   */
  public final void sendVerification(String phoneNumber)
  {
    if (closed) {
      instance = new SmsVerifier();
      instance.sendVerification(phoneNumber);
      return;
    }
    replied = false;
    sendThread.enqueue(phoneNumber, verificationText);
  }
  
  private final class SendThread extends Thread
  {
    private Vector queue;
    
    /**
     * Set by each enqueue and cleared when the queue runs empty; volatile because run reads it
     * outside any lock.
     */
    private volatile boolean pending;
    
    private SendThread()
    {
      queue = new Vector(5);
      pending = false;
    }
    
    private synchronized void enqueue(String phoneNumber, String payloadText) {
      pending = true;
      queue.addElement(new OutgoingMessage(phoneNumber, payloadText));
    }
    
    private synchronized void closeConnection() {
      closed = true;
      try {
        if (connection != null) {
          connection.close();
          connection  = null;
        }
      }
      catch (IOException ex) {
    	  System.err.println(ex);
      }
    }
    
    
    public final void run() {
      outer:
      while (true) {
        // Idle polling every 500 ms; once closed is set, the loop ends even with messages still
        // queued.
        if ((!pending) && (!closed)) {
          try {
            Thread.sleep(500L);
          } catch (InterruptedException e) {
            System.err.println(new StringBuffer().append("exception at SendThread ").append(e.toString()).toString());
          }
          continue;
        }
        else if (closed) {
          break;
        }
        while (true)
        {
          OutgoingMessage nextMessage;
          // Take the oldest message under the lock so enqueue cannot change the queue at the same
          // time; an empty queue returns to idle polling.
          synchronized (this) {
            if (queue.isEmpty()) {
              pending = false;
              continue outer;
            }
            nextMessage = (OutgoingMessage)queue.firstElement();
            queue.removeElement(nextMessage);
          }
          try
          {
            // the receive thread opens the connection; wait until it is there, or until that
            // thread has ended without one (the open failed), which fails this send
            while (connection == null && receiveThread.isAlive())
              try {
                Thread.sleep(500L);
              }
              catch (InterruptedException interrupted) {
              }
            if (connection == null)
              throw new IOException("no message connection");
            connection.send(nextMessage.buildMessage(connection));
            // stop waiting for the reply after 45 seconds
            timeoutTask = new SendTimeoutTask();
            timer = new Timer();
            timer.schedule(timeoutTask, 45000L);
          }
          catch (IOException sendEx) {
            // A failed send reports at once: replied is set so a poller stops waiting, and no
            // timer is left running.
            timeoutTask = null;
            timer = null;
            replied = true;
            AppContext.getInstance().getMessageBox().show(5, "Error", "Could not send sms. Please retry later.", true);
          } catch (SecurityException securityEx) {
            timeoutTask = null;
            timer = null;
            replied = true;
            AppContext.getInstance().getMessageBox().show(5, "Error", "Application is not authorized to access internet.", true);
          }
        }
      }
    }
  }

  private final class ReceiveThread extends Thread
  {
    private ReceiveThread()
    {
    }

    private synchronized void closeConnection() {
      closed = true;
      try {
        if (connection != null)
          connection.close();
      }
      catch (IOException ex) {
    	  System.err.println(ex.toString());
      }
    }

    public final void run()
    {
      try {
        // The send thread waits for this connection; if opening it fails, this thread finishes,
        // which also ends that wait.
        connection = ((MessageConnection)Connector.open(smsUrl));

        // Each received message is handled in turn until closed is set; an IOException from
        // receive also ends the thread.
        while (!closed) {
          Message receivedMessage = connection.receive();

          handleMessage(receivedMessage);
        }
      } catch (SecurityException securityEx) {
        timeoutTask = null;
        timer = null;
        replied = true;
        AppContext.getInstance().getMessageBox().show(5, "Error", "Application is not authorized to access internet.", true);
      } catch (IOException ex) {
    	  System.err.println(ex.toString());
      }
    }
  }

  private final class SendTimeoutTask extends TimerTask
  {
    private SendTimeoutTask()
    {
    }

    /**
     * No reply arrived in time: mark the check finished and shut down both threads.
     */
    public final void run()
    {
      replied  = true;
      stopThreads();
      cancelTimeout();
    }
  }

  private static final class OutgoingMessage
  {
    private String phoneNumber;
    private String payloadText;

    private OutgoingMessage(String phoneNumber, String payloadText)
    {
      this.phoneNumber = phoneNumber;

      this.payloadText = payloadText;
    }

    private Message buildMessage(MessageConnection connection) {
      TextMessage textMessage = (TextMessage)connection.newMessage("text");

      // Targets the same port 3590 that the receive thread listens on.
      textMessage.setAddress(new StringBuffer().append("sms://").append(phoneNumber).append(":3590").toString());
      textMessage.setPayloadText(payloadText);

      return textMessage;
    }
  }
}
