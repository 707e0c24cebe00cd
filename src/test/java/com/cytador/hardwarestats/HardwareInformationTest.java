/*
 * Checks HardwareInformation's static CPU queries and its per-instance memory, battery, storage
 * and GPU readings under Robolectric. Two shadows give Debug thread CPU time and ActivityManager
 * process memory known values, so the CPU usage and PSS results can be predicted. Battery
 * temperature is fixed when an instance is built. Storage use and GPU support change on the same
 * instance when the state behind them changes.
 */
package com.cytador.hardwarestats;

import static com.cytador.hardwarestats.HardwareInformation.getBogoMips;
import static com.cytador.hardwarestats.HardwareInformation.getClockSpeed;
import static com.cytador.hardwarestats.HardwareInformation.getCoresUsageGuessFromFreq;
import static com.cytador.hardwarestats.HardwareInformation.getMaxScalingFrequency;
import static com.cytador.hardwarestats.HardwareInformation.getMaximumFrequency;
import static com.cytador.hardwarestats.HardwareInformation.getMinScalingFrequency;
import static com.cytador.hardwarestats.HardwareInformation.getMinimumFrequency;
import static com.cytador.hardwarestats.HardwareInformation.getNumberOfCores;
import static com.cytador.hardwarestats.HardwareInformation.getSupportedABIs;
import static com.cytador.hardwarestats.HardwareInformation.is64Bit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HardwareInformationTest.HalfCpu.class, HardwareInformationTest.Pss.class})
public class HardwareInformationTest {
    // Robolectric gives 0 thread CPU time and null process memory info.
    @Implements(Debug.class)
    public static class HalfCpu {
        /**
         * Thread CPU time runs at half the rate of System.nanoTime, which is why cpuUsage expects
         * exactly 50 for the current thread.
         */
        @Implementation protected static long threadCpuTimeNanos() { return System.nanoTime() / 2; }
    }

    @Implements(ActivityManager.class)
    public static class Pss extends ShadowActivityManager {
        @Implementation protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo processMemoryInfo = new Debug.MemoryInfo();
            // 153600 KB of Dalvik PSS is 150 MB, the value memoryInMb expects from getTotalPss.
            processMemoryInfo.dalvikPss = 153600;
            return new Debug.MemoryInfo[] {processMemoryInfo};
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager = app.getSystemService(ActivityManager.class);

    @Test
    public void cpuInfo() {
        assertTrue(getNumberOfCores() > 0);
        assertTrue(getSupportedABIs().length > 0);
        int[] frequencies = {getMinimumFrequency(), getMaximumFrequency(), getClockSpeed(),
                getMinScalingFrequency(), getMaxScalingFrequency(), (int) getBogoMips()};
        // Here every frequency reading and the BogoMIPS value come back as -1.
        for (int frequency : frequencies) assertEquals(-1, frequency);
        // is64Bit follows Build's list of supported 64-bit ABIs: one entry makes it true and an
        // empty list makes it false.
        ShadowBuild.setSupported64BitAbis(new String[] {"arm64-v8a"});
        assertTrue(is64Bit());
        ShadowBuild.setSupported64BitAbis(new String[0]);
        assertFalse(is64Bit());
    }

    @Test
    public void cpuUsage() throws Exception {
        HardwareInformation hardwareInformation = new HardwareInformation(app);
        Thread.sleep(50);
        // With the shadow, usage is 50 even though the thread slept. The frequency-based guess
        // returns one entry per core plus one more.
        assertEquals(50, hardwareInformation.getCurrentThreadCpuUsage(), 0);
        assertEquals(getNumberOfCores() + 1, getCoresUsageGuessFromFreq().length);
        assertTrue(hardwareInformation.getAllThreadsCpuUsage() >= 0);
    }

    @Test
    public void memoryInMb() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 512L << 20 bytes is 512 MB, and together with the 150 MB PSS this shows that both
        // getters report whole megabytes.
        memoryInfo.availMem = 512L << 20;
        shadowOf(activityManager).setMemoryInfo(memoryInfo);
        HardwareInformation hardwareInformation = new HardwareInformation(app);
        assertEquals(150, hardwareInformation.getTotalPss());
        assertEquals(512, hardwareInformation.getAvailableMemory());
    }

    @Test
    public void batteryTemperatureIsStickySnapshot() {
        // old is built before any battery broadcast, so it reads -1, and it still reads -1 after
        // the sticky broadcast. Only a new instance sees 312, reported as 31 because the value is
        // in tenths of a degree.
        HardwareInformation old = new HardwareInformation(app);
        assertEquals(-1, old.getBatteryTemperature());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        assertEquals(-1, old.getBatteryTemperature());
        assertEquals(31, new HardwareInformation(app).getBatteryTemperature());
    }

    @Test
    public void storageWalksAppFoldersWithoutStats() throws Exception {
        File subfolder = new File(app.getFilesDir(), "d");
        subfolder.mkdirs();
        // Each file is about one megabyte: one in a nested folder under the files dir, one in the
        // cache and one in external files. The nested file is counted, so folders are walked
        // recursively.
        Files.write(new File(subfolder, "a").toPath(), new byte[1_000_000]);
        Files.write(new File(app.getCacheDir(), "b").toPath(), new byte[1_050_000]);
        Files.write(new File(app.getExternalFilesDir(null), "c").toPath(), new byte[1_000_000]);
        // While external storage is mounted its files folder is included and the total is 3. After
        // unmounting, the same instance reports 2, so the total is worked out on each call. The
        // application size reads 0 here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HardwareInformation hardwareInformation = new HardwareInformation(app);
        assertEquals(3, hardwareInformation.getOverallStorageUsed());
        assertEquals(0, hardwareInformation.getApplicationSizeOnDisk());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(2, hardwareInformation.getOverallStorageUsed());
    }

    @Test
    public void gpuNeedsGlEs2() {
        ConfigurationInfo configurationInfo = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in the
        // lower 16. So 0x20000 is 2.0, and 0x1ffff is 1.65535, below 2.0.
        configurationInfo.reqGlEsVersion = 0x20000;
        shadowOf(activityManager).setDeviceConfigurationInfo(configurationInfo);
        HardwareInformation hardwareInformation = new HardwareInformation(app);
        assertTrue(hardwareInformation.isGPUSupported());
        assertEquals("2.0", hardwareInformation.getGlEsVersion());
        // Changing the same ConfigurationInfo after construction flips the result, so GPU support
        // is not fixed when the instance is built.
        configurationInfo.reqGlEsVersion = 0x1ffff;
        assertFalse(hardwareInformation.isGPUSupported());
    }
}
