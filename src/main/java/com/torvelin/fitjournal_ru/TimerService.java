/*
 * Runs one rest countdown at a time and reports its progress by broadcast. A start action replaces
 * any running CountDownTimer with a new one that broadcasts the remaining milliseconds every
 * second. When it ends, it broadcasts the full duration again and posts a time-up notification
 * that reopens the exercise it was started for. A stop action cancels the countdown and broadcasts
 * the full duration. Vibration and ringtone come from the app's preferences file.
 */
package com.torvelin.fitjournal_ru;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.torvelin.fitjournal_ru.activities.StartWorkoutActivity;

public class TimerService extends Service {

    public static final String COUNTDOWN_BR = "com.torvelin.fitjournal_ru.TimerService";
    Intent bi = new Intent(COUNTDOWN_BR);

    /**
     * This id differs from the workout notification's 102, so the time-up alert never replaces the
     * ongoing workout notification. Repeated alerts replace each other.
     */
    private final int NOTIFY_ID = 101;

    CountDownTimer cdt;

    private long time;
    private int exerciseId;
    private String exerciseComment = "";

    @Override
    public void onCreate() {
        super.onCreate();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cdt != null) {
            cdt.cancel();
        }

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.getAction().equals(Constants.START_TIMER)) {

            time = intent.getLongExtra("time", 60000);
            exerciseId = intent.getIntExtra("id", 0);
            exerciseComment = intent.getStringExtra("comment");

            // Cancelling first keeps a single countdown running. Otherwise the old timer would
            // keep ticking and broadcasting alongside the new one.
            if (cdt != null) {
                cdt.cancel();
                cdt = null;
            }


            // With a 90000 ms duration and a 1000 ms interval, listeners get about 90000, 89000,
            // and so on down to under 1000. Then onFinish sends 90000 again.
            cdt = new CountDownTimer(time, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                    bi.putExtra("countdown", millisUntilFinished);


                    sendBroadcast(bi);
                }

                @Override
                public void onFinish() {
                    // The full duration is sent rather than 0, which returns listeners to the
                    // starting value, the same as the stop action does.
                    bi.putExtra("countdown", time);


                    sendBroadcast(bi);


                    fireNotification(exerciseId, exerciseComment);
                }
            };

            cdt.start();

        } else if (intent.getAction().equals(Constants.STOP_TIMER)) {
            time = intent.getLongExtra("time", 60000);
            exerciseId = intent.getIntExtra("id", 0);
            exerciseComment = intent.getStringExtra("comment");

            if (cdt != null) {
                cdt.cancel();
            }
            cdt = null;

            bi.putExtra("countdown", time);


            sendBroadcast(bi);

        }

        // START_NOT_STICKY means the service is not restarted if its process is killed, so a
        // running countdown is lost.
        return Service.START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    private void fireNotification(int exerciseId, String exerciseComment) {
        SharedPreferences sharedPref = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);

        long[] pattern;

        // Only the exact stored string "on" turns vibration on. A missing key reads as "" and
        // gives the silent pattern.
        if (sharedPref.getString(Constants.VIBRATION, "").equals("on")) {
            // The first entry is the delay before vibrating; after it, on and off lengths
            // alternate. This gives three two-second buzzes separated by half-second pauses.
            pattern = new long[]{100, 2000, 500, 2000, 500, 2000};
        } else {
            pattern = new long[]{0};
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_start_workout)
                        .setTicker(getResources().getString(R.string.time_is_up))
                        .setWhen(System.currentTimeMillis())
                        .setColor(getResources().getColor(R.color.primary_new))
                        .setAutoCancel(true)
                        .setVibrate(pattern)
                        .setContentTitle(getResources().getString(R.string.time_is_up))
                        .setContentText(getResources().getString(R.string.lets_work))
                        .setSound(getDefaultRingtoneUri());
        Bundle args = new Bundle();
        Intent resultIntent = new Intent(this, StartWorkoutActivity.class);
        args.putInt("OPEN_EXERCISE_ID", exerciseId);
        args.putString("OPEN_EXERCISE_COMMENT", exerciseComment);
        resultIntent.putExtras(args);


        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
    }

    private Uri getDefaultRingtoneUri() {
        SharedPreferences sharedPref = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
        // A stored ringtone string wins. When none is saved, the system default alarm sound is
        // used.
        final String ringtoneUriString = sharedPref.getString(Constants.RINGTONE, null);
        final Uri ringtoneUri;
        if (ringtoneUriString != null) {
            ringtoneUri = Uri.parse(ringtoneUriString);
        } else {
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }
        return ringtoneUri;
    }

}
