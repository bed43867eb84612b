/*
 * Tests SliderHelper as the Xposed framework would run it inside System UI. Each test writes a
 * prefs XML into a fresh temp directory, which the XSharedPreferences class in stubs finds through
 * the xposed.data.dir property. The test then runs initZygote and handleLoadPackage, and calls
 * System UI methods through XposedBridge.invokeHooked so that any installed hooks run around them.
 * Checks read what reached those objects, Android's settings and services, and the app's
 * broadcasts. reset must run first because the module's statics and hooks survive between tests.
 * later() moves the Robolectric clock, because new prefs take effect only once enough time has
 * passed since the last reload.
 */
package com.jalbenix.customalertslider.xposed;

import static de.robv.android.xposed.XposedBridge.invokeHooked;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings.Global;
import android.telephony.TelephonyManager;

import com.android.systemui.statusbar.phone.PhoneStatusBarPolicy;
import com.android.systemui.statusbar.policy.FlashlightController;
import com.android.systemui.statusbar.policy.ZenModeControllerImpl;
import com.android.systemui.volume.ZenModePanel;
import com.android.systemui.volume.ZenToast;

import de.robv.android.xposed.IXposedHookZygoteInit.StartupParam;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage.LoadPackageParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/** The module run by the Xposed framework in System UI. */
@RunWith(RobolectricTestRunner.class)
public class SliderHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so zen.zen starts null in every test.
     */
    private final ZenModeControllerImpl zen = new ZenModeControllerImpl(app);
    /**
     * Set only by start(), through the hooked constructor; tests that call load() alone leave it
     * null.
     */
    private FlashlightController flash;
    private Path prefsFile;

    @Before
    public void reset() throws Exception {
        // The module's statics (all its fields) and the hooks outlive a test in Robolectric.
        for (Class<?> c : new Class<?>[] {SliderController.class, SliderHelper.class})
            for (Field f : c.getDeclaredFields())
                if (!Modifier.isFinal(f.getModifiers())) {
                    // Needed because the module's fields may be private; each non-final static
                    // goes back to 0 or null.
                    f.setAccessible(true);
                    f.set(null, f.getType().isPrimitive() ? 0 : null);
                }
        XposedBridge.unhookAll();
        // A fresh directory per test, so no prefs file carries over between tests.
        Path data = Files.createTempDirectory("data");
        System.setProperty("xposed.data.dir", data.toString());
        // Matches the layout XSharedPreferences reads, DATA_DIR/PACKAGE/shared_prefs/NAME.xml; the
        // file itself is written only by prefs().
        prefsFile = Files.createDirectories(data.resolve("com.jalbenix.customalertslider/shared_prefs"))
                .resolve("sharepreferences.xml");
    }

    /** The prefs file as the module's settings screen writes it: pref_ name, value, name, value... */
    private void prefs(Object... pairs) throws Exception {
        // For example, prefs("reverse_slider", true, "custom_icon_id", 2) writes <map><boolean
        // name='pref_reverse_slider' value='true'/><int name='pref_custom_icon_id'
        // value='2'/></map>. prefs() with no pairs writes <map></map>, an empty map. Every
        // non-Boolean value is tagged int. An odd number of arguments throws at pairs[i + 1].
        String xml = "<map>";
        for (int i = 0; i < pairs.length; i += 2)
            xml += String.format("<%s name='%s' value='%s'/>",
                    pairs[i + 1] instanceof Boolean ? "boolean" : "int", "pref_" + pairs[i], pairs[i + 1]);
        // Overwrites the whole file, but the module sees the change only after its next reload.
        Files.writeString(prefsFile, xml + "</map>");
    }

    private void load(String packageName, Object... pairs) throws Throwable {
        // Writing the prefs before the module is created lets its first read find them.
        prefs(pairs);
        SliderHelper module = new SliderHelper();
        module.initZygote(new StartupParam());
        LoadPackageParam lpparam = new LoadPackageParam();
        lpparam.packageName = packageName;
        // The test's own class loader is used so the hooks resolve the System UI classes on the
        // test classpath.
        lpparam.classLoader = getClass().getClassLoader();
        module.handleLoadPackage(lpparam);
    }

    private void start(Object... pairs) throws Throwable {
        load("com.android.systemui", pairs);
        // Calling the constructor through invokeHooked lets the module's constructor hook see app
        // as the context; broadcasts depend on this, as logsSentOnceContextCaptured shows.
        flash = (FlashlightController) invokeHooked(FlashlightController.class.getConstructor(Context.class), null, app);
    }

    private static void hooked(Object obj, String method, Object... args) throws Throwable {
        // Every public method with that name, inherited ones included, is called with the same
        // args; a name that matches nothing does nothing, with no error.
        for (var m : obj.getClass().getMethods())
            if (m.getName().equals(method))
                invokeHooked(m, obj, args);
    }

    /** The zen mode passed on as the slider moves, null if none yet. */
    private Integer slide(int position) throws Throwable {
        // If a hook skips setZen, the field keeps its earlier value, which is null on a fresh
        // controller.
        hooked(zen, "setZen", position);
        return zen.zen;
    }

    private static void later(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    private Intent lastBroadcast() {
        var sent = shadowOf(app).getBroadcastIntents();
        // The broadcast sent most recently through the application, or null if none has been sent.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    @Test
    public void startWithEmptyPrefsLogsIt() throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.out is swapped for a buffer only around load(), to catch what the module prints
        // while starting.
        System.setOut(new PrintStream(log));
        load("com.android.systemui");
        System.setOut(out);
        // load() with no pairs writes an empty map, and the module is expected to print this
        // message for it.
        assertTrue(log.toString().contains("NO PREFERENCES 1 FOUND"));
    }

    @Test
    public void noHooksOutsideSystemUi() throws Throwable {
        load("com.android.settings", "reverse_slider", true);
        // With the settings package nothing is hooked, so position 1 passes through unchanged
        // despite reverse_slider.
        assertEquals(1, (int) slide(1));
    }

    @Test
    public void reverseSwapsZen1And3AndCustomWins() throws Throwable {
        start("reverse_slider", true);
        assertEquals(3, (int) slide(1));
        assertEquals(1, (int) slide(3));
        // 3000 ms is past the reload interval, so the next slide() reads the new prefs.
        later(3000);
        prefs("reverse_slider", true, "custom_slider", true);
        // With custom_slider also on, position 1 is no longer swapped to 3.
        assertEquals(1, (int) slide(1));
    }

    @Test
    public void customZenOptions5120() throws Throwable {
        start("custom_slider", true, "slider_state_one", 5, "slider_state_two", 1, "slider_state_three", 2);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Expected with these prefs: position 1 gives zen 2 with the ringer on vibrate, position 2
        // gives 2, position 3 gives 1, and position 0 gives 3 with the ringer back to normal.
        assertEquals(2, (int) slide(1));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(2, (int) slide(2));
        assertEquals(1, (int) slide(3));
        assertEquals(3, (int) slide(0)); // other modes give option 0
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void customToggles346SkipSetZen() throws Throwable {
        // Airplane mode starts at "0", so the first visit to position 1 is expected to leave it at
        // 1.
        Global.putString(app.getContentResolver(), Global.AIRPLANE_MODE_ON, "0");
        start("custom_slider", true, "slider_state_one", 3, "slider_state_two", 6, "slider_state_three", 4);
        // Options 3, 6 and 4 at positions 1, 2 and 3 never reach setZen, so zen.zen stays null
        // throughout.
        assertNull(slide(1));
        assertEquals(1, Global.getInt(app.getContentResolver(), Global.AIRPLANE_MODE_ON));
        // The broadcast sent for airplane mode carries its new state in the "state" extra.
        assertTrue(lastBroadcast().getBooleanExtra("state", false));
        assertNull(slide(2));
        assertTrue(app.getSystemService(TelephonyManager.class).isDataEnabled());
        assertNull(slide(3));
        assertTrue(flash.on);
        assertNull(slide(1)); // leaving the flashlight position turns it off
        assertFalse(flash.on);
        // The second visit to position 1 leaves airplane mode back at 0.
        assertEquals(0, Global.getInt(app.getContentResolver(), Global.AIRPLANE_MODE_ON));
    }

    @Test
    public void zenPanelKeptWhileReversedOrCustom() throws Throwable {
        ZenModePanel panel = new ZenModePanel();
        start("reverse_slider", true);
        // While reverse_slider is on, this call is expected not to reach the panel; the assertion
        // below checks that.
        hooked(panel, "handleUpdateZen", 1);
        later(3000);
        prefs("custom_slider", true);
        hooked(panel, "handleUpdateZen", 1);
        // Still null after both calls: neither reversed nor custom prefs let handleUpdateZen
        // through.
        assertNull(panel.zen);
        later(3000);
        prefs();
        // With the prefs emptied, the call reaches the panel and stores 1.
        hooked(panel, "handleUpdateZen", 1);
        assertEquals(1, (int) panel.zen);
    }

    @Test
    public void customIcons() throws Throwable {
        PhoneStatusBarPolicy policy = new PhoneStatusBarPolicy();
        policy.mZenVisible = policy.mVolumeVisible = true;
        start("custom_icon", true); // id 1 hides both
        hooked(policy, "updateVolumeZen");
        assertEquals("{volume=false, zen=false}", policy.mService.icons.toString());
        later(3000);
        prefs("custom_icon", true, "custom_icon_id", 2); // id 2 hides zen while volume shows
        hooked(policy, "updateVolumeZen");
        assertEquals("{volume=true, zen=false}", policy.mService.icons.toString());
        policy.mVolumeVisible = false;
        policy.mZen = 1; // and shows volume for vibrate
        hooked(policy, "updateVolumeZen");
        assertEquals("{volume=true, zen=false}", policy.mService.icons.toString());
    }

    @Test
    public void toastRemoved() throws Throwable {
        ZenToast toast = new ZenToast();
        start("remove_toast", true);
        hooked(toast, "show", 1);
        // The hook stopped show() from running, so showing stays false.
        assertFalse(toast.showing);
        toast.showing = true;
        hooked(toast, "hide");
        // hide() is skipped too, so a toast marked as showing stays so.
        assertTrue(toast.showing);
    }

    @Test
    public void logsSentOnceContextCaptured() throws Throwable {
        // load() rather than start(), so no FlashlightController has been built and the module has
        // no context yet.
        load("com.android.systemui", "reverse_slider", true);
        slide(1);
        // No broadcast yet: logs are not sent before a context is captured.
        assertNull(lastBroadcast());
        // The hooked constructor gives the module app as its context, after which the same slide
        // does send a log.
        invokeHooked(FlashlightController.class.getConstructor(Context.class), null, app);
        slide(1);
        assertEquals("Reverse slider triggered", lastBroadcast().getStringExtra("customalertslider.action.extra_log_message"));
    }

    @Test
    public void prefsReloadedAtMostEvery2s() throws Throwable {
        start("reverse_slider", true);
        later(3000);
        // Past the interval since start, so this slide reloads the still-reversed prefs and
        // restarts the interval.
        slide(1); // reloads
        prefs();
        later(1000);
        // Only 1000 ms since that reload, so the emptied prefs are not read yet and the slide is
        // still reversed (1 gives 3).
        assertEquals(3, (int) slide(1));
        later(1500);
        // At 2500 ms the prefs are reloaded, so position 1 passes through as 1.
        assertEquals(1, (int) slide(1));
    }
}
