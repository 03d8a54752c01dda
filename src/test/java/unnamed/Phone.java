package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;

import MG.MathGraph;

/**
 * Runs MG.MathGraph inside MicroEmulator's headless mode in this JVM (large 240x320 device,
 * memory RMS) and presses its keys and commands the way the emulator hands them on.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int STAR = '*', POUND = '#';

    private static boolean started = false;

    // Starts the emulator once per JVM and waits for the splash.
    static synchronized void start() throws Exception {
        if (started)
            return;
        started = true;
        Thread emulator = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                        "--device", "org/microemu/device/large/device.xml", "MG.MathGraph"});
            }
        });
        emulator.setDaemon(true);
        emulator.start();
        waitFor("the splash", new Check() { boolean ok() { return MathGraph.splashScreen != null && MathGraph.splashScreen.isShown(); } });
    }

    /**
     * Quits the running MIDlet as the emulator does (destroyApp) and starts MathGraph again, with
     * the same record stores; waits for its splash.
     */
    static void restart() throws Exception {
        final MathGraph old = startAgain();
        waitFor("a new start", new Check() { boolean ok() { return MathGraph.instance != old && MathGraph.splashScreen != null && MathGraph.splashScreen.isShown(); } });
    }

    // The same, but returns the old MIDlet as soon as the new one has started.
    static MathGraph startAgain() throws Exception {
        if (current() instanceof SplashCanvas)
            leaveSplash();
        MathGraph old = MathGraph.instance;
        // A phone starts the program in a new VM, where the static state begins unset.
        Field archive = DrawingScreen.class.getDeclaredField("archiveStore");
        archive.setAccessible(true);
        archive.set(null, null);
        AlertHandler.pendingCount = 0;
        Field field = Common.class.getDeclaredField("instance");
        field.setAccessible(true);
        Method startMidlet = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
        startMidlet.setAccessible(true);
        // After Quit the old MIDlet's context is gone already.
        MIDletContext context = MIDletBridge.getMIDletContext(old);
        startMidlet.invoke(field.get(null), MathGraph.class, context == null ? null : context.getMIDletAccess());
        return old;
    }

    // Past the splash: a key once its title has come in.
    static void leaveSplash() throws Exception {
        waitFor("the title", new Check() { boolean ok() { return SplashCanvas.getBuffer() != null; } });
        Thread.sleep(1500);
        press('5');
    }

    static void wipe(String[] stores) throws Exception {
        for (int i = 0; i < stores.length; i++) {
            RecordStore store = RecordStore.openRecordStore(stores[i], true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement())
                store.deleteRecord(records.nextRecordId());
            store.closeRecordStore();
        }
    }

    /**
     * Empties the named record stores, starts the program again and brings it to the canvas,
     * saving the setup "Ann Lee" when it asks for one.
     */
    static void fresh(String[] stores) throws Exception {
        start();
        wipe(stores);
        restart();
        leaveSplash();
        if (current() instanceof Form) {
            MathGraph.instance.get_txtFullName().setString("Ann Lee");
            command("Save");
        }
        assertTrue(current() instanceof DrawingScreen);
    }

    // Star, then the main menu's row: the menu keeps the row chosen last.
    static void mainMenu(int row) throws Exception {
        press(STAR);
        press(DOWN, (row - MathGraph.graphCanvas.menuScreen.getSelection() + 7) % 7);
        press(FIRE);
    }

    // Removes every segment with the undo tool, then picks the first tool again.
    static void clearDrawing() throws Exception {
        int segments = MathGraph.graphCanvas.buildMessage().segmentTypes.length;
        press(DOWN);
        press(LEFT);
        press(FIRE, segments);
        press(DOWN);
        press(RIGHT);
    }

    // A drawing's points: x right of leftMargin, y up from baselineY.
    static Vertex[] points() {
        return MathGraph.graphCanvas.buildMessage().points;
    }

    static int[] segments() {
        return MathGraph.graphCanvas.buildMessage().segmentTypes;
    }

    static int pixel(int[] screen, int x, int y) {
        return screen[y * 240 + x] & 0xFFFFFF;
    }

    // The rows of column x whose pixel has this colour, top first.
    static int[] rowsOf(int[] screen, int x, int color, int top, int bottom) {
        int[] rows = new int[bottom - top];
        int n = 0;
        for (int y = top; y < bottom; y++)
            if (pixel(screen, x, y) == color)
                rows[n++] = y;
        int[] result = new int[n];
        System.arraycopy(rows, 0, result, 0, n);
        return result;
    }

    // A key press on the current screen; returns once the emulator has handled it and repainted.
    static void press(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        settle();
    }

    static void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++)
            press(keyCode);
    }

    // Chooses the command with this label on the current screen.
    static void command(String label) throws Exception {
        Displayable screen = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(screen);
        for (int i = 0; i < list.size(); i++) {
            Command c = (Command) list.elementAt(i);
            if (c.getLabel().equals(label)) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, screen);
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    // A drawing of count flat segments as its text travels in an SMS.
    static String drawing(String label, int count) {
        StringBuffer text = new StringBuffer("1," + (count + 1) + ",");
        for (int i = 0; i < count; i++)
            text.append(13 * i).append(",0,1,");
        return text.append(13 * count).append(",0,").append(label).append(",1700000000000").toString();
    }

    // An SMS to the program's port from another phone, as the SMS stand-in carries it.
    static void sms(String from, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(from);
        out.writeUTF(text);
        DatagramSocket socket = new DatagramSocket();
        socket.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), InetAddress.getLoopbackAddress(), MathGraph.SMS_PORT));
        socket.close();
    }

    static Alert alert(final String title) throws Exception {
        waitFor("the alert " + title + " (not " + current() + ")", new Check() { boolean ok() { return current() instanceof Alert && title.equals(current().getTitle()); } });
        return (Alert) current();
    }

    static Displayable current() {
        return MathGraph.display.getCurrent();
    }

    // Waits until the events posted so far, repaints included, have run.
    static void settle() throws Exception {
        for (int i = 0; i < 2; i++) {
            final Object done = new Object();
            final boolean[] ran = new boolean[1];
            synchronized (done) {
                MathGraph.display.callSerially(new Runnable() {
                    public void run() {
                        synchronized (done) {
                            ran[0] = true;
                            done.notifyAll();
                        }
                    }
                });
                long end = System.currentTimeMillis() + 5000;
                while (!ran[0] && System.currentTimeMillis() < end)
                    done.wait(100);
            }
        }
    }

    abstract static class Check {
        abstract boolean ok() throws Exception;
    }

    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!check.ok()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    // What the canvas shows: its paint into an image of the screen's size.
    static int[] screen(javax.microedition.lcdui.Canvas canvas) {
        Image image = Image.createImage(240, 320);
        if (canvas instanceof DrawingScreen)
            ((DrawingScreen) canvas).paint(image.getGraphics());
        else
            ((MenuScreen) canvas).paint(image.getGraphics());
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }
}
