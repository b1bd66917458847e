package RalreTec;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

/**
 * Runs RalreTec_2 in MicroEmulator's headless host, with record stores in memory, and acts as the
 * user: keys, touches and commands go in through the host. Each test class that extends it runs
 * in a JVM of its own (see pom.xml), with the MIDlet started once. What the MIDlet shows is read by
 * Probe, which the MIDlet's own class loader loads from the test classes.
 */
public class Emulator {

	public static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6,
			FIRE = Canvas.KEY_NUM5;

	private static Common common;

	@BeforeClass
	public static void start() throws Exception {
		Headless headless = new Headless();
		Field emulator = Headless.class.getDeclaredField("emulator");
		emulator.setAccessible(true);
		common = (Common) emulator.get(headless);
		List<String> params = new ArrayList<String>(Arrays.asList("--quiet", "--rms", "memory", "--appclasspath",
				"target/classes" + File.pathSeparator + "target/test-classes", "RalreTec.RalreTec_2"));
		common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
				Device.class);
		restart();
	}

	/**
	 * MicroEmulator's J2SEDevice, but with a Dispatcher as the event dispatcher of each Display.
	 */
	public static class Device extends J2SEDevice {

		private final UIFactory ui = new UIFactory() {

			public EventDispatcher createEventDispatcher(Display display) {
				EventDispatcher dispatcher = new Dispatcher();
				Thread thread = new Thread(dispatcher, EventDispatcher.EVENT_DISPATCHER_NAME);
				thread.setDaemon(true);
				thread.start();
				return dispatcher;
			}

			public AlertUI createAlertUI(Alert alert) {
				return Device.super.getUIFactory().createAlertUI(alert);
			}

			public CanvasUI createCanvasUI(Canvas canvas) {
				return Device.super.getUIFactory().createCanvasUI(canvas);
			}

			public CommandUI createCommandUI(Command command) {
				return Device.super.getUIFactory().createCommandUI(command);
			}

			public FormUI createFormUI(Form form) {
				return Device.super.getUIFactory().createFormUI(form);
			}

			public ListUI createListUI(javax.microedition.lcdui.List list) {
				return Device.super.getUIFactory().createListUI(list);
			}

			public TextBoxUI createTextBoxUI(TextBox textBox) {
				return Device.super.getUIFactory().createTextBoxUI(textBox);
			}
		};

		public UIFactory getUIFactory() {
			return ui;
		}
	}

	/**
	 * MicroEmulator 2.0.4's EventDispatcher.put reads the scheduled paint twice under the
	 * dispatcher's lock, while the dispatcher thread sets it to null under serviceRepaintsLock
	 * before it paints: a repaint from a game thread then throws a NullPointerException, or
	 * merges into a paint that has already run. This one puts a paint under serviceRepaintsLock
	 * too, taking the two locks in the order serviceRepaints takes them.
	 */
	static class Dispatcher extends EventDispatcher {

		private final Object serviceRepaintsLock;

		Dispatcher() {
			try {
				Field lock = EventDispatcher.class.getDeclaredField("serviceRepaintsLock");
				lock.setAccessible(true);
				serviceRepaintsLock = lock.get(this);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public void put(Event event) {
			if (event instanceof PaintEvent) {
				synchronized (serviceRepaintsLock) {
					super.put(event);
				}
			} else
				super.put(event);
		}
	}

	/**
	 * Starts the MIDlet anew, in a new class loader; the record stores stay.
	 */
	public static void restart() throws Exception {
		common.initMIDlet(true);
		waitForMenu(menu().contains(">Resume") ? ">Resume" : ">One player");
	}

	/**
	 * Waits for the menu with this item to be shown and take keys.
	 */
	public static void waitForMenu(final String item) throws Exception {
		waitFor("the menu with " + item, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return running() && menu().contains(item) && (Boolean) probe("menuShown");
			}
		});
	}

	/**
	 * Whether RalreTec_2 is the MIDlet running; while MicroEmulator ends a MIDlet, none is.
	 */
	public static boolean running() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		return midlet != null && midlet.getClass().getName().equals("RalreTec.RalreTec_2");
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/**
	 * Waits, ten seconds at most, until the events put in this display so far are handled and
	 * painted, or until the MIDlet has ended: its display then handles no more events.
	 */
	private static void idle(DisplayAccess display) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		display.getDisplay().callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		for (int i = 0; i < 200 && !done.await(50, TimeUnit.MILLISECONDS); i++)
			if (!running())
				return;
		display.serviceRepaints();
	}

	/**
	 * Presses and releases each key in the display of the MIDlet it is pressed in, which the key
	 * may end.
	 */
	public static void key(int... keys) throws InterruptedException {
		for (int key : keys) {
			DisplayAccess display = display();
			display.keyPressed(key);
			display.keyReleased(key);
			idle(display);
		}
	}

	public static void touch(int x, int y) throws InterruptedException {
		DisplayAccess display = display();
		display.pointerPressed(x, y);
		display.pointerReleased(x, y);
		idle(display);
	}

	/**
	 * The commands shown, copied at once: the game's threads add and remove them.
	 */
	private static Object[] commandsUI() {
		return display().getCurrentUI().getCommandsUI().toArray();
	}

	public static List<String> commands() {
		List<String> labels = new ArrayList<String>();
		for (Object c : commandsUI())
			labels.add(((CommandUI) c).getCommand().getLabel());
		return labels;
	}

	/**
	 * Picks the command with this label from the soft-key menu.
	 */
	public static void command(String label) throws InterruptedException {
		for (Object c : commandsUI()) {
			Command command = ((CommandUI) c).getCommand();
			if (command.getLabel().equals(label)) {
				DisplayAccess display = display();
				display.commandAction(command, display.getCurrent());
				idle(display);
				return;
			}
		}
		fail("no command " + label + " in " + commands());
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + "; menu " + menu() + ", text " + text() + ", commands " + commands());
			Thread.sleep(50);
		}
	}

	public static void waitForCommand(final String label) throws Exception {
		waitFor("command " + label, new Callable<Boolean>() {
			public Boolean call() {
				return commands().contains(label);
			}
		});
	}

	/**
	 * Waits for the human to move to be ready, with one of these commands.
	 */
	public static void waitForTurn(final String... anyOf) throws Exception {
		waitFor("a turn with " + Arrays.toString(anyOf), new Callable<Boolean>() {
			public Boolean call() throws Exception {
				if (!(Boolean) probe("turnReady"))
					return false;
				for (String label : anyOf)
					if (commands().contains(label))
						return true;
				return false;
			}
		});
	}

	public static void waitForBoard() throws Exception {
		waitFor("the board", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (Boolean) probe("gameShown");
			}
		});
	}

	/**
	 * Waits for the player to move to have dice, then plays the first checker and target that
	 * the keys select until the move is complete.
	 */
	public static void playByKeys() throws Exception {
		waitForTurn("Reset", "Confirm");
		for (int i = 0; i < 9 && !commands().contains("Confirm"); i++)
			key(FIRE);
		assertTrue((Boolean) probe("shownMoveIsLegal"));
		command("Confirm");
	}

	/**
	 * Waits for a text with this part and returns it; a timer clears it a few seconds later.
	 */
	public static String waitForText(final String part) throws Exception {
		final String[] shown = new String[1];
		waitFor("text " + part, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				shown[0] = text();
				return shown[0] != null && shown[0].contains(part);
			}
		});
		return shown[0];
	}

	/**
	 * Calls a static method of Probe inside the running MIDlet.
	 */
	public static Object probe(String name, Object... args) throws Exception {
		Class<?> probe = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("RalreTec.Probe");
		for (Method m : probe.getMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
				return m.invoke(null, args);
		throw new NoSuchMethodException(name);
	}

	/**
	 * The menu's items; the highlighted one starts with '>'.
	 */
	public static List<String> menu() throws Exception {
		return Arrays.asList((String[]) probe("menu"));
	}

	/**
	 * The text shown over the board, or null.
	 */
	public static String text() throws Exception {
		return (String) probe("text");
	}
}
