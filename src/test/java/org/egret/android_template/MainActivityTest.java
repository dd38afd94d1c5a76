/*
 * Runs MainActivity under Robolectric against CdnServer, a local HTTP file server, and checks the
 * update screen, the files it saves and the calls that the page and the lifecycle pass to
 * SDKEntry. The activity's private fields nativeAndroid, clipDrawable, label and updateBtn are
 * read by reflection, so renaming any of them breaks these tests. Fetches run on threads other
 * than the main one: a test launches the activity while holding the server's lock and still gets
 * control back. So the waits go through idleUntil, which pumps the main looper until a condition
 * holds. Constant.needPrevLoad and Constant.CDN_URL are static and shared by all tests: setUp
 * turns preload on, enterGame turns it off, and each CdnServer.serve points the URL at a new port.
 */
package org.egret.android_template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cdn.CdnServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A relative path, resolved against the directory the tests run from; the tests compare the
     * saved files byte for byte with the files under it.
     */
    private static final File SAMPLE = new File("stubs/cdn/sample");
    /**
     * Compared with equals, so the activity's failure text must match this character for
     * character.
     */
    private static final String FAILED = "更新失败，请重试...";

    /**
     * Gives each test a fresh, empty folder that is deleted afterwards; it serves as a server root
     * that starts with nothing in it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only tests that serve files set this; it stays null in the others, hence the check in
     * tearDown.
     */
    private CdnServer cdn;

    @Before
    public void setUp() {
        // The flag is static and enterGame clears it, so without this reset a later test would
        // skip the update screen, depending on test order.
        Constant.needPrevLoad = true;
    }

    @After
    public void tearDown() {
        if (cdn != null) {
            cdn.stop();
        }
    }

    @Test
    public void appStartInitsMiPlatformWithParamCnf() {
        // No activity is launched here, so these two messages come from what Robolectric runs
        // before the test body.
        assertEquals(Arrays.asList("app_id ：2882303761520000001", "Init success"), logs("Demo"));
    }

    @Test
    public void updateScreenShowsCheckingBeforeAnyFileArrives() throws Exception {
        cdn = CdnServer.serve(SAMPLE);
        MainActivity activity;
        // CdnServer's handler synchronizes on itself before it records or answers, so while this
        // lock is held no file can arrive. Leaving the block lets the fetch go on.
        synchronized (cdn) {
            activity = launch();
            assertEquals("正在检测更新...", text(activity));
            assertEquals(View.INVISIBLE, button(activity).getVisibility());
            assertEquals(0, bar(activity).getLevel());
        }
        // Waiting for the game lets the fetches finish before tearDown stops the server.
        idleUntil(() -> inGame(activity));
    }

    @Test
    public void hotUpdateFetchesChangedFilesOnlyUntilTheLogMatches() throws Exception {
        cdn = CdnServer.serve(SAMPLE);
        MainActivity activity = launch();
        idleUntil(() -> inGame(activity));
        String dir = preloadDir();
        // config.json and the name escaping the preload dir are not fetched
        assertEquals(new HashSet<>(Arrays.asList("filelist.json", "resource/default.res.json", "js/main.js")),
                new HashSet<>(cdn.requested));
        for (String name : new String[] {"filelist.json", "resource/default.res.json", "js/main.js"}) {
            assertArrayEquals(bytes(new File(SAMPLE, name)), bytes(new File(dir + name)));
        }
        // 10000 is the highest Drawable level, which is a full bar.
        assertEquals(10000, bar(activity).getLevel());

        // Clearing the list means the next check sees only the second launch's requests.
        cdn.requested.clear();
        MainActivity second = launch();
        idleUntil(() -> inGame(second));
        // The second launch finds saved files that match the update log, so only the log is
        // fetched again. The comparison uses a list, so the log must be fetched exactly once.
        assertEquals(Collections.singletonList("filelist.json"), cdn.requested);

        // an update log that is no JSON falls back on the installed log, which has nothing
        Files.write(new File(dir + "filelist.json").toPath(), "broken".getBytes("UTF-8"));
        cdn.requested.clear();
        MainActivity third = launch();
        idleUntil(() -> inGame(third));
        // Only the count is checked here, not which names were asked for.
        assertEquals(3, cdn.requested.size());
    }

    @Test
    public void failedFetchesShowRetryAndATapFetchesAgain() throws Exception {
        File folder = tmp.newFolder();
        cdn = CdnServer.serve(folder);
        MainActivity activity = launch();
        // With an empty root folder, every request gets a 404.
        idleUntil(() -> FAILED.equals(text(activity)));
        assertEquals(View.VISIBLE, button(activity).getVisibility());
        // The log is requested three times before the failure text shows.
        assertEquals(Collections.nCopies(3, "filelist.json"), cdn.requested);

        // The log and js/main.js now exist; resource/default.res.json still gets a 404.
        copy("filelist.json", folder);
        copy("js/main.js", folder);
        button(activity).performClick();
        // These checks run before any idling, so the click hides the button and changes the text
        // at once.
        assertEquals(View.INVISIBLE, button(activity).getVisibility());
        assertEquals("正在更新...", text(activity));
        // the tap resets the failure count, so the missing file is tried three times again
        idleUntil(() -> FAILED.equals(text(activity)));
        assertEquals(View.VISIBLE, button(activity).getVisibility());

        copy("resource/default.res.json", folder);
        button(activity).performClick();
        idleUntil(() -> inGame(activity));
        assertTrue(new File(preloadDir() + "resource/default.res.json").isFile());
    }

    @Test
    public void enterGameWithoutPreloadOpensThePageOverTheLoadingPicture() throws Exception {
        cdn = CdnServer.serve(SAMPLE);
        // enterGame clears needPrevLoad, so the activity goes straight to the page.
        MainActivity activity = enterGame().get();
        EgretNativeAndroid runtime = runtime(activity);
        // Without preload, not even the log is fetched.
        assertTrue(cdn.requested.isEmpty());
        // The runtime logs "initialize <url>"; findFirst().get() throws here if initialize was
        // never called.
        String url = logs("EgretNativeAndroid").stream().filter(m -> m.startsWith("initialize ")).findFirst().get();
        assertTrue(url.startsWith("initialize " + Constant.CDN_URL + "android.html?v="));
        assertTrue(url.endsWith(Constant.PARAMETER));
        assertEquals(Constant.PreloadPath, runtime.config.preloadPath);
        assertEquals(10000, bar(activity).getLevel());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The runtime's root layout is the first view under the activity's content view.
        assertSame(runtime.getRootFrameLayout(), content.getChildAt(0));
        // The root's first child is an ImageView that has a picture set, the loading picture.
        assertTrue(((ImageView) runtime.getRootFrameLayout().getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void hideLoadPageTakesTheLoadingViewsOff() {
        EgretNativeAndroid runtime = runtime(enterGame().get());
        // This takes both views off, so inGame turns false afterwards.
        runtime.callFromPage("hideLoadPage", "");
        assertEquals(0, runtime.getRootFrameLayout().getChildCount());
    }

    @Test
    public void loginSdkSendsTheSdksUidAndTokenToThePage() throws Exception {
        runtime(enterGame().get()).callFromPage("loginSDK", "");
        // This is the uid that SDKEntry made up and logged; the page must get the same one.
        String uid = last("SDKEntry", "login uid=");
        // Parses the message the app sent to the page under loginSdkSuccess.
        JSONObject data = new JSONObject(last("EgretNativeAndroid", "to page loginSdkSuccess "));
        assertEquals(uid, data.getString("uid"));
        assertFalse(data.getString("tokenid").isEmpty());
    }

    @Test
    public void uploadRoleMapsTheUpdateTypeAndFields() {
        EgretNativeAndroid runtime = runtime(enterGame().get());
        // The %s is filled with the updateType under test; everything else stays fixed.
        String role = "{'updateType':'%s','role_id':7,'role_name':'Hero','role_level':12,'server_id':3,"
                + "'server_name':'S3','has_gold':500,'vip_level':2,'create_time':1700000000,'role_power':9000}";
        runtime.callFromPage("uploadRole", String.format(role, "createRole"));
        // GameRoleBean's toString lists the fields in the order they were set, so this pins both
        // the mapping and the order, with createRole as type 1 and ext set to an empty string.
        assertEquals("{type=1, roleid=7, rolename=Hero, level=12, server_id=3, server_name=S3, hasGold=500, vip=2, "
                + "roleCreateTime=1700000000, sword=9000, ext=}", last("SDKEntry", "uploadUserInfo "));
        runtime.callFromPage("uploadRole", String.format(role, "enterGame"));
        assertTrue(last("SDKEntry", "uploadUserInfo ").startsWith("{type=3,"));
        runtime.callFromPage("uploadRole", String.format(role, "levelUp"));
        assertTrue(last("SDKEntry", "uploadUserInfo ").startsWith("{type=2,"));
    }

    @Test
    public void payHandsTheOrderInCentsToTheSdk() {
        EgretNativeAndroid page = runtime(enterGame().get());
        page.callFromPage("pay", "{'money':'6','uid':'u1','roleId':'7','roleName':'Hero',"
                + "'roleLevel':'12','serid':'3','serverName':'S3','orderId':'order-42','orderName':'60 gems',"
                + "'productId':'gems60'}");
        // money 6 becomes pay_money 600, so the amount goes to the SDK in cents. orderName fills
        // order_desc, order_name and product_name.
        assertEquals("{uid=u1, role_id=7, role_name=Hero, role_level=12, server_id=3, server_name=S3, game_no=order-42, "
                + "pay_money=600, order_desc=60 gems, order_name=60 gems, product_name=60 gems, product_id=gems60, ext=}",
                last("SDKEntry", "pay "));

        page.callFromPage("pay", "{'money':'6.5','uid':'u1','roleId':'7','roleName':'Hero',"
                + "'roleLevel':'12','serid':'3','serverName':'S3','orderId':'order-43','orderName':'65 gems',"
                + "'productId':'gems65'}");
        // 6.5 gives 650, so a fractional amount is kept to the cent.
        assertTrue(last("SDKEntry", "pay ").contains("pay_money=650,"));
    }

    @Test
    public void lifecycleGoesToTheSdkAndBackFinishesWhenItSaysExit() {
        ActivityController<MainActivity> controller = enterGame();
        // SDKEntry's exitGame answers onExit(true), so the back press finishes the activity.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // The order is asserted exactly, so adding or dropping any lifecycle call forwarded to
        // SDKEntry changes this list.
        assertEquals(Arrays.asList("initSdk", "sdkOnStart", "sdkOnStart", "sdkOnResume", "exitGame", "sdkOnPause",
                "sdkOnStop", "sdkOnDestroy"), logs("SDKEntry"));
    }

    private static MainActivity launch() {
        // setup() runs create, start, postCreate, resume and visible before the activity is
        // returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ActivityController<MainActivity> enterGame() {
        // This is set before the activity is built, so it is already in force when setup runs.
        Constant.needPrevLoad = false;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // No idling is needed: without preload, the page opens during setup.
        assertTrue(inGame(controller.get()));
        return controller;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 seconds; the assert inside the loop fails the test with "timed out"
        // once it passes.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs the tasks that other threads posted to the main looper; the sleep then gives
            // those threads time to go on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static EgretNativeAndroid runtime(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    private static boolean inGame(MainActivity activity) {
        ViewGroup root = runtime(activity).getRootFrameLayout();
        // The root is null until initialize is called. Two children are taken to mean the page is
        // open with its loading views still on it.
        return root != null && root.getChildCount() == 2;
    }

    private static Drawable bar(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "clipDrawable");
    }

    private static String text(MainActivity activity) {
        return ((TextView) ReflectionHelpers.getField(activity, "label")).getText().toString();
    }

    private static View button(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "updateBtn");
    }

    private static String preloadDir() {
        return Constant.PreloadPath + Constant.CDN_URL.replaceFirst("://", "/").replace(":", "#0A");
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    private static void copy(String name, File folder) throws Exception {
        File to = new File(folder, name);
        // Parent folders are needed for names such as js/main.js. Files.copy throws if the target
        // already exists.
        to.getParentFile().mkdirs();
        Files.copy(new File(SAMPLE, name).toPath(), to.toPath());
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The rest of the newest message of this tag that starts with the prefix. */
    private static String last(String tag, String prefix) {
        List<String> messages = logs(tag);
        Collections.reverse(messages);
        // Reversing the list puts the newest message first. get() throws NoSuchElementException
        // when no message has the prefix.
        return messages.stream().filter(m -> m.startsWith(prefix)).findFirst().get().substring(prefix.length());
    }
}
