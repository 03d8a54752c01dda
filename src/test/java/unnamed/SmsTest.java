package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import MG.MathGraph;

// Sending drawings and links, receiving drawings into the inbox.
public class SmsTest {
    private static final String RECEIVED = "New Drawing Recieved";

    @Before
    public void emptyInbox() throws Exception {
        Phone.fresh(new String[] {"inbox_db"});
        Phone.clearDrawing();
    }

    private static ItemList inbox() throws Exception {
        // inboxStore is private and static, so it is read by reflection with a null object.
        Field field = DrawingScreen.class.getDeclaredField("inboxStore");
        field.setAccessible(true);
        return (ItemList) field.get(null);
    }

    // SMS Center > row: the send form with the name from the setup and the number given.
    private static Form sendForm(int row, String name, String number) throws Exception {
        // Menu entry 1 leads to the SMS Center, where row 2 opens the drawing send form and row 3
        // the link form. The name is the second-last field and the number the last, and the name
        // must come pre-filled from setup.
        Phone.mainMenu(1);
        Phone.press(Phone.DOWN, row);
        Phone.press(Phone.FIRE);
        Form form = (Form) Phone.current();
        assertEquals("Ann Lee", ((TextField) form.get(form.size() - 2)).getString());
        ((TextField) form.get(form.size() - 2)).setString(name);
        ((TextField) form.get(form.size() - 1)).setString(number);
        return form;
    }

    @Test
    public void sendDrawingChecksTheNameAndSendsToPort5329() throws Exception {
        // The test binds SMS_PORT itself after the engine's waitForExit, so the datagram sent
        // below reaches this socket.
        Field engine = MathGraph.class.getDeclaredField("graphEngine");
        engine.setAccessible(true);
        ((GraphEngine) engine.get(null)).waitForExit();
        DatagramSocket phone = new DatagramSocket(MathGraph.SMS_PORT, InetAddress.getLoopbackAddress());
        // The five-second timeout makes receive fail instead of hanging if nothing is sent.
        phone.setSoTimeout(5000);
        try {
            Phone.press(Phone.FIRE, 2);
            Form form = sendForm(2, "", "5551234");
            Phone.command("Send");
            // An empty name is refused with the same Error Saving alert as setup, and OK returns
            // to the same form.
            Phone.alert("Error Saving");
            Phone.command("OK");
            assertSame(form, Phone.current());
            ((TextField) form.get(0)).setString("Ann Lee");
            Phone.command("Send");
            assertEquals("Drawing Successfully Sent", Phone.alert("Message Sent").getString());

            DatagramPacket packet = new DatagramPacket(new byte[2000], 2000);
            phone.receive(packet);
            // The payload is writeUTF of the sender's number, the sms.number default here, then
            // writeUTF of the drawing text, which GameState parses back.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
            assertEquals("5550100", in.readUTF());
            GameState sent = new GameState(in.readUTF());
            assertEquals("Ann Lee", sent.label);
            assertArrayEquals(new int[] {1, 1}, sent.segmentTypes);
        } finally {
            phone.close();
        }
    }

    @Test
    public void aDrawingSentToAnyNumberReachesTheProgramItself() throws Exception {
        Phone.press(Phone.FIRE, 3);
        // Whatever number is given, the datagram goes to the port on loopback, where the program's
        // own receiver takes it into the inbox.
        sendForm(2, "Ann Lee", "5559876");
        Phone.command("Send");
        String text = Phone.alert(RECEIVED).getString();
        assertTrue(text, text.startsWith("A new drawing was recived from Ann Lee (5550100) and added to the inbox."));
        assertTrue(text, text.endsWith("Open inbox now?"));
        assertEquals(1, inbox().count);
        Phone.command("Yes");
        assertSame(MathGraph.graphCanvas.menuScreen, Phone.current());
        // Yes opens the menu screen at entry 2, whose second line lists the first inbox drawing
        // with its 3 segments.
        assertEquals(2, MathGraph.graphCanvas.menuScreen.currentIndex());
        assertEquals("1) 3 fragments", MathGraph.graphCanvas.menuScreen.menuAt(2).lines[1]);
    }

    @Test
    public void sendSketch2GoPutsTheLinkInThePlainInbox() throws Exception {
        // A text to a number without a port is printed, not sent as a datagram, so standard output
        // is captured and the previous stream is put back in finally.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            sendForm(3, "Ann Lee", "5551234");
            Phone.command("Send");
            assertEquals("Link Successfully Sent", Phone.alert("Message Sent").getString());
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains(
                   "SMS to 5551234: Ann Lee invites you to try Sketch2Go on your phone. Download it from http://www.project.example"));
        // The link goes only to the plain inbox, so the program's own inbox stays empty.
        assertEquals(0, inbox().count);
    }

    @Test
    public void theSenderLabelsAReceivedDrawing() throws Exception {
        // A drawing with an empty label is shown by the number alone, and a named one is labelled
        // with the name and the number in brackets.
        Phone.sms("5550199", Phone.drawing("", 1));
        assertEquals("A new drawing was recived from 5550199 and added to the inbox. \n\rOpen inbox now?",
                     Phone.alert(RECEIVED).getString());
        Phone.command("No");
        assertSame(MathGraph.graphCanvas, Phone.current());
        Phone.sms("5550199", Phone.drawing("Bob", 2));
        Phone.alert(RECEIVED);
        assertEquals("Bob (5550199)", ((AnswerItem) inbox().slots[1]).state.label);
        assertTrue(((AnswerItem) inbox().slots[1]).unread);
        // A second drawing before the first alert is answered is counted.
        Phone.sms("5550199", Phone.drawing("Bob", 3));
        // The count is polled until the third drawing is stored; two drawings arrived after the
        // last answered alert, so the alert then shown counts 2.
        Phone.waitFor("the count", new Phone.Check() { boolean ok() throws Exception { return inbox().count == 3; } });
        Phone.settle();
        assertEquals("There are 2 new drawings in your inbox. \n\rOpen inbox now?", ((javax.microedition.lcdui.Alert) Phone.current()).getString());
    }

    @Test
    public void aTextThatIsNoDrawingIsDroppedAndAFullInboxRefusesMore() throws Exception {
        // A plain text is no drawing and adds nothing, so after five drawings the count is exactly
        // 5 and slot 0 holds the first, one-segment drawing.
        Phone.sms("5550199", "Hello, see you at 8");
        for (int i = 1; i <= 5; i++) {
            Phone.sms("5550199", Phone.drawing("Bob", i));
            Phone.alert(RECEIVED);
            Phone.command("No");
        }
        assertEquals(5, inbox().count);
        assertEquals(1, ((AnswerItem) inbox().slots[0]).state.segmentTypes.length);
        // With five stored the inbox is full, so a sixth drawing is discarded, its sender is named
        // in the alert and the count stays 5.
        Phone.sms("5550123", Phone.drawing("Eve", 6));
        assertEquals("A new drawing sent by Eve (5550123) was discarded - Delete items from the inbox!",
                     Phone.alert("SMS Inbox Full!").getString());
        assertEquals(5, inbox().count);
    }

    @Test
    public void aSetupNameOfUpTo26LettersFillsBothSendForms() throws Exception {
        Phone.mainMenu(3);
        // The 23-character name must appear whole in the name field of both send forms.
        MathGraph.instance.get_txtFullName().setString("Annabelle Christina Lee");
        Phone.command("Save");
        try {
            for (int row = 2; row <= 3; row++) {
                Phone.mainMenu(1);
                Phone.press(Phone.DOWN, row);
                Phone.press(Phone.FIRE);
                Form form = (Form) Phone.current();
                assertEquals("Annabelle Christina Lee", ((TextField) form.get(form.size() - 2)).getString());
                Phone.command("Go Back");
            }
        } finally {
            // finally saves the usual name back, since the other tests expect it pre-filled in the
            // send forms.
            Phone.mainMenu(3);
            MathGraph.instance.get_txtFullName().setString("Ann Lee");
            Phone.command("Save");
        }
    }
}
