/*
 * 夜间模式设置页面。用户可以手动开启夜间模式，也可以按时段开启，两个开关互斥：打开其中一个时，另一个会被关闭。timeSlot 按顺序保存开始小时、开始分钟、结束小时、结束分钟。onCreate
 * 从 AppThemeManager 读取它，时间选择器修改它，每次修改后再写回 AppThemeManager。点击开始或结束时间行时，会以 TYPE_BEGIN 或 TYPE_END
 * 打开同一个 ViewTimePicker。选择器回调时带回这个类型，据此决定更新 timeSlot 的前半部分还是后半部分。时间行在时段开关打开时滑入，关闭时滑出。
 */
package com.netease.pangu.tysite.userinfo

import android.os.Bundle
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.CompoundButton
import com.example.hzlintao1.demo.widget2.ViewTimePicker
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.base.ActionBarActivity
import com.netease.pangu.tysite.manager.AppThemeManager
import com.netease.pangu.tysite.userinfo.view.ViewSettingItem
import java.util.Calendar

class SettingNightModeActivity : ActionBarActivity(), View.OnClickListener {

    /**
     * 这两个值传给时间选择器的 show，并在 onSelected 中原样返回，用来区分正在编辑的是开始时间还是结束时间。
     */
    private val TYPE_BEGIN = 1;
    private val TYPE_END = 2;
    /**
     * 初始值是当前时刻到 00:00，只是构造时的占位；onCreate 会立即用已保存的时段覆盖它。
     */
    private var timeSlot: MutableList<Int> = mutableListOf(getCurrentHour(), getCurrentMinute(), 0, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_night_mode)
        initActionBar(R.string.title_night_mode)

        // 手动开关打开时，会关闭时段开关并收起时间行，再保存 MANUAL；关闭时保存 OFF。
        findViewById<ViewSettingItem>(R.id.vsi_manual).initView("手动开启", "", true, CompoundButton.OnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<ViewSettingItem>(R.id.vsi_time).setSwitchChecked(false)
                hideChooseTimeArea()
                setNightMode(true)
                AppThemeManager.saveNightMode(AppThemeManager.NIGHT_MODE_MANUAL)
            } else {
                setNightMode(false)
                AppThemeManager.saveNightMode(AppThemeManager.NIGHT_MODE_OFF)
            }

            // 两个分支都在保存模式之后才调用 validateTheme。
            validateTheme()
        })

        // 时段开关打开时，时段被重置为“现在到 08:00”，例如在 22:15 打开得到 22:15–08:00，随后刷新两行显示并保存时段。
        findViewById<ViewSettingItem>(R.id.vsi_time).initView("定时开启", "", true, CompoundButton.OnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<ViewSettingItem>(R.id.vsi_manual).setSwitchChecked(false)
                timeSlot[0] = getCurrentHour()
                timeSlot[1] = getCurrentMinute()
                timeSlot[2] = 8
                timeSlot[3] = 0

                findViewById<ViewSettingItem>(R.id.vsi_begin_time).setTips(assembleTime(timeSlot[0], timeSlot[1]))
                findViewById<ViewSettingItem>(R.id.vsi_end_time).setTips(assembleTime(timeSlot[2], timeSlot[3]))
                // 这里只保存时段本身，不调用 saveNightMode。
                AppThemeManager.saveNightModeSlot(timeSlot[0], timeSlot[1], timeSlot[2], timeSlot[3])

                setNightMode(true)
                showChooseTimeArea()
            } else {
                setNightMode(false)
                AppThemeManager.saveNightMode(AppThemeManager.NIGHT_MODE_OFF)
                hideChooseTimeArea()
            }

            validateTheme()
        })

        // 读取已保存的时段并逐项写入 timeSlot，这里要求返回值至少有四个元素。
        val slots = AppThemeManager.getNightModeTimeSlot()
        timeSlot[0] = slots[0]
        timeSlot[1] = slots[1]
        timeSlot[2] = slots[2]
        timeSlot[3] = slots[3]

        findViewById<ViewSettingItem>(R.id.vsi_begin_time).initView("开始时间", assembleTime(timeSlot[0], timeSlot[1]), false, null)
        findViewById<ViewSettingItem>(R.id.vsi_end_time).initView("结束时间", assembleTime(timeSlot[2], timeSlot[3]), false, null)

        findViewById<ViewSettingItem>(R.id.vsi_end_time).setOnClickListener(this)
        findViewById<ViewSettingItem>(R.id.vsi_begin_time).setOnClickListener(this)

        // 先读取保存的模式，等选择器回调注册之后，再用它设置开关状态和时间行的可见性。
        val nightMode = AppThemeManager.getNightMode()
        findViewById<ViewTimePicker>(R.id.view_time_picker).onTimePickListener = object: ViewTimePicker.OnTimePickListener {
            override fun onSelected(type: Int, hour: Int, minute: Int) {
                // type 既不是 TYPE_BEGIN 也不是 TYPE_END 时，两个分支都会跳过，但下面仍然会保存模式和时段。
                if (type == TYPE_BEGIN) {
                    timeSlot[0] = hour
                    timeSlot[1] = minute
                    findViewById<ViewSettingItem>(R.id.vsi_begin_time).setTips(assembleTime(timeSlot[0], timeSlot[1]))
                } else if (type == TYPE_END) {
                    timeSlot[2] = hour
                    timeSlot[3] = minute
                    findViewById<ViewSettingItem>(R.id.vsi_end_time).setTips(assembleTime(timeSlot[2], timeSlot[3]))
                }
                // 只要选择了任意时间，就会把保存的模式改为 TIME 并写入整个时段；随后 setNightMode 的参数取决于 isNightModeOn 的结果。
                AppThemeManager.saveNightMode(AppThemeManager.NIGHT_MODE_TIME)
                AppThemeManager.saveNightModeSlot(timeSlot[0], timeSlot[1], timeSlot[2], timeSlot[3])
                validateTheme()
                setNightMode(AppThemeManager.isNightModeOn())
            }
        }
        // 根据保存的模式直接设置开关和时间行的可见性，不播放动画；如果是其他值，界面保持布局中的默认状态。
        when(nightMode) {
            AppThemeManager.NIGHT_MODE_OFF -> {
                findViewById<ViewSettingItem>(R.id.vsi_manual).setSwitchChecked(false)
                findViewById<ViewSettingItem>(R.id.vsi_time).setSwitchChecked(false)

                findViewById<ViewSettingItem>(R.id.vsi_begin_time).visibility = View.INVISIBLE
                findViewById<ViewSettingItem>(R.id.vsi_end_time).visibility = View.INVISIBLE
            }

            AppThemeManager.NIGHT_MODE_MANUAL -> {
                findViewById<ViewSettingItem>(R.id.vsi_manual).setSwitchChecked(true)
                findViewById<ViewSettingItem>(R.id.vsi_time).setSwitchChecked(false)

                findViewById<ViewSettingItem>(R.id.vsi_begin_time).visibility = View.INVISIBLE
                findViewById<ViewSettingItem>(R.id.vsi_end_time).visibility = View.INVISIBLE
            }

            AppThemeManager.NIGHT_MODE_TIME -> {
                findViewById<ViewSettingItem>(R.id.vsi_manual).setSwitchChecked(false)
                findViewById<ViewSettingItem>(R.id.vsi_time).setSwitchChecked(true)

                findViewById<ViewSettingItem>(R.id.vsi_begin_time).visibility = View.VISIBLE
                findViewById<ViewSettingItem>(R.id.vsi_end_time).visibility = View.VISIBLE
            }
        }
    }

    private fun getCurrentHour(): Int {
        val calendar: Calendar = Calendar.getInstance()
        return calendar.get(Calendar.HOUR_OF_DAY)
    }

    private fun getCurrentMinute(): Int {
        val calendar: Calendar = Calendar.getInstance()
        return calendar.get(Calendar.MINUTE)
    }

    /**
     * 小时和分钟都补齐为两位，例如 (8, 5) 得到 "08:05"，(22, 30) 得到 "22:30"；三位数的值不会被截断。
     */
    private fun assembleTime(hour: Int, minute: Int) : String {
        return StringBuilder().append(if (hour < 10) "0"+hour else ""+hour).append(":")
                .append(if (minute < 10)"0"+minute else ""+minute).toString()
    }

    /**
     * 只要有一行已经可见就直接返回，因此重复调用不会重复播放动画。
     */
    private fun showChooseTimeArea() {
        if (findViewById<ViewSettingItem>(R.id.vsi_begin_time).visibility == View.VISIBLE
                || findViewById<ViewSettingItem>(R.id.vsi_end_time).visibility == View.VISIBLE) {
            return
        }

        // 两行各自从左侧、偏移自身宽度的位置滑回原位。开始行用 300 ms，结束行用 500 ms，所以结束行较晚到位。
        val tla1 = TranslateAnimation(0 - findViewById<ViewSettingItem>(R.id.vsi_begin_time).width.toFloat(), 0f, 0f, 0f)
        val tla2 = TranslateAnimation(0 - findViewById<ViewSettingItem>(R.id.vsi_end_time).width.toFloat(), 0f, 0f, 0f)
        tla1.fillAfter = true
        tla1.duration = 300
        tla2.fillAfter = true
        tla2.duration = 500
        // 先设为可见再启动动画，动画才会显示出来；fillAfter 让视图停在动画的终点。
        findViewById<ViewSettingItem>(R.id.vsi_begin_time).visibility = View.VISIBLE
        findViewById<ViewSettingItem>(R.id.vsi_end_time).visibility = View.VISIBLE
        findViewById<ViewSettingItem>(R.id.vsi_begin_time).startAnimation(tla1)
        findViewById<ViewSettingItem>(R.id.vsi_end_time).startAnimation(tla2)
    }

    /**
     * 只有两行都可见时才执行，这与 showChooseTimeArea 的判断相对应。
     */
    fun hideChooseTimeArea() {
        if (findViewById<ViewSettingItem>(R.id.vsi_begin_time).visibility != View.VISIBLE
                || findViewById<ViewSettingItem>(R.id.vsi_end_time).visibility != View.VISIBLE) {
            return
        }

        // 两行向右滑出自身宽度的距离：开始行用 500 ms，结束行用 300 ms，与显示时的时长正好相反。
        val tla1 = TranslateAnimation(0f, findViewById<ViewSettingItem>(R.id.vsi_begin_time).width.toFloat(), 0f, 0f)
        val tla2 = TranslateAnimation(0f, findViewById<ViewSettingItem>(R.id.vsi_end_time).width.toFloat(), 0f, 0f)
        tla1.fillAfter = true
        tla1.duration = 500
        tla2.fillAfter = true
        tla2.duration = 300
        findViewById<ViewSettingItem>(R.id.vsi_begin_time).visibility = View.INVISIBLE
        findViewById<ViewSettingItem>(R.id.vsi_end_time).visibility = View.INVISIBLE
        findViewById<ViewSettingItem>(R.id.vsi_begin_time).startAnimation(tla1)
        findViewById<ViewSettingItem>(R.id.vsi_end_time).startAnimation(tla2)
    }

    /**
     * 打开选择器时预填该行当前的时和分，选定后由 onSelected 写回对应的一半。
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vsi_begin_time -> {
                findViewById<ViewTimePicker>(R.id.view_time_picker).show(TYPE_BEGIN, timeSlot[0], timeSlot[1])
            }

            R.id.vsi_end_time -> {
                findViewById<ViewTimePicker>(R.id.view_time_picker).show(TYPE_END, timeSlot[2], timeSlot[3])
            }
        }
    }

    /**
     * 飞划手势结束时关闭当前页面，并返回 true。
     */
    override fun onFlingFinish():  Boolean {
        finish()
        return true
    }
}
