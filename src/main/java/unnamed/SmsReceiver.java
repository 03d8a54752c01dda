package unnamed;

import MG.MathGraph;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsReceiver implements MessageListener, Runnable {	
	
	public String senderAddress = null;
	private MessageConnection connection = null; // Connection
	private String messageText;
	
	public SmsReceiver() {
		openConnection("5326");
		return;
	}
	
    private void openConnection(String port) {
        
        // Attempt to open the SMS connection
        try {
        	connection = (MessageConnection) Connector.open("sms://:" + port);
            connection.setMessageListener(this); // Register for incoming messages
        } catch (IOException e) {
        	System.out.println("Server connection could not be obtained");
        	e.printStackTrace();
        }
    }

    
    /**
     * Notifies of an incoming message. The message is read
     * by a secondary thread.
     */
    public final void notifyIncomingMessage(MessageConnection conn) {
        new Thread(this).start();                                         // Kick-start the receiver
    }
    
    
    /**
     * Handler for the thread designed to receive messages. This is
     * called when the <code>start()</code> method is invoked on
     * the receiving thread.
     */
    public final void run() {
        readMessage();   
     }
	
    private void readMessage() {
    	Message mes = null;
    	
    	try {
	    	// If it is a text message, print its contents and ask the user
	    	mes = connection.receive();
	    	if (mes != null) {
	    		senderAddress = mes.getAddress();
	    		if (mes instanceof TextMessage) {
	    			messageText = ((TextMessage)mes).getPayloadText();
	    			System.out.println(messageText);
	    			
	    			MathGraph.receiveDialog.buildAlert(senderAddress);
	    		}
	    	}
    	} catch (IOException iox) {
    		iox.printStackTrace();
    	} 
    }
    
    
    /**
     * Closes the message connection
     */
    public final void close() {
        if( connection != null ) {
            try {
                connection.close();
            } catch(IOException ioe1) {
            }
        }
        return;
    }
    
	public final void applySketch() {
		
		if (MathGraph.graphEditor == null) { 
			MathGraph.graphEditor = new GraphEditor();
		} else {
			    
	        int index;
	        String fullMsg = messageText;
	        if (fullMsg == null) {
	        	return;
	        }
	        int[] allData;
	        try {
	        	allData = parseCoordinates(fullMsg);
	        } catch (NumberFormatException nfe) {
	        	System.out.println("Could not parse the message: " + nfe);
	        	return;
	        }
	        // Points come in triples, followed by the x,y pair of the cursor point
	        if (allData.length % 3 == 1) {
	        	System.out.println("Incomplete coordinate data, length: " + allData.length);
	        	return;
	        }
			
			MathGraph.graphEditor.reset();
			MathGraph.graphEditor.centerGrid();
	
			
	        for (index = 0; index < allData.length - 3; index += 3) {
	                System.out.println("ADDING: " +allData[index]+ " " +allData[index+1]+ " lineType: "+allData[index+2]);

	                MathGraph.graphEditor.addPoint(allData[index],allData[index+1],allData[index+2]);
	        } 
	        
	        // The last coordinate pair becomes the cursor point
	        MathGraph.graphEditor.points.addElement(MathGraph.graphEditor.cursorPoint = new PointMarker(allData[index]+ GraphEditor.marginLeft, GraphEditor.originY-allData[index+1] )) ;
	        
	        System.out.println("ADDING: " +allData[index]+ " " +allData[index+1]); 
	      
	        System.out.println("I got the Msg: "+fullMsg);
	        System.out.println("length: "+(allData.length-1));
		
		}
		        
        return;
    }

    // Converts coordinate in string format to int[] 
    private static int[] parseCoordinates(String strCoo) {
    
        
    	int  ant;
        int  ind2 = 0;
        int  ind  = 0;
        int  i;
        int  leng = strCoo.length();

        for (i=0; i<leng; i++)
                if (strCoo.charAt(i) == ',')
                        ind2++;
        
        System.out.println("Ant.kommaer: "+ind2);
        int[] result = new int[ind2+1];
        
        ind2 = 0;

        for (ant = 0; ant < leng; ant = ind + 1) {
                ind = strCoo.indexOf(',',ant);
                if (ind == -1) // Om indexOf inte hittar delimitaten  
                	ind=leng;
                
                System.out.println("parsing "+strCoo.substring(ant, ind)+" to "+Integer.parseInt(strCoo.substring(ant, ind)));
                result[ind2++] = Integer.parseInt(strCoo.substring(ant, ind));
        }
        
                   
        return result;
    }
}
