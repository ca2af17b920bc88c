/*
 * Keeps an ongoing workout notification as a foreground service and moves the shared ActiveWorkout
 * cursor in response to action intents. On each call it refreshes the exercise list and applies
 * the step the action asks for. For next and previous it also broadcasts the new current exercise.
 * It then rebuilds a notification: tapping it reopens that exercise, and its button finishes the
 * workout in the log screen. The static isRunning flag is set by the start action and cleared by
 * the stop action, and it decides whether the notification is posted, so the start action has to
 * arrive first.
 */
package com.torvelin.fitjournal_ru;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.torvelin.fitjournal_ru.activities.LogActivity;
import com.torvelin.fitjournal_ru.activities.StartWorkoutActivity;
import com.torvelin.fitjournal_ru.models.ActiveWorkout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StartWorkoutService extends Service {


    public static final String STARTWORKOUT_BR = "com.torvelin.fitjournal_pro.StartWorkoutService";
    /**
     * The same intent is reused for every broadcast, so each send carries the latest put values,
     * which overwrite earlier ones under the same keys.
     */
    Intent bi = new Intent(STARTWORKOUT_BR);


    /**
     * Because it is static, the flag outlives a single service instance within the process and
     * other classes can read it without binding.
     */
    public static boolean isRunning = false;


    private final int NOTIFY_ID = 102;

    private ActiveWorkout activeWorkout;

    private final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public StartWorkoutService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent. Such calls skip
        // all work and only return.
        if (intent != null && intent.getAction() != null) {

            activeWorkout = ActiveWorkout.getInstance(this);

            if (intent.getAction().equals(Constants.STARTFOREGROUND_ACTION)) {
                isRunning = true;
            } else if (intent.getAction().equals(Constants.STOPFOREGROUND_ACTION)) {
                isRunning = false;
                // This branch returns here so that no notification is rebuilt after the foreground
                // state is dropped.
                stopForeground(true);
                stopSelf();
                return START_STICKY;
            } else if (intent.getAction().equals(Constants.NEXT_EXERCISE)) {
                activeWorkout.updateExercises(this);
                activeWorkout.incrementCurrent();
                bi.putExtra("exercise", activeWorkout.getCurrentExercise().getId());
                bi.putExtra("comment", activeWorkout.getCurrentExercise().getComment());

                sendBroadcast(bi);


            } else if (intent.getAction().equals(Constants.PREVIOUS_EXERCISE)) {
                activeWorkout.updateExercises(this);
                activeWorkout.decrementCurrent();
                bi.putExtra("exercise", activeWorkout.getCurrentExercise().getId());
                bi.putExtra("comment", activeWorkout.getCurrentExercise().getComment());

                sendBroadcast(bi);
            } else if (intent.getAction().equals(Constants.UPDATEFOREGROUND_ACTION)) {
                activeWorkout.updateExercises(this);

                // The loop has no break, so the last matching index wins. For ids 4, 7, 4 and an
                // extra of 4, position ends as 2. A missing extra reads as 0.
                int exerciseId = intent.getIntExtra("EXERCISE", 0);
                // falls back to the first exercise when the id is not found
                int position = 0;
                int i;
                for (i = 0; i < activeWorkout.getExercises().size(); i++) {

                    if (exerciseId == activeWorkout.getExercises().get(i).getId()) {
                        position = i;
                    }
                }
                activeWorkout.setCurrent(position);


            }

            Bundle args = new Bundle();
            args.putInt("OPEN_EXERCISE_ID", activeWorkout.getCurrentExercise().getId());
            args.putString("OPEN_EXERCISE_COMMENT", activeWorkout.getCurrentExercise().getComment());
            Intent notificationIntent = new Intent(this, StartWorkoutActivity.class);
            notificationIntent.putExtras(args);
            // Both PendingIntents use request code 0 but target different activities, so they stay
            // separate. FLAG_UPDATE_CURRENT swaps in the fresh extras on each rebuild.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Bundle args_2 = new Bundle();
            args_2.putString("LOG_DATE", getSysdate());
            args_2.putString("FINISH_WORKOUT", "yes");
            Intent finish_intent = new Intent(this, LogActivity.class);
            // NEW_TASK together with CLEAR_TASK opens the log screen in a fresh task and drops the
            // activities already in that task.
            finish_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish_intent.putExtras(args_2);
            PendingIntent finish_pendingIntent = PendingIntent.getActivity(this, 0,
                    finish_intent, PendingIntent.FLAG_UPDATE_CURRENT);


            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(getResources().getString(R.string.workout_in_progress))
                            .setContentText(activeWorkout.getCurrentExercise().getName())
                            .setSmallIcon(R.drawable.ic_start_workout)
                            .setColor(ContextCompat.getColor(getBaseContext(), R.color.primary_new))
                            .setContentIntent(pendingIntent)
                            .setOngoing(true)
                            .addAction(R.drawable.ic_finish_workout, getString(R.string.finish_workout), finish_pendingIntent);

            // If the start action has not come first, the notification is built but never shown.
            if (isRunning) {
                startForeground(NOTIFY_ID, mBuilder.build());
            }
        }

        return START_STICKY;
    }

    /**
     * Returns the current day as year, month and day joined by hyphens. Locale.US keeps the digits
     * ASCII whatever the device language.
     */
    public String getSysdate() {
        Date d = new Date();
        return FORMATTER.format(d);
    }

}
