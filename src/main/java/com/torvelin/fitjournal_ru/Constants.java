/*
 * Collects the SQLite table definitions, the preferences file name and keys, intent action strings
 * and integer request codes that other classes refer to by name. The schema strings are statements
 * to run against the database, and the string keys are the names values are saved under in the
 * preferences file. The services compare each incoming action with these action strings, so a
 * sender and a receiver must use the same constant. The class is abstract and has only static
 * members, so it is used without instances.
 */
package com.torvelin.fitjournal_ru;

public abstract class Constants {

    /**
     * Every table statement uses "create table if not exists", so running it on a database that
     * already has the table leaves that table unchanged instead of failing. Nutrient and calorie
     * figures are TEXT columns, so any arithmetic on them needs a conversion after reading.
     */
    public static String CREATE_MEAL = "create table if not exists meals " +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "title TEXT NOT NULL, " +
            "date DATE NOT NULL, " +
            "protein TEXT, " +
            "carbs TEXT, " +
            "fat TEXT, " +
            "comment TEXT, " +
            "calories TEXT)";

    /**
     * Has the meals columns except date, so a row here is not tied to any day.
     */
    public static String CREATE_SAVED_MEAL = "create table if not exists saved_meals " +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "title TEXT NOT NULL, " +
            "protein TEXT, " +
            "carbs TEXT, " +
            "fat TEXT, " +
            "comment TEXT, " +
            "calories TEXT)";

    public static String CREATE_WATER = "create table if not exists water " +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "date DATE NOT NULL, " +
            "amount TEXT NOT NULL)";

    public static String CREATE_DURATION = "create table if not exists workout_duration " +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "date DATE NOT NULL, " +
            "duration TEXT NOT NULL)";

    public static String CREATE_PROGRAM = "create table if not exists personal_programs " +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name TEXT NOT NULL, " +
            "comment TEXT," +
            "image TEXT)";

    public static String CREATE_PROGRAMS = "create table if not exists p_programs " +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name TEXT NOT NULL, " +
            "comment TEXT, " +
            "image TEXT, " +
            "position INTEGER)";

    /**
     * program_id is NOT NULL, so a routine insert without it fails. position has no uniqueness
     * rule, so order depends only on the values the writing code stores.
     */
    public static String CREATE_ROUTINES = "create table if not exists p_routines " +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name TEXT NOT NULL, " +
            "comment TEXT, " +
            "position INTEGER, " +
            "program_id INTEGER NOT NULL)";

    /**
     * Both exercise_id and routine_id are NOT NULL and must be supplied on every insert.
     */
    public static String CREATE_EXERCISES = "create table if not exists p_exercises " +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "exercise_id INTEGER NOT NULL, " +
            "exercise_comment TEXT, " +
            "position INTEGER, " +
            "routine_id INTEGER NOT NULL)";

    /**
     * TimerService opens this file in private mode to read the vibration and ringtone settings.
     */
    public static final String APP_PREFERENCES = "mysettings";

    /**
     * These strings are the names that values are saved under, so changing a value leaves
     * previously saved settings unreachable under the new name.
     */
    public static final String USER_NAME = "name";
    public static final String WEEK_START = "week";
    public static final String WEIGHT_UNIT = "weight";
    public static final String DISTANCE_UNIT = "distance";
    public static final String LENGTH_UNIT = "length";
    public static final String CALORIES = "calories";

    public static final String TIMER_TIME = "timer";
    /**
     * TimerService compares the value stored under this key with "on" to decide whether to
     * vibrate.
     */
    public static final String VIBRATION = "viration";
    /**
     * Holds a ringtone URI as a string. When it is absent, TimerService uses the system default
     * alarm sound.
     */
    public static final String RINGTONE = "ringtone";
    public static final String TIMER_SWITCH = "switch";

    public static final String SYNC_SWITCH = "sync";
    public static final String SYSDATE = "sysdate";
    public static final String INIT_COUNT = "init";
    public static final String PROGRAM_COUNTER = "counter";

    public static final String NOTE = "note";

    /**
     * StartWorkoutService tests incoming actions against these with equals(). START_TIMER and
     * STOP_TIMER are the actions TimerService tests.
     */
    public static final String NEXT_EXERCISE = "com.torvelin.fitjournal_ru.next";
    public static final String PREVIOUS_EXERCISE = "com.torvelin.fitjournal_ru.previous";
    public static final String START_TIMER = "com.torvelin.fitjournal_ru.start";
    public static final String STOP_TIMER = "com.torvelin.fitjournal_ru.stop";

    public static final String STARTFOREGROUND_ACTION = "com.torvelin.fitjournal_ru.startforeground";
    public static final String STOPFOREGROUND_ACTION = "com.torvelin.fitjournal_ru.stopforeground";
    public static final String UPDATEFOREGROUND_ACTION = "com.torvelin.fitjournal_pro.updateforeground";



    public static final String PROFILE_IMAGE = "image_date";

    public static final int TIMER_RINGTONE = 6;

    /**
     * The request codes in this group all differ from each other, so a result or permission
     * callback can tell which request is answering.
     */
    public static final int RESOLVE_CONNECTION_REQUEST_CODE = 1;

    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 23;
    public static final int MY_PERMISSIONS_REQUEST_STORAGE = 35;

    public static final int MY_REQUEST_CAMERA = 24;
    public static final int OPEN_GALLERY = 7458;
    public static final int OPEN_CAMERA = 7459;

    public static final String SLOT_1_NAME = "slot1Name";
    public static final String SLOT_2_NAME = "slot2Name";
    public static final String SLOT_3_NAME = "slot3Name";

    public static final String SLOT_1_ID = "slot1";
    public static final String SLOT_2_ID = "slot2";
    public static final String SLOT_3_ID = "slot3";

    public static final String ACTIVE_ROUTINE_ID = "active_routine";
    public static final String WORKOUT_START_TIME = "start_timer";

    public static final String GOAL_WEIGHT = "goal_weight";
    public static final String WEIGHT_STEP = "weight_step";

    public static final String WEIGHT = "weight";
    public static final String NECK = "neck";
    public static final String SHINS = "shins";
    public static final String FAT = "fat";
    public static final String HIPS = "thighs";
    public static final String BACKASS = "backass";
    public static final String CHEST = "chest";
    public static final String ARMS = "arms";
    public static final String WAIST = "waist";
    public static final String USER_HEIGHT = "height";

}
