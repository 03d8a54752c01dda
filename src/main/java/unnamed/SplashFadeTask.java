package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

// Timer task: slides the title in with a decaying step, then shows the p2c image.
final class SplashFadeTask extends TimerTask {

    private final SplashCanvas splash;

    SplashFadeTask(SplashCanvas splash) {
        this.splash = splash;
    }

    public final void run() {
        if (!splash.isShown()) {
            cancel();
            return;
        }

        // The step shrinks by a factor 1 - 20/width per tick; at width 240, 10 becomes 9.17, then
        // 8.40.
        double decay = SplashCanvas.getSlideStep() * 10.0D;
        decay /= SplashCanvas.getCanvasWidth(splash) / 2;
        SplashCanvas.setSlideStep(SplashCanvas.getSlideStep() - decay);

        // The steps sum to about width/2 - 10, so with the start of 11 the title centre ends near
        // width/2.
        SplashCanvas.addOffset(SplashCanvas.getSlideStep());

        if (SplashCanvas.getSlideStep() < 0.1D) {
            try {
                Thread.sleep(800L);
            } catch (Exception e) {
                System.err.println("Thread error: " + e);
            }
            // cancel only stops later ticks; this tick still draws the final frame with the p2c
            // image.
            cancel();
        }

        // keyPressed holds the splash too, and a key press during this tick (most likely in the
        // sleep above) has released the buffer.
        synchronized (splash) {
            if (SplashCanvas.getBuffer() == null)
                return;
            Graphics graphics = SplashCanvas.getBuffer().getGraphics();
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, SplashCanvas.getCanvasWidth(splash), SplashCanvas.getCanvasHeight(splash) / 2 - 20);
            graphics.drawImage(SplashCanvas.getTitleImage(splash), (int) SplashCanvas.getOffset(), SplashCanvas.getCanvasHeight(splash) / 2 - 20, Graphics.HCENTER | Graphics.BOTTOM);
            if (SplashCanvas.getSlideStep() < 0.1D)
                graphics.drawImage(SplashCanvas.getP2cImage(splash), SplashCanvas.getCanvasWidth(splash) / 2, SplashCanvas.getCanvasHeight(splash) - 60, Graphics.HCENTER | Graphics.BOTTOM);
            splash.repaint();
        }
    }
}
