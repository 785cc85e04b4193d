/*
 * Manages the app's night mode setting, stored by AppThemeManager as 0 for off, 1 for manual and 2
 * for timed. Two switches control it, and turning either one on turns the other off. The timed
 * mode reveals begin and end rows that open view_time_picker. timeSlot holds begin hour, begin
 * minute, end hour and end minute. The switch listener, the picker listener and onClick all read
 * and write this one list, and any change is persisted together with the mode and then applied
 * through validateTheme. onCreate installs both switch listeners before the stored mode sets the
 * switch states.
 */
package com.netease.pangu.tysite.view.activity

import android.os.Bundle
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.CompoundButton

import com.example.hzlintao1.demo.widget2.ViewTimePicker
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.global.AppThemeManager
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity

import kotlinx.android.synthetic.main.activity_setting_night_mode.*

import java.util.Calendar

class SettingNightModeActivity : ActionBarActivity(), View.OnClickListener {
    // begin hour, begin minute, end hour, end minute
    private var timeSlot = mutableListOf(
            getCurrentHour(),
            getCurrentMinute(),
            0,
            0
    )

    /**
     * These tags are passed to view_time_picker.show and come back in onSelected, telling which
     * pair in timeSlot to update.
     */
    private val TYPE_BEGIN = 1
    private val TYPE_END = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_night_mode)
        initActionBar(R.string.title_night_mode)

        // Manual on turns timed off, hides the time rows and saves mode 1, while manual off saves
        // mode 0; either way the theme is reapplied afterwards.
        vsi_manual.initView("手动开启", "", true, object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    vsi_time.setSwitchChecked(false)
                    hideChooseTimeArea()

                    setNightMode(true)
                    AppThemeManager.saveNightMode(1)
                } else {
                    setNightMode(false)
                    AppThemeManager.saveNightMode(0)
                }
                validateTheme()
            }
        })

        // Turning timed on discards any earlier chosen times. The new slot starts now and ends at
        // 08:00, so enabling it at 22:15 stores 22:15 to 08:00, and night mode is switched on at
        // once.
        vsi_time.initView("定时开启", "", true, object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    vsi_manual.setSwitchChecked(false)

                    timeSlot[0] = getCurrentHour()
                    timeSlot[1] = getCurrentMinute()
                    timeSlot[2] = 8
                    timeSlot[3] = 0
                    vsi_begin_time.setTips(assembleTime(timeSlot[0], timeSlot[1]))
                    vsi_end_time.setTips(assembleTime(timeSlot[2], timeSlot[3]))
                    AppThemeManager.saveNightMode(2)
                    AppThemeManager.saveNightModeSlot(timeSlot[0], timeSlot[1], timeSlot[2], timeSlot[3])

                    setNightMode(true)
                    showChooseTimeArea()
                } else {
                    setNightMode(false)
                    AppThemeManager.saveNightMode(0)
                    hideChooseTimeArea()
                }
                validateTheme()
            }
        })


        // The stored slot replaces the current-time defaults. It is copied item by item, so
        // timeSlot remains the same list the listeners update.
        val nightModeTimeSlot = AppThemeManager.getNightModeTimeSlot()
        timeSlot[0] = nightModeTimeSlot[0]
        timeSlot[1] = nightModeTimeSlot[1]
        timeSlot[2] = nightModeTimeSlot[2]
        timeSlot[3] = nightModeTimeSlot[3]

        vsi_begin_time.initView("开始时间", assembleTime(timeSlot[0], timeSlot[1]), false, null)
        vsi_end_time.initView("结束时间", assembleTime(timeSlot[2], timeSlot[3]), false, null)
        vsi_end_time.setOnClickListener(this)
        vsi_begin_time.setOnClickListener(this)

        val nightMode = AppThemeManager.getNightMode()
        view_time_picker.setOnTimePickListener(object : ViewTimePicker.OnTimePickListener {
            // The type tag selects which pair to overwrite. Unlike the timed switch, this path
            // sets the night mode from AppThemeManager.isNightModeOn() rather than forcing it on.
            override fun onSelected(type: Int, hour: Int, minute: Int) {
                if (type == TYPE_BEGIN) {
                    timeSlot[0] = hour
                    timeSlot[1] = minute
                    vsi_begin_time.setTips(assembleTime(timeSlot[0], timeSlot[1]))
                } else if (type == TYPE_END) {
                    timeSlot[2] = hour
                    timeSlot[3] = minute
                    vsi_end_time.setTips(assembleTime(timeSlot[2], timeSlot[3]))
                }
                // Picking any time stores mode 2 along with the full slot.
                AppThemeManager.saveNightMode(2)
                AppThemeManager.saveNightModeSlot(timeSlot[0], timeSlot[1], timeSlot[2], timeSlot[3])
                validateTheme()
                setNightMode(AppThemeManager.isNightModeOn())
            }
        })

        // 0: off, 1: manual, 2: timed
        when (nightMode) {
            // Visibility is set directly here, without animation, so the rows start in the state
            // that showChooseTimeArea and hideChooseTimeArea test before animating. A value
            // outside 0 to 2 leaves the switches and rows as laid out.
            0 -> {
                vsi_manual.setSwitchChecked(false)
                vsi_time.setSwitchChecked(false)
                vsi_begin_time.visibility = View.INVISIBLE
                vsi_end_time.visibility = View.INVISIBLE
            }
            1 -> {
                vsi_manual.setSwitchChecked(true)
                vsi_time.setSwitchChecked(false)
                vsi_begin_time.visibility = View.INVISIBLE
                vsi_end_time.visibility = View.INVISIBLE
            }
            2 -> {
                vsi_manual.setSwitchChecked(false)
                vsi_time.setSwitchChecked(true)
                vsi_begin_time.visibility = View.VISIBLE
                vsi_end_time.visibility = View.VISIBLE
            }
        }
    }

    private fun getCurrentHour(): Int {
        val calendar = Calendar.getInstance()
        // HOUR_OF_DAY gives the hour on a 24-hour clock, from 0 to 23.
        return calendar.get(Calendar.HOUR_OF_DAY)
    }

    private fun getCurrentMinute(): Int {
        val calendar = Calendar.getInstance()
        return calendar.get(Calendar.MINUTE)
    }

    private fun assembleTime(hour: Int, minute: Int): String {
        // Zero-pads both parts, so (7, 5) becomes "07:05" and (22, 30) becomes "22:30".
        return (if (hour < 10) "0" + hour else hour.toString()) + ":" + (if (minute < 10) "0" + minute else minute.toString())
    }

    override fun onFlingFinish(): Boolean {
        finish()
        return true
    }

    private fun showChooseTimeArea() {
        // Animates only when both rows are hidden, sliding each in from the left by its own width:
        // begin takes 300 ms and end takes 500 ms. fillAfter keeps the final position.
        if (vsi_begin_time.visibility != View.VISIBLE && vsi_end_time.visibility != View.VISIBLE) {
            val animation1 = TranslateAnimation(-vsi_begin_time.width.toFloat(), 0.toFloat(), 0.0f, 0.0f)
            val animation2 = TranslateAnimation(-vsi_end_time.width.toFloat(), 0.toFloat(), 0.0f, 0.0f)
            animation1.fillAfter = true
            animation1.duration = 300
            animation2.fillAfter = true
            animation2.duration = 500
            vsi_begin_time.visibility = View.VISIBLE
            vsi_end_time.visibility = View.VISIBLE
            vsi_begin_time.startAnimation(animation1)
            vsi_end_time.startAnimation(animation2)
        }
    }

    fun hideChooseTimeArea() {
        // Animates only when both rows are visible, sliding each right by its own width.
        // INVISIBLE, unlike GONE, keeps the rows in the layout, so their widths stay available for
        // the next slide-in.
        if (vsi_begin_time.visibility == View.VISIBLE && vsi_end_time.visibility == View.VISIBLE) {
            val animation1 = TranslateAnimation(0.toFloat(), vsi_begin_time.width.toFloat(), 0.0f, 0.0f)
            val animation2 = TranslateAnimation(0.toFloat(), vsi_end_time.width.toFloat(), 0.0f, 0.0f)
            animation1.fillAfter = true
            animation1.duration = 500
            animation2.fillAfter = true
            animation2.duration = 300
            vsi_begin_time.visibility = View.INVISIBLE
            vsi_end_time.visibility = View.INVISIBLE
            vsi_begin_time.startAnimation(animation1)
            vsi_end_time.startAnimation(animation2)
        }
    }

    override fun onClick(v: View?) {
        // Opens the picker on the currently stored begin or end time, tagged so onSelected knows
        // which pair to update.
        when (v?.id) {
            R.id.vsi_begin_time -> view_time_picker.show(TYPE_BEGIN, timeSlot[0], timeSlot[1])
            R.id.vsi_end_time -> view_time_picker.show(TYPE_END, timeSlot[2], timeSlot[3])
        }
    }
}
