/*
 * Shows modal alerts of one of three kinds and turns the command the user picks into an event code
 * for the listener. showAlert builds the alert for the kind fixed at construction, makes it
 * current on MathGraph.display and vibrates. commandAction then receives the Yes, No or OK
 * command. The static pendingCount counts kind 2 alerts shown but not yet answered, and every
 * handler shares it.
 */
package unnamed;

import MG.MathGraph;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class AlertHandler implements CommandListener {

    /**
     * Selects both the alert layout and the event mapping: 1 notification, 2 inbox prompt, 3
     * confirmation.
     */
    private short kind = 0;
    private Alert alert;
    public static int pendingCount = 0;
    private Command yesCommand;
    private Command noCommand;
    private EventListener listener = null;
    private Command okCommand;

    public AlertHandler(short kind, EventListener listener)
    {
        this.yesCommand = new Command("Yes", Command.OK, 1);
        this.noCommand = new Command("No", Command.BACK, 1);
        this.okCommand = new Command("OK", Command.OK, 1);

        this.kind = kind;
        this.listener = listener;
    }

    /**
     * Builds a fresh alert on each call. For kind 2 the Yes/No question is offered only when
     * MathGraph.graphCanvas exists; otherwise only OK is added and the question is not appended to
     * the message.
     */
    public final Alert showAlert(String title, String message) {
        switch (kind) {
            case 1: //notification
                alert = new Alert(title, message, null, AlertType.WARNING);
                alert.addCommand(okCommand);
                break;
            case 2: { //message with an inbox prompt
                // Counted when the alert is shown; commandAction takes it back off when the alert
                // is answered.
                pendingCount++;
                alert = new Alert(title, null, null, AlertType.INFO);
                if (MathGraph.graphCanvas != null) {
                    alert.addCommand(yesCommand);
                    alert.addCommand(noCommand);
                    message = message + " \n\rOpen inbox now?";
                } else
                    alert.addCommand(okCommand);
                alert.setString(message);
                break; }
            case 3: //confirmation
                alert = new Alert(title, message, null, AlertType.CONFIRMATION);
                alert.addCommand(yesCommand);
                alert.addCommand(noCommand);
            default:
                break;
        }

        alert.setCommandListener(this);
        // The alert stays until a command is chosen.
        alert.setTimeout(Alert.FOREVER);
        MathGraph.display.setCurrent(alert);
        // Vibrates for 100 milliseconds so the alert gets noticed.
        MathGraph.display.vibrate(100);

        return alert;
    }

    /**
     * With a listener, kind 3 maps Yes to 10004 and any other command to 10005, and kind 2 maps
     * Yes to 10006 and No or OK to 10007. Without a listener, the graph canvas is made current
     * instead.
     */
    public final void commandAction(Command cmd, Displayable obj) {
        if (this.listener != null) {
             switch(this.kind)
             {
                case 3: //confirmation
                    if (cmd == this.yesCommand)
                        this.listener.HandleEvent(10004, null, null, null);
                    else
                        this.listener.HandleEvent(10005, null, null, null);
                    break;
                case 2: //inbox prompt
                    if (cmd == this.yesCommand)
                        this.listener.HandleEvent(10006, null, null, null);
                    else if ((cmd == this.noCommand) || (cmd == this.okCommand))
                        this.listener.HandleEvent(10007, null, null, null);
            }
        }
        else
            MathGraph.display.setCurrent(MathGraph.graphCanvas);

        // The check keeps the shared counter from dropping below zero.
        if ((this.kind == 2) && (pendingCount > 0))
            pendingCount--;
    }
    
    /**
     * Unlike showAlert, this uses the caller's timeout and attaches no listener. setCurrent(alert,
     * nextscreen) shows nextscreen once the alert is dismissed.
     */
    public static Alert createAlert(String title, String text, int timeout, AlertType type, Displayable nextscreen)
    {
        Alert alert = new Alert(title, text, null, type);
        alert.setTimeout(timeout);
        MathGraph.display.setCurrent(alert, nextscreen);
        return alert;
    }
}
