/*
 * A screen for choosing a mode from a looping pager, a countdown time in minutes and an intensity
 * level, then starting, pausing and stopping a session by writing newline-ended text commands to
 * every connected BLE device. The start button, the countdown timer and the up/down buttons share
 * remainTime (seconds), started and paused, and each change they make is mirrored to the device
 * through send(). A fresh start stores a HistoryBean keyed by its start time, and later intensity
 * changes update that record while running. Any page change runs reset(), which stops the session.
 */
package com.a01.healthcare.fragments

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import at.wirecube.additiveanimations.additive_animator.AdditiveAnimator
import com.a01.healthcare.HCApp
import com.a01.healthcare.R
import com.a01.healthcare.bean.HistoryBean
import com.a01.healthcare.bean.HistoryBean_
import com.a01.healthcare.custom.GalleryViewPager
import com.a01.healthcare.custom.GalleryViewPagerNoScroll
import com.a01.healthcare.custom.MyTextView
import com.a01.healthcare.utils.Constants
import com.a01.healthcare.utils.FontUtil
import com.a01.healthcare.utils.SPUtils
import com.a01.healthcare.utils.ToastUtil
import com.clj.fastble.BleManager
import com.elvishew.xlog.XLog
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar
import com.jakewharton.rxbinding3.view.clicks
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBar
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

class StartFragment : Fragment() {

    companion object {
        /**
         * Kept in the companion, so every instance shares it and each newInstance call replaces
         * it; the top-bar buttons call it, and nothing happens when it is null.
         */
        @JvmField
        var listener: OptsListener? = null
        var scene = 0

        @JvmStatic
        fun newInstance(lis: OptsListener, scene: Int): StartFragment {
            val fragment = StartFragment()
            listener = lis
            this.scene = scene
            return fragment
        }
    }

    /**
     * Seconds left on the countdown; 1200 is 20 minutes, shown as 20:00 with seekBar0 at 20.
     */
    var remainTime = 1200
    /**
     * True while the one-second countdown is running.
     */
    private var started = false
    /**
     * Set only by pause(), so the next start continues the same history record instead of creating
     * one; reset() and the countdown reaching zero clear it.
     */
    private var paused = false
    /**
     * Makes the first-start hint check run at most once per instance.
     */
    private var inited = false
    /**
     * Start time in milliseconds of the current fresh session, used as the key for its
     * HistoryBean.
     */
    private var currentStartedTime = 0L

    /**
     * Holds only the countdown interval; cleared when the countdown stops and on destroy.
     */
    private val cd = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_start, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Users cannot drag either bar, so values change through the buttons; the listeners still
        // fire for programmatic changes, with fromUser false.
        requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).isEnabled = false
        requireView().findViewById<VerticalSeekBar>(R.id.seekBar1).isEnabled = false
        initView()
        // Starts in the middle of the repeated cycles so the user can swipe both ways; e.g. with 5
        // modes it opens item 5000 of 10000, which is mode 0.
        requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).setCurrentItem(Constants.modes.size * 1000, false)
    }

    @SuppressLint("CheckResult")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!inited && isVisibleToUser) {
            inited = true
            // A missing key counts as a first start; the flag is cleared only at the end of the
            // back scroll, so leaving early repeats the hint next time.
            val first = SPUtils.get(context, Constants.SP_FIRST_TIME_START, true) as Boolean
            if (first) {
                // On first start, scroll the mode pager forward and back once as a hint
                Flowable.timer(500, TimeUnit.MILLISECONDS, Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Moves 3 pages and then back 3, ending on the original page. Each page
                        // change runs reset(). A screen already left gets no hint.
                        if (view == null) return@subscribe
                        requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).setCurrentItem(
                            requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).currentItem + 3,
                            true
                        )
                        Flowable.timer(1000, TimeUnit.MILLISECONDS, Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                if (view == null) return@subscribe
                                requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).setCurrentItem(
                                    requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).currentItem - 3,
                                    true
                                )
                                SPUtils.set(context, Constants.SP_FIRST_TIME_START, false)
                            }
                    }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun initView() {
        requireView().findViewById<QMUITopBar>(R.id.topbar).setTitle(getString(R.string.moshishezhi))
            .setTypeface(FontUtil.getFont(context!!))
        requireView().findViewById<QMUITopBar>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
            listener?.back(3)
        }
        requireView().findViewById<QMUITopBar>(R.id.topbar).addRightImageButton(
            R.drawable.ic_more_horiz_grey_600_24dp,
            R.id.right
        ).setOnClickListener {
            listener?.toHelpCenter(0)
        }
        requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).addOnPageChangeListener(object :
            GalleryViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Runs for every page change, whether by swipe, setArgs() or the hint, so choosing
                // a mode always stops the session and restores defaults.
                reset()
            }
        })
        requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).adapter =
            MyAdapter(childFragmentManager)
        requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).setNarrowFactor(1f)
        // The two intensity buttons are made clickable when a countdown starts and unclickable
        // when it stops.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btnRightUp).setOnClickListener {
            if (requireView().findViewById<VerticalSeekBar>(R.id.seekBar1).progress < requireView().findViewById<VerticalSeekBar>(R.id.seekBar1).max) {
                requireView().findViewById<VerticalSeekBar>(R.id.seekBar1).progress = requireView().findViewById<VerticalSeekBar>(R.id.seekBar1).progress + 1
            }
        }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btnRightDown).setOnClickListener {
            // The lower bound is 1, so the buttons never bring intensity to 0.
            if (requireView().findViewById<VerticalSeekBar>(R.id.seekBar1).progress > 1) {
                requireView().findViewById<VerticalSeekBar>(R.id.seekBar1).progress = requireView().findViewById<VerticalSeekBar>(R.id.seekBar1).progress - 1
            }
        }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btnLeftUp).setOnClickListener {
            if (requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress < requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).max) {
                // Rounds up to the next multiple of 10 minutes: 23 becomes 30 and 30 becomes 40;
                // within 10 of max it jumps straight to max.
                if (requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress < requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).max - 10) {
                    requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress = requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress + 10 - requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress%10
                } else {
                    requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress = requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).max
                }
                // Whole minutes to seconds, dropping any seconds already counted down: 30 becomes
                // 1800.
                remainTime = requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress * 60
                setTimeText()
                if (started) {
                    send("AT+CDCLK=${remainTime}")
                }
            }
        }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btnLeftDown).setOnClickListener {
            // Rounds down to the previous multiple of 10: 30 becomes 20 and 23 becomes 20; at 10
            // or below nothing changes.
            if (requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress > 10) {
                if (requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress % 10 == 0) {
                    requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress = requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress - 10
                } else {
                    requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress = requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress - requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress%10
                }
                remainTime = requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress * 60
                setTimeText()
                if (started) {
                    send("AT+CDCLK=${remainTime}")
                }
            }
        }

        requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // A drag to 0 snaps back to 1 minute; that programmatic set fires again with
                    // fromUser false, so remainTime keeps its value.
                    if (progress == 0) {
                        requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress = 1
                    } else {
                        remainTime = progress * 60
                        setTimeText()
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // While running, the device gets the new time only when the drag ends, not on every
            // step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (started) {
                    send("AT+CDCLK=${requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress * 60}")
                }
            }
        })
        // Fetched once and captured by the listeners below.
        val box = HCApp.boxStore.boxFor(HistoryBean::class.java)
        requireView().findViewById<VerticalSeekBar>(R.id.seekBar1)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Fires on any progress change, including those from the buttons, reset() and
                // setArgs(), so AT+CSTR is written whenever intensity changes, running or not.
                override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                    requireView().findViewById<MyTextView>(R.id.textIntensity).text =
                        String.format("%02d", requireView().findViewById<VerticalSeekBar>(R.id.seekBar1).progress)
                    // Fades the label in over 50 ms, moves it beside the thumb in 100 ms, holds,
                    // then fades it out over 1000 ms. Its y is bar y plus width times (1 -
                    // progress/max); e.g. width 400, progress 5, max 10 gives bar y + 200.
                    AdditiveAnimator.animate(requireView().findViewById<MyTextView>(R.id.textIntensity)).setDuration(50)
                        .alpha(1f)
                        .then().setDuration(100)
                        .y(
                            requireView().findViewById<VerticalSeekBar>(R.id.seekBar1).y + requireView().findViewById<VerticalSeekBar>(
                                R.id.seekBar1
                            ).width - requireView().findViewById<VerticalSeekBar>(R.id.seekBar1).width.toFloat() * requireView().findViewById<VerticalSeekBar>(
                                R.id.seekBar1
                            ).progress / requireView().findViewById<VerticalSeekBar>(R.id.seekBar1).max
                        )
                        .then().setDuration(1000)
                        .then().setDuration(1000)
                        .alpha(0f).start()
                    // While running, finds this session's record by its start time. With no
                    // matching record, or when stopped, nothing is changed.
                    val historyBean = box.query()
                        .equal(HistoryBean_.time, currentStartedTime)
                        .build().findFirst()
                    if (historyBean != null && started) {
                        historyBean.intensity = requireView().findViewById<VerticalSeekBar>(R.id.seekBar1).progress
                        box.put(historyBean)
                    }
                    send("AT+CSTR=${requireView().findViewById<VerticalSeekBar>(R.id.seekBar1).progress}")
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {

                }

                override fun onStopTrackingTouch(p0: SeekBar?) {

                }

            })
        // Taps within 100 ms of an accepted one are dropped.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btnStart).apply {
            clicks()
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // With no connected device only a toast is shown; the state stays unchanged.
                    if (BleManager.getInstance().allConnectedDevice.isEmpty()) {
                        ToastUtil.showToast(this@StartFragment.context, getString(R.string.qinglianjie))
                        return@subscribe
                    }
                    if (!started) {
                        startCountDown()
                        // Only a fresh start creates a record; resuming after pause keeps the
                        // earlier record and its start time. The record keeps the mode index,
                        // seconds and intensity at start.
                        if (!paused) {
                            currentStartedTime = System.currentTimeMillis()
                            box.put(
                                HistoryBean(
                                    0L,
                                    requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).currentItem % Constants.modes.size,
                                    remainTime,
                                    requireView().findViewById<VerticalSeekBar>(R.id.seekBar1).progress,
                                    currentStartedTime
                                )
                            )
                        }
                    } else {
                        // Stops the countdown but sets paused, so the next tap continues the same
                        // record.
                        pause()
                    }
                }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setTimeText() {
        // Shows mm:ss; e.g. 1199 seconds gives 19:59.
        requireView().findViewById<AppCompatTextView>(R.id.textTime).text =
            "${String.format("%02d", remainTime / 60)}:${String.format("%02d", remainTime % 60)}"
        // Keeps seekBar0 on whole minutes left: at 1199 seconds it drops to 19. The check skips a
        // redundant set.
        if (requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress != (remainTime / 60)) {
            requireView().findViewById<VerticalSeekBar>(R.id.seekBar0).progress = (remainTime / 60)
        }
    }

    @SuppressLint("CheckResult")
    private fun startCountDown() {
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btnRightUp).isClickable = true
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btnRightDown).isClickable = true
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btnStart).setImageResource(R.mipmap.pause)
        requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).isScroll = false
        // First tick after one second, then one per second; at zero paused is cleared, so the next
        // start makes a new record.
        cd.add(Flowable.interval(1000, 1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                remainTime--
                setTimeText()
                if (remainTime == 0) {
                    paused = false
                    stopCountDown()
                }
            })
        // Send mode, time, intensity and power-on to the device with short gaps between commands
        Flowable.just("").subscribeOn(Schedulers.newThread())
            .subscribe {
                activity!!.runOnUiThread { send("AT+CMODE=${Constants.modes[requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).currentItem % Constants.modes.size].cmd}") }
                Thread.sleep(20)
                activity!!.runOnUiThread { send("AT+CDCLK=${remainTime}") }
                Thread.sleep(20)
                activity!!.runOnUiThread { send("AT+CSTR=${requireView().findViewById<VerticalSeekBar>(R.id.seekBar1).progress}") }
                Thread.sleep(20)
                activity!!.runOnUiThread { send("AT+QPOWS=1") }
            }
        // Set right away, before the queued commands have been sent.
        started = true
    }

    private fun pause() {
        paused = true
        stopCountDown()
    }

    /**
     * Also called by reset() and setArgs() when nothing runs, so AT+QPOWP=0 is written on every
     * page change as well.
     */
    private fun stopCountDown() {
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btnStart).setImageResource(R.mipmap.start)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btnRightUp).isClickable = false
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btnRightDown).isClickable = false
        requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).isScroll = true
        // clear() disposes the interval yet leaves the container reusable for the next start.
        cd.clear()
        send("AT+QPOWP=0")
        started = false
    }

    fun send(cmd: String) {
        // Writes the same command to every connected device without waiting for a response; the
        // result of writeCharacteristic is only logged.
        for (device in BleManager.getInstance().allConnectedDevice) {
            val gatt = BleManager.getInstance().getBluetoothGatt(device)
            val service = gatt.getService(UUID.fromString(Constants.UUID_SERVICE))
            val chara = service.getCharacteristic(UUID.fromString(Constants.UUID_WRITE))
            chara.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            // The newline ends each command; e.g. AT+CSTR=5 is sent as the bytes of AT+CSTR=5
            // followed by a line feed.
            chara.value = ("$cmd\n").toByteArray()
            XLog.e("write " + cmd + " " + gatt.writeCharacteristic(chara))
        }
    }

    override fun onDestroy() {
        cd.clear()
        super.onDestroy()
    }

    /**
     * Pages repeat in a cycle, and a position maps to a mode by position % modes.size.
     */
    inner class MyAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
        /**
         * Maps a position to its mode; e.g. with 5 modes, position 5003 shows mode 3.
         */
        override fun getItem(position: Int): ModeImgFragment {
            return ModeImgFragment.newInstance(position % Constants.modes.size)
        }

        override fun getCount(): Int {
            // 2000 cycles of modes, with the pager starting at cycle 1000, leave about 1000 cycles
            // each way.
            return Constants.modes.size * 2000
        }

        override fun getPageWidth(position: Int): Float {
            // Each page is 0.81333 of the pager width, so neighbouring pages are partly visible.
            return 0.81333f
        }
    }

    /**
     * Takes time in seconds, intensity and a mode index; mode -1 keeps the current page and
     * intensity 0 or below keeps the current level. Any running session is stopped first.
     */
    fun setArgs(time: Int, intensity: Int, mode: Int) {
        stopCountDown()
        // The page goes first: a page change calls reset(), which would undo the values below.
        if (mode != -1) requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).setCurrentItem(
            Constants.modes.size * 1000 + mode,
            true
        )
        if (intensity > 0) requireView().findViewById<VerticalSeekBar>(R.id.seekBar1).progress = intensity
        // Not rounded, so seekBar0 shows whole minutes while the text shows the exact seconds.
        remainTime = time
        setTimeText()
    }

    /**
     * Returns to 20:00 and intensity 1 with paused cleared, so the next start creates a new
     * record.
     */
    fun reset() {
        paused = false
        stopCountDown()
        remainTime = 1200
        setTimeText()
        requireView().findViewById<VerticalSeekBar>(R.id.seekBar1).progress = 1
    }
}
