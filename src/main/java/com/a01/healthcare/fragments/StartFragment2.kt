/*
 * Runs a treatment screen. The user picks a mode on an endless-looking pager, sets a time and a
 * level, and starts or stops a countdown that drives every connected BLE device with newline-ended
 * text commands. Each new session is saved as a history row, and saved rows can be loaded back
 * from the fragment arguments or from the help screen's result. The flags started and paused,
 * remainTime and currentStartedTime are shared by the start button, the sliders, the ticker,
 * reset() and setArgs(). Because a page change always calls reset(), anything that sets both a
 * page and values must set the page first.
 */
package com.a01.healthcare.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment

import com.a01.healthcare.HCApp
import com.a01.healthcare.R
import com.a01.healthcare.bean.HistoryBean
import com.a01.healthcare.bean.HistoryBean_
import com.a01.healthcare.ble.Observer
import com.a01.healthcare.ble.ObserverManager
import com.a01.healthcare.custom.GalleryViewPager
import com.a01.healthcare.custom.GalleryViewPagerNoScroll
import com.a01.healthcare.more.HelperCenter
import com.a01.healthcare.utils.Constants
import com.a01.healthcare.utils.FontUtil
import com.a01.healthcare.utils.SPUtils
import com.a01.healthcare.utils.ToastUtil
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.elvishew.xlog.XLog
import com.jakewharton.rxbinding3.view.clicks
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBar

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Registered as a BLE observer in onCreate and removed in onDestroy, so disconnect events reach it
 * for the whole fragment lifetime.
 */
class StartFragment2 : Fragment(), Observer {

    /**
     * Makes the first-time pager hint in setUserVisibleHint run at most once per instance.
     */
    private var inited: Boolean = false


    override fun connected(bleDevice: BleDevice?) {

    }

    override fun disConnected(bleDevice: BleDevice?) {
        // A second pod lost at the same moment finds the device screen already current.
        if (NavHostFragment.findNavController(this).currentDestination?.id == R.id.startFragment2)
            NavHostFragment.findNavController(this)
                .navigate(R.id.action_startFragment2_to_connectionFragment)
    }

    /**
     * Set only by pause(), so the next start resumes the same history row instead of saving a new
     * one. reset() and the end of the countdown clear it.
     */
    private var paused: Boolean = false
    /**
     * True while the countdown runs. It is set at the end of startCountDown() and cleared in
     * stopCountDown().
     */
    private var started: Boolean = false
    /**
     * Seconds left, 1200 by default. The time slider sets it to whole minutes, the ticker counts
     * it down, and setArgs() and reset() overwrite it.
     */
    var remainTime: Int = 20 * 60

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ObserverManager.getInstance().addObserver(this)
    }

    /**
     * Writes the same command to each connected device in turn, with no reply awaited. With no
     * device connected nothing is sent, and a device without the service shows one toast.
     */
    fun send(cmd: String) {
        for (device in BleManager.getInstance().allConnectedDevice) {
            val gatt = BleManager.getInstance().getBluetoothGatt(device)
            val service = gatt.getService(UUID.fromString(Constants.UUID_SERVICE))
            if (service != null) {
                val characteristic = service.getCharacteristic(UUID.fromString(Constants.UUID_WRITE))
                characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                // Each command ends with a newline. toByteArray() encodes with UTF-8.
                characteristic.value = "${cmd}\n".toByteArray()
                XLog.e("write ${cmd} ${gatt.writeCharacteristic(characteristic)}")
            } else {
                ToastUtil.showToast(context, "Ble Service Error")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_start2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The level slider stays locked until startCountDown() enables it.
        view.findViewById<SeekBar>(R.id.seekBar1).isEnabled = false
        initView(view)
        // start in the middle of the large page range so the pager can scroll both ways
        view.findViewById<GalleryViewPagerNoScroll>(R.id.viewpager)
            .setCurrentItem(Constants.modes.size * 1000, false)
        // Applied after the first page is set, whose change would reset the record's values.
        arguments?.let {
            // An id of 0 means no record was passed.
            val id = it.getLong("historyId")
            if (id != 0L) {
                setHistory(id)
            }
        }
        // A navigation destination is never sent a visibility hint, so the first-time pager hint
        // is started here, once the screen is shown.
        userVisibleHint = true
    }

    @SuppressLint("CheckResult")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!inited && isVisibleToUser) {
            inited = true
            if (SPUtils.get(context, Constants.SP_FIRST_TIME_START, true) as Boolean) {
                // The first visible time, the pager animates 3 pages forward after 500 ms and 3
                // back 1000 ms later. Each move also fires the page listener. The flag is cleared
                // only after the second step, so a hint cut short runs again next time.
                Flowable.timer(500L, TimeUnit.MILLISECONDS, Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The user may have left the screen already; then the hint stops here.
                        if (view == null) return@subscribe
                        requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).setCurrentItem(requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).getCurrentItem() + 3,true)
                        Flowable.timer(1000L, TimeUnit.MILLISECONDS, Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                if (view == null) return@subscribe
                                requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).setCurrentItem(requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).getCurrentItem() - 3,true)
                                SPUtils.set(context, Constants.SP_FIRST_TIME_START, false)
                            })
                    })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the one used when the top bar's right button opens the help screen.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val id = data!!.getLongExtra("id", 0L)
            if (id != 0L) {
                setHistory(id)
            }
        }
    }

    /**
     * The id must match a stored row, because first() throws on an empty result. The row's
     * duration is in seconds.
     */
    private fun setHistory(id: Long) {
        val history = HCApp.boxStore.boxFor(HistoryBean::class.java)
            .query().equal(HistoryBean_.sqlId, id).build().find().first()
        setArgs(
            history.duration,
            history.intensity,
            history.type
        )
    }
    private fun initView(view: View) {
        view.findViewById<QMUITopBar>(R.id.topbar).setTitle("Treatment")
            .setTypeface(FontUtil.getFont(requireContext()))
        view.findViewById<QMUITopBar>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
            Navigation.findNavController(it).navigateUp()
        }
        view.findViewById<QMUITopBar>(R.id.topbar)
            .addRightImageButton(R.drawable.ic_more_horiz_grey_600_24dp, R.id.right)
            .setOnClickListener {
                startActivityForResult(Intent(context, HelperCenter::class.java), 1)
            }


        val viewPager = view.findViewById<GalleryViewPagerNoScroll>(R.id.viewpager)

        // Any page selection, by swipe, arrow or code, returns the screen to its defaults through
        // reset().
        viewPager.addOnPageChangeListener(object : GalleryViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                reset()
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        view.findViewById<QMUIAlphaImageButton>(R.id.btnLeft)
            .clicks()
            .subscribe({
                // The guards keep the item within 0 and the adapter's page count.
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1)
                    reset()
                }
            })
        view.findViewById<QMUIAlphaImageButton>(R.id.btnRight)
            .clicks()
            .subscribe({
                if (viewPager.getCurrentItem() < Constants.modes.size * 2000) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1)
                    reset()
                }


            })
        viewPager.setAdapter(MyAdapter(childFragmentManager))
        viewPager.setNarrowFactor(1f)
        view.findViewById<SeekBar>(R.id.seekBar0)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                @SuppressLint("SetTextI18n")
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only drags change the time. Progress set in code by setTimeText() arrives
                    // with fromUser false, so it can't loop back here. Progress 0 is pushed back
                    // to 1, keeping at least one minute. Example: a drag to 15 gives remainTime
                    // 900, "15 Mins" and "15:00".
                    if (fromUser) {
                        if (progress == 0) {
                            view.findViewById<SeekBar>(R.id.seekBar0).progress = 1
                        } else {
                            remainTime = progress * 60
                            view.findViewById<TextView>(R.id.textSetTime).text = "${progress} Mins"
                            setTimeText()
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // A new time reaches the device only on release and only while running.
                    // Example: 10 sends AT+CDCLK=600.
                    if (started) {
                        send("AT+CDCLK=" + view.findViewById<SeekBar>(R.id.seekBar0).progress * 60)
                    }
                }

            })
        val db = HCApp.boxStore.boxFor(HistoryBean::class.java)

        view.findViewById<SeekBar>(R.id.seekBar1)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Unlike the time slider, this listener doesn't check fromUser. A level set in
                    // code by reset() or setArgs() also sends AT+CSTR, and the label shows, for
                    // example, "Level 05" for 5.
                    view.findViewById<TextView>(R.id.textLevel).text =
                        String.format("Level %02d", view.findViewById<SeekBar>(R.id.seekBar1).progress)
                    // While a session runs, its history row is found by its start time and takes
                    // the new level. Otherwise only the device command below is sent.
                    val found =
                        db.query().equal(HistoryBean_.time, currentStartedTime).build().findFirst()
                    if (found != null && started) {
                        found.intensity = view.findViewById<SeekBar>(R.id.seekBar1).progress
                        db.put(found)
                    }
                    send("AT+CSTR=" + view.findViewById<SeekBar>(R.id.seekBar1).progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
        view.findViewById<QMUIAlphaImageButton>(R.id.btnStart)
            .clicks()
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // With no device connected, the button only shows a toast and the state stays as
                // it was.
                if (BleManager.getInstance().allConnectedDevice.isEmpty()) {
                    ToastUtil.showToast(context, getString(R.string.qinglianjie))
                    return@subscribe
                }
                if (!started) {
                    startCountDown()

                    // A resumed session keeps its row. A new row gets id 0 so the box assigns one,
                    // the mode index from the page, the seconds left and the level. Its start time
                    // is the key later level changes use.
                    if (!paused) {
                        currentStartedTime = System.currentTimeMillis()
                        db.put(
                            HistoryBean(
                                0L,
                                viewPager.currentItem % Constants.modes.size,
                                remainTime,
                                view.findViewById<SeekBar>(R.id.seekBar1).progress,
                                currentStartedTime
                            )
                        )
                    }
                } else {
                    pause()
                }
            }
    }


    /**
     * Shows remainTime as minutes:seconds, so 754 becomes "12:34". The time slider is moved to the
     * whole minutes only when they differ.
     */
    @SuppressLint("SetTextI18n")
    private fun setTimeText() {
        if (requireView().findViewById<AppCompatTextView>(R.id.textTime) == null) {
            return
        }
        requireView().findViewById<AppCompatTextView>(R.id.textTime).text = String.format(
            "%02d", remainTime / 60
        ) + ":" + String.format(
            "%02d", remainTime % 60
        )
        if (requireView().findViewById<SeekBar>(R.id.seekBar0).progress != remainTime / 60) {
            requireView().findViewById<SeekBar>(R.id.seekBar0).progress = remainTime / 60
        }
    }
    /**
     * Start time in milliseconds of the session's history row. It keeps its value after a stop,
     * but level updates need started as well.
     */
    private var currentStartedTime = 0L
    @SuppressLint("CheckResult")
    private fun startCountDown() {
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btnStart).setImageResource(R.mipmap.btn_end)
        requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).isScroll = false
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btnLeft).isEnabled = false
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btnRight).isEnabled = false
        requireView().findViewById<SeekBar>(R.id.seekBar1).isEnabled = true
        requireView().findViewById<TextView>(R.id.textStatus).text = "ACTIVATED"
        requireView().findViewById<TextView>(R.id.textHint).text = "PRESS TO STOP"

        // The ticker is kept in cd, so stopCountDown() and onDestroy() can cancel it.
        cd.add(Flowable.interval(1000L, 1000L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                remainTime--
                XLog.e("remains $remainTime")
                setTimeText()
                if (remainTime <= 0) {
                    remainTime = 0
                    paused = false
                    stopCountDown()
                }
            })
        )
        // send the setup commands one after another with a short gap between them
        Flowable.just("")
            .subscribeOn(Schedulers.newThread())
            .subscribe({
                // Each send is posted back to the UI thread, while the 20 ms sleeps run on the new
                // thread. The device gets mode, clock in seconds, strength, then power on.
                requireActivity().runOnUiThread {
                    send("AT+CMODE=${Constants.modes[requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).getCurrentItem() % Constants.modes.size].cmd}")
                }

                Thread.sleep(20L)
                requireActivity().runOnUiThread {
                    send("AT+CDCLK=${remainTime}")
                }
                Thread.sleep(20L)
                requireActivity().runOnUiThread {
                    send("AT+CSTR=" + requireView().findViewById<SeekBar>(R.id.seekBar1).progress)
                }
                Thread.sleep(20L)
                requireActivity().runOnUiThread {
                    send("AT+QPOWS=1")
                }
            })
        // Set right after the commands are scheduled, so it is already true while they are still
        // being sent.
        started = true
    }

    /**
     * remainTime is left as it is, so the next start continues the countdown from where it
     * stopped.
     */
    private fun pause() {
        paused = true
        stopCountDown()

    }

    /**
     * Restores the idle controls, cancels the ticker and sends AT+QPOWP=0. reset() and setArgs()
     * call it too, so the off command goes out on every page change even when nothing runs.
     */
    private fun stopCountDown() {
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btnStart).setImageResource(R.mipmap.btn_start)
        requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager).isScroll = true
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btnLeft).isEnabled = true
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btnRight).isEnabled = true
        requireView().findViewById<SeekBar>(R.id.seekBar1).isEnabled = false
        requireView().findViewById<TextView>(R.id.textStatus).text = " "
        requireView().findViewById<TextView>(R.id.textHint).text = "PRESS TO START"
        cd.clear()
        send("AT+QPOWP=0")
        started = false
    }

    /**
     * Holds only the countdown ticker. The setup-command and first-time-hint subscriptions are not
     * added to it.
     */
    private val cd = CompositeDisposable()

    /**
     * Cancels the ticker and unregisters from the observer list.
     */
    override fun onDestroy() {
        cd.clear()
        super.onDestroy()
        ObserverManager.getInstance().deleteObserver(this)
    }

    /**
     * Maps each page to a mode by position modulo the mode count. The count is 2000 times the
     * number of modes, and the screen opens at the middle page. With 4 modes there are 8000 pages,
     * the screen opens at 4000, and page 4001 shows mode 1.
     */
    inner class MyAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager) {
        override fun getItem(position: Int): ModeTextFragment {
            return ModeTextFragment.newInstance(position % Constants.modes.size)
        }

        override fun getCount(): Int {
            return Constants.modes.size * 2000
        }

        override fun getPageWidth(position: Int): Float {
            return 1f
        }
    }

    companion object {
        /**
         * Held in the companion, so it is shared by all instances, and the last newInstance() call
         * sets it.
         */
        var scene = 0

        @JvmStatic
        fun newInstance(lis: OptsListener,scene:Int): StartFragment2 {
            return StartFragment2().apply {
                Companion.scene = scene
            }
        }
    }

    /**
     * Loads a saved session without starting it. time is in seconds, a mode of -1 keeps the
     * current page, and an intensity of 0 or less keeps the level. Example: time 900 shows "15
     * Mins" and "15:00".
     */
    fun setArgs(time: Int, intensity: Int, mode: Int) {
        stopCountDown()
        // The page goes first: a page change calls reset(), which would undo the values below.
        if (mode != -1) {
            // The target is the opening page plus the mode index, the same page the mode had when
            // the screen opened.
            requireView().findViewById<GalleryViewPagerNoScroll>(R.id.viewpager)
                .setCurrentItem(mode + 1000 * Constants.modes.size, true)
        }
        if (intensity > 0) {
            requireView().findViewById<SeekBar>(R.id.seekBar1).progress = intensity
        }
        remainTime = time
        requireView().findViewById<TextView>(R.id.textSetTime).text = "${remainTime / 60} Mins"
        setTimeText()
    }

    /**
     * Stops any session and returns to 20 minutes and level 1. The level change also sends
     * AT+CSTR=1 through the level slider's listener.
     */
    fun reset() {
        paused = false
        stopCountDown()
        remainTime = 20 * 60
        setTimeText()
        requireView().findViewById<SeekBar>(R.id.seekBar1).progress = 1
    }
}
