package unnamed;

import MG.MathGraph;

import java.io.IOException;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Receives drawings on MathGraph.SMS_PORT in its own thread and hands each one to the canvas as
 * event 10008 (text, sender number, arrival Date), posted to the display's event thread.
 */
public final class GraphEngine implements Runnable
{
    // Cleared by waitForExit (and by MathGraph.destroyApp) to stop the receiving loop.
    public static volatile boolean running;

    private DrawingScreen canvas;
    private volatile MessageConnection connection;
    private Thread thread;

    public GraphEngine(DrawingScreen canvas)
    {
        this.canvas = canvas;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public void run()
    {
        try
        {
            connection = (MessageConnection)Connector.open("sms://:" + MathGraph.SMS_PORT);
            while (running)
            {
                Message message = connection.receive();
                if (message instanceof TextMessage)
                {
                    // The address is "sms://" + the sender's number.
                    post(((TextMessage)message).getPayloadText(), message.getAddress().substring(6),
                         message.getTimestamp());
                }
            }
            // Stopped before waitForExit saw the connection: close it here.
            connection.close();
        }
        catch (Exception e)
        {
            // receive throws once waitForExit has closed the connection; anything else is an error.
            if (running)
                System.out.println("SMS receiver stopped: " + e);
        }
    }

    // The canvas gets the drawing in the display's event thread, like every other event.
    private void post(final String text, final String sender, final Date timestamp)
    {
        MathGraph.display.callSerially(new Runnable()
        {
            public void run()
            {
                try
                {
                    canvas.HandleEvent(10008, text, sender, timestamp);
                }
                catch (RuntimeException e)
                {
                    // A text that is no drawing is dropped.
                    System.out.println("Not a drawing, from " + sender + ": " + e);
                }
            }
        });
    }

    /**
     * Stops the receiving thread: closing the connection ends a blocked receive.
     */
    public void waitForExit()
    {
        running = false;
        try
        {
            if (connection != null)
                connection.close();
        }
        catch (IOException e) {}
        try
        {
            thread.join();
        }
        catch (InterruptedException e) {}
    }
}
