package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Splash screen: the title slides in on a timer, then a key press continues.
public final class SplashCanvas extends Canvas {

    private Image creditImage;
    private Image titleImage;
    private Image p2cImage;
    private Image waitImage;
    /**
     * Static so the timer tasks reach it through getBuffer; null until startFade and again after a
     * key press.
     */
    private static Image buffer = null;
    private int canvasWidth;
    private int canvasHeight;
    private static double slideStep = 0.0;  // horizontal step of the title slide, decays each tick
    private static double offset;           // current X position of the title
    private Timer timer;
    private boolean firstShow = true;
    private EventListener listener = null;

    public SplashCanvas(EventListener eventListener) {
        this.timer = new Timer();

        this.listener = eventListener;

        String sizeSuffix; // select image based on screen size
        short screenClass;

        setFullScreenMode(true);
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        sizeSuffix = "";
        screenClass = DeviceInfo.getScreenClass();
        // Screen class 10 or less picks the "-s" title, 17 or more "-b", anything between the
        // unsuffixed one.
        if (screenClass <= 10)
            sizeSuffix = "-s";
        else if (screenClass >= 17)
            sizeSuffix = "-b";

        // Loading stops at the first failure, leaving that image and the ones after it null.
        try {
            titleImage = Image.createImage("/res/ttl" + sizeSuffix + ".gif");
            creditImage = Image.createImage("/res/credit.gif");
            p2cImage = Image.createImage("/res/p2c.gif");
            waitImage = Image.createImage("/res/wait.gif");
        } catch (Exception exp) {
            System.err.println("Unable to load Image: " + exp);
        }
    }

    // Renders the double-buffered splash content to the display.
    public final void paint(Graphics g)
    {
        if (buffer != null)
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    // Any key press cancels the timer, draws the wait image,
    // releases the splash resources and sends event 10001. The timer tasks draw holding the
    // splash, so they never find the resources half released.
    public final synchronized void keyPressed(int keyCode)
    {
        // stop timer immediately upon key press
        if (timer != null) {
            timer.cancel();
        }

        // The wait image's bottom edge sits 18 pixels below the centre. Before the title comes in
        // there is no buffer to draw it into.
        if (buffer != null)
            buffer.getGraphics().drawImage(waitImage, (canvasWidth / 2), (canvasHeight / 2 + 18), Graphics.HCENTER | Graphics.BOTTOM);
        repaint();
        // Forces the wait image onto the screen before buffer is cleared; a later paint would find
        // it null.
        serviceRepaints();

        buffer = null;
        titleImage = null;
        creditImage = null;
        p2cImage = null;
        waitImage = null;
        // A null timer also keeps hideNotify from calling keyPressed again.
        timer = null;
        System.gc();
        listener.HandleEvent(10001, null, null, null);
    }

    protected final void sizeChanged(int w, int h) {
        canvasWidth = w;
        canvasHeight = h;
    }

    protected final void hideNotify() {
        // leaving the splash while it runs acts like a key press
        if (timer != null)
            keyPressed(0);
    }

    // On first show: enters full-screen mode and polls until the canvas is shown.
    // Guarded by firstShow to prevent re-triggering on resume.
    protected final void showNotify() {
        if (firstShow) {
            firstShow = false;
            setFullScreenMode(true);
            canvasWidth = getWidth();
            canvasHeight = getHeight();
            // On timer, so a key press before the title also stops the polling;
            // SplashTimerTask cancels itself once shown.
            timer.schedule(new SplashTimerTask(this), 0, 500);
        }
    }

    static double setSlideStep(double value) {
        return slideStep = value;
    }

    static double getSlideStep() {
        return slideStep;
    }

    static int getCanvasWidth(SplashCanvas splash) {
        return splash.canvasWidth;
    }

    static double addOffset(double delta) {
        return offset += delta;
    }

    static Image getBuffer() {
        return buffer;
    }

    static int getCanvasHeight(SplashCanvas splash) {
        return splash.canvasHeight;
    }

    static Image getTitleImage(SplashCanvas splash) {
        return splash.titleImage;
    }

    static double getOffset() {
        return offset;
    }

    static Image getP2cImage(SplashCanvas splash) {
        return splash.p2cImage;
    }

    static void startFade(SplashCanvas splash) {

        // keyPressed holds the splash too: a key press comes wholly before this (and leaves no
        // timer) or after the slide is scheduled.
        synchronized (splash) {
            if (splash.timer == null)
                return;

            splash.setFullScreenMode(true);
            splash.canvasWidth = splash.getWidth();
            splash.canvasHeight = splash.getHeight();

            buffer = Image.createImage(splash.canvasWidth, splash.canvasHeight);

            Graphics graphics = buffer.getGraphics();
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, splash.canvasWidth, splash.canvasHeight);
            // The credit image sits in the bottom-left corner.
            graphics.drawImage(splash.creditImage, 0, splash.canvasHeight, Graphics.LEFT | Graphics.BOTTOM);

            offset = 11.0;
            slideStep = 10.0D;
            // Scheduled on timer so a key press cancels the slide; one tick every 10 ms.
            splash.timer.schedule(new SplashFadeTask(splash), 0, 10);
        }
    }
}
