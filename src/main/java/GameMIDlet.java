/*
 * Drives painting from a background thread: run sleeps frameDelay milliseconds (100 at start) and
 * repaints gameCanvas forever, resuming after any exception. The first startApp hands the MIDlet
 * to a new GameCanvas, and later calls only re-show the canvas. exitGame needs instance, which
 * createCanvasAndThread sets.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
	static short frameDelay = 100;
	static Display display;
	GameCanvas gameCanvas;
	Thread gameThread;
	static GameMIDlet instance;
	public static int startCount = 0;

	public void startApp() {
		if (startCount == 0) {
			new GameCanvas(this).startThread();
			startCount++;
		} else {
			showCanvas();
		}
	}

	public void pauseApp() {
		gameCanvas.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void exitGame() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public void run() {
		while (true) {
			try {
				while (true) {
					Thread.sleep(frameDelay);
					gameCanvas.repaint();
				}
			} catch (Exception _ex) {}
		}
	}

	public void createCanvasAndThread() {
		gameCanvas = new GameCanvas();
		instance = this;
		gameThread = new Thread(this);
		gameThread.start();
	}

	public void showCanvas() {
		// The Display is fetched once; later calls only notify the canvas.
		if (display == null) {
			display = Display.getDisplay(this);
			display.setCurrent(gameCanvas);
		} else {
			gameCanvas.showNotify();
		}
	}

	public void restartGame() {
		createCanvasAndThread();
	}

	public void resumeCanvas() {
		showCanvas();
	}
}
