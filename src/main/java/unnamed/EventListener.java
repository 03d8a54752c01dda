/*
 * Callback that takes an event code and three optional arguments.
 */
package unnamed;

public interface EventListener {
    
    public void HandleEvent(int code, Object arg0, Object arg1, Object arg2);
}
