/*
 * Checks that the sixth main menu entry stops the engine, frees the SMS port and stores the
 * drawing as one record in last_drawing_db, so a restart past the splash comes back to the canvas
 * with the same segments. The second test only asks the speed test to pass.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import MG.MathGraph;

// Quit stops the receiver and keeps the drawing for the next start; the speed test.
public class QuitTest {

    @Test
    public void quitKeepsTheDrawingForTheNextStart() throws Exception {
        Phone.fresh(new String[0]);
        Phone.clearDrawing();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        int[] drawn = Phone.segments();
        Phone.mainMenu(6);

        assertFalse(GraphEngine.running);
        // This bind throws if the receiver still holds the port on loopback, so closing it at once
        // proves quit released it.
        new DatagramSocket(MathGraph.SMS_PORT, InetAddress.getLoopbackAddress()).close();
        RecordStore saved = RecordStore.openRecordStore("last_drawing_db", false);
        assertEquals(1, saved.getNumRecords());
        saved.closeRecordStore();

        Phone.restart();
        Phone.leaveSplash();
        assertSame(MathGraph.graphCanvas, Phone.current());
        assertArrayEquals(drawn, Phone.segments());
        // FIRE on the first tool, RIGHT to the next tool and FIRE again appends segment types 1
        // and then 2.
        assertArrayEquals(new int[] {1, 2}, drawn);
    }

    @Test
    public void runSpeedTestPassesOnThisMachine() {
        assertTrue(MathGraph.RunSpeedTest());
    }
}
