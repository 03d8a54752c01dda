package unnamed;

import MG.MathGraph;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Receives drawings on MathGraph.SMS_PORT in its own thread and hands each one to the canvas as
 * event 10008 (text, sender number, arrival Date).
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
                    String sender = message.getAddress().substring(6);
                    canvas.HandleEvent(10008, ((TextMessage)message).getPayloadText(), sender,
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
