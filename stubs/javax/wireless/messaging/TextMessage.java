// Stands in for the phone's SMS service (WMA, JSR-120): javax.wireless.messaging is served by no
// registry.
package javax.wireless.messaging;

public interface TextMessage extends Message
{
    public String getPayloadText();

    public void setPayloadText(String text);
}
