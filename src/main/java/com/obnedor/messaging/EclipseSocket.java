package com.obnedor.messaging;

import com.intuit.dms.framework.logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * A simple implementation of a socket to handle the
 * remote MUI client/server message passing.  Messages are passed
 * using a multi-segment approach.  For long messages, portions of 
 * the message are broken apart and succssively passed until the final
 * piece is read.  The end of a write is determined by receiving a marker
 * of the value 0.
 *  
 * 
 */
public class EclipseSocket extends Socket{
   /* The maximum segment size */
   protected static final int MAX_SEGMENT_SIZE = 50000;

   // The marker that signals the end of write
   private static final byte[] END_OF_WRITE = { 0, 0};
   
   // Logger for logging informational and error messages
   private static final Logger LOGGER = Logger.getLogger(EclipseSocket.class);
   
   /* Connection type (flag) */
   public static final String CONNECT_TYPE    = "0";
   
   /* Disconnection type (flag) */
   public static final String DISCONNECT_TYPE    = "1";
   
   /* Message send type (flag) */
   public static final String SEND_TYPE    = "2";
   
   /* The input stream */
   protected InputStream ins = new BufferedInputStream(getInputStream());
   
   /* The output stream */
   protected BufferedOutputStream outs = new BufferedOutputStream(getOutputStream());

   /* The input buffer */
   protected StringBuffer in_buffer = new StringBuffer();

      
   /**
    * The stream fields are initialised from the connected socket right after super returns, so the
    * socket must connect in this constructor.
    */
   public EclipseSocket(String host, int port) throws IOException {
      super(host, port);
   }

   /**
    * Reads in a string from the connected client or server, segment by
    * segment, until a zero-length segment is received.
    * @return the string read
    * @throws IOException if client/server disconnects
    */
   public String read() throws IOException {
      String result = "";
      synchronized (ins) {
         // The buffer is shared and cleared for each message, and the lock on ins keeps concurrent
         // readers from mixing segments.
         in_buffer = in_buffer.delete(0, in_buffer.length());
         // Each segment starts with a two-byte length and is read until a length of 0, the
         // END_OF_WRITE marker, ends the message.
         for (int sz = getNextSize(); sz > 0; sz = getNextSize()) {
            int next_char;
            int total_bytes_read = 0;
            while (total_bytes_read < sz) {
               next_char = ins.read();
               if (next_char < 0)
             	  throw new IOException("Connection lost");
               // Each byte becomes one char, matching doWrite, which writes only the low byte of
               // each char, so only chars below 256 survive a round trip.
               in_buffer.append((char) next_char);
               total_bytes_read++;
            }
         }
         result = in_buffer.toString();
      }
      return result;
   }

   /**
    * Writes a string to the connection. Once the write is complete, it must
    * then perform a flush.  Null or empty text is not written.
    * @param text a string to write
    * @throws IOException if client/server disconnects
    */
   public void write(String text) throws IOException {
	   // Null or empty text sends nothing, not even an end marker, because an empty message would
	   // be read as an immediate end of message.
	   if (text != null && !text.equals("")) {
		   
		   String tmp;
	       synchronized (outs) {
		       do {
			       int len = text.length();
			       // Text is split into segments of at most MAX_SEGMENT_SIZE chars so each length
			       // fits in two bytes. For example, 120000 chars are sent as 50000, 50000 and
			       // 20000.
			       if ( len > MAX_SEGMENT_SIZE) {
				       // Cut out first chunk
				       tmp = text.substring(0, MAX_SEGMENT_SIZE);
				       text = text.substring(MAX_SEGMENT_SIZE);
			       } else {
				       tmp = text;
				       text = "";
			       }
			       doWrite(tmp);
		       } while ( !text.equals(""));
		       // The flush comes after the end marker so the reader never waits for a
		       // half-delivered message.
		       outs.write(END_OF_WRITE);
		       outs.flush();
		   }
	   }
   }

   /**
    * Creates the next segment and places the contents on the stream.
    * @param text the text to write.
    * @throws IOException if server/client disconnects.
    */
   protected void doWrite(String text) throws IOException {
       int b1 = 0; 
       int b2 = 0;
       final int len = text.length();
       if (len > 0) {
	      // The length is written little-endian. For example, 50000 is sent as 80 then 195, since
	      // 195 × 256 + 80 = 50000.
	      b1 = len % 256; // first byte is the low order byte
	      b2 = len / 256; // second byte is the high order byte
       }
       outs.write(b1);
       outs.write(b2);
       for (int i = 0; i < len; i++)
         outs.write(text.charAt(i));
   }
   
   /**
    * Returns the number of characters to read in order to complete the
    * next portion of the entire message.
    * @return the number of characters to read
    * @throws IOException if server/client disconnects
    */
   protected int getNextSize() throws IOException {
      // Low order byte first, then high order byte
      final int result = ins.read() + ins.read()*256;
      // ins.read() returns -1 at end of stream, so a closed connection gives a negative sum in
      // most cases.
      if ( result < 0 )
         throw new IOException("Connection lost");
      return result;
   }
   
    /**
    * Closes the streams and the socket.
    * @exception IOException if the Socket cannot be closed
    */
   @Override
   public void close() throws IOException { 
      // A failure closing the streams is only logged, so the socket itself is still closed.
      try {
         if (ins != null) { ins.close(); }
         if (outs != null) { outs.close(); }
      } catch ( IOException e) {
         LOGGER.error("Failed to close the socket.", e);          
      }
      ins = null;
      outs = null;
      super.close();
   }
}
