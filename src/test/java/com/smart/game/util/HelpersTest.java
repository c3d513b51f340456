package com.smart.game.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.smart.game.TestSupport;
import com.smart.game.data.EnvironmentConfig;
import com.smart.game.hulumanor.R;
import com.smart.game.network.utils.UserAgentCacheUtil;
import com.smart.game.thread.UiThreadUtil;
import com.smart.game.thread.Worker;
import com.smart.game.thread.WorkerPool;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.config.AdConfigData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The helper classes through their own entries, and the rules the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        mContext = RuntimeEnvironment.getApplication();
    }

    private File externalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        return root;
    }

    @Test
    public void filesRoundTripEncryptedDataAndCopyFolders() throws Exception {
        String path = new File(mContext.getFilesDir(), "a/data.bin").getPath();
        assertTrue(FileUtils.writeByteArrayEncrypt(new byte[]{1, 2, 3}, path));
        assertArrayEquals(new byte[]{2, 1, 2, 3}, FileUtils.readByteArray(path));
        assertArrayEquals(new byte[]{1, 2, 3}, FileUtils.readByteArrayEncrypt(path));

        String copy = new File(mContext.getFilesDir(), "b").getPath();
        assertTrue(FileUtils.copy(new File(mContext.getFilesDir(), "a").getPath(), copy));
        assertArrayEquals(new byte[]{1, 2, 3}, FileUtils.readByteArrayEncrypt(copy + "/data.bin"));
        assertEquals(4, FileUtils.getFileSize(new File(copy)));
        assertTrue(FileUtils.delete(copy));
        assertFalse(FileUtils.exists(copy));
    }

    @Test
    public void dataSizesPickTheirUnitByMagnitude() {
        assertEquals("0MB", FileUtils.getDataSize(0));
        assertEquals("-500B", FileUtils.getDataSize(-500));
        assertEquals("1.50KB", FileUtils.getDataSize(1536));
        assertEquals("5.00MB", FileUtils.getDataSize(5 * 1024 * 1024));
        assertEquals("2.00GB", FileUtils.getDataSize(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void diskSpaceMustStayAbove50MegabytesAfterTheNeed() {
        String root = externalStorage().getPath();
        // 12801 blocks of 4096 bytes: 4096 bytes above 50 MB
        ShadowStatFs.registerStats(root, 20000, 12801, 12801);
        assertTrue(DiskUtils.SDfree());
        assertTrue(DiskUtils.isDiskSpaceEnough(4095));
        assertFalse(DiskUtils.isDiskSpaceEnough(4096));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(DiskUtils.getSDCardPath());
        assertFalse(DiskUtils.SDfree());
    }

    @Test
    public void theTestEnvironmentMarkerPutsTheGameInTestMode() throws Exception {
        assertFalse(EnvironmentConfig.testEnvironmentFileOnSDisExist());
        assertTrue(new File(externalStorage(), EnvironmentConfig.TEST_ENVIRONMENT_FILE_NAME).createNewFile());
        assertTrue(EnvironmentConfig.testEnvironmentFileOnSDisExist());
        TestSupport.launchGame(new Intent());
        TestSupport.waitForScript("Global.openTestMode()");
    }

    @Test
    public void zipAndUnzipKeepAFolder() throws Exception {
        File src = new File(mContext.getFilesDir(), "src");
        FileUtils.writeString("one", new File(src, "1.txt").getPath());
        FileUtils.writeString("two", new File(src, "sub/2.txt").getPath());
        File zip = new File(mContext.getFilesDir(), "src.zip");
        ZipUtils.zip(src.getPath(), zip.getPath());

        File out = new File(mContext.getFilesDir(), "out");
        assertTrue(ZipUtils.UnZipFolder(new FileInputStream(zip), out.getPath()));
        assertArrayEquals("one".getBytes(), FileUtils.readByteArray(new File(out, "1.txt").getPath()));
        assertArrayEquals("two".getBytes(), FileUtils.readByteArray(new File(out, "sub/2.txt").getPath()));

        // an archive with a folder entry extracts again over its earlier output
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream withFolder = new ZipOutputStream(bytes)) {
            withFolder.putNextEntry(new ZipEntry("sub/"));
            withFolder.putNextEntry(new ZipEntry("sub/2.txt"));
            withFolder.write("two".getBytes());
        }
        assertTrue(ZipUtils.UnZipFolder(new ByteArrayInputStream(bytes.toByteArray()), out.getPath()));
        assertTrue(ZipUtils.UnZipFolder(new ByteArrayInputStream(bytes.toByteArray()), out.getPath()));

        // an archive cut off in an entry's header is a failure
        byte[] whole = FileUtils.readByteArray(zip.getPath());
        int second = new String(whole, StandardCharsets.ISO_8859_1).indexOf("PK\u0003\u0004", 4);
        assertFalse(ZipUtils.UnZipFolder(new ByteArrayInputStream(Arrays.copyOf(whole, second + 32)), out.getPath()));

        // a missing folder is printed, not thrown
        ZipUtils.zip(new File(mContext.getFilesDir(), "absent").getPath(), new File(mContext.getFilesDir(), "absent.zip").getPath());
    }

    @Test
    public void bitmapsCropToTheAskedSizeAndRoundTripAsBytes() {
        Bitmap bitmap = Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888);
        Bitmap cropped = BitmapUtils.cropBitmap(bitmap, 50, 50);
        assertEquals(50, cropped.getWidth());
        assertEquals(50, cropped.getHeight());
        Bitmap wide = BitmapUtils.cropBitmapUpperLeft(bitmap, 90, 30);
        assertEquals(90, wide.getWidth());
        assertEquals(30, wide.getHeight());

        Bitmap back = BitmapUtils.byteToBitmap(BitmapUtils.toByteArray(cropped, 100));
        assertEquals(50, back.getWidth());
        assertNull(BitmapUtils.byteToBitmap(new byte[0]));
        bitmap.recycle();
        assertNull(BitmapUtils.toByteArray(bitmap, 100));
        assertNull(BitmapUtils.cropBitmap(bitmap, 50, 50));
    }

    @Test
    public void datesCountStartedDaysSinceTheEpoch() {
        assertEquals(1, DateUtils.getDays(0));
        assertEquals(2, DateUtils.getDays(DateUtils.MILLIS_DAY));
        assertEquals(2, DateUtils.getDays("1970.1.2"));
        assertEquals(0, DateUtils.getDays("1970-01-02"));
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // a summer date counts whole days too
            assertEquals(LocalDate.of(2020, 7, 1).toEpochDay() + 1, DateUtils.getDays("2020.7.1"));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("20240105", DateUtils.simpleFormateDateToString(DateUtils.stringToSimpleFormateDate("20240105")));
    }

    @Test
    public void deviceIdFallsBackFromTheImeiToTheAndroidId() {
        Settings.System.putString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        assertEquals("aid-android-1", GetIMEIHelper.getIMEI(mContext));
        TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony).setImei(0, "860000000000001");
        assertEquals("860000000000001", DeviceUtils.getDeviceId(mContext));

        String ua = UserAgentCacheUtil.getUserAgent(mContext);
        assertTrue(ua, ua.contains(" Id/" + DecodeUtils.get("860000000000001") + " RV/"));
        assertTrue(ua, ua.endsWith(" AV/1.0.0 AVC/1"));
        assertEquals("", DecodeUtils.get(null));
    }

    @Test
    public void appInfoReadsThePackageAndComparesVersions() {
        assertEquals("1.0.0", AppOperateUtils.getCurrentApkVersionName(mContext));
        assertEquals(1, AppOperateUtils.getCurrentApkVersionCode(mContext));
        assertTrue(AppOperateUtils.isAppInstall(mContext, mContext.getPackageName()));
        assertFalse(AppOperateUtils.isAppInstall(mContext, "com.example.absent"));
        assertEquals("xh", DeviceUtils.getDensityDpiSize(400));
        assertEquals("h", DeviceUtils.getDensityDpiSize(160));
    }

    @Test
    public void versionNamesCompareSegmentBySegment() {
        assertTrue(AppOperateUtils.compareVersionName("1.10", "1.9"));
        assertFalse(AppOperateUtils.compareVersionName("1.9", "1.10"));
        assertFalse(AppOperateUtils.compareVersionName("1.2", "1.2.5"));
        assertTrue(AppOperateUtils.compareVersionName("1.2", "1.2.0"));
        assertTrue(AppOperateUtils.compareVersionName("1.2.5", "1.2"));
        assertTrue(AppOperateUtils.compareVersionName("1.2b", "1.2a"));
        assertFalse(AppOperateUtils.compareVersionName("1.rc1", "1.beta"));
        assertFalse(AppOperateUtils.compareVersionName(null, "1.0"));
        assertTrue(AppOperateUtils.compareVersionName(null, ""));
    }

    @Test
    public void reflectionReadsFieldsAndResourceIds() {
        assertEquals(R.string.app_name, ReflectionUtils.ResIdUtils.getStringId(mContext, "app_name", "string"));
        assertEquals(R.layout.splash_layout, ReflectionUtils.ResIdUtils.getLayoutId(mContext.getPackageName(), "splash_layout"));
        assertEquals(-1, ReflectionUtils.ResIdUtils.getViewId(mContext.getPackageName(), "no_such_id"));
        assertEquals("DeviceUtils", ReflectionUtils.getMemberVariableValue("com.smart.game.util.DeviceUtils", null, "LOG_TAG"));
        assertNull(ReflectionUtils.getMemberVariableValue("com.smart.game.util.DeviceUtils", null, "missing"));
    }

    @Test
    public void colorsParseOrFallBackToZero() {
        assertEquals(Color.RED, ColorUtils.parseColor("#FF0000"));
        assertEquals(0x80112233, ColorUtils.parseColor("#80112233"));
        assertEquals(0, ColorUtils.parseColor("red-ish"));
        assertEquals(0, ColorUtils.parseColor(null));
    }

    @Test
    public void aQueuedKeyedTaskIsReplacedByTheNextWithItsKey() throws Exception {
        WorkerPool pool = new WorkerPool(1);
        CountDownLatch running = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        pool.execute(new Worker() {
            @Override
            protected void runTask() {
                running.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        running.await();
        pool.execute(new Worker("save") {
            @Override
            protected void runTask() {
                ran.add("first");
            }
        });
        pool.execute(new Worker("save") {
            @Override
            protected void runTask() {
                ran.add("second");
            }
        });
        release.countDown();
        long end = System.currentTimeMillis() + 5000;
        while (pool.haveAliveWorker() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(Collections.singletonList("second"), ran);

        List<String> onUi = new ArrayList<>();
        UiThreadUtil.getInstance().postDelayedOnUiThread(() -> onUi.add(Thread.currentThread().getName()), 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(onUi.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread().getName()), onUi);
    }

    private static void touch(AdBaseView<?> view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void adViewsTellATapFromADrag() {
        AdBaseView<Object> view = new AdBaseView<>(mContext);
        List<Object> clicks = new ArrayList<>();
        view.setOnMyClickListener(clicks::add);
        view.setAdConfigData(new AdConfigData());
        view.setFromId("from-1");
        int slop = ViewConfiguration.get(mContext).getScaledTouchSlop();

        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 10 + slop, 10);
        touch(view, MotionEvent.ACTION_UP, 10 + slop, 10);
        assertEquals(1, clicks.size());
        TestSupport.assertLogged("AdEventTracker", "trackClick from-1");

        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 10, 11 + slop);
        touch(view, MotionEvent.ACTION_UP, 10, 11 + slop);
        assertEquals(1, clicks.size());
    }
}
