/*
 * Collects device and app statistics: core count, ABIs, CPU frequencies, BogoMIPS, GL ES version,
 * memory, battery temperature and storage use. The file helpers read cpufreq entries under /sys
 * and /proc/cpuinfo, either by running cat or by opening the file directly, and return -1 or 0
 * rather than throwing. The constructor captures a battery broadcast snapshot and the app's
 * storage stats once, plus a CPU-time baseline that each getCurrentThreadCpuUsage call moves
 * forward. Per-core usage is estimated from where each core's current frequency sits between its
 * min and max, using a static list that is built lazily and shared by all instances.
 */
package com.cytador.hardwarestats;

import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.MatchResult;

public class HardwareInformation {

    private final Context context;
    /**
     * Built once, on first use, by initCoresFreq, and shared by every instance.
     */
    private static ArrayList<CoreFreq> mCoresFreq;
    private final ActivityManager activityManager;
    private final StorageStats storageStats;

    /**
     * Temperature is read from this single snapshot taken at construction, not from live values.
     */
    private final Intent batteryStatus;
    
    /**
     * Each reading covers the interval since the previous call, or since construction for the
     * first call.
     */
    private long lastCpuTimeNanos;
    private long lastRealTimeNanos;

    public HardwareInformation(Context context) {
        this.context = context;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver returns the current sticky battery intent without registering
        // anything.
        batteryStatus = context.registerReceiver(null, ifilter);

        StorageStats tmpStorageStats = null;
        // StorageStatsManager exists from API 26. On older devices, or when the query fails,
        // storageStats stays null and the storage getters fall back.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                tmpStorageStats = storageStatsManager.queryStatsForUid(applicationInfo.storageUuid, applicationInfo.uid    );
            } catch (IOException | PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        storageStats = tmpStorageStats;
        
        this.lastCpuTimeNanos = Debug.threadCpuTimeNanos();
        this.lastRealTimeNanos = System.nanoTime();
    }

    public static int getNumberOfCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String[] getSupportedABIs() {
        return Build.SUPPORTED_ABIS;
    }

    public static int getMinimumFrequency() {
        //this method returns the minimum frequency in kHz
        return readSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
    }
    
    public static int getMaximumFrequency() {
        //this method returns the maximum frequency in kHz
        return readSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }

    public static float getBogoMips() {
        try {
            MatchResult matchResult = matchSystemFile();
            //return the first capture group if the pattern was matched
            if (matchResult.groupCount() > 0) {
                return Float.parseFloat(matchResult.group(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //the file cannot be read or the pattern didn't match correctly
        return -1;
    }
    
    public static int getClockSpeed() {
        //this method returns the current clock speed in kHz
        return readSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
    }
    
    public static boolean is64Bit(){
        // True when the device lists any 64-bit ABI.
        if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static int getMinScalingFrequency() {
        //this method returns the min scaling frequency (in kHz)
        return readSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq");
    }

    public static int getMaxScalingFrequency() {
        return readSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq");
    }

    // get device config
    public boolean isGPUSupported () {
        return activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /**
     * Approximates the CPU percentage usage for the application
     *
     * @return cpu usage in percentage.
     */
    public double getCurrentThreadCpuUsage() {
        // Returns this thread's CPU time as a percentage of wall time since the last call; for
        // example, 30 ms of CPU over 100 ms gives 30. Debug.threadCpuTimeNanos measures only the
        // calling thread, so the readings compare like with like only if the same thread makes
        // every call.
        long cpuTimeNanos = Debug.threadCpuTimeNanos();
        long realTimeNanos = System.nanoTime();
        long elapsedCpuNanos = cpuTimeNanos - this.lastCpuTimeNanos;
        long elapsedRealNanos = realTimeNanos - this.lastRealTimeNanos;
        this.lastCpuTimeNanos = cpuTimeNanos;
        this.lastRealTimeNanos = realTimeNanos;

        // Two calls within the same nanoTime value would divide by zero, so 0 is returned instead.
        if (0 == elapsedRealNanos) {
            return 0;
        }
        int cpuUsage = (int) Math.round((double) elapsedCpuNanos / elapsedRealNanos * 100.0);

        return cpuUsage;
    }

    public int getTotalPss() {
        int pid = android.os.Process.myPid();
        int result = 0;
        Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(new int[] {pid});
        if(memoryInfos.length >0) {
            Debug.MemoryInfo info = memoryInfos[0];
            result = info.getTotalPss();
        }
        // getTotalPss is in kB, so dividing by 1024 gives MB; for example, 204800 becomes 200.
        return result/1024;
    }
    public long getAvailableMemory() {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);

        // availMem is in bytes; dividing by 1024*1024 gives MiB.
        return memInfo.availMem/(1024L*1024L);
    }

    private static int readSystemFileAsInt(String filePath) {
        try {
            // Runs cat as a child process and parses the trimmed output as one integer. Empty
            // output, an unreadable file or non-numeric text each give -1.
            ProcessBuilder cmd = new ProcessBuilder("/system/bin/cat", filePath);
            Process process = cmd.start();
            InputStream inputStream = process.getInputStream();
            String output = readFully(inputStream).trim();
            process.destroy();
            int result = -1;
            if (!output.isEmpty()) {
                result = Integer.parseInt(output);
            }
            return result;
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }

        //the file cannot be read
        return -1;
    }

    /**
     * Lines are joined without separators, which is suitable only for the single-line files read
     * here.
     */
    private static String readFully(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        Scanner s = new Scanner(is);
        while (s.hasNextLine()) {
            sb.append(s.nextLine());
        }
        s.close();

        return sb.toString();
    }

    private static MatchResult matchSystemFile() throws Exception {
        try {
            ProcessBuilder cmd = new ProcessBuilder("/system/bin/cat", "/proc/cpuinfo");
            Process process = cmd.start();
            InputStream inputStream = process.getInputStream();
            Scanner s = new Scanner(inputStream);
            try {
                // Searches the first 1000 characters of /proc/cpuinfo for a "BogoMIPS :
                // digits.digits" line. A miss throws, so getBogoMips returns -1. The match result
                // is taken before the finally block closes the scanner and destroys the process.
                boolean findResult = (s.findWithinHorizon("BogoMIPS\\s*:\\s*(\\d+\\.\\d+)\\s*\n", 1000) != null);
                if (!findResult) {
                    throw new Exception();
                } else
                    return s.match();
            } finally {
                s.close();
                process.destroy();
            }
        } catch (IOException ex) {
            throw new Exception(ex);
        }
    }


    public String getGlEsVersion () {
        return activityManager.getDeviceConfigurationInfo().getGlEsVersion();
    }

    public int getAllThreadsCpuUsage(){
        int[] coresUsage = getCoresUsageGuessFromFreq();
        return getCpuUsage(coresUsage);
    }
    //get cpu cores usage
    /**
     * Gets average CPU usage amongst all cores
     *
     * @return all cpu cores percentage usage average.
     */
    private static int getCpuUsage(final int[] coresUsage) {

        // Index 0 holds the precomputed total, so fewer than two entries means there are no cores.
        // Non-positive entries are left out of the sum but still count in the divisor.
        if(coresUsage.length < 2)
            return 0;

        int allCpuAverage = 0;

        for (int i = 1; i < coresUsage.length; i++) {
            if (coresUsage[i] > 0)
                allCpuAverage += coresUsage[i];
        }
        return allCpuAverage / (coresUsage.length-1);
    }


    /**
     * Gets average usage of each CPU core using frequency as a usage guess
     *
     * @return the usage of all cores in percentage. First index is total
     *         average.
     */
    public static synchronized int[] getCoresUsageGuessFromFreq() {
        initCoresFreq();
        // Slot 0 holds the mean of the per-core values in the slots after it; for example, cores
        // at 20 and 60 give [40, 20, 60].
        final int[] usage = new int[mCoresFreq.size()+1];
        usage[0] = 0;

        for (byte core = 0; core < mCoresFreq.size(); ++core) {
            // Check each core frequency for max and cur speeds
            usage[core+1] = mCoresFreq.get(core).getCurUsage();
            usage[0] += usage[core+1];
        }
        if (!mCoresFreq.isEmpty())
            usage[0] /= mCoresFreq.size();

        return usage;
    }
    private static void initCoresFreq(){
        // Not synchronized itself; its shown caller, getCoresUsageGuessFromFreq, holds the class
        // lock while calling it.
        if (mCoresFreq == null) {
            final int numCores = getNumberOfCores();
            mCoresFreq = new ArrayList<>();
            for (byte i = 0; i < numCores; ++i)
                mCoresFreq.add(new CoreFreq(i));
        }
    }
    /**
     * Stores one core's frequency bounds and its latest current frequency. A bound that read as 0
     * is retried on every update.
     */
    private static class CoreFreq {
        int min = 0, max = 0, cur;
        int num;

        CoreFreq(int coreNum) {
            num = coreNum;
            min = getMinCpuFreq(coreNum);
            max = getMaxCpuFreq(coreNum);
        }

        void updateCurFreq () {
            cur = getCurCpuFreq(num);
            if ( min == 0 ){
                min = getMinCpuFreq(num);
            }
            if ( max == 0 ) {
                max = getMaxCpuFreq(num);
            }
        }
        int getCurUsage (){
            updateCurFreq();
            // Usage is the current frequency's position within [min, max] as a percentage. For
            // example, min 300000, max 1800000 and cur 1050000 give 75000000 / 1500000 = 50. A
            // missing reading or a zero range gives 0.
            if ((max - min > 0 ) && (max > 0) && (cur > 0))
                return (int) (((cur -min)*100)/(max - min));
            else
                return 0;
        }
    }

    // get current Frequency for a core
    private static int getCurCpuFreq(int cpuCoreNumber) {
        return readIntegerFile("/sys/devices/system/cpu/cpu" + cpuCoreNumber +
                "/cpufreq/scaling_cur_freq");
    }

    private static int getMinCpuFreq(int cpuCoreNumber) {
        return readIntegerFile("/sys/devices/system/cpu/cpu" + cpuCoreNumber +
                "/cpufreq/cpuinfo_min_freq");
    }
    private static int getMaxCpuFreq(int cpuCoreNumber) {
        return readIntegerFile("/sys/devices/system/cpu/cpu" + cpuCoreNumber +
                "/cpufreq/cpuinfo_max_freq");
    }

    public int getBatteryTemperature() {
        // Extracts temperature information from battery.
        try {
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, and integer division truncates,
            // so 327 gives 32. A missing extra gives -1, which divides to 0.
            int temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            temp /= 10;
            return temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public long getOverallStorageUsed(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O    && storageStats != null) {
            // Divides by 10^6, so the result is decimal megabytes, unlike the binary divisor used
            // for memory.
            return storageStats.getDataBytes()/1000000;
        } else {
            // calculate the memory ourselves on previous versions of Android
            return getAppUsedStorageSize();
        }
    }
    
    
    public long getApplicationSizeOnDisk(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O    && storageStats != null) {
            return storageStats.getAppBytes()/1000000;
        }else {
            return 0;
        }
    }

    /**
     * Sums file lengths recursively; a directory that cannot be listed adds 0.
     */
    private static long getFolderSize(File f) {
        long size = 0;
        File[] files = f.listFiles();
        if(files != null){
            for (File file : files) {
                size += file.isFile() ? file.length() : getFolderSize(file);
            }
        }
        return size;
    }

    private long getAppUsedStorageSize(){
        long total = getFolderSize(context.getFilesDir());
        total += getFolderSize(context.getCacheDir());
        // External directories are added only when external storage is mounted and the directory
        // exists.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = context.getExternalFilesDir(null);
            if (null != file)
                total += getFolderSize(file);
            file = context.getExternalCacheDir();
            if (null != file)
                total += getFolderSize(file);
        }
        return total/1000000;
    }
    private static int readIntegerFile(String filePath) {
        int result = 0;
        // Reads the first line directly from the file. Any failure, including a null line or
        // non-numeric text, gives 0, which CoreFreq treats as a missing value.
        try (final RandomAccessFile reader = new RandomAccessFile(filePath, "r")) {
            result = Integer.parseInt(reader.readLine());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
