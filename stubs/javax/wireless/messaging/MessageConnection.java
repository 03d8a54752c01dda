// Stands in for the phone's SMS service (WMA, JSR-120): javax.wireless.messaging is served by no
// registry.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection
{
    public static final String TEXT_MESSAGE = "text";

    /**
     * A new empty message addressed to this connection's address.
     */
    public Message newMessage(String type);

    public void send(Message message) throws IOException;

    /**
     * Blocks until a message arrives; throws IOException once the connection is closed.
     */
    public Message receive() throws IOException;

    public void setMessageListener(MessageListener listener) throws IOException;
}
