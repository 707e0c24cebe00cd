package com.cytador.hardwarestats;

import static com.cytador.hardwarestats.HardwareInformation.*;
import static org.junit.Assert.*;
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
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HardwareInformationTest.HalfCpu.class, HardwareInformationTest.Pss.class})
public class HardwareInformationTest {
    // Robolectric gives 0 thread CPU time and null process memory info.
    @Implements(Debug.class)
    public static class HalfCpu {
        @Implementation protected static long threadCpuTimeNanos() { return System.nanoTime() / 2; }
    }

    @Implements(ActivityManager.class)
    public static class Pss extends ShadowActivityManager {
        @Implementation protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] p) {
            Debug.MemoryInfo m = new Debug.MemoryInfo();
            m.dalvikPss = 153600;
            return new Debug.MemoryInfo[] {m};
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager am = app.getSystemService(ActivityManager.class);

    @Test
    public void cpuInfo() {
        assertTrue(getNumberOfCores() > 0);
        assertTrue(getSupportedABIs().length > 0);
        int[] f = {getMinimumFrequency(), getMaximumFrequency(), getClockSpeed(),
                getMinScalingFrequency(), getMaxScalingFrequency(), (int) getBogoMips()};
        for (int v : f) assertEquals(-1, v);
        ShadowBuild.setSupported64BitAbis(new String[] {"arm64-v8a"});
        assertTrue(is64Bit());
        ShadowBuild.setSupported64BitAbis(new String[0]);
        assertFalse(is64Bit());
    }

    @Test
    public void cpuUsage() throws Exception {
        HardwareInformation h = new HardwareInformation(app);
        Thread.sleep(50);
        assertEquals(50, h.getCurrentThreadCpuUsage(), 0);
        assertEquals(getNumberOfCores() + 1, getCoresUsageGuessFromFreq().length);
        assertTrue(h.getAllThreadsCpuUsage() >= 0);
    }

    @Test
    public void memoryInMb() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = 512L << 20;
        shadowOf(am).setMemoryInfo(mi);
        HardwareInformation h = new HardwareInformation(app);
        assertEquals(150, h.getTotalPss());
        assertEquals(512, h.getAvailableMemory());
    }

    @Test
    public void batteryTemperatureIsStickySnapshot() {
        HardwareInformation old = new HardwareInformation(app);
        assertEquals(-1, old.getBatteryTemperature());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        assertEquals(-1, old.getBatteryTemperature());
        assertEquals(31, new HardwareInformation(app).getBatteryTemperature());
    }

    @Test
    public void storageWalksAppFoldersWithoutStats() throws Exception {
        File sub = new File(app.getFilesDir(), "d");
        sub.mkdirs();
        Files.write(new File(sub, "a").toPath(), new byte[1_000_000]);
        Files.write(new File(app.getCacheDir(), "b").toPath(), new byte[1_050_000]);
        Files.write(new File(app.getExternalFilesDir(null), "c").toPath(), new byte[1_000_000]);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HardwareInformation h = new HardwareInformation(app);
        assertEquals(3, h.getOverallStorageUsed());
        assertEquals(0, h.getApplicationSizeOnDisk());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(2, h.getOverallStorageUsed());
    }

    @Test
    public void gpuNeedsGlEs2() {
        ConfigurationInfo ci = new ConfigurationInfo();
        ci.reqGlEsVersion = 0x20000;
        shadowOf(am).setDeviceConfigurationInfo(ci);
        HardwareInformation h = new HardwareInformation(app);
        assertTrue(h.isGPUSupported());
        assertEquals("2.0", h.getGlEsVersion());
        ci.reqGlEsVersion = 0x1ffff;
        assertFalse(h.isGPUSupported());
    }
}
