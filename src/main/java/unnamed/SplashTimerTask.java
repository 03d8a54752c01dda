package unnamed;

import java.util.TimerTask;

// Timer task: polls until the canvas is shown, then cancels and starts the title animation.
final class SplashTimerTask extends TimerTask {

    private final SplashCanvas splash;

    SplashTimerTask(SplashCanvas splash) {
        this.splash = splash;
    }

    public final void run() {
        // Polled every 500 ms; cancelling first means startFade runs only once.
        if (splash.isShown()) {
            cancel();
            SplashCanvas.startFade(splash);
        }
    }
}
