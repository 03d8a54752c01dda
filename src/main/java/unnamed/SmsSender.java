package unnamed;

import MG.MathGraph;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one SMS per run: the drawing to Sketch2Go on the friend's phone (messageType 2) or a text
 * with the download link to the friend's inbox (messageType 1). The listener gets 10009 (drawing
 * sent), 10010 (link sent) or 10011 (sending failed).
 */
public final class SmsSender implements Runnable
{
    public String phoneNumber;
    public String senderName;
    public String programName;
    public GameState drawing;
    public int messageType;

    // The connection of the last send stays open; MathGraph.destroyApp closes it.
    public MessageConnection connection;

    private EventListener listener;

    public SmsSender(EventListener listener)
    {
        this.listener = listener;
    }

    public void run()
    {
        try
        {
            String address;
            String text;
            if (messageType == 2)
            {
                drawing.label = senderName;
                address = "sms://" + phoneNumber + ":" + MathGraph.SMS_PORT;
                text = drawing.serialize();
            }
            else
            {
                address = "sms://" + phoneNumber;
                text = senderName + " invites you to try " + programName +
                       " on your phone. Download it from http://www.project.example";
            }

            if (connection != null)
                connection.close();
            connection = (MessageConnection)Connector.open(address);
            TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);

            post(messageType == 2 ? 10009 : 10010);
        }
        catch (Exception e)
        {
            post(10011);
        }
    }

    // The listener gets the event in the display's event thread, after the screen changes that
    // the send command asked for.
    private void post(final int event)
    {
        MathGraph.display.callSerially(new Runnable()
        {
            public void run()
            {
                listener.HandleEvent(event, null, null, null);
            }
        });
    }
}
