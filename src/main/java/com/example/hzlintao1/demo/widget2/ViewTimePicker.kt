/*
 * Slide-up 24-hour time picker panel over a dimmed shadow. show() fills the TimePicker, slides the
 * display area up from one view-height below and fades the shadow to 35% opacity over 300 ms;
 * hide() reverses both before making the view invisible. selectedHour and selectedMinute follow
 * the picker through its change listener. Confirm passes them, with the type given to show(), to
 * onTimePickListener and then hides. Tapping the shadow or cancel hides without reporting
 * anything.
 */
package com.example.hzlintao1.demo.widget2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import com.netease.pangu.tysite.R
import java.util.Calendar
import java.util.Locale

class ViewTimePicker : FrameLayout {

    constructor(context: Context) : super(context){
        LayoutInflater.from(context).inflate(R.layout.layout_time_picker,this,true)
        findViewById<TimePicker>(R.id.picker).setIs24HourView(true)
        // Keeps the selected values in step with every spin of the picker, so confirm reports what
        // is on screen.
        findViewById<TimePicker>(R.id.picker).setOnTimeChangedListener(object: TimePicker.OnTimeChangedListener{
            override fun onTimeChanged(view: TimePicker?, hour: Int, minute: Int) {
                selectedHour = hour
                selectedMinute = minute
            }

        })
        findViewById<View>(R.id.shadow_area).setOnClickListener { hide() }
        // An empty listener makes the panel clickable, so taps on it are consumed here instead of
        // passing to the views behind it.
        findViewById<RelativeLayout>(R.id.display_area).setOnClickListener {  }
        findViewById<TextView>(R.id.cancel).setOnClickListener { hide() }
        findViewById<TextView>(R.id.confirm).setOnClickListener {
            // This runs before hide(), because hide() resets type to -1.
            onTimePickListener?.onSelected(type,selectedHour,selectedMinute)
            hide()
        }
    }

    /**
     * Same wiring as the single-argument constructor; this one is used when the view is inflated
     * from XML.
     */
    constructor(context: Context, attr: AttributeSet) : super(context, attr){
        LayoutInflater.from(context).inflate(R.layout.layout_time_picker,this,true)
        findViewById<TimePicker>(R.id.picker).setIs24HourView(true)
        findViewById<TimePicker>(R.id.picker).setOnTimeChangedListener(object: TimePicker.OnTimeChangedListener{
            override fun onTimeChanged(view: TimePicker?, hour: Int, minute: Int) {
                selectedHour = hour
                selectedMinute = minute
            }

        })
        findViewById<View>(R.id.shadow_area).setOnClickListener { hide() }
        findViewById<RelativeLayout>(R.id.display_area).setOnClickListener {  }
        findViewById<TextView>(R.id.cancel).setOnClickListener { hide() }
        findViewById<TextView>(R.id.confirm).setOnClickListener {
            onTimePickListener?.onSelected(type,selectedHour,selectedMinute)
            hide()
        }
    }

    /**
     * Receives confirmed times; when it is null, confirm only hides the panel.
     */
    var onTimePickListener: OnTimePickListener? = null

    /**
     * Caller's tag from show(), echoed back in onSelected; it is -1 after hide() or when opened
     * through the no-argument show().
     */
    private var type = -1

    /**
     * Starts at the device's current time; every show that runs replaces it.
     */
    private var selectedHour = Calendar.getInstance(Locale.CHINA).get(Calendar.HOUR_OF_DAY)

    private var selectedMinute = Calendar.getInstance(Locale.CHINA).get(Calendar.MINUTE)

    /**
     * If the view is already visible, only type is stored, so a second call neither restarts the
     * animation nor overwrites the picker. A null hour or minute falls back to now. For example,
     * show(2, null, 30) at 14:05 displays 14:30, and confirming calls onSelected(2, 14, 30).
     */
    fun show(type : Int,hour : Int?,minute : Int?){
        this.type = type
        if(visibility != View.VISIBLE){
            println(" prepare show hour:$selectedHour minute:$selectedMinute")
            findViewById<TimePicker>(R.id.picker).currentMinute = minute ?: Calendar.getInstance(Locale.CHINA).get(Calendar.MINUTE)
            findViewById<TimePicker>(R.id.picker).currentHour = hour ?: Calendar.getInstance(Locale.CHINA).get(Calendar.HOUR_OF_DAY)
            // Reads the values back from the picker, so the selection matches the display even if
            // the user never touches it.
            selectedHour = findViewById<TimePicker>(R.id.picker).currentHour
            selectedMinute = findViewById<TimePicker>(R.id.picker).currentMinute
            println("show hour:$selectedHour minute:$selectedMinute")
            // The panel starts one view-height below its place and ends in place; fillAfter holds
            // the end position.
            val animation = TranslateAnimation(0f,0f,height.toFloat(),0f)
            animation.fillAfter = true
            animation.duration = 300
            // The view is made visible before the animation starts so the slide is drawn.
            visibility = View.VISIBLE
            animation.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationRepeat(anim: Animation?) {

                }

                override fun onAnimationEnd(anim: Animation?) {
                    findViewById<View>(R.id.shadow_area).visibility = View.VISIBLE
                }

                override fun onAnimationStart(anim: Animation?) {

                }

            })
            // Fades the shadow to 35% and keeps it there after the fade ends.
            val alphaAnimation = AlphaAnimation(0f,0.35f)
            alphaAnimation.fillAfter = true
            alphaAnimation.duration = 300
            findViewById<View>(R.id.shadow_area).startAnimation(alphaAnimation)
            findViewById<RelativeLayout>(R.id.display_area).startAnimation(animation)
        }
    }

    /**
     * Opens at the current time with type -1.
     */
    fun show(){
        selectedHour = Calendar.getInstance(Locale.CHINA).get(Calendar.HOUR_OF_DAY)
        selectedMinute = Calendar.getInstance(Locale.CHINA).get(Calendar.MINUTE)
        show(-1,selectedHour,selectedMinute)
    }

    /**
     * Clears type even when the view is already hidden.
     */
    fun hide(){
        type = -1
        if(visibility == View.VISIBLE){
            // Slides the panel down by its height. The view only turns INVISIBLE when this ends,
            // so the panel and the shadow stay drawn during the exit.
            val animation = TranslateAnimation(0f,0f,0f,height.toFloat())
            animation.fillAfter = true
            animation.duration = 300
            animation.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationRepeat(anim: Animation?) {

                }

                override fun onAnimationEnd(anim: Animation?) {
                    visibility = View.INVISIBLE
                    findViewById<View>(R.id.shadow_area).visibility = View.INVISIBLE
                }

                override fun onAnimationStart(anim: Animation?) {

                }

            })
            val alphaAnimation = AlphaAnimation(0.35f,0f)
            alphaAnimation.fillAfter = true
            alphaAnimation.duration = 300
            findViewById<View>(R.id.shadow_area).startAnimation(alphaAnimation)
            findViewById<RelativeLayout>(R.id.display_area).startAnimation(animation)
        }
    }

    /**
     * Hour runs 0–23, since the picker is set to 24-hour mode.
     */
    interface OnTimePickListener{
        fun onSelected(type : Int,hour : Int,minute : Int)
    }
}
