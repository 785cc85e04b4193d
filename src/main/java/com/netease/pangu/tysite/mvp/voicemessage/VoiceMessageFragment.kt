/*
 * Runs a hold-to-record voice message screen: a press on the record button starts a MediaRecorder
 * writing one AMR file in app storage, and a release or a 10 s timer stops it. The clip can then
 * be previewed, sent through the presenter or discarded. A single State value moves Init →
 * Recording → Recorded ↔ Playing; handlers set it and then call refreshState, which redraws hint
 * texts, the progress ring and button visibility from that value. Recording and playback each hold
 * one nullable resource (recorder, player) and one animator, and their stop methods do nothing
 * when the resource is null, so they are called freely before sending, cancelling, picking a
 * channel or destroying. A slide-up settings panel reads and saves the presenter's auto-send flag.
 */
package com.netease.pangu.tysite.mvp.voicemessage

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.po.Channel
import com.netease.pangu.tysite.po.roles.RoleInfo
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.FileUtils
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.utils.LogUtil
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.utils.UIUtil
import com.netease.pangu.tysite.view.fragment.BaseFragment
import com.netease.pangu.tysite.view.widget.CircleProgress

import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * Keeps all recording, preview and UI state itself; the presenter is used only for the auto-send
 * setting and for sending the bytes.
 */
class VoiceMessageFragment : BaseFragment(), VoiceMessageContract.View {


    override fun showMessage(msg: String?) {
        ToastUtil.showToast(msg)
    }

    /**
     * Init means nothing is recorded, Recording means the recorder is running, Recorded means a
     * clip of at least MIN_RECORD_TIME is in the temp file, and Playing means that clip is being
     * previewed.
     */
    private enum class State {
        Init,
        Recording,
        Recorded,
        Playing
    }

    /**
     * Every take overwrites the same file, RECORD_TMP_PATH/RECORD_TMP_NAME, under the app's
     * private files directory; startRecord deletes it first, and sendVoice, startPreview and
     * stopRecord read it back by this path.
     */
    private var RECORD_TMP_PATH: String = SystemContext.getInstance().context.filesDir.absolutePath + "/record"
    private var RECORD_TMP_NAME: String = "record_temp.amr"
    /**
     * Caps a take: the auto-stop runnable is posted with this delay, stopRecord clamps the
     * measured duration to it, and it is the ring's maximum, so 10 000 ms fills the ring and shows
     * as "00:10".
     */
    private val MAX_RECORD_TIME: Long = 10 * 1000 //ms
    /**
     * A press that comes less than this after the previous accepted press is swallowed; e.g. a
     * press at 5 000 ms after one at 4 400 ms is ignored, since 600 < 1 000.
     */
    private val MIN_CLICK_INTERVAL: Long = 1 * 1000
    /**
     * Takes shorter than this after rounding are dropped by recordFinish, and the screen returns
     * to Init.
     */
    private val MIN_RECORD_TIME: Long = 1 * 1000

    private var recorder: MediaRecorder? = null
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; it
     * carries only stopRecordRunnable.
     */
    private val handler: Handler = Handler()
    private var state: State = State.Init

    internal var mAnimRecord: ObjectAnimator? = null
    internal var mAnimPlay: ObjectAnimator? = null

    private var presenter: VoiceMessageContract.Presenter? = null

    private var roleInfo: RoleInfo? = null
    private var channel: Channel? = null

    /**
     * Wall-clock start of the current take; stopRecord subtracts it from the current time to get
     * recordDuration.
     */
    private var startRecordTimeStamp: Long = 0
    private var lastPressTimeMillis: Long = 0

    /**
     * recordDuration is the rounded wall-clock length used for the minimum check, the ring value
     * and the time text. playDuration starts equal to it but is replaced by the decoded file
     * length when that can be read; it is the value sent and the length of the playback animation.
     */
    private var recordDuration: Long = 0
    private var playDuration: Long = 0


    /**
     * Runs at construction, before any view exists, so the directory is in place before the first
     * setOutputFile.
     */
    init {
        if (!File(RECORD_TMP_PATH).exists()) {
            File(RECORD_TMP_PATH).mkdirs()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater!!.inflate(R.layout.fragment_voice_message, container, false)
        return view;
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView().findViewById<CircleProgress>(R.id.progress).setMax(MAX_RECORD_TIME)
        // Picking a channel first stops any recording or preview so neither keeps running behind
        // the other activity; without network nothing is opened. The choice comes back through
        // onActivityResult.
        getView().findViewById<RelativeLayout>(R.id.vgSelectChannel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                stopRecord()
                stopPreview()
                if (HttpUpDownUtil.isNetworkAvailable(activity)) {
                    var intent = Intent(activity, ChannelSelectActivity::class.java)
                    intent.putExtra(VoiceMessagePage.KEY_MAIN_ROLE, roleInfo)
                    startActivityForResult(intent, 1)
                }
            }
        })
        // Tapping the ring toggles preview only when a clip exists: Recorded starts playback and
        // Playing stops it, while taps in Init or Recording do nothing.
        getView().findViewById<CircleProgress>(R.id.progress).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (state == State.Recorded) {
                    state = State.Playing
                    refreshState()
                    startPreview()
                } else if (state == State.Playing) {
                    state = State.Recorded
                    refreshState()
                    stopPreview()
                }
            }
        })
        getView().findViewById<Button>(R.id.btnSend).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sendVoice()
            }
        })
        getView().findViewById<Button>(R.id.btnCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                cancelSend()
            }
        })
        getView().findViewById<Button>(R.id.btnRecord).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    // lastPressTimeMillis is updated only for presses that pass the debounce.
                    // State, the auto-stop timer and the sweep are set up only if startRecord
                    // succeeded, since on failure it has already reset to Init. Returning false
                    // leaves the press to the button's own touch handling.
                    MotionEvent.ACTION_DOWN -> {
                        if (System.currentTimeMillis() - lastPressTimeMillis < MIN_CLICK_INTERVAL) {
                            return true
                        }
                        lastPressTimeMillis = System.currentTimeMillis()
                        if (startRecord()) {
                            state = State.Recording
                            // Any pending auto-stop is removed before a new one is posted, so only
                            // one timer can fire per take.
                            handler.removeCallbacks(stopRecordRunnable)
                            handler.postDelayed(stopRecordRunnable, MAX_RECORD_TIME)
                            startRecordAnimation()
                            refreshState()
                            // Overwrites the timestamp taken inside startRecord, so the measured
                            // length starts after this setup.
                            startRecordTimeStamp = System.currentTimeMillis()
                        }
                        return false
                    }
                    // Cancel and release are handled alike. The pending auto-stop is cleared first
                    // so it cannot fire after the manual stop; if the timer already ended the
                    // take, state is no longer Recording and nothing more happens.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        handler.removeCallbacks(stopRecordRunnable)
                        if (state == State.Recording) {
                            // stopRecord runs before the position check, so the recorder is
                            // released whether the take is then kept or dropped; a negative y
                            // means the finger is above the button's top edge.
                            stopRecord()
                            // released above the button: discard the recording
                            if (event.y < 0) {
                                state = State.Init
                                showMessage("已取消")
                                refreshState()
                                return false
                            }
                            recordFinish()
                        }
                    }
                    // While recording, the hint follows the finger: above the button it says that
                    // letting go cancels, otherwise that sliding up cancels. Returning true
                    // consumes the move.
                    MotionEvent.ACTION_MOVE -> {
                        if (state == State.Recording) {
                            if (event.y < 0) {
                                getView().findViewById<TextView>(R.id.tvHint).setText("松开手指，取消发送")
                            } else {
                                getView().findViewById<TextView>(R.id.tvHint).setText("手指上滑可取消")
                            }
                            return true
                        }
                    }
                }
                return false
            }
        })
    }

    /**
     * Stopping first finalizes the AMR file and releases the player, so readBytes sees the
     * complete clip. The bytes go to the presenter with the role, the channel and playDuration,
     * and the presenter reports back through sendSuccess.
     */
    private fun sendVoice() {
        stopRecord()
        stopPreview()
        presenter?.sendVoiceMessage(activity,
                roleInfo,
                channel,
                FileUtils.readBytes(RECORD_TMP_PATH + File.separator + RECORD_TMP_NAME),
                playDuration)
    }

    /**
     * Resets to Init without deleting the file; the next startRecord removes it.
     */
    private fun cancelSend() {
        stopRecord()
        stopPreview()
        showMessage("已取消")
        state = State.Init
        refreshState()
    }

    /**
     * Judges the take by recordDuration, which stopRecord sets, so it must run after stopRecord.
     * E.g. 800 ms returns to Init with a too-short toast, while 1 500 ms becomes Recorded and is
     * sent at once when the presenter reports auto-send on.
     */
    private fun recordFinish() {
        if (recordDuration < MIN_RECORD_TIME) {
            ToastUtil.showToast("录音时间太短")
            state = State.Init
        } else {
            state = State.Recorded
            if (presenter != null && presenter!!.isAutoSend()) {
                sendVoice()
            }
        }
        refreshState()
    }

    /**
     * Accepts any OK result that carries a "key_channel" extra, whatever the request code, and
     * shows its description.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("key_channel")) {
            channel = data.getSerializableExtra("key_channel") as Channel
            refreshChannel()
        }
    }

    /**
     * Redraws from the fields on every resume, so the view matches channel and state after coming
     * back from another activity.
     */
    override fun onResume() {
        super.onResume()
        refreshChannel()
        refreshState()
    }

    /**
     * Shows the placeholder both when no channel is chosen and when the chosen one has a null
     * description.
     */
    private fun refreshChannel() {
        if (channel == null) {
            getView().findViewById<TextView>(R.id.tvChannel).text = "发送至"
        } else {
            getView().findViewById<TextView>(R.id.tvChannel).text = channel?.description ?: "发送至"
        }
    }

    /**
     * Posted for MAX_RECORD_TIME on each press. If the finger is still down when it fires, the
     * take ends as if released, and the later ACTION_UP finds state no longer Recording.
     */
    private val stopRecordRunnable = Runnable {
        if (state == State.Recording) {
            stopRecord()
            recordFinish()
        }
    }

    /**
     * Returns true only when the settings panel is hidden and state is Init or Playing. Otherwise
     * it returns false after one of these: a visible panel is closed, Recording is ignored, or
     * Recorded asks for confirmation and finishes the activity on the positive button.
     */
    override fun onFinish(): Boolean {
        if (getView().findViewById<RelativeLayout>(R.id.vgSetting).visibility == View.VISIBLE) {
            hideSettingAnim()
        } else {
            when (state) {
                State.Recording -> {

                }
                State.Recorded -> {//询问确定离开

                    DialogUtils.showChoiceDialog(activity,
                            false,
                            "",
                            getString(R.string.voice_back_tips),
                            getString(R.string.cancel),
                            getString(R.string.ok),
                            null,
                            DialogInterface.OnClickListener { dialog, which ->
                                activity.finish()
                            })
                }
                else -> {
                    return true
                }
            }
        }
        return false
    }


    override fun onSettingClick() {
        showSettingAnim()
    }


    /**
     * Removes the pending auto-stop so it cannot act after teardown, then releases recorder and
     * player.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(stopRecordRunnable)
        stopRecord()
        stopPreview()
    }

    /**
     * Does nothing if the panel is already visible. The content slides from its own height up to 0
     * while the cover fades in, both over 300 ms. The switch is set from the presenter before its
     * listener is attached, so this programmatic check does not call saveAutoSendConfig.
     */
    private fun showSettingAnim() {
        if (getView().findViewById<RelativeLayout>(R.id.vgSetting).visibility != View.VISIBLE) {
            getView().findViewById<RelativeLayout>(R.id.vgSetting).visibility = View.VISIBLE
            val settingAnim = ObjectAnimator.ofFloat(
                    getView().findViewById<LinearLayout>(R.id.vgSettingContent),
                    "translationY",
                    getView().findViewById<LinearLayout>(R.id.vgSettingContent).height.toFloat(),
                    0f
            )
            settingAnim.duration = 300
            settingAnim.start()
            val dialogCoverShowAnim = ObjectAnimator.ofFloat(
                    getView().findViewById<View>(R.id.viewCover),
                    "alpha",
                    0f,
                    1f
            )
            dialogCoverShowAnim.duration = 300
            dialogCoverShowAnim.start()
            getView().findViewById<Switch>(R.id.switchAutoSend).isChecked = presenter != null && presenter!!.isAutoSend()
            getView().findViewById<Switch>(R.id.switchAutoSend).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (presenter != null) {
                        presenter!!.saveAutoSendConfig(isChecked)
                    }
                }
            })
            getView().findViewById<View>(R.id.viewCover).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    hideSettingAnim()
                }
            })
        }
    }

    /**
     * Detaches the switch listener, slides the content down by the auto-send row's height and
     * fades the cover out. The panel becomes GONE only when the slide ends, so it stays VISIBLE
     * for those 300 ms.
     */
    private fun hideSettingAnim() {
        if (getView().findViewById<RelativeLayout>(R.id.vgSetting).visibility == View.VISIBLE) {
            val settingAnim = ObjectAnimator.ofFloat(
                    getView().findViewById<LinearLayout>(R.id.vgSettingContent),
                    "translationY",
                    0f,
                    getView().findViewById<RelativeLayout>(R.id.vgAutoSend).height.toFloat()
            )
            settingAnim.duration = 300
            settingAnim.start()
            val dialogCoverHideAnim = ObjectAnimator.ofFloat(
                    getView().findViewById<View>(R.id.viewCover),
                    "alpha",
                    1f,
                    0f
            )
            dialogCoverHideAnim.duration = 300
            getView().findViewById<Switch>(R.id.switchAutoSend).setOnCheckedChangeListener(null)
            settingAnim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    getView().findViewById<RelativeLayout>(R.id.vgSetting).visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
            dialogCoverHideAnim.start()
        }
    }

    /**
     * Init zeroes the ring and the time text. Recording shows the max-time and slide-up hints.
     * Recorded shows the ring and time at recordDuration with the send/cancel group and hides the
     * record button. Playing changes only the center hint and keeps the rest of the Recorded
     * layout.
     */
    private fun refreshState() {
        when (state) {
            State.Init -> {
                getView().findViewById<TextView>(R.id.tvCenterHint).visibility = View.GONE
                getView().findViewById<TextView>(R.id.tvHint).visibility = View.INVISIBLE
                getView().findViewById<TextView>(R.id.tvCenterHint).visibility = View.INVISIBLE
                getView().findViewById<TextView>(R.id.tvTime).text = formatDuration(0)
                getView().findViewById<LinearLayout>(R.id.vgRecorded).visibility = View.GONE
                getView().findViewById<CircleProgress>(R.id.progress).setValue(0)
                getView().findViewById<Button>(R.id.btnRecord).visibility = View.VISIBLE
            }
            State.Recording -> {
                getView().findViewById<TextView>(R.id.tvHint).visibility = View.VISIBLE
                getView().findViewById<TextView>(R.id.tvCenterHint).visibility = View.VISIBLE
                // MAX_RECORD_TIME / 1000 gives whole seconds, 10 for the current cap.
                getView().findViewById<TextView>(R.id.tvCenterHint).text = getString(R.string.voice_tips_record_time_template, MAX_RECORD_TIME / 1000)
                getView().findViewById<TextView>(R.id.tvHint).text = getString(R.string.voice_tips_recording_moveup_cancel)
                getView().findViewById<LinearLayout>(R.id.vgRecorded).visibility = View.GONE
                getView().findViewById<Button>(R.id.btnRecord).visibility = View.VISIBLE
            }
            State.Recorded -> {
                getView().findViewById<TextView>(R.id.tvCenterHint).visibility = View.VISIBLE
                getView().findViewById<TextView>(R.id.tvCenterHint).text = "点击试听"
                getView().findViewById<TextView>(R.id.tvHint).visibility = View.INVISIBLE
                getView().findViewById<LinearLayout>(R.id.vgRecorded).visibility = View.VISIBLE
                getView().findViewById<CircleProgress>(R.id.progress).setValue(recordDuration.toInt())
                getView().findViewById<Button>(R.id.btnRecord).visibility = View.INVISIBLE
                getView().findViewById<TextView>(R.id.tvTime).text = formatDuration(recordDuration)
            }
            State.Playing -> {
                getView().findViewById<TextView>(R.id.tvCenterHint).visibility = View.VISIBLE
                getView().findViewById<TextView>(R.id.tvCenterHint).text = "停止播放"
            }
        }
    }

    /**
     * The mAnimRecord guard makes a second call during a sweep do nothing. It paints the ring red
     * and animates "value" linearly from 0 to MAX_RECORD_TIME over that many milliseconds, so the
     * value equals elapsed ms; each frame also writes that time, e.g. 4 300 → "00:04".
     */
    private fun startRecordAnimation() {
        if (mAnimRecord == null) {
            getView().findViewById<CircleProgress>(R.id.progress).setProgressColor(UIUtil.getColor(R.color.voice_progress_red_color))
            mAnimRecord = ObjectAnimator.ofInt(getView().findViewById<CircleProgress>(R.id.progress), "value", 0, MAX_RECORD_TIME.toInt())
            mAnimRecord!!.duration = MAX_RECORD_TIME
            mAnimRecord!!.interpolator = LinearInterpolator()
            mAnimRecord!!.start()
            mAnimRecord!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    var value: Int = animator.animatedValue as Int
                    getView().findViewById<TextView>(R.id.tvTime).text = formatDuration(value.toLong())
                }
            })
        }
    }

    /**
     * Cancels the sweep, clears mAnimRecord so the next take can start a new one, and restores the
     * normal ring colour. The view calls are null-checked because this also runs from onDestroy.
     * It is skipped while the activity is finishing.
     */
    private fun stopRecordAnimation() {
        if (!ContextUtils.isFinishing(activity)) {
            if (mAnimRecord != null) {
                mAnimRecord!!.cancel()
                mAnimRecord = null
                getView()?.findViewById<CircleProgress>(R.id.progress)?.setProgressColor(UIUtil.getColor(R.color.voice_progress_foreground_color))
                getView()?.findViewById<CircleProgress>(R.id.progress)?.invalidate()
            }
        }
    }


    /**
     * Deletes the previous take, then sets up the recorder in MediaRecorder's required order:
     * source, output format, file, encoder settings, prepare, start. Any exception, such as one
     * from a denied microphone permission, is logged and a permission tips dialog is shown. The
     * half-built recorder is then released, state returns to Init, and false keeps the touch
     * handler out of Recording.
     */
    private fun startRecord(): Boolean {
        val record = File(RECORD_TMP_PATH, RECORD_TMP_NAME)
        if (record.exists()) {
            record.delete()
        }
        LogUtil.d("tysitedebug", "start record")
        var recordStarted: Boolean = false;
        try {
            recorder = MediaRecorder()
            recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder!!.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
            recorder!!.setOutputFile(RECORD_TMP_PATH + File.separator + RECORD_TMP_NAME)
            recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            recorder!!.setAudioEncodingBitRate(128000)
            recorder!!.setAudioSamplingRate(8000)
            recorder!!.prepare()
            startRecordTimeStamp = System.currentTimeMillis()
            recorder!!.start()
            recorder!!.setOnErrorListener(mOnRecordErrorListener)
            recordStarted = true
        } catch (e: Exception) {
            e.printStackTrace()
            Crashlytics.logException(e)
            DialogUtils.showTipsDialog(activity,
                    true,
                    getString(R.string.voice_record_permission),
                    getString(R.string.voice_record_permission_tips),
                    getString(R.string.iknow))
            recorder?.release()
            recorder = null
            state = State.Init
            refreshState()
            recordStarted = false
        }

        return recordStarted
    }

    /**
     * Registered after start; a recorder error releases the recorder and returns to Init without
     * calling recordFinish, so the take is dropped.
     */
    internal var mOnRecordErrorListener: MediaRecorder.OnErrorListener = object : MediaRecorder.OnErrorListener {
        override fun onError(recorder: MediaRecorder?, what: Int, extra: Int) {
            stopRecord()
            state = State.Init
            refreshState()
        }
    }

    /**
     * True only if the temp file exists and is non-empty.
     */
    private fun isRecordSuccess(): Boolean {
        val record = File(RECORD_TMP_PATH, RECORD_TMP_NAME)
        return record.exists() && record.length() > 0
    }

    /**
     * Does nothing when no recorder exists. Example: a 3 249 ms hold rounds to 3 200, and 10 400
     * stays 10 400 after rounding and is then clamped to 10 000. The recorder field is cleared
     * even if stop() throws, so later calls do nothing.
     */
    private fun stopRecord() {
        if (recorder != null) {
            stopRecordAnimation()
            recordDuration = criticalDuration(System.currentTimeMillis() - startRecordTimeStamp)
            if (recordDuration > MAX_RECORD_TIME)
                recordDuration = MAX_RECORD_TIME
            playDuration = recordDuration
            LogUtil.d("tysitedebug", "stop record duration:" + recordDuration)
            try {
                recorder!!.setOnErrorListener(null)
                recorder!!.setOnInfoListener(null)
                recorder!!.setPreviewDisplay(null)
                recorder!!.stop()
                recorder!!.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            recorder = null

            // prefer the real duration of the recorded file when it can be read
            if (File(RECORD_TMP_PATH + File.separator + RECORD_TMP_NAME).exists()) {
                // MediaPlayer.create returns null when the file cannot be opened, and playDuration
                // then keeps the wall-clock value. The temporary player is released right after
                // its duration is read.
                val temp = MediaPlayer.create(activity, Uri.parse(RECORD_TMP_PATH + File.separator + RECORD_TMP_NAME))
                if (temp != null) {
                    val tmpDuration = temp.duration
                    if (tmpDuration > 0)
                        playDuration = tmpDuration.toLong()
                    temp.release()
                }
            }

        }
    }

    /**
     * Set while a preview exists; stopPreview releases it and sets it back to null.
     */
    private var player: MediaPlayer? = null

    /**
     * Ignored if a player already exists. It prepares synchronously from the temp file and starts
     * both playback and the countdown sweep. On completion, state returns to Recorded before
     * stopPreview and refreshState. A playback error is logged and the preview stopped, and an
     * IOException from setup is logged the same way.
     */
    private fun startPreview() {
        if (player == null) {
            try {
                player = MediaPlayer()
                player!!.setDataSource(RECORD_TMP_PATH + File.separator + RECORD_TMP_NAME)
                player!!.prepare()
                player!!.start()
                startPlayAnimation()
                player!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                    override fun onCompletion(mp: MediaPlayer?) {
                        state = State.Recorded
                        stopPreview()
                        refreshState()
                    }
                })
                player!!.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                        Crashlytics.logException(IOException("play preview voice error what:" + what + " extra:" + extra))
                        stopPreview()
                        return false
                    }
                })
            } catch (e: IOException) {
                e.printStackTrace()
                Crashlytics.logException(e)
                stopPreview()
            }
        }
    }

    /**
     * Does nothing when no player exists, so callers invoke it without checking. It stops and
     * releases before clearing the field, then resets the ring through stopPlayAnimation.
     */
    private fun stopPreview() {
        if (player != null) {
            player!!.stop()
            player!!.release()
            player = null
            stopPlayAnimation()
        }
    }

    private fun startPlayAnimation() {
        if (mAnimPlay == null) {
            // Runs the ring from playDuration down to 0 over playDuration ms, so it empties as the
            // clip plays; e.g. 3 200 ms counts 3200 → 0.
            mAnimPlay = ObjectAnimator.ofInt(getView().findViewById<CircleProgress>(R.id.progress), "value", playDuration.toInt(), 0)
            mAnimPlay!!.duration = playDuration
            mAnimPlay!!.interpolator = LinearInterpolator()
            mAnimPlay!!.start()
        }
    }

    private fun stopPlayAnimation() {
        if (mAnimPlay != null) {
            mAnimPlay!!.cancel()
            mAnimPlay = null
            // After cancelling, the ring goes back to recordDuration, the value the Recorded
            // layout shows.
            getView()?.findViewById<CircleProgress>(R.id.progress)?.setValue(recordDuration.toInt())
        }
    }

    /**
     * Two-digit minutes and seconds, with seconds truncated: 75 000 ms gives 1 minute and 15 000
     * ms left, so "01:15"; 999 ms gives "00:00".
     */
    fun formatDuration(duration: Long): String {
        return String.format(Locale.CHINA, "%02d:%02d", duration / 60000, duration % 60000 / 1000)
    }

    // rounds to the nearest 100 ms
    private fun criticalDuration(duration: Long): Long {
        // Math.round on a float rounds halves up: 1 250 → 12.5 → 13 → 1 300, while 1 249 → 1 200.
        return (Math.round(duration / 100.0f) * 100).toLong()
    }

    /**
     * Ignored while the activity is finishing; otherwise it confirms with a toast and resets to
     * Init for the next take.
     */
    override fun sendSuccess() {
        if (!ContextUtils.isFinishing(activity)) {
            showMessage("已发送")
            state = State.Init
            refreshState()
        }
    }

    override fun showProgress() {
    }

    /**
     * Until this is called, presenter is null: sending, auto-send and the settings switch then do
     * nothing.
     */
    override fun setPresenter(presenter: VoiceMessageContract.Presenter) {
        this.presenter = presenter
    }

    override fun hideProgress() {
    }

    override fun setRoleInfo(roleInfo: RoleInfo?) {
        this.roleInfo = roleInfo
    }
}
