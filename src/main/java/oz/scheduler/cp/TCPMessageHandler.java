/*
 * Handles one client connection per run. It wraps the socket streams, reads a four-byte protocol
 * version and then a class name, and loads that class as an OZSCHDRequestAbstract subclass. The
 * new request object reads its own body with readMe and writes its reply with fetchMessage. A
 * SchedulerException raised along the way is sent back to the client as an OZSCHDException with
 * version 6550, while other failures are only logged. The socket is closed in every case.
 */
package oz.scheduler.cp;

import com.ralreto.util.OZStreamUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Category;

import oz.Helper;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.SchedulerException;
import oz.scheduler.cp.message.OZSCHDException;
import oz.scheduler.cp.message.OZSCHDRequestAbstract;

public class TCPMessageHandler implements Runnable {
    private static Category logger = null;
    private Socket socket;

    public TCPMessageHandler(Socket socket) {
        this.socket = socket;
        // logger is static but reassigned by every constructor, so all handlers end up sharing the
        // last instance obtained.
        logger = Category.getInstance("oz.Scheduler-TCP Handler");
    }

    public final void run() {
        try {
            OZDataInputStream is =
                    new OZDataInputStream(new BufferedInputStream(socket.getInputStream()));
            OZDataOutputStream os =
                    new OZDataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            // processMessage catches almost everything itself; the catches here mainly see
            // failures from opening the streams.
            processMessage(is, os);
            logger.debug("fectching is completed & response is also sended");
        } catch (IOException de) {
            logger.error(Helper.msg(500001, "I/O Error. Fail to read or write message via network."), de);
        } catch (Throwable t) {
            logger.error(Helper.msg(500002, "unknown error occured"), t);
        } finally {
            // The socket is closed on success and failure alike, so each connection carries
            // exactly one request.
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ce) {
                logger.warn("Error in close socket", ce);
            }
        }
    }


    private final void processMessage(OZDataInputStream is, OZDataOutputStream os) {

        String className = "";
        try {
            int b1 = is.read();
            // A negative first read means the peer closed the connection without sending anything;
            // this is treated as a health probe and returns quietly.
            if (b1 < 0) {
                logger.debug("Request from monitoring tool or L4 machine.");
                return;
            }
            // the first four bytes form the big-endian protocol version
            int b2 = is.read();
            int b3 = is.read();
            int b4 = is.read();
            // For example, the bytes 0, 0, 0x19, 0x93 give 25 × 256 + 147 = 6547.
            int version = ((b1 << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0));

            if (version < 6547) {
                String debugInfo = "Invalid protocol version " +
                        "  [" + version + "] :";
                // The remaining input is appended to the error text, which the SchedulerException
                // catch below then sends back to the client.
                byte[] data = OZStreamUtil.getBytes(is);
                if (data != null) {
                    debugInfo += new String(data);
                }
                throw new SchedulerException(debugInfo);
            }
            className = is.readString();
            // Passing false loads the class without initialising it; if the class is not a
            // subclass of OZSCHDRequestAbstract, asSubclass throws ClassCastException, which
            // reaches the general catch and is only logged.
            Class<? extends OZSCHDRequestAbstract> messageClass =
                    Class.forName(className, false, TCPMessageHandler.class.getClassLoader())
                            .asSubclass(OZSCHDRequestAbstract.class);
            // newInstance needs an accessible no-argument constructor on the request class.
            OZSCHDRequestAbstract message = messageClass.newInstance();
            logger.debug("SchedulerMessage [version : " + version + "] [className : " + className + "] received");
            // The request body must be read completely before fetchMessage writes the response on
            // the same connection.
            message.readMe(is);
            try {
                message.fetchMessage(os);
            } catch (OutOfMemoryError omye) {
                logger.error("Out of memory error occured");
                String message2 = omye.getMessage();
                if (message2 == null) message2 = omye.getClass().toString();
                // Converting the error lets an out-of-memory failure reach the client as an error
                // reply with code 18000000, using the error's class name when it has no message.
                throw new SchedulerException(18000000, message2);
            }
        } catch (ClassNotFoundException cne) {
            // No reply is written in this case, so the client just sees the connection close.
            logger.error("Message Name is not exist or error [" + className + "]");
        } catch (IOException de) {
            logger.error("I/O Error. Fail to read or write message via network. " + de.getMessage());
            de.printStackTrace();
        } catch (SchedulerException m) {
            try {
                logger.error("Send ExceptionMessage because Exception Occured in fetching", m);
                System.out.println(":::" + m.getMessage() + ":::");
                System.out.println(m.getErrorCode());
                // The client receives the same error code and message that the SchedulerException
                // carried.
                OZSCHDException answer = new OZSCHDException(m.getErrorCode(), m.getMessage());
                answer.setVersion(6550);
                answer.write(os);
                logger.info("OZSCHDException sending complete");
            } catch (Exception s) {
                // A failure while sending the error reply is only logged; the socket is then
                // closed in run.
                logger.error("", s);
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

}
