/*
 * Builds one windowless MicroEmulator `Common` per JVM and hands the tests ways to register a
 * MIDlet and to wait on conditions. `setUp` is synchronized and caches its result, so the record
 * store and device it installs are shared by every test class in the run. Its context answers with
 * a no-UI display, J2SE input, display and fonts, and classpath resources. `waitFor` lets a test
 * wait on state that the emulator's own thread changes.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Test support: MicroEmulator's MIDP implementation without a window, set up once per JVM. */
public final class Emulator {
    /**
     * Null until the first `setUp`; after that every call returns this same instance.
     */
    private static Common common;

    private Emulator() {
    }

    public static synchronized Common setUp() throws Exception {
        if (common != null) {
            return common;
        }
        // Set before the J2SE display and font objects below are built, so they run without a
        // window.
        System.setProperty("java.awt.headless", "true");
        EmulatorContext ctx = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                // A name without a leading slash is made absolute, so "x.png" and "/x.png" both
                // load from the classpath root and not from this class's package.
                return Emulator.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
            }

            public boolean platformRequest(String url) {
                // Always false: no URL is handed to the host.
                return false;
            }
        };
        common = new Common(ctx);
        // Records are kept in memory, so they last across tests in one JVM but not beyond it.
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        // The device is created from the context built above, so the context must be complete
        // first.
        common.setDevice(DeviceImpl.create(ctx, Emulator.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        return common;
    }

    /** Makes midlet the current MIDlet, as the emulator does before starting it. */
    public static void register(MIDlet midlet) {
        MIDletBridge.setCurrentMIDlet(midlet);
    }

    /** Polls until the condition holds or the time runs out; the emulator's events run on its own thread. */
    public static boolean waitFor(Condition c, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (c.holds()) {
                return true;
            }
            // Sleeps 50 ms between checks, so a condition is seen at most about 50 ms after it
            // comes true.
            Thread.sleep(50);
        }
        // One last check after the deadline, so a condition that comes true during the final sleep
        // still counts. With a `millis` of zero or less the loop is skipped and only this check
        // runs.
        return c.holds();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
