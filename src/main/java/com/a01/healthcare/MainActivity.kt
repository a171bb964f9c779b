package com.a01.healthcare

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.a01.healthcare.custom.NoScrollViewPager
import com.a01.healthcare.fragments.OptsListener
import com.a01.healthcare.fragments.StartFragment
import com.a01.healthcare.more.HelperCenter

/**
 * Opened from SelectActivity with the picked picture page as "selected". It shows StartFragment
 * for that scene in a single-page pager, whose adapter tells the fragment when it is visible, and
 * answers StartFragment's callbacks.
 */
class MainActivity : BaseActivity(), OptsListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val selected = intent.getIntExtra("selected", 0)
        findViewById<NoScrollViewPager>(R.id.viewpager).adapter =
            object : FragmentPagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment =
                    StartFragment.newInstance(this@MainActivity, selected)

                override fun getCount() = 1

                // The page is made primary before its transaction commits, when it has no context
                // yet; posted, the visibility hint reaches it attached, so its first-run hint runs.
                override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
                    container.post { super.setPrimaryItem(container, position, item) }
                }
            }
    }

    override fun back(index: Int) {
        finish()
    }

    override fun toHelpCenter(type: Int) {
        startActivity(Intent(this, HelperCenter::class.java))
    }

    override fun toNextPage(type: Int) {
    }

    override fun selectArea(areaIndex: Int) {
    }

    override fun disConnect(mac: String) {
    }
}
