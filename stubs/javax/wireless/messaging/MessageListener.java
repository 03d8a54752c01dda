// Stands in for the phone's SMS service (WMA, JSR-120): javax.wireless.messaging is served by no
// registry.
package javax.wireless.messaging;

public interface MessageListener
{
    /**
     * Called on the connection's reader thread once for each message that arrives; the message
     * waits in the connection until receive() takes it.
     */
    public void notifyIncomingMessage(MessageConnection connection);
}
