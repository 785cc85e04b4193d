/*
 * Records a short voice message from the microphone while the user holds btnRecord, lets them
 * replay it, and hands the bytes to the presenter to send to a chosen channel. The State enum
 * drives everything. Touch events and button clicks move between Init, Recording, Recorded and
 * Playing, and refreshState redraws the views for the current state. One Handler runs three jobs:
 * the record progress loop, the playback progress loop, and the auto-stop at MAX_RECORD_TIME.
 * Every recording overwrites one temp AMR file, which preview and send both read. stopRecord must
 * run before recordFinish, because it computes recordDuration.
 */
package com.netease.pangu.tysite.toolbox

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.base.BaseFragment
import com.netease.pangu.tysite.po.roles.RoleInfo
import com.netease.pangu.tysite.toolbox.model.Channel
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.FileUtils
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.utils.LogUtil
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.utils.UIUtil
import com.netease.pangu.tysite.widget.CircleProgress

import kotlinx.android.synthetic.main.fragment_voice_message.*

import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * The presenter arrives through setPresenter and may be null, so every call on it here is
 * null-safe.
 */
class VoiceMessageFragment : BaseFragment(), VoiceMessageContract.View {
    private var presenter: VoiceMessageContract.Presenter? = null

    override fun setPresenter(presenter: VoiceMessageContract.Presenter?) {
        this.presenter = presenter
    }

    private var recorder: MediaRecorder? = null
    private var player: MediaPlayer? = null
    /**
     * Length of the last recording in ms, rounded to 100 ms and capped at MAX_RECORD_TIME by
     * stopRecord; the Recorded view and the playback countdown use it as the full progress value.
     */
    private var recordDuration: Long = 0
    private var channel: Channel? = null
    private var roleInfo: RoleInfo? = null
    /**
     * startRecord, startPreview and sendVoice all use this single file path, so a new recording
     * replaces the previous one.
     */
    private var RECORD_TMP_PATH = SystemContext.getInstance().context.filesDir.absolutePath + "/record"
    private var RECORD_TMP_NAME = "record_temp.amr"
    /**
     * Ten seconds; it is also the progress maximum and the delay of the auto-stop runnable.
     */
    private val MAX_RECORD_TIME = 10 * 1000L
    /**
     * A press within this many ms of the previous accepted press is ignored, so quick double taps
     * do not restart the recorder.
     */
    private val MIN_CLICK_INTERVAL = 1000L
    private val MIN_RECORD_TIME = 1000L
    private var startRecordTimeStamp = 0L
    private var lastPressTimeMillis = 0L
    /**
     * Only the record animation uses this clock; the recorded duration is measured from
     * startRecordTimeStamp.
     */
    private var recordAnimStartTime = System.currentTimeMillis()



    private val handler = Handler()
    private var state = State.Init

    enum class State {
        Init, Recording, Recorded, Playing
    }

    /**
     * Runs at construction, before the fragment is attached, so it takes the app context from
     * SystemContext; MediaRecorder needs the directory to exist before it writes output.
     */
    init {
        val dir = File(RECORD_TMP_PATH)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    /**
     * Reposts itself every 10 ms until removed or the activity is finishing; for example, 3450 ms
     * elapsed shows "00:03" and sets progress to 3450 out of 10000.
     */
    private val recordAnimRunnable = object : Runnable {
        override fun run() {
            if (!ContextUtils.isFinishing(activity)) {
                val time = System.currentTimeMillis() - recordAnimStartTime
                tvTime.text = formatDuration(time)
                progress.value = time.toInt()
                handler.postDelayed(this, 10)
            }
        }
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override fun setRoleInfo(roleInfo: RoleInfo?) {
        this.roleInfo = roleInfo
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_voice_message, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The progress maximum is in milliseconds, so record and playback values in ms fill it
        // directly.
        progress.setMax(MAX_RECORD_TIME)
        vgSelectChannel.setOnClickListener {
            // Channel selection is blocked while recording; a running preview is stopped first and
            // the state falls back to Recorded.
            if (state != State.Recording) {//stop preview or recording

                //stop record
                stopRecord()

                //stop play
                stopPreview()
                if (state == State.Playing) {
                    state = State.Recorded
                }
                refreshState()

                // Request code 1 is not checked in onActivityResult; that method only looks for
                // the key_channel extra.
                if(HttpUpDownUtil.isNetworkAvailable(activity)){
                    var intent = Intent(activity, ChannelSelectActivity::class.java).apply {
                        putExtra(VoiceMessagePage.KEY_MAIN_ROLE, roleInfo)
                    }
                    startActivityForResult(intent, 1)
                }
            }
        }

        progress.setOnClickListener {
            if (state == State.Recorded) {//play record
                state = State.Playing
                refreshState()
                startPreview()
            } else if (state == State.Playing) {//stop play
                state = State.Recorded
                refreshState()
                stopPreview()
            }

        }
        btnSend.setOnClickListener {
            sendVoice()
        }
        btnCancel.setOnClickListener {
            cancelSend()
        }
        btnRecord.setOnTouchListener { v, event ->

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // When the press is accepted the method returns false; a rejected early press
                    // returns true and starts nothing.
                    if (System.currentTimeMillis() - lastPressTimeMillis >= MIN_CLICK_INTERVAL) {
                        lastPressTimeMillis = System.currentTimeMillis()

                        // On failure startRecord has already reset the state and shown the
                        // permission dialog, so nothing more is done here.
                        if (startRecord()) {
                            state = State.Recording
                            handler.removeCallbacks(stopRecordRunnable)
                            // Any earlier auto-stop is cleared before a new one is scheduled, so
                            // only one can be pending.
                            handler.postDelayed(stopRecordRunnable, MAX_RECORD_TIME)

                            startRecordAnimation()
                            refreshState()
                            // This overwrites the timestamp startRecord took just before
                            // recorder.start(), so recordDuration is measured from this point.
                            startRecordTimeStamp = System.currentTimeMillis()
                        }
                        false
                    } else {
                        true
                    }
                }

                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    // Releasing the finger cancels the pending auto-stop so it cannot finish the
                    // recording a second time.
                    handler.removeCallbacks(stopRecordRunnable)
                    if (state == State.Recording) {
                        stopRecord()
                        // Event coordinates are relative to the button, so a negative y means the
                        // finger was lifted above its top edge; that discards the recording.
                        if (event.y < 0) {
                            state = State.Init
                            showMessage("已取消")
                            refreshState()
                        } else {
                            recordFinish()
                        }
                    }
                    false
                }

                MotionEvent.ACTION_MOVE -> {
                    if (state == State.Recording) {
                        // Only the hint text changes while the finger moves; whether to cancel is
                        // decided on release.
                        if (event.y < 0) {
                            tvHint.text = "松开手指，取消发送"
                        } else {
                            tvHint.text = "手指上滑可取消"
                        }

                        true
                    } else {
                        false
                    }

                }

                else -> false
            }

        }
    }

    /**
     * The whole temp file is read into memory and sent with recordDuration; the state returns to
     * Init only when the presenter calls sendSuccess.
     */
    private fun sendVoice() {//stop record
        stopRecord()

        //stop play
        stopPreview()
        if (state == State.Playing) {
            state = State.Recorded
        }
        refreshState()

        //send voice message
        presenter?.sendVoiceMessage(activity, roleInfo, channel, FileUtils.readBytes("$RECORD_TMP_PATH${File.separator}$RECORD_TMP_NAME"), recordDuration)
    }

    private fun cancelSend() {
        stopRecord()
        stopPreview()
        showMessage("已取消")
        state = State.Init
        refreshState()
    }

    /**
     * Uses the rounded recordDuration: 950 ms rounds to 1000 and is kept, while 940 ms rounds to
     * 900 and shows the too-short toast.
     */
    private fun recordFinish() {

        if (recordDuration < MIN_RECORD_TIME) {
            ToastUtil.showToast("录音时间太短")
            state = State.Init
        } else {
            state = State.Recorded
            // With auto-send on, a finished recording is sent at once without waiting for btnSend.
            if (presenter?.isAutoSend() == true) {
                //send voice message
                sendVoice()
            }
        }
        refreshState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result that carries a key_channel extra replaces the channel, whatever the
        // request code.
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("key_channel")) {
            channel = data.getSerializableExtra("key_channel") as Channel
            refreshChannel()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshChannel()
        refreshState()
    }

    /**
     * A channel whose description is null shows the same default label as no channel.
     */
    private fun refreshChannel() {
        if (channel == null) {
            tvChannel.setText("发送至")
        } else {
            tvChannel.setText(channel?.description ?: "发送至")
        }

    }

    /**
     * Returning true lets the caller finish; false means the event was handled here. An open
     * settings panel is closed, a press while Recording is swallowed, and Recorded asks for
     * confirmation before finishing the activity. Playing and Init fall to the else branch.
     */
    override fun onFinish(): Boolean {
        when {
            vgSetting == null -> return true
            vgSetting.visibility == View.VISIBLE -> {
                hideSettingAnim()
            }

            state == State.Recording -> {

            }

            state == State.Recorded -> {
                DialogUtils.showChoiceDialog(activity, false, "", getString(R.string.voice_back_tips), getString(R.string.cancel), getString(R.string.ok), null, DialogInterface.OnClickListener { di, i ->
                    activity.finish()
                })

            }

            else -> {
                return true
            }
        }
        return false
    }

    override fun onSettingClick() {
        if (state != State.Recording) {
            showSettingAnim()
        }
    }

    override fun resetStatus() {
        state = State.Init
        refreshState()
    }

    /**
     * Clears the auto-stop and releases any recorder or player, so no native media object outlives
     * the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()

        handler.removeCallbacks(stopRecordRunnable)
        stopRecord()
        stopPreview()
    }

    private fun showSettingAnim() {

        if (vgSetting.visibility != View.VISIBLE) {
            vgSetting.visibility = View.VISIBLE
            // The content slides up from its own height while the cover fades in; both animations
            // last 300 ms and run together.
            val settingContentAnim = ObjectAnimator.ofFloat(vgSettingContent, "translationY", vgSettingContent.height.toFloat(), 0f)
            settingContentAnim.duration = 300
            settingContentAnim.start()


            val coverBgAnim = ObjectAnimator.ofFloat(viewCover, "alpha", 0f, 1f)
            coverBgAnim.duration = 300
            coverBgAnim.start()

            switchAutoSend.isChecked = presenter?.isAutoSend() == true
            // The switch listener is attached only while the panel is shown, and hideSettingAnim
            // detaches it.
            switchAutoSend.setOnCheckedChangeListener { buttonView, isChecked ->
                presenter?.saveAutoSendConfig(isChecked)
            }

            viewCover.setOnClickListener {
                hideSettingAnim()
            }
        }
    }

    private fun hideSettingAnim() {
        if (vgSetting.visibility == View.VISIBLE) {
            val settingContentAnim = ObjectAnimator.ofFloat(vgSettingContent, "translationY", 0f, vgAutoSend.height.toFloat())
            settingContentAnim.duration = 300


            val coverBgAnim = ObjectAnimator.ofFloat(viewCover, "alpha", 1f, 0f)
            coverBgAnim.duration = 300


            // Removed before the panel closes, so switch changes during the hide animation are not
            // saved.
            switchAutoSend.setOnCheckedChangeListener(null)

            settingContentAnim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                // The panel becomes GONE only after the slide ends, so the cover stays visible
                // during the animation.
                override fun onAnimationEnd(animation: Animator?) {
                    vgSetting.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }


            })

            settingContentAnim.start()
            coverBgAnim.start()
        }
    }

    /**
     * Playing changes only the centre hint and leaves the rest of the Recorded layout as it is.
     */
    private fun refreshState() {
        when (state) {
            State.Init -> {//发送至[可切换频道]
                //长按录音
                tvCenterHint.visibility = View.GONE
                tvHint.visibility = View.INVISIBLE

                tvCenterHint.visibility = View.INVISIBLE
                tvTime.text = formatDuration(0)

                vgRecorded.visibility = View.GONE

                // Init clears the progress ring and time label back to zero.
                progress.setValue(0)
                btnRecord.visibility = View.VISIBLE
            }

            State.Recorded -> {//发送至[可切换频道]
                //点击试听
                tvCenterHint.visibility = View.VISIBLE
                tvCenterHint.text = "点击试听"
                tvHint.visibility = View.INVISIBLE

                //取消转发
                vgRecorded.visibility = View.VISIBLE
                progress.setValue(recordDuration.toInt())
                btnRecord.visibility = View.INVISIBLE
                tvTime.text = formatDuration(recordDuration)
            }

            State.Recording -> {
                tvHint.visibility = View.VISIBLE

                //录制中
                tvCenterHint.visibility = View.VISIBLE

                // MAX_RECORD_TIME / 1000 puts 10 into the string template.
                tvCenterHint.text = getString(R.string.voice_tips_record_time_template, MAX_RECORD_TIME / 1000)
                tvHint.text = getString(R.string.voice_tips_recording_moveup_cancel)

                vgRecorded.visibility = View.GONE
                btnRecord.visibility = View.VISIBLE
            }

            State.Playing -> {
                //停止播放
                tvCenterHint.visibility = View.VISIBLE
                tvCenterHint.text = "停止播放"
            }
        }

    }

    private fun startRecordAnimation() {
        recordAnimStartTime = System.currentTimeMillis()
        handler.removeCallbacks(recordAnimRunnable)
        // The ring turns red while recording, and stopRecordAnimation restores the foreground
        // colour.
        progress.setProgressColor(UIUtil.getColor(R.color.voice_progress_red_color))
        handler.post(recordAnimRunnable)
    }

    private fun stopRecordAnimation() {
        if (!ContextUtils.isFinishing(activity)) {
            handler.removeCallbacks(recordAnimRunnable)
            progress?.setProgressColor(UIUtil.getColor(R.color.voice_progress_foreground_color))
            progress?.invalidate()
        }
    }

    /**
     * A recorder error ends the recording and drops it, returning to Init instead of Recorded.
     */
    internal var mOnRecordErrorListener: MediaRecorder.OnErrorListener = object : MediaRecorder.OnErrorListener {
        override fun onError(mr: MediaRecorder?, what: Int, extra: Int) {
            stopRecord()
            state = State.Init
            refreshState()
        }

    }

    private fun startRecord(): Boolean {
        // The old file is deleted first, so an old recording is not left behind for preview or
        // send if this start fails.
        var outputFile = File(RECORD_TMP_PATH, RECORD_TMP_NAME)
        if (outputFile.exists()) {
            outputFile.delete()
        }

        LogUtil.d("tysitedebug", "start record")
        return try {
            recorder = MediaRecorder()
            recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder!!.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
            recorder!!.setOutputFile("$RECORD_TMP_PATH${File.separator}$RECORD_TMP_NAME")
            recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            // The output is AMR-NB sampled at 8000 Hz; the bit rate is requested here as well.
            recorder!!.setAudioEncodingBitRate(128000)
            recorder!!.setAudioSamplingRate(8000)
            recorder!!.prepare()
            startRecordTimeStamp = System.currentTimeMillis()
            recorder!!.start()
            recorder!!.setOnErrorListener(mOnRecordErrorListener)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            com.crashlytics.android.Crashlytics.logException(e)
            DialogUtils.showTipsDialog(activity, true, getString(R.string.voice_record_permission), getString(R.string.voice_record_permission_tips), getString(R.string.iknow))
            recorder?.release()
            recorder = null
            state = State.Init
            refreshState()
            false
        }
    }

    private fun isRecordSuccess(): Boolean {
        val file = File(RECORD_TMP_PATH, RECORD_TMP_NAME)
        return file.exists() && file.length() > 0
    }

    /**
     * Does nothing when no recorder exists, so callers invoke it without checking state first. For
     * example, 10060 ms rounds to 10100 and is capped to 10000.
     */
    private fun stopRecord() {
        if (recorder != null) {
            stopRecordAnimation()
            recordDuration = criticalDuration(System.currentTimeMillis() - startRecordTimeStamp)
            if (recordDuration > MAX_RECORD_TIME) {
                recordDuration = MAX_RECORD_TIME
            }

            LogUtil.d("tysitedebug", "stop record duration:$recordDuration")

            try {
                recorder!!.setOnErrorListener(null)
                recorder!!.setOnInfoListener(null)
                recorder!!.setPreviewDisplay(null)
                recorder!!.stop()
                recorder!!.release()
            } catch (e: Exception) {
                e.printStackTrace()
                recorder?.release()
            }

            recorder = null
        }

    }


    /**
     * Does nothing if a player already exists, so repeated clicks do not stack players.
     */
    private fun startPreview() {
        if (player == null) {
            try {
                player = MediaPlayer()
                player!!.setDataSource("$RECORD_TMP_PATH${File.separator}$RECORD_TMP_NAME")
                player!!.prepare()
                player!!.start()
                startPlayAnimation()
                // On completion the player is released before the state is redrawn, which resets
                // the ring to the full duration.
                player!!.setOnCompletionListener {
                    state = State.Recorded
                    stopPreview()
                    refreshState()
                    handler.post(previewAnimRunnable)
                }
                player!!.setOnErrorListener { mp, what, extra ->
                    com.crashlytics.android.Crashlytics.logException(IOException("play preview voice error what:$what extra:$extra"))
                    stopPreview()
                    state = State.Recorded
                    refreshState()
                    false
                }
            } catch (e: IOException) {
                e.printStackTrace()
                com.crashlytics.android.Crashlytics.logException(e)
                //播放失败
                stopPreview()
            }

        }

    }

    /**
     * stop() throws IllegalStateException on a player that never started, so it is caught and the
     * player is released anyway.
     */
    private fun stopPreview() {
        if (player != null) {
            try {
                player!!.stop()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
            player!!.release()
            player = null
            stopPlayAnimation()
        }
    }

    private fun echo(msg: Any) {
    }

    /**
     * Counts the ring down in proportion to playback. With recordDuration 4000, total 4000 and
     * current 1000 it shows 3000; a total of 0 keeps it full. It reposts every 10 ms while a
     * player exists.
     */
    private val previewAnimRunnable = object : Runnable {
        override fun run() {

            if (!ContextUtils.isFinishing(activity) && player != null) {
                val current = player!!.currentPosition
                val total = player!!.duration

                val value = total - current

                if (total == 0) {
                    progress.setValue(recordDuration.toInt())
                } else {
                    progress.setValue((recordDuration - (current * recordDuration / total)).toInt())
                }

                echo("value:$value current:$current total:$total value:${progress.getValue()}")
                handler.postDelayed(this, 10)
            }

        }
    }

    private fun startPlayAnimation() {
        echo("start playAnim")
        if (player != null) {
            // Sets the first value straight from the player so the ring does not wait for the
            // first runnable tick.
            progress.setValue(player!!.duration - player!!.currentPosition)
            handler.removeCallbacks(previewAnimRunnable)
            handler.post(previewAnimRunnable)
        }
    }

    private fun stopPlayAnimation() {
        handler.removeCallbacks(previewAnimRunnable)
        // Refills the ring to the recorded length once playback ends.
        progress?.setValue(recordDuration.toInt())
    }

    /**
     * Fires MAX_RECORD_TIME after a press; if the user is still holding, it finishes the recording
     * as if the finger had been lifted.
     */
    private val stopRecordRunnable = object : Runnable {
        override fun run() {
            if (state == State.Recording) {
                stopRecord()
                recordFinish()
            }
        }
    }

    /**
     * Whole minutes and truncated seconds: 65400 ms gives "01:05", and 999 ms gives "00:00".
     */
    fun formatDuration(duration: Long): String {
        return String.format(Locale.CHINA, "%02d:%02d", duration / 60000, (duration % 60000) / 1000)
    }

    override fun showMessage(msg: String?) {
        ToastUtil.showToast(msg)
    }

    /**
     * Rounds to the nearest 100 ms, with Math.round taking halves up: 1249 gives 1200 and 1250
     * gives 1300.
     */
    private fun criticalDuration(duration: Long): Long {
        return Math.round(duration / 100f).toLong() * 100
    }

    override fun sendSuccess() {
        // Skipped while the activity is finishing, since the toast and view updates would have no
        // visible screen.
        if (!ContextUtils.isFinishing(activity)) {
            showMessage("已发送")
            state = State.Init
            refreshState()
        }
    }

}
