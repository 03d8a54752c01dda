// Stands in for the phone's SMS service (WMA, JSR-120): javax.wireless.messaging is served by no
// registry.
package javax.wireless.messaging;

import java.util.Date;

public interface Message
{
    /**
     * "sms://" + number: the sender of a received message, the receiver of one to send.
     */
    public String getAddress();

    /**
     * Arrival time of a received message; null for one not yet sent.
     */
    public Date getTimestamp();
}
