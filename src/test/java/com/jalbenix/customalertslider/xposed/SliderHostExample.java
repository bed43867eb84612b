/*
 * Plays one start-up of the module as the Xposed framework and System UI would, and prints the
 * state after each step without asserting anything. The test writes the module's prefs (custom
 * slider options 4, 3 and 5, custom icon id 2, toast removal), points xposed.data.dir at them and
 * sets airplane mode off. It then creates the class that assets/xposed_init names and runs
 * initZygote and handleLoadPackage for System UI. Next it builds the FlashlightController through
 * its hooked constructor and moves the slider through positions 1 to 3. Finally it feeds the last
 * zen mode to the status bar icons, the zen toast and the zen panel.
 */
package com.jalbenix.customalertslider.xposed;

import static de.robv.android.xposed.XposedBridge.invokeHooked;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings.Global;
import android.telephony.TelephonyManager;

import com.android.systemui.statusbar.phone.PhoneStatusBarPolicy;
import com.android.systemui.statusbar.policy.FlashlightController;
import com.android.systemui.statusbar.policy.ZenModeControllerImpl;
import com.android.systemui.volume.ZenModePanel;
import com.android.systemui.volume.ZenToast;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.callbacks.XC_LoadPackage.LoadPackageParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/** The module's start, played as the Xposed framework and System UI would. */
@RunWith(RobolectricTestRunner.class)
public class SliderHostExample {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ZenModeControllerImpl zen = new ZenModeControllerImpl(app);
    private final PhoneStatusBarPolicy policy = new PhoneStatusBarPolicy();
    private final ZenToast toast = new ZenToast();
    private final ZenModePanel panel = new ZenModePanel();
    /**
     * Built through the hooked constructor in walkThrough, which gives the module its context;
     * show() reads it, so it must be set first.
     */
    private FlashlightController flash;
    /**
     * The number of broadcasts already printed, so each show() prints only the new ones.
     */
    private int logged;

    @Test
    public void walkThrough() throws Throwable {
        // The module's settings screen has saved its prefs; Android holds airplane mode off.
        Path data = Files.createTempDirectory("data");
        // Matches the path XSharedPreferences reads: DATA_DIR/PACKAGE/shared_prefs/NAME.xml.
        Path dir = Files.createDirectories(data.resolve("com.jalbenix.customalertslider/shared_prefs"));
        Files.writeString(dir.resolve("sharepreferences.xml"), "<map><boolean name='pref_custom_slider' value='true'/>"
                + "<int name='pref_slider_state_one' value='4'/><int name='pref_slider_state_two' value='3'/>"
                + "<int name='pref_slider_state_three' value='5'/><boolean name='pref_custom_icon' value='true'/>"
                + "<int name='pref_custom_icon_id' value='2'/><boolean name='pref_remove_toast' value='true'/></map>");
        // The property must be set before the module is created, since XSharedPreferences reads it
        // in its constructor.
        System.setProperty("xposed.data.dir", data.toString());
        // Airplane mode starts off, so the slider step that sets it has a known starting value.
        Global.putString(app.getContentResolver(), Global.AIRPLANE_MODE_ON, "0");

        // The framework creates the class assets/xposed_init names and loads it into System UI.
        Object module = Class.forName(Files.readString(Path.of("src/main/assets/xposed_init")).trim())
                .getConstructor().newInstance();
        ((IXposedHookZygoteInit) module).initZygote(new IXposedHookZygoteInit.StartupParam());
        // The test's class loader lets the hooks find the System UI classes on the test classpath.
        LoadPackageParam lpparam = new LoadPackageParam();
        lpparam.packageName = "com.android.systemui";
        lpparam.classLoader = getClass().getClassLoader();
        ((IXposedHookLoadPackage) module).handleLoadPackage(lpparam);

        // System UI starts, the user moves the slider a few seconds apart, System UI reacts.
        flash = (FlashlightController) invokeHooked(FlashlightController.class.getConstructor(Context.class), null, app);
        show("System UI started");
        for (int position = 1; position <= 3; position++) {
            // Three seconds between moves is more than the reload interval SliderHelperTest
            // expects, so each move may reread the prefs.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
            // Called through invokeHooked so the module's setZen hook runs; zen.zen stays null as
            // long as every position skips setZen.
            invokeHooked(ZenModeControllerImpl.class.getMethod("setZen", int.class), zen, position);
            show("slider at position " + position);
        }
        // zen.zen is unboxed here and in the two calls below, so it must be non-null by now or
        // these lines throw.
        policy.mZen = zen.zen;
        policy.mZenVisible = true;
        invokeHooked(PhoneStatusBarPolicy.class.getMethod("updateVolumeZen"), policy);
        invokeHooked(ZenToast.class.getMethod("show", int.class), toast, zen.zen);
        invokeHooked(ZenModePanel.class.getMethod("handleUpdateZen", int.class), panel, zen.zen);
        show("status bar icons, zen toast and zen panel updated for zen " + zen.zen);
    }

    /**
     * Prints one summary line per step, then only the broadcasts sent since the previous call.
     */
    private void show(String step) {
        System.out.printf("%s: zen passed on %s, ringer %d, airplane %s, flashlight %b, mobile data %b, icons %s,"
                + " toast showing %b, panel zen %s%n", step, zen.zen, app.getSystemService(AudioManager.class).getRingerMode(),
                Global.getString(app.getContentResolver(), Global.AIRPLANE_MODE_ON), flash.on,
                app.getSystemService(TelephonyManager.class).isDataEnabled(), policy.mService.icons, toast.showing, panel.zen);
        var sent = shadowOf(app).getBroadcastIntents();
        // The broadcast list only grows, so the entries from index logged onward are exactly the
        // new ones.
        for (var intent : sent.subList(logged, sent.size()))
            System.out.println("    broadcast " + intent.getAction() + " " + intent.getExtras());
        logged = sent.size();
    }
}
