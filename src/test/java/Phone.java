import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * The phone for the tests: MicroEmulator's device, in-process and headless. A test class runs with
 * {@code @RunWith(Phone.class)}: it is loaded together with the game through the emulator's MIDlet
 * class loader, as the emulator loads a MIDlet, and loaded anew for each test method, so each test
 * method has a game of its own.
 */
public final class Phone extends BlockJUnit4ClassRunner {
	/** The last frame painted by frames(). */
	public static Image screen;
	private static GameMIDlet midlet;

	public Phone(Class<?> test) throws Exception {
		super(load(test));
	}

	/** Runs the method on the test class loaded anew: a game of its own. */
	protected void runChild(final FrameworkMethod method, RunNotifier notifier) {
		try {
			new BlockJUnit4ClassRunner(load(getTestClass().getJavaClass())) {
				protected List<FrameworkMethod> getChildren() {
					List<FrameworkMethod> one = new ArrayList<FrameworkMethod>();
					for (FrameworkMethod m : super.getChildren()) {
						if (m.getName().equals(method.getName())) {
							one.add(m);
						}
					}
					return one;
				}
			}.run(notifier);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Class<?> load(Class<?> test) throws Exception {
		if (MIDletBridge.getMicroEmulator() == null) {
			System.setProperty("java.awt.headless", "true");
			// No MIDlet named: the device, in-memory RMS and the emulator's launcher start.
			Headless.main(new String[] {"--resizableDevice", "240", "320"});
		}
		// Classes from the game's and the tests' class directories only; all others (JUnit, MIDP) are shared.
		MIDletClassLoader loader = new MIDletClassLoader(Phone.class.getClassLoader()) {
			protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (findResource(name.replace('.', '/') + ".class") == null) {
					return getParent().loadClass(name);
				}
				return super.loadClass(name, resolve);
			}
		};
		MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
		config.setDelegationType("delegating");
		loader.configure(config, false);
		loader.addURL(GameMIDlet.class.getProtectionDomain().getCodeSource().getLocation());
		loader.addURL(Phone.class.getProtectionDomain().getCodeSource().getLocation());
		MIDletResourceLoader.classLoader = loader;
		return loader.loadClass(test.getName());
	}

	/** Creates the game as the passed splash leaves it (once per test method); returns the MIDlet. */
	public static synchronized GameMIDlet start() throws Exception {
		if (midlet != null) {
			return midlet;
		}
		if (!(Phone.class.getClassLoader() instanceof MIDletClassLoader)) {
			throw new IllegalStateException("run the test class with @RunWith(Phone.class)");
		}
		// A phone with no record stores left by an earlier test class.
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			RecordStore.deleteRecordStore(stores[i]);
		}
		// A new context for this MIDlet; its startApp (the publisher check) is not run.
		MIDletBridge.setThreadMIDletContext(null);
		midlet = new GameMIDlet();
		// What the splash does around its check: keep the MIDlet, set the flag, start the game.
		setStatic("midlet", midlet);
		setStatic("enabled", 1);
		midlet.restartGame();
		midlet.resumeCanvas();
		// setCurrent is carried out on the emulator's event thread (which also calls showNotify).
		Display display = Display.getDisplay(midlet);
		for (int i = 0; display.getCurrent() != midlet.gameCanvas; i++) {
			if (i == 500) {
				throw new IllegalStateException("the game canvas was not shown");
			}
			Thread.sleep(10);
		}
		// The splash, replaced by the game canvas, gets hideNotify, which with the flag at 1 only counts.
		midlet.gameCanvas.hideNotify();
		screen = Image.createImage(240, 320);
		return midlet;
	}

	/** Paints n frames of the current game canvas, each on a fresh Graphics of the 240x320 screen. */
	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			midlet.gameCanvas.paint(screen.getGraphics());
		}
	}

	/** A key pressed and released on the current game canvas. */
	public static void press(int key) {
		midlet.gameCanvas.keyPressed(key);
		midlet.gameCanvas.keyReleased(key);
	}

	/** A key held down for n frames. */
	public static void hold(int key, int n) {
		midlet.gameCanvas.keyPressed(key);
		frames(n);
		midlet.gameCanvas.keyReleased(key);
	}

	/** Paints frames until gameState is the given state, at most max frames; returns gameState. */
	public static int until(int state, int max) {
		for (int i = 0; i < max && GameCanvas.gameState != state; i++) {
			frames(1);
		}
		return GameCanvas.gameState;
	}

	/** From the start behind the check to the main menu (state 0): logos skipped, music answered. */
	public static GameMIDlet menu(boolean music) throws Exception {
		GameMIDlet m = start();
		press(-5);
		press(-5);
		press(music ? -6 : -7);
		if (until(0, 100) != 0) {
			throw new IllegalStateException("no main menu: state " + GameCanvas.gameState);
		}
		return m;
	}

	/** From the main menu: new game, prologue skipped, level loaded, up to play (state 11). */
	public static void play() {
		press(-5);
		press(-5);
		if (until(11, 100) != 11) {
			throw new IllegalStateException("no play: state " + GameCanvas.gameState);
		}
	}

	/** Play reaches the scene's first talk (10): fire through its pages until play (11) has the keys. */
	public static void talk() {
		if (until(10, 100) != 10) {
			throw new IllegalStateException("no talk: state " + GameCanvas.gameState);
		}
		for (int i = 0; i < 100 && GameCanvas.gameState != 11; i++) {
			press(-5);
			frames(1);
		}
	}

	private static void setStatic(String name, Object value) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
