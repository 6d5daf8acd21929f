/*
 * Defines the SQLite schema for data kept per device and creates or drops those tables on a given
 * SQLiteDatabase. The tables cover user profile, goals, device info, settings, UV, sport, sleep,
 * alarms, custom checks, track maps and coordinate points. Table and column names are public
 * instance String fields. Callers therefore take the shared object from getInstance and build
 * their queries from the same fields that CreatTables uses for the DDL. Every table starts with a
 * mac column, and all but the alarm table also carry the flag column.
 */
package com.fd036.lidl.db;

import android.database.sqlite.SQLiteDatabase;

public class TableUtils {
	/**
	 * Column name for the upload marker that CreatTables adds to every table except the alarm
	 * table. It is a non-final field on the shared instance, so changing it changes the column
	 * name in later DDL and in any query built from it.
	 */
	public  String UPLOAD_FLAG = "flag"; //是否需要上传标志



    /**
     * Created lazily by getInstance. CreatTables also reads this field directly, so it must be set
     * before that method runs.
     */
    private static TableUtils tableUtil;

    /**
     * Synchronized so that two threads calling at once cannot both see null and build separate
     * objects. Every later call returns the same instance, so edits to its public fields are seen
     * by all callers.
     */
    public static synchronized TableUtils getInstance() {
        if (null == tableUtil) {
            tableUtil = new TableUtils();
        }
        return tableUtil;
    }


    /**
     * Issues fifteen separate CREATE TABLE IF NOT EXISTS statements. A second call on the same
     * database changes nothing, and an existing table keeps its old columns, so a column added
     * here never reaches a table that was created earlier. VARCHAR(17), INT, FLOAT, BLOB and TEXT
     * only set SQLite type affinity; 17 fits six hex pairs joined by five colons (12 + 5).
     */
    public void CreatTables(SQLiteDatabase db) {
        // A null database returns with nothing created. Each execSQL runs on its own, so if one
        // throws, earlier tables stay and later ones are not created. The sleep-day statement
        // reads the flag name through the static tableUtil, so getInstance must have run first.
        // Only the alarm table declares a primary key; the others accept duplicate rows.
        if (db == null)
            return;
        //用户资料
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + TABLE_USER_INFO
                + "("
                + MAC + " VARCHAR(17), "
                + USER_INFO_USERID + " BLOB, " //用户ID
                + USER_INFO_USERNAME + " BLOB, " //姓名
                + USER_INFO_AGE_DATE + " BLOB, "//年龄时间
                + USER_INFO_AGE + " BLOB, " //年龄
                + USER_INFO_GENDER + " BLOB, " //性别
                + USER_INFO_HEIGHT + " BLOB, " //身高
                + USER_INFO_WEIGHT + " BLOB, " //体重
                + USER_INFO_UPDATETIME + " INT, " //更新时间
                + UPLOAD_FLAG + " INT, "  //是否已经上传
                + USER_INFO_HEAD_IMG + " BLOB" //用户头像
                + ");");
        //目标数据
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GOAL_STEP_DATA + "("
                + MAC + " VARCHAR(17), "
                + GOAL_SPORT_CALORIES + " FLOAT, "
                + GOAL_SPORT_METERS + " INT, "
                + GOAL_SPORT_STEP + " INT, "
                + GOAL_SPORT_TIME + " INT,"
                + UPLOAD_FLAG + " INT"
                + "); ");
        //设备信息
        db.execSQL("CREATE TABLE IF NOT EXISTS " + T_DEVICEINFO + "("
                + MAC + " VARCHAR(17), "
                + DEVICE_INFO_POWER + " INT, "
                + DEVICE_INFO_VERSION_BT + " VARCHAR(8), "
                + UPLOAD_FLAG + " INT, "
                + DEVICE_INFO_VERSION_AW600 + "  VARCHAR(8)"
                + "); ");
        //设置信息
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SETTING + "("
        + MAC + " VARCHAR(17), "
        + SETTINGINFO_TEL_STARTTIME + " INT, "
        + SETTINGINFO_TEL_ENDTIME + " INT, "
        + SETTINGINFO_NOTE_STARTTIME + " INT, "
        + SETTINGINFO_NOTE_ENDTIME + " INT, "
        + SETTINGINFO_TEL_SWITCHTYPE + " INT, "
        + SETTINGINFO_NOTE_SWITCHTYPE + " INT, "
        + UPLOAD_FLAG + " INT"
        + "); ");
        //UV信息
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_UVINFO + "("
        + MAC + " VARCHAR(17), "
        + TIME + " INT, "
        + UV_GRADE + " INT, "
        + UV_GRADES + " BLOB, "
        + UPLOAD_FLAG + " INT"
        + "); ");
        //运动信息
        db.execSQL("CREATE TABLE IF NOT EXISTS " + T_SPORTINFO + "("
        + MAC + " VARCHAR(17), "
        + TIME + " INT , "
        + SPORT_TYPE + " INT, "
        + SPORT_STEPS + " INT, "
        + SPORT_KCALORIES + " FLOAT, "
        + SPORT_METERS + " INT, "
        + UPLOAD_FLAG + " INT"
        + "); ");
        //天运动数据
        db.execSQL("CREATE TABLE IF NOT EXISTS " + T_SPORT_DAY + "("
        + MAC + " VARCHAR(17), "
        + SPORT_DAY_TIME + " INT, "
        + SPORT_DAY_STEP_KCAL + " INT, "
        + SPORT_DAY_DAYSTEPS_STEP + " INT, "
        + SPORT_DAY_STEP_DURATION + " INT, "
        + SPORT_DAY_STEP_DISTANCE + " FLOAT, "
        + SPORT_DAY_RUN_KCAL + " FLOAT, "
        + SPORT_DAY_RUN_DURATION + " INT, "
        + SPORT_DAY_DAYSTEPS_RUN + " INT, "
        + SPORT_DAY_RUN_DISTANCE + " INT, "
		+ SPORT_DAY_BIKE_KCAL+" FLOAT, "
		+ SPORT_DAY_BIKE_DISTANCE+" INT, "
		+ SPORT_DAY_BIKE_DURATION+" INT, "
        + SPORT_DAY_DAY_STEPS + " INT, "
        + SPORT_DAY_DAY_METERS + " INT, "
        + SPORT_DAY_DAY_KCALORIES + " INT, "
        + SPORT_DAY_DAY_STEPLIST + " TEXT, "
        + SPORT_DAY_DAY_KCALLIST + " TEXT, "
        + UPLOAD_FLAG + " INT"
        + "); ");
        //月运动数据
        db.execSQL("CREATE TABLE IF NOT EXISTS " + T_STEPS_MONTH + "("
        + MAC + " VARCHAR(17), "
        + SPORT_MONTH_TIME + " INT, "
        + SPORT_MONTH_TOTAL_STEPS_AVE + " INT, "
        + SPORT_MONTH_TOTAL_KCALORIES_AVE + " INT, "

        + SPORT_MONTH_WALK_KCALORIES_AVE + " INT, "
        + SPORT_MONTH_WALK_STEPS_AVE + " INT, "

        + SPORT_MONTH_RUN_KCALORIES_AVE + " INT, "
        + SPORT_MONTH_RUN_STEPS_AVE + " INT, "

        + SPORT_MONTH_RUN_KCAL + " TEXT, "
        + SPORT_MONTH_RUN_STEP + " TEXT, "
        + SPORT_MONTH_TOTAL_KCAL + " TEXT, "
        + SPORT_MONTH_TOTAL_STEP + " TEXT, "
        + SPORT_MONTH_WALK_KCAL + " TEXT, "
        + SPORT_MONTH_WALK_STEP + " TEXT, "
        + UPLOAD_FLAG + " INT"
        + "); ");
        //睡眠详情分钟数据
        db.execSQL("CREATE TABLE IF NOT EXISTS " + T_SLEEPINFO + "("
        + MAC + " VARCHAR(17), "
        + TIME + " INT , "
        + SLEEP_TYPE + " INT,"
        + SLEEP_VALUE + " INT,"
        + UPLOAD_FLAG + " INT"
        + "); ");
        //睡眠详情天数据
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SLEEP_DAY + "("
        + MAC + " VARCHAR(17), "
        + SLEEP_TIME + " INT, "
        + SLEEP_DEEP_DURATION + " INT, "
        + SLEEP_LIGHT_DURATION + " INT, "
        + SLEEP_AWAKE_DURATION + " INT, "
        + SLEEP_AWAKE_TIME + " INT, "
        + SLEEP_FALL_ASLEEP_TIME + " INT, "
        + SLEEP_GET_UP_TIME + " INT, "
        + SLEEP_DAY_SLEEPTIMES + " INT, "
        + SLEEP_SLEEPS_SET + " BLOB, "
        + SLEEP_UPDARE_FROM_BT_FLAG + " INT,"
        + tableUtil.UPLOAD_FLAG + " INT"
        + ");");
        //睡眠月数据
        db.execSQL("CREATE TABLE IF NOT EXISTS " + T_SLEEP_MONTH + "("
        + MAC + " VARCHAR(17), "
        + TIME + " INT, "
        + SLEEP_MONTH_DAY_SLEEP + " BLOB, "
        + SLEEP_MONTH_DAY_DEEP_SLEEP + " BLOB, "
        + SLEEP_MONTH_DAY_LIGHT_SLEEP + " BLOB, "
        + SLEEP_MONTH_AVE + " INT, "
        + UPLOAD_FLAG + " INT"
        + "); ");
        //手表闹钟
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALARM + "("
        + MAC + " VARCHAR(17), "
        + ALARM_ID + " INT, "
        + ALARM_NAME + " BLOB, "
        + ALARM_START_TIME_HOUR + " INT, "
        + ALARM_START_TIME_MINUTE + " INT, "
        + TIME + " INT, "
        + ALARM_SWITCH + " INT, "
        + ALARM_INTELLIGENT_REMIND_SWITCH + " INT, "
        + ALARM_DAYS_OF_WEEK + " INT, "
        + ALARM_INTERVAL_TIME + " INT, "
        + ALARM_FROM_DEVICE + " INT, "
        + ALARM_NOTIFICATION + " TEXT, "
        + "PRIMARY KEY("+ALARM_ID+","+ALARM_FROM_DEVICE+"));");
        //定制化
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHECKALL + "("
        + MAC + " VARCHAR(17), "
        + TIME + " INT, "
        + CHECKALL_VALUE_TIME + " INT, "
        + CHECKALL_VALUETYPE + " BLOB, "
        + CHECKALL_STATTIME + " INT, "
        + CHECKALL_STEP + " INT, "
        + CHECKALL_KCAL + " INT, "
		+ CHECKALL_SPORTTYPE + " INT, "
        + CHECKALL_DISTANCE + " INT, "
        + CHECKALL_ENDTIME + " INT, "
        + UPLOAD_FLAG + " INT"
        + "); ");

        //轨迹地图
        db.execSQL("CREATE TABLE IF NOT EXISTS " + T_MAPINFO + "("
        + MAC + " VARCHAR(17), "
        + MAP_STARTTIME + " INT, "
        + MAP_ENDTIME + " INT, "
        + MAP_MILEAGE + " TEXT, "
        + MAP_CALORIE + " INT, "
        + MAP_SPEED + " TEXT, "
        + MAP_LOCADDR + " TEXT, "
        + UPLOAD_FLAG + " INT"
        + "); ");
        //坐标点
        db.execSQL("CREATE TABLE IF NOT EXISTS " + T_POINTINFO + "("
        + MAC + " VARCHAR(17), "
        + POINT_LOCTIME + " INT, "
        + POINT_LATITUDE + " TEXT, "
        + POINT_LONGITUDE + " TEXT, "
        + POINT_LOCADDR + " TEXT, "
        + UPLOAD_FLAG + " INT"
        + "); ");

    }

    /**
     * 删除设备信息、目标数据和用户资料表
     */
    public void DropAllTable(SQLiteDatabase db) {
        // A null database is ignored. Otherwise only the device info, goal and user info tables
        // are removed, and the other twelve tables keep their rows.
        if (db == null)
            return;
        // IF EXISTS makes each drop a no-op when the table is absent, so calling this twice, or
        // before CreatTables, does not throw.
        db.execSQL("DROP TABLE IF EXISTS " + T_DEVICEINFO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GOAL_STEP_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_INFO);
    }
    /**
     * Drops the single named table, with the name concatenated into the SQL exactly as passed.
     */
    public void DropTable(SQLiteDatabase db,String TableName) {
        if (db == null||TableName==null)
            return;
        // Without IF EXISTS, dropping a table that does not exist throws SQLiteException to the
        // caller. A null database or name returns before any SQL runs.
        db.execSQL("DROP TABLE "+TableName);
    }

    //mac
    public String MAC = "mac";

    //时间
    public  String TIME = "time";

    //用户信息表
    public  String TABLE_USER_INFO = "t_userInfo";

    //useID
    public  String USER_INFO_USERID = "userId";

    //username
    public  String USER_INFO_USERNAME = "userName";

    //年龄时间
    public  String USER_INFO_AGE_DATE = "age_date";

    //年龄
    public  String USER_INFO_AGE = "age";

    //性别
    public  String USER_INFO_GENDER = "gender";

    //身高
    public  String USER_INFO_HEIGHT = "height";

    //体重
    public  String USER_INFO_WEIGHT = "weight";

    //头像
    public  String USER_INFO_HEAD_IMG = "headImg";

    //修改时间
    public  String USER_INFO_UPDATETIME = "updateTime";

    //mac
    public  String USER_INFO_MAC = "mac";

    //运动信息表
    public  String T_SPORTINFO = "t_sportinfo";
    /**
     * Sport info rows store type, steps and meters as INT and kCalories as FLOAT, together with
     * the shared time column.
     */
    public  String SPORT_TYPE = "sport_type";
    public  String SPORT_STEPS = "steps";
    public  String SPORT_METERS = "meters";
    public  String SPORT_KCALORIES = "kCalories";

    //天运动数据表
    public  String T_SPORT_DAY = "t_steps_day";
    /**
     * Key of a per-day sport row. The day table keeps walk, run and bike figures in separate
     * column groups next to whole-day totals.
     */
    public  String SPORT_DAY_TIME = "day_time";
    public  String SPORT_DAY_DAYSTEPS_STEP = "daySteps_Step";
    public  String SPORT_DAY_STEP_KCAL = "step_kCal";
    public  String SPORT_DAY_STEP_DISTANCE = "step_distance";
    public  String SPORT_DAY_STEP_DURATION = "step_duration";
    public  String SPORT_DAY_DAYSTEPS_RUN = "daySteps_run";
    public  String SPORT_DAY_RUN_KCAL = "run_kCal";
    public  String SPORT_DAY_RUN_DISTANCE = "run_distance";
    public  String SPORT_DAY_RUN_DURATION = "run_duration";
    public  String SPORT_DAY_BIKE_KCAL = "bike_kCal";
    public  String SPORT_DAY_BIKE_DISTANCE = "bike_distance";
    public  String SPORT_DAY_BIKE_DURATION = "bike_duration";
    public  String SPORT_DAY_DAY_STEPS = "day_steps";
    public  String SPORT_DAY_DAY_METERS = "day_meters";
    public  String SPORT_DAY_DAY_KCALORIES = "day_kCalories";
    /**
     * The per-day step and calorie lists are stored as TEXT columns.
     */
    public  String SPORT_DAY_DAY_STEPLIST = "day_steplist";
    public  String SPORT_DAY_DAY_KCALLIST = "day_kcallist";

    //月运动数据表
    public  String T_STEPS_MONTH = "t_steps_mouth";
    /**
     * Key of a month row. The month table keeps INT averages in the _ave columns and TEXT columns
     * for walk, run and total steps and calories.
     */
    public  String SPORT_MONTH_TIME = "month_time";
    public  String SPORT_MONTH_TOTAL_STEP = "total_step";
    public  String SPORT_MONTH_TOTAL_KCAL = "total_kcal";
    public  String SPORT_MONTH_WALK_STEP = "walk_step";
    public  String SPORT_MONTH_WALK_KCAL = "walk_kcal";
    public  String SPORT_MONTH_RUN_STEP = "run_step";
    public  String SPORT_MONTH_RUN_KCAL = "run_kcal";
    public  String SPORT_MONTH_TOTAL_STEPS_AVE = "total_step_ave";
    public  String SPORT_MONTH_TOTAL_KCALORIES_AVE = "total_kcal_ave";
    public  String SPORT_MONTH_WALK_STEPS_AVE = "walk_step_ave";
    public  String SPORT_MONTH_WALK_KCALORIES_AVE = "walk_kcal_ave";
    public  String SPORT_MONTH_RUN_STEPS_AVE = "run_step_ave";
    public  String SPORT_MONTH_RUN_KCALORIES_AVE = "run_kcal_ave";

    //睡眠详情分钟数据表
    public  String T_SLEEPINFO = "t_sleepInfo";
    /**
     * Per-minute sleep rows pair this INT type with an INT value and the shared time column.
     */
    public  String SLEEP_TYPE = "sleep_type";
    public  String SLEEP_VALUE = "sleep_value";

    //睡眠详情天数据表
    public  String TABLE_SLEEP_DAY = "t_sleep_day";
    /**
     * The sleep-day row key is stored under its own column, not the shared time column.
     */
    public  String SLEEP_TIME = "sl_time";
    public  String SLEEP_LIGHT_DURATION = "lightDuration";
    public  String SLEEP_DEEP_DURATION = "deepDuration";
    public  String SLEEP_AWAKE_DURATION = "awakeDuration";
    public  String SLEEP_AWAKE_TIME = "awakeTime";
    public  String SLEEP_GET_UP_TIME = "get_up_time";
    public  String SLEEP_FALL_ASLEEP_TIME = "fall_asleep_time";
    public  String SLEEP_DAY_SLEEPTIMES = "Day_sleepTimes";
    /**
     * Stored as BLOB, so the set is written and read back as raw bytes.
     */
    public  String SLEEP_SLEEPS_SET = "Sleeps_set";
    /**
     * An INT column that exists only in the sleep-day table, next to the upload flag.
     */
    public  String SLEEP_UPDARE_FROM_BT_FLAG = "isFromBT";

    //睡眠月数据表
    public  String T_SLEEP_MONTH = "t_sleep_month";
    /**
     * Sleep month rows hold BLOBs for the daily sleep, deep sleep and light sleep values, plus one
     * INT average.
     */
    public  String SLEEP_MONTH_DAY_SLEEP = "day_sleep";
    public  String SLEEP_MONTH_DAY_DEEP_SLEEP = "day_deep_sleep";
    public  String SLEEP_MONTH_DAY_LIGHT_SLEEP = "day_light_sleep";
    public  String SLEEP_MONTH_AVE = "Sleep_ave";

    //目标数据表
    public  String TABLE_GOAL_STEP_DATA = "t_goal_step";
    /**
     * In the goal table, goal_kcal is FLOAT and goal_time, goal_step and goal_distance are INT.
     */
    public  String GOAL_SPORT_TIME = "goal_time";
    public  String GOAL_SPORT_STEP = "goal_step";
    public  String GOAL_SPORT_CALORIES = "goal_kcal";
    public  String GOAL_SPORT_METERS = "goal_distance";

    //设备信息表
    public  String T_DEVICEINFO = "t_deviceInfo";
    /**
     * Both version columns are VARCHAR(8), and power is INT.
     */
    public  String DEVICE_INFO_VERSION_BT = "bt_version";
    public  String DEVICE_INFO_VERSION_AW600 = "aw600_version";
    public  String DEVICE_INFO_POWER = "power";

    //设置信息表
    public  String TABLE_SETTING = "t_SettingInfo";
    /**
     * Start time, end time and switch type are kept separately for calls and for notes, all as
     * INT.
     */
    public  String SETTINGINFO_TEL_STARTTIME = "tel_startTime";
    public  String SETTINGINFO_TEL_ENDTIME = "tel_endTime";
    public  String SETTINGINFO_NOTE_STARTTIME = "note_startTime";
    public  String SETTINGINFO_NOTE_ENDTIME = "note_endTime";
    public  String SETTINGINFO_TEL_SWITCHTYPE = "tel_switchType";
    public  String SETTINGINFO_NOTE_SWITCHTYPE = "note_switchType";

    //UV信息表
    public  String TABLE_UVINFO = "t_uvinfo";
    /**
     * UV rows hold one INT grade and a BLOB of grades for each time value.
     */
    public  String UV_GRADE = "uv_grade";
    public  String UV_GRADES = "uv_grades";

    //手表闹钟表
    public  String TABLE_ALARM = "t_alarm";
    /**
     * Together with from_device this forms the alarm table's composite primary key. The same id
     * may appear once for each from_device value, and a second row with the same pair is rejected
     * by the constraint.
     */
    public  String ALARM_ID = "id";
    public  String ALARM_NAME = "alarm_name";
    public  String ALARM_START_TIME_HOUR = "startTimeHour";
    public  String ALARM_START_TIME_MINUTE = "startTimeMinute";
    public  String ALARM_DAYS_OF_WEEK = "days_of_week";
    public  String ALARM_INTERVAL_TIME = "interval_time";
    public  String ALARM_SWITCH = "switch";
    public  String ALARM_NOTIFICATION = "notification";
    public  String ALARM_FROM_DEVICE = "from_device";
    public  String ALARM_INTELLIGENT_REMIND_SWITCH = "intelligentRemindSwitch";

    //定制化表
    public  String TABLE_CHECKALL = "table_checkall";
    /**
     * Custom check rows store value time, start and end times, step, kcal, distance and sport type
     * as INT, and the value type as BLOB.
     */
    public  String CHECKALL_VALUE_TIME = "value_time";
    public  String CHECKALL_STATTIME = "stattime";
    public  String CHECKALL_ENDTIME = "endtime";
    public  String CHECKALL_VALUETYPE = "e_type";
    public  String CHECKALL_STEP = "e_step";
    public  String CHECKALL_KCAL = "e_kcal";
    public  String CHECKALL_DISTANCE = "e_distance";
    public  String CHECKALL_SPORTTYPE = "e_sport_type";

    //坐标点表
    public  String T_POINTINFO = "t_pointinfo";
    /**
     * Latitude, longitude and address are TEXT, so values written here come back as strings; only
     * the location time is INT.
     */
    public  String POINT_LOCTIME = "p_loctime";
    public  String POINT_LATITUDE = "p_latitude";
    public  String POINT_LONGITUDE = "p_longitude";
    public  String POINT_LOCADDR = "p_locAddr";

    //轨迹地图表
    public  String T_MAPINFO = "t_mapinfo";
    /**
     * Track rows keep start time, end time and calorie as INT, while mileage, speed and address
     * are TEXT.
     */
    public  String MAP_STARTTIME = "start_time";
    public  String MAP_ENDTIME = "end_time";
    public  String MAP_MILEAGE = "map_mileage";
    public  String MAP_CALORIE = "map_calorie";
    public  String MAP_SPEED = "map_speed";
    public  String MAP_LOCADDR = "map_locaddr";

}
