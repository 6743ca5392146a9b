/*
 * Tracks teen mode for the whole process: whether it is on, how much daily use time is left, and
 * whether the current hour falls in the configured night window. Turning the mode on, at start or
 * through saveAdolescentMode, restores or resets the remaining time and builds a pausable
 * one-second countdown. startRecordUseTime and stopRecordUseTime then resume and pause that
 * countdown, and each pause saves the time left to private preferences. When the count reaches
 * zero the reminder screen opens with type 2. Durations, night hours and the dialog switch come
 * from the green_mode_config object of the index config.
 */
package qsbk.app.adolescent

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.MutableLiveData

import java.util.Calendar

import org.json.JSONObject

import qsbk.app.QsbkApp
import qsbk.app.business.mission.PauseableCountDownTimer
import qsbk.app.core.utils.LogUtils
import qsbk.app.utils.SharePreferenceUtils
import qsbk.app.utils.Statistic

/**
 * Process-wide state for teen mode. The init block restores the toggle, then starts or pauses
 * counting to match; the saved remaining time is restored on the first check of the time left.
 */
object AdolescentModeManager {
    /**
     * Posted rather than set, from init and saveAdolescentMode, so observers get the new toggle on
     * the main thread even when the caller runs on another thread.
     */
    val isAdolescentActiveLiveData = MutableLiveData<Boolean>()
    private const val KEY_ADOLESCENT_TOGGLE = "key_adolescent_toggle"
    const val KEY_ADOLESCENT_PASSWORD = "key_adolescent_password"

    const val KEY_ADOLESCENT_TODAY_LIMIT = "key_adolescent_today_limit"

    private const val KEY_LAST_SHOW_REMAIN_DIALOG_TIME = "key_last_show_remain_dialog_time"

    /**
     * Computed once, on first use, from the config, or as 22 and 6 without one; later config
     * changes do not move the night window for the rest of the process.
     */
    private val nightTime: Pair<Int, Int>? by lazy {
        val nightBegin = getAdolescentNightBegin()
        val nightEnd = getAdolescentNightEnd()
        Pair(nightBegin, nightEnd)
    }

    const val KEY_ADOLESCENT_LEFT_TIME = "key_adolescent_left_time"

    private val sharedPreferences: SharedPreferences by lazy(LazyThreadSafetyMode.NONE) {
        QsbkApp.mContext.getSharedPreferences(
            "adolescent_mode_preferences",
            Context.MODE_PRIVATE
        )
    }
    /**
     * Cached on first access, in ms: the configured minutes, or 60 minutes when the config is missing.
     */
    private val CONFIG_TIME_DURATION by lazy {
        // With time_duration 40 this is 40 * 60 * 1000 = 2,400,000 ms.
        return@lazy (getGreenModeConfig()?.optLong("time_duration") ?: 60) * 60 * 1000
    }
    private const val KEY_LAST_TIME_DURATION = "key_last_time_duration"

    var firstAdolescentPassword: String = ""

    var isAdolescentActive = false

    private var configTimeDuration: Long = 0L

    private var countDownTimer: PauseableCountDownTimer? = null
    private var leftUseTime: Long = 0L

    private var initCountDownTime: Long = 0

    /**
     * Runs once, on the first check of the time left (at the start with teen mode on, or when it is
     * turned on), not on first access, which the home screen makes before the index config arrives.
     */
    private val countDownRestored by lazy {
        configTimeDuration = CONFIG_TIME_DURATION
        initCountDownTime = when {
            // The saved time left is reused only when the duration it was counted against equals
            // the current config; a left time saved under 3,600,000 ms is dropped when the config
            // now gives 2,400,000 ms, and counting restarts from the full 2,400,000.
            sharedPreferences.contains(KEY_ADOLESCENT_LEFT_TIME) &&
                    sharedPreferences.getLong(KEY_LAST_TIME_DURATION, -1) == CONFIG_TIME_DURATION -> {
                LogUtils.d(
                    "AdolescentModeManagerCount",
                    "KEY_ADOLESCENT_LEFT_TIME ${sharedPreferences.getLong(
                        KEY_ADOLESCENT_LEFT_TIME,
                        -1
                    )} "
                )
                sharedPreferences.getLong(KEY_ADOLESCENT_LEFT_TIME, -1)
            }

            else -> {
                configTimeDuration = CONFIG_TIME_DURATION
                configTimeDuration
            }
        }
        // Records the duration now in force, so that the next process start can tell whether the
        // saved time left still belongs to it.
        sharedPreferences.edit().putLong(KEY_LAST_TIME_DURATION, CONFIG_TIME_DURATION).apply()
        leftUseTime = initCountDownTime
    }

    init {
        isAdolescentActive = SharePreferenceUtils.getSharePreferencesBoolValue(KEY_ADOLESCENT_TOGGLE)
        isAdolescentActiveLiveData.postValue(isAdolescentActive)
        if (isAdolescentActive) {
            checkAdolescentTimeout()
        } else {
            stopRecordUseTime()
        }
    }

    /**
     * Does nothing; calling it only makes the object's initializer, and so the init block, run.
     */
    fun emptyFun() = Unit

    fun checkAdolescentTimeout() {
        // Touching the lazy value restores the saved time left, on the first call only.
        countDownRestored
        val isToday = isTodayMS(sharedPreferences.getLong(KEY_ADOLESCENT_TODAY_LIMIT, 0))
        LogUtils.d("AdolescentModeManagerCount", "initCountDownTime $initCountDownTime  isToday $isToday")
        // initCountDownTime is -1 when the stored left time was -1. A timestamp from today under
        // KEY_ADOLESCENT_TODAY_LIMIT, checked with isTodayMS, then opens the timeout reminder,
        // while an older one resets the count to the full configured duration.
        if (initCountDownTime == -1L) {
            if (isToday) {
                AdolescentModeRemindActivity.launch(QsbkApp.mContext, 2)
            } else if (!isToday) {
                initCountDownTime = configTimeDuration
                startCountDownTimer(initCountDownTime)
            }
        } else {
            // Otherwise a fresh timer is built from the time left in memory; it stays idle until
            // startRecordUseTime starts it.
            startCountDownTimer(leftUseTime)
        }
    }

    /**
     * Replaces countDownTimer with a new timer but does not start it; startRecordUseTime does
     * that.
     */
    private fun startCountDownTimer(initTime: Long) {
        LogUtils.d("AdolescentModeManagerCount", "startCountDownTimer ${initTime}")
        // Total and start time are both initTime. leftUseTime counts from initTime; each 1000 ms
        // tick takes 1000 off it.
        leftUseTime = initTime
        countDownTimer = object : PauseableCountDownTimer(initTime, initTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                leftUseTime -= 1000
                LogUtils.d("AdolescentModeManagerCount", "countDonw: ${leftUseTime}")
                // Fires once per run, when exactly 0 ms remain, for example after 2,400 ticks from
                // 2,400,000 ms.
                if (leftUseTime == 0L) {
                    AdolescentModeRemindActivity.launch(QsbkApp.mContext, 2)
                }
            }

            override fun onFinish() {
                // Starts over from initCountDownTime, so the count repeats after each full run;
                // the new timer again waits for startRecordUseTime.
                startCountDownTimer(initCountDownTime)
            }
        }
    }

    /**
     * Persists the toggle first, so the init block reads the same value on the next start. It then
     * starts or pauses counting and logs an enter or quit event.
     */
    @JvmStatic
    fun saveAdolescentMode(isToggle: Boolean) {
        SharePreferenceUtils.setSharePreferencesValue(KEY_ADOLESCENT_TOGGLE, isToggle)
        isAdolescentActive = isToggle
        isAdolescentActiveLiveData.postValue(isToggle)
        if (isAdolescentActive) {
            checkAdolescentTimeout()
        } else {
            stopRecordUseTime()
        }
        Statistic.getInstance()
            .onEvent(
                QsbkApp.mContext, "teenagerMode",
                "operationType_var", if (isToggle) "enter" else "quit"
            )

    }


    /**
     * Has no effect while teen mode is off or before any timer has been built.
     */
    fun startRecordUseTime() {
        if (isAdolescentActive) {
            LogUtils.d("AdolescentModeManagerCount", "startRecordUseTime ${countDownTimer}")
            countDownTimer?.start()
        }
    }

    fun stopRecordUseTime() {
        LogUtils.d("AdolescentModeManagerCount", "stopRecordUseTime")
        // True only for a timer that exists and is running, so the time left is saved once per
        // pause and a missing timer is skipped.
        if (countDownTimer?.isPaused == false) {
            sharedPreferences.edit().putLong(KEY_ADOLESCENT_LEFT_TIME, leftUseTime).apply()
            countDownTimer?.pause()
        }
    }

    /**
     * Grants a full configured period: the current timer is paused and replaced by one counting
     * from time_duration minutes in ms, which starts on the next startRecordUseTime. With no
     * config nothing changes.
     */
    fun addAdolescentTime() {
        val config = getGreenModeConfig()
        if (config != null) {
            configTimeDuration = config.optLong("time_duration") * 60 * 1000
            countDownTimer?.pause()
            startCountDownTimer(configTimeDuration)
        }
    }

    /**
     * Returns false while teen mode is off; the begin hour counts as night and the end hour does
     * not.
     */
    fun isInNight(): Boolean {
        if (isAdolescentActive) {
            nightTime?.let { nightTime ->
                val calendar = Calendar.getInstance()
                LogUtils.d(
                    "AdolescentModeManagerCount",
                    "hour ${calendar.get(Calendar.HOUR_OF_DAY)} nightStartTime ${nightTime.first} nightEndTime ${nightTime.second}  $nightTime"
                )
                // Same-day window: with begin 0 and end 5, hours 0 to 4 are night.
                if (nightTime.first <= nightTime.second) { //eg:0-5
                    return calendar.get(Calendar.HOUR_OF_DAY) >= nightTime.first && calendar.get(Calendar.HOUR_OF_DAY) < nightTime.second
                } else { //eg: 22-6
                    // Window across midnight: with 22 and 6, hours 22, 23 and 0 to 5 are night,
                    // and hour 6 is not.
                    if (calendar.get(Calendar.HOUR_OF_DAY) >= nightTime.first || calendar.get(Calendar.HOUR_OF_DAY) < nightTime.second) {
                        return true
                    }
                    return false
                }
            }
        }
        return false
    }

    fun needShowRemindDialog(): Boolean {
        // With no config at all, the null comparison passes and the dialog is allowed. When the
        // config exists, org.json's optBoolean gives false for a missing show_dialog, which
        // suppresses it. Otherwise the dialog shows at most once per day, going by the timestamp
        // recordRemindDialogShow saves.
        if (getGreenModeConfig()?.optBoolean("show_dialog") != false) {
            return !isTodayMS(sharedPreferences.getLong(KEY_LAST_SHOW_REMAIN_DIALOG_TIME, 0))
        }
        return false
    }

    fun recordRemindDialogShow() {
        sharedPreferences.edit().putLong(KEY_LAST_SHOW_REMAIN_DIALOG_TIME, System.currentTimeMillis()).apply()
    }

    /**
     * Read from the index config on every call, so callers see updates; a green_mode_config value
     * that is not a JSON object yields null, like a missing one.
     */
    private fun getGreenModeConfig(): JSONObject? {
        return when {
            QsbkApp.indexConfig().has("green_mode_config") -> {
                QsbkApp.indexConfig().optJSONObject("green_mode_config")
            }
            else -> {
                null
            }
        }
    }

    /**
     * In minutes, unlike the ms durations above; 60 without a config.
     */
    fun getAdolescentTimeDuration(): Long {
        val config = getGreenModeConfig()
        return config?.optLong("time_duration") ?: 60
    }

    fun getAdolescentNightBegin(): Int {
        val config = getGreenModeConfig()
        return config?.optInt("night_begin", 22) ?: 22
    }

    fun getAdolescentNightEnd(): Int {
        val config = getGreenModeConfig()
        return config?.optInt("night_end", 6) ?: 6
    }
}
