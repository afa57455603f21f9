/*
 * Gathers device state as labeled text and serves it as bytes for numeric request IDs. The
 * constructor of the shared instance, made through getInstance, registers this object for sensor
 * events and a network location listener, so accelerometer, magnetic-field, gyroscope and location
 * readings arrive asynchronously into cached strings. PlatformRequestData maps an ID to a static
 * getData* builder, which reads that shared instance and encodes the joined text with the default
 * charset. SR values are computed fresh on every call, while HR mixes cached sensor text with a
 * freshly built Wi-Fi summary; until getInstance has run, the builders return empty arrays.
 */
package com.belrelor.xtkey.wrapper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.belrelor.xtkey.wrapper.util.CpuUtils;
import com.belrelor.xtkey.wrapper.util.MemUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlatformRequest implements SensorEventListener {
    /**
     * Set only by getInstance; every static builder reads it, and an object made directly with the
     * public constructor never lands here.
     */
    static PlatformRequest instance;
    private Context mContext;
    private SensorManager sensorManager;
    private LocationManager locationManager;
    private WifiManager wifiManager;
    private String locationProvider;
    /**
     * Written only by the location listener; stays null until the first fix, and "" + null then
     * puts the text "null" into HR output.
     */
    private String  mGPS;

    /**
     * These three cached readings are rebuilt by onSensorChanged and likewise appear as "null" in
     * HR output before their first event.
     */
    private String  mSENSORTYPE_ACCELEROMETER;
    private String  mSENSORTYPE_MAGNETIC_FIELD;
    private String  mSENSOR_TYPE_GYROSCOPE;


    private String  mCurrentTime;
    private String  mCPU;
    private String  mMemory;
    private String  mStorage;
    private String  mWifiSendRecv;
    private String  mMobileDataSendRecv;
    private String  mWifi;

    /**
     * Holds the most recent list fetched in getmWifi.
     */
    private List<ScanResult> scanResults;



    /**
     * getUnit indexes this array; its loop stops at index 4, so TB is the largest unit and bigger
     * sizes stay in TB.
     */
    private String[] units = { "B", "KB", "MB", "GB", "TB" };

    /**
     * Synchronized so concurrent first calls build one object; the Context from the first call is
     * kept and later arguments are ignored.
     */
    public static synchronized PlatformRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PlatformRequest(context);
        }

        return instance;
    }

    public PlatformRequest(Context c) {
        mContext = c;
        sensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        wifiManager = (WifiManager) c.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        locationManager = (LocationManager) c
                .getSystemService(Context.LOCATION_SERVICE);
        // Start a Wifi Scan
        wifiManager.startScan();

        // Providers are only logged; updates below are requested from the network provider
        // regardless of this list.
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Log.i("Location Provider: ", provider);
        }

        // Location updates only when both fine and coarse location are granted
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        }
        else{

            // Requests updates at most every 1000 ms or 1 m of movement; without both permissions
            // no updates are requested and mGPS stays null. locationListener is already set here
            // because field initializers run before the constructor body.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, locationListener);

        }
        // The same listener receives every registered type, and onSensorChanged tells them apart
        // by sensor type.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor
                (Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

        sensorManager.registerListener(this, sensorManager.getDefaultSensor
                (Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);


        sensorManager.registerListener(this, sensorManager.getDefaultSensor
                (Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);


        sensorManager.registerListener(this, sensorManager.getDefaultSensor
                (Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);


        sensorManager.registerListener(this, sensorManager.getDefaultSensor
                (Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_NORMAL);

        sensorManager.registerListener(this, sensorManager.getDefaultSensor
                (Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_NORMAL);

           sensorManager.registerListener(this, sensorManager.getDefaultSensor
                (Sensor.TYPE_TEMPERATURE), SensorManager.SENSOR_DELAY_NORMAL);

        sensorManager.registerListener(this, sensorManager.getDefaultSensor
                (Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);

        sensorManager.registerListener(this, sensorManager.getDefaultSensor
                (Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_NORMAL);


        sensorManager.registerListener(this, sensorManager.getDefaultSensor
                (Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_NORMAL);

        sensorManager.registerListener(this, sensorManager.getDefaultSensor
                (Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_NORMAL);

    }

    LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {

            // Rebuilt from scratch on each fix, with no separators between parts, e.g. "X: 1.5Y:
            // 2.0Z: 0.0" for latitude 1.5, longitude 2.0, altitude 0.0.
            mGPS = "";
            mGPS += " mGPS = ";
            mGPS += "X: " + location.getLatitude();
            mGPS += "Y: " + location.getLongitude();
            mGPS += "Z: " + location.getAltitude();
        }

    };

    /**
     * Rebuilds mWifi on each call; when Wi-Fi is not enabled the result is just the label.
     */
    public String  getmWifi(){
        mWifi = "";
        mWifi += " mWifi = ";
        int currentState = wifiManager.getWifiState();
        if ( currentState == WifiManager.WIFI_STATE_ENABLED)
        {
            int temp = 0;
            scanResults = wifiManager.getScanResults();
            // The loop walks the whole list but appends only the first three levels, each
            // multiplied by 1000 with no separator, so levels -45 and -60 give "-45000-60000".
            for (ScanResult element : scanResults) {
                if(temp<3) {
                    mWifi += element.level*1000;
                }
                temp++;
            }
        }

        return mWifi;
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each axis value is scaled by 1000, truncated to int and printed as 8 hex digits, so 0.5
        // becomes 500, "000001f4", and -0.5 prints in two's complement as "fffffe0c".
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) // 加速度传感器
        {
            String ACCELEROMETER = String
                    .format("X: %08x, Y: %08x, Z: %08x", ((int) (event.values[SensorManager.DATA_X] * 1000)),
                            ((int) (event.values[SensorManager.DATA_Y] * 1000)), ((int) (event.values[SensorManager.DATA_Z] * 1000)));
            // Only the three fields assigned here are later read by getDataHR.
            mSENSORTYPE_ACCELEROMETER = "";
            mSENSORTYPE_ACCELEROMETER += " mSENSORTYPE_ACCELEROMETER = ";
            mSENSORTYPE_ACCELEROMETER += ACCELEROMETER;

        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) // 磁场传感器
        {
            String SENSORTYPE_MAGNETIC_FIELD = String.format("X: %08x, Y: %08x, Z: %08x",
                    ((int) (event.values[SensorManager.DATA_X] * 1000)), ((int) (event.values[SensorManager.DATA_Y] * 1000)), ((int) (event.values[SensorManager.DATA_Z] * 1000)));
            mSENSORTYPE_MAGNETIC_FIELD = "";
            mSENSORTYPE_MAGNETIC_FIELD += " mSENSORTYPE_MAGNETIC_FIELD = ";
            mSENSORTYPE_MAGNETIC_FIELD += SENSORTYPE_MAGNETIC_FIELD;

        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) // 方向传感器
        {
            String SENSOR_TYPE_ORIENTATION = String.format("X: %08x, Y: %08x, Z: %08x",
                    ((int) (event.values[SensorManager.DATA_X] * 1000)), ((int) (event.values[SensorManager.DATA_Y] * 1000)), ((int) (event.values[SensorManager.DATA_Z] * 1000)));

        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) // 陀螺仪
        {
            String SENSOR_TYPE_GYROSCOPE = String.format("X: %08x, Y: %08x, Z: %08x",
                    ((int) (event.values[SensorManager.DATA_X] * 1000)), ((int) (event.values[SensorManager.DATA_Y] * 1000)), ((int) (event.values[SensorManager.DATA_Z] * 1000)));
            mSENSOR_TYPE_GYROSCOPE = "";
            mSENSOR_TYPE_GYROSCOPE += " mSENSOR_TYPE_GYROSCOPE = ";
            mSENSOR_TYPE_GYROSCOPE += SENSOR_TYPE_GYROSCOPE;

        } else if (event.sensor.getType() == Sensor.TYPE_LIGHT) // 光线传感器
        {
            String SENSOR_TYPE_LIGHT = String.format("   %08x", ((int) (event.values[0] * 1000)));

        } else if (event.sensor.getType() == Sensor.TYPE_PRESSURE) // 气压传感器
        {
            String SENSOR_TYPE_PRESSURE = String.format("   %08x", ((int) (event.values[0] * 1000)));

        } else if (event.sensor.getType() == Sensor.TYPE_TEMPERATURE) // 温度传感器
        {
            String SENSOR_TYPE_TEMPERATURE = String.format("X: %08x, Y: %08x, Z: %08x",
                    ((int) (event.values[SensorManager.DATA_X] * 1000)), ((int) (event.values[SensorManager.DATA_Y] * 1000)), ((int) (event.values[SensorManager.DATA_Z] * 1000)));


        } else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) // 距离传感器
        {
            String SENSOR_TYPE_PROXIMITY = String.format("   %08x", ((int) (event.values[0] * 1000)));


        } else if (event.sensor.getType() == Sensor.TYPE_GRAVITY) // 重力传感器
        {
            String SENSOR_TYPE_GRAVITY = String.format("X: %08x, Y: %08x, Z: %08x",
                    ((int) (event.values[SensorManager.DATA_X] * 1000)), ((int) (event.values[SensorManager.DATA_Y] * 1000)), ((int) (event.values[SensorManager.DATA_Z] * 1000)));

        } else if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) // 线性 力 加速度传感器
        {
            String SENSOR_TYPE_LINEAR_ACCELERATION = String.format("X: %08x, Y: %08x, Z: %08x",
                    ((int) (event.values[SensorManager.DATA_X] * 1000)), ((int) (event.values[SensorManager.DATA_Y] * 1000)), ((int) (event.values[SensorManager.DATA_Z] * 1000)));

        }else if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) // 计步器
        {
            String SENSOR_TYPE_STEP_COUNTER = String.format("   %08x", ((int) (event.values[0] * 1000)));

        }

        }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Date.toString uses the default time zone, in the form "Mon Jan 01 12:00:00 UTC 2024".
     */
    public String getmCurrentTime(){
        mCurrentTime = "";
        mCurrentTime += " mCurrentTime = ";
        Date date = new Date();
        mCurrentTime += date.toString();
        return mCurrentTime;
    }

    public String getmCPU(){
        mCPU = "";
        mCPU += " mCPU = ";
        // Whatever CpuUtils returns is appended through string conversion.
        mCPU += CpuUtils.getCpuUsage();

        return mCPU;
    }

    public String getmMemory(){
        mMemory = "";
        mMemory += " mMemory = ";
        mMemory +=  MemUtils.getTotalMemUsed();

        return mMemory;
    }


    /**
     * Used space is measured on the primary external storage as (total − available) blocks × block
     * size. Available blocks are those open to apps, so reserved blocks count as used. For
     * example, 1000 total, 400 available and 4096-byte blocks give 2,457,600 bytes, formatted by
     * getUnit as " 2.34 MB".
     */
    public String getmStorage(){

        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().
                getPath());
        long totalBlocks = statFs.getBlockCount();
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        long usedSize = (totalBlocks - availableBlocks) * blockSize;

        mStorage  = "";
        mStorage += " mStorage = ";
        mStorage += getUnit(usedSize);

        return mStorage;
    }

    public String getmWifiSendRecv(){

        mWifiSendRecv  = "";
        mWifiSendRecv += " mWifiSendRecv = ";
        // Counters run since device boot; total minus mobile counts every non-mobile interface,
        // not only Wi-Fi.
        long rx = TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
        mWifiSendRecv += "Rx:"+ rx;
        long tx = TrafficStats.getTotalTxBytes()
                - TrafficStats.getMobileTxBytes();
        // Output has no separator between the parts, e.g. "Rx:1200Tx:800".
        mWifiSendRecv += "Tx:"+ tx;

        return mWifiSendRecv;
    }


    /**
     * Same boot-relative counters as above, taken from the mobile interfaces only.
     */
    public String getmMobileDataSendRecv(){

        mMobileDataSendRecv  = "";
        mMobileDataSendRecv += " mMobileDataSendRecv = ";

        long rx = TrafficStats.getMobileRxBytes();
        mMobileDataSendRecv += "Rx:"+ rx;
        long tx = TrafficStats.getMobileTxBytes();
        mMobileDataSendRecv += "Tx:"+ tx;

        return mMobileDataSendRecv;
    }

    /**
     * Divides by 1024 while the value is strictly above 1024, so 1024 stays " 1024.00 B" and
     * 2,457,600 goes 2400 KB, then 2.34375 MB. The default locale can turn the decimal point into
     * a comma.
     */
    private String getUnit(float size) {
        int index = 0;
        while (size > 1024 && index < 4) {
            size = size / 1024;
            index++;
        }
        return String.format(Locale.getDefault(), " %.2f %s", size, units[index]);
    }


    /**
     * Request IDs are these ordinals (DEFAULT 0, HR 1, SR 2, SYS_PARAM 3, ANDROID_ID 4,
     * ANDROID_IMEI 5, IOS_IDFV 6, DEVICE_SAFE_STATE 7), so reordering or inserting constants
     * changes which ID selects which data.
     */
    enum PLATFORM_REQUEST_TYPE {
        PLATFORM_REQUEST_TYPE_DEFAULT,
        PLATFORM_REQUEST_TYPE_HR,                   //传感器、GPS、WIFI 数据
        PLATFORM_REQUEST_TYPE_SR,                   //系统相关：时间、CPU、内存、存储、流量
        PLATFORM_REQUEST_TYPE_SYS_PARAM,            //和手机相关的的数据
        PLATFORM_REQUEST_TYPE_ANDROID_ID,
        PLATFORM_REQUEST_TYPE_ANDROID_IMEI,
        PLATFORM_REQUEST_TYPE_IOS_IDFV,
        PLATFORM_REQUEST_TYPE_DEVICE_SAFE_STATE,
    }

    /**
     * True only when an su binary exists at one of the two paths and its listing shows an execute
     * or setuid bit for the owner.
     */
    public static boolean isRoot() {
        return (new File("/system/bin/su").exists() && isCanExecute("/system/bin/su"))
                || (new File("/system/xbin/su").exists() && isCanExecute("/system/xbin/su"));
    }

    /**
     * Runs "ls -l" and inspects only the first output line. Index 3 is the owner execute slot in a
     * mode string like "-rwsr-xr-x", where 's' means setuid plus execute. An IOException or output
     * shorter than four characters yields false. The finally block destroys the child process on
     * every path.
     */
    private static boolean isCanExecute(String filePath) {
        java.lang.Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + filePath);
            // 获取返回内容
            BufferedReader in = new BufferedReader(new InputStreamReader(process
                    .getInputStream()));
            String str = in.readLine();
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    public static byte[] PlatformRequestData(int dwRequestID) {
        // Any ID that no branch assigns, such as 0, 6 or an out-of-range value, returns this
        // zero-length array.
        byte[] m_PlatformRequestData = new byte[0];
        if(dwRequestID==PLATFORM_REQUEST_TYPE.PLATFORM_REQUEST_TYPE_HR.ordinal()) {
            m_PlatformRequestData = getDataHR();
        }
        else if(dwRequestID==PLATFORM_REQUEST_TYPE.PLATFORM_REQUEST_TYPE_SR.ordinal()){
            m_PlatformRequestData = getDataSR();
        }
        else if(dwRequestID==PLATFORM_REQUEST_TYPE.PLATFORM_REQUEST_TYPE_SYS_PARAM.ordinal()){
            m_PlatformRequestData = getDataSYS_PARAM();

        }
        else if(dwRequestID==PLATFORM_REQUEST_TYPE.PLATFORM_REQUEST_TYPE_ANDROID_ID.ordinal()){
            m_PlatformRequestData = getDataANDROID_ID();

        }
        else if(dwRequestID==PLATFORM_REQUEST_TYPE.PLATFORM_REQUEST_TYPE_ANDROID_IMEI.ordinal()){
        }
        else if(dwRequestID==PLATFORM_REQUEST_TYPE.PLATFORM_REQUEST_TYPE_DEVICE_SAFE_STATE.ordinal()){
            // The result is inverted: "true" means no su binary was found, and "false" means one
            // was.
            m_PlatformRequestData =isRoot() ? "false".getBytes() :"true".getBytes();
        }
        return  m_PlatformRequestData;
    }



    //传感器、GPS、WIFI 数据
    public static  byte[] getDataHR() {
        String m_PlatformRequestData = "";
        if(instance!=null) {
            // Called for its side effect of refreshing the mWifi field read below.
            instance.getmWifi();
            // Segment order is fixed: accelerometer, magnetic field, gyroscope, location, Wi-Fi.
            // Each cached string carries its own space-prefixed label, which separates the
            // segments.
            String sensorDada = "" + instance.mSENSORTYPE_ACCELEROMETER;
            sensorDada += instance.mSENSORTYPE_MAGNETIC_FIELD;
            sensorDada += instance.mSENSOR_TYPE_GYROSCOPE;
            sensorDada += instance.mGPS;
            sensorDada += instance.mWifi;

            m_PlatformRequestData = sensorDada;
        }
        return  m_PlatformRequestData.getBytes();

    }

    //系统相关：时间、CPU、内存、存储、WIFI 与移动数据流量
    public static  byte[] getDataSR() {
        String m_PlatformRequestData = "";
        if(instance!=null) {


            // Every getter rebuilds its field and returns it with a leading label, so
            // concatenation needs no extra separators.
            String sysDada = instance.getmCurrentTime();
            sysDada += instance.getmCPU();
            sysDada += instance.getmMemory();
            sysDada += instance.getmStorage();
            sysDada += instance.getmWifiSendRecv();
            sysDada += instance.getmMobileDataSendRecv();

            m_PlatformRequestData = sysDada;
        }
        return  m_PlatformRequestData.getBytes();
    }


    //和手机相关的的数据
    public static  byte[] getDataSYS_PARAM(){
        String m_PlatformRequestData = "";
        if(instance!=null) {

            // Only the device model is sent, though it is still gated on the instance existing.
            m_PlatformRequestData  = "" + Build.MODEL;

        }
        return  m_PlatformRequestData.getBytes();
    }

    public static  byte[] getDataANDROID_ID(){
        String m_PlatformRequestData = "";
        if(instance!=null) {

            // If the lookup returns null, "" + null stores the text "null".
            m_PlatformRequestData  = "" + Settings.System.getString(instance.mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        }
        return  m_PlatformRequestData.getBytes();
    }

    public static  byte[] getDataANDROID_IMEI(){
        String m_PlatformRequestData = "";
        if(instance!=null) {

            // A null result from getImei becomes the text "null" here.
            m_PlatformRequestData  = "" + instance.getImei();

        }
        return  m_PlatformRequestData.getBytes();
    }

    /**
     * Returns null when READ_PHONE_STATE is not granted. Otherwise it returns the telephony device
     * ID, falling back to ANDROID_ID when that is null. Any exception during the lookup yields an
     * empty string instead.
     */
    private  String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                imei = telephonyManager.getDeviceId();
                if (imei == null) {
                    imei = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }
        } catch (Exception e) {
            imei = "";
        }
        return imei;
    }

}
