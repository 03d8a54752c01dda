/*
 * Shows a Yes/No alert asking whether to accept a drawing received by SMS. On Yes it applies the
 * drawing through the receiver's applySketch; on any other answer it declines. Either way the
 * display then returns to the editor or the splash screen.
 */
package unnamed;

import MG.MathGraph;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ReceiveDialog implements CommandListener {
     
     public String senderName;
     private Alert alert;
     private Command yesCommand = new Command("Yes", Command.OK, 1);
     private Command noCommand = new Command("No", Command.BACK, 1);
     
     public final Alert buildAlert(String address) {

	    	 System.out.println("recieved from: "+address);
	    	 // Addresses of 9 or more characters drop their first 7 and last 2 characters, so a
	    	 // 12-character address keeps characters 7 to 9; shorter addresses are shown whole.
	    	 senderName = address.length() >= 9 ? address.substring(7, address.length()-2) : address;
	    	 
	    	 alert = new Alert(null,senderName, null, AlertType.INFO);
	    	 alert.setString("Recieve Sketch2Go Drawing from "+senderName+"?");
	    	 alert.setCommandListener(this);
	    	 alert.setTimeout(2000);
	    	 alert.addCommand(yesCommand);	                        // add "Yes" option
	    	 alert.addCommand(noCommand);	                        // add "No" option
	    	 showAlert(alert);
	
	    	 return alert;
     }
     
     public final void commandAction(Command comm, Displayable disp) {
    	
    	 // Any command other than Yes is handled as a refusal.
    	 if (comm == yesCommand) {
    		 MathGraph.smsReceiver.applySketch();
    		 if (MathGraph.graphEditor == null) {
    			 MathGraph.display.setCurrent(MathGraph.splashScreen);
    			 MathGraph.splashScreen.repaint();  
	
    		 } else {
    			 MathGraph.display.setCurrent(MathGraph.graphEditor);
    		 }
    	 }
         else { // "No", the user declines the drawing.
        	 // Declining while no editor is open clears the stored sender address before returning
        	 // to the splash screen.
        	 if (MathGraph.graphEditor == null) {
        		 MathGraph.smsReceiver.senderAddress = null;
        		 MathGraph.display.setCurrent(MathGraph.splashScreen);   			 
        	 } else {
        		 MathGraph.display.setCurrent(MathGraph.graphEditor);
        	 }
         } 
     }
     
     private static void showAlert(Alert alert) {
         MathGraph.display.setCurrent(alert);
      } 
}
