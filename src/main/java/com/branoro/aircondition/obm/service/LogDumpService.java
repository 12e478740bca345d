/*
 * Copies this process's logcat output into a timestamped text file while running as a foreground
 * service. onCreate resolves the log folder, creates it, and then moves the service into the
 * foreground: directly below API 26, and through a bound helper service from API 26 on. onBind
 * starts a LogDumper thread that runs logcat, keeps the lines containing the pid and writes each
 * with a timestamp; onDestroy asks that thread to stop. The static PATH_LOGCAT set in initialize
 * must be filled before start builds a dumper.
 */
package com.branoro.aircondition.obm.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({"ByteOrMask", "WrongConstant"})
public class LogDumpService extends Service {


    // Process id taken at construction and reused as the foreground notification id for both this
    // service and the helper service.
    private final int PID;

    // Buffer length, in chars, of the reader over logcat output: 1*1024*1024*10 = 10,485,760.
    private  static int LOGCAT_BUFFER_SIZE =1*1024*1024*10;
    private  static String DEFAULT_FOLDER = "MideaSDKLog";
    private static  String PATH_LOGCAT;
    // Same pid as PID, set in initialize and passed to the dumper as text for line filtering.
    private int mPId;
    private LogDumper mLogDumper = null;
    // Connection to the helper service; it is set only between binding and the helper's callback,
    // which clears it.
    private ServiceConnection mConnection;

    public LogDumpService() {
        this.PID = android.os.Process.myPid();

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // initialize must run first because it fills PATH_LOGCAT, which start later hands to the
        // dumper.
        initialize();
        setForeground();


    }


    public String getPath(){

        // External storage is used only when it is mounted; otherwise the app's internal files
        // directory is used, with the same DEFAULT_FOLDER subfolder in both cases.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            return   Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator  + DEFAULT_FOLDER;
        }else{

            return getFilesDir().getAbsolutePath() + File.separator  + DEFAULT_FOLDER;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {

        // Binding is what starts logging; the returned binder is null, so the binding client gets
        // no interface.
        start();
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // On API 26+ the foreground state is dropped and its notification removed before the
        // dumper is told to stop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.stopForeground(true);
        }

        stop();

    }


    public void initialize() {
        mPId = android.os.Process.myPid();   //获取当前程序的PID值
        PATH_LOGCAT = getPath();


        //创建日志文件存放的目录
        File file = new File(PATH_LOGCAT);
        // mkdirs also creates missing parents; its result is not checked, so a failed creation
        // shows up later as the dumper's FileNotFoundException and a null stream.
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    public void start() {
        // A Thread can be started only once, so stop clears this field and the next start then
        // builds a fresh dumper.
        if (mLogDumper == null) {   //创建LogDumper的实例
            mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
        }
        mLogDumper.start();   //调用LogDumper类线程的start()方法
    }

    public void stop() {
        if (mLogDumper != null) {
            mLogDumper.stopLogs();  //调用LogDumper类的stopLogs()方法
            mLogDumper = null;
        }
    }



    private class LogDumper extends Thread {

        private BufferedReader mReader = null;
        /**
         * volatile so that the flag written by stopLogs on another thread is seen by the reading
         * loop.
         */
        private volatile boolean mRunning = true;
        String cmds = null;
        private String mPID;
        private FileOutputStream fileOutputStream = null;
        private java.lang.Process logcatProc;

        public LogDumper(String pid, String dir) {
            mPID = pid;

            // The file name is the current time to the second; FileOutputStream without the append
            // flag truncates any existing file with that name.
            try {
                // If the file can't be opened, the stream stays null and run() ends at once.
                fileOutputStream = new FileOutputStream(new File(dir, getDateEN()+".txt"));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Run without a shell, so with no pipe; run() itself keeps the lines that hold the pid.
            cmds = "logcat";

        }

        /**
         * Only sets the flag; the loop sees it after its blocking readLine returns, so the thread
         * can stay alive until logcat produces another line.
         */
        public void stopLogs() {
            mRunning = false;
        }

        @Override
        public void run() {
            if (fileOutputStream == null) {
                return;
            }
            try {
                logcatProc = Runtime.getRuntime().exec(cmds);
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), LOGCAT_BUFFER_SIZE);

                String line = null;
                // mRunning is tested both before and after each readLine because readLine blocks,
                // and stopLogs may arrive while the loop is waiting.
                while (mRunning && (line = mReader.readLine()) != null) {
                    if (!mRunning) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    // Plain substring test: a line is kept whenever the pid digits appear anywhere
                    // in it, and each kept line is prefixed with the write time and two spaces.
                    if (fileOutputStream != null && line.contains(mPID)) {

                        fileOutputStream.write((getDateEN()+"  "+line + "\n").getBytes());

                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The logcat process is destroyed first, which ends its output, and then the
                // reader over that output is closed; all three resources are released even when
                // exec or a write throws.
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileOutputStream != null) {

                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fileOutputStream = null;
                }
            }
        }

    }


    public void setForeground(){

        // Below API 26 the service enters the foreground itself; from API 26 on it binds
        // NotificationRemovedHelpService and does this in the connection callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.startForeground(PID, getNotification());
        } else {
            if (mConnection == null) {
                mConnection = new CoverServiceConnection();
            }
            this.bindService(new Intent(this, NotificationRemovedHelpService.class), mConnection, BIND_AUTO_CREATE);
        }

    }


    // Once the helper is bound, both services enter the foreground with the same id and
    // notification; the helper then leaves the foreground with its notification removed, and the
    // connection is unbound and cleared so that setForeground can create a new one.
    @TargetApi(26)
    private class CoverServiceConnection implements ServiceConnection {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            Service helperService = ((NotificationRemovedHelpService.LocalBinder)binder).getService();
            LogDumpService.this.startForeground(PID, LogDumpService.this.getNotification());
            helperService.startForeground(PID, LogDumpService.this.getNotification());
            helperService.stopForeground(true);

            LogDumpService.this.unbindService(LogDumpService.this.mConnection);
            LogDumpService.this.mConnection = null;
        }

        public void onServiceDisconnected(ComponentName componentName) {
        }
    }
    private Notification getNotification() {
        String channelId;
        // On API 26+ a notification needs a channel; the channel id is the package name, and
        // creating the channel again with the same id on each call is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = this.getPackageName();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Application Service", importance);
            notificationChannel.enableLights(true);

            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setChannelId(channelId);
            return builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat. Builder(this);
            return builder.build();
        }
    }


    // A new SimpleDateFormat is made on each call, so the dumper thread and the main thread never
    // share one formatter; the same format names the file and prefixes each line.
    public static String getDateEN() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(System.currentTimeMillis()));// 2012-10-03 23:41:31
    }


}
