/*
 * Hosts the app's main screen: it inflates its layout into the base activity's container and
 * builds a three-tab pager whose order comes from the `tabs` map. On creation it reads the stored
 * token's payload and, if push is enabled, subscribes to the payload's branch channels and
 * registers its nameId with `ParseManager`. A page-change listener keeps the toolbar title and the
 * tab views' selected state in step with the pager. Each resume starts a new message read-state
 * sync, and in the "dev" flavor an update check starts on create and its update manager is
 * unregistered on pause.
 */
package nl.norrotra.fund.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.astuetz.PagerSlidingTabStrip

import nl.norrotra.fund.BuildConfig
import nl.norrotra.fund.R
import nl.norrotra.fund.data.MessageReadStateSyncer
import nl.norrotra.fund.di.Inject
import nl.norrotra.fund.di.Injector
import nl.norrotra.fund.fragments.MessagesFragment
import nl.norrotra.fund.fragments.ProjectsFragment
import nl.norrotra.fund.fragments.UserRegistrationsFragment
import nl.norrotra.fund.preferences.MessageReadPreference
import nl.norrotra.fund.preferences.TokenPreference
import nl.norrotra.fund.utils.HockeyWrapper
import nl.norrotra.fund.utils.ParseManager
import nl.norrotra.fund.utils.TokenUtils

public class MainActivity : BaseActivity(), Injector by Inject.instance {
    /**
     * Keys are string resource ids used as toolbar titles and values are the page fragments.
     * Because a linked map keeps insertion order, `keys.toList()` and `values.toList()` share
     * indices, so position 2 gives both `R.string.messages` and `MessagesFragment`.
     */
    private val tabs: LinkedHashMap<Int, Fragment> = linkedMapOf(
            R.string.projects to ProjectsFragment(),
            R.string.my_registrations to UserRegistrationsFragment(),
            R.string.messages to MessagesFragment()
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_main, appContainer)

        // Subscribe to the branch channels from the token
        val token = TokenPreference(preferences).get()
        // The token may be null, and so may its payload or branches; in any of those cases nothing
        // is subscribed and no user id is set.
        val tokenPayload = TokenUtils.extractPayload(gson, token?.accessToken)
        tokenPayload?.branches?.let {
            if (appPreferences.pushEnabled) {
                ParseManager.subscribeChannels(it)
                tokenPayload.nameId?.let { ParseManager.setUserId(it) }
                tokenPayload.nameId?.let { ParseManager.putUserId(it) }
            }
        }

        toolbar.inflateMenu(R.menu.main)
        setupViewPager()

        if (BuildConfig.FLAVOR == "dev") {
            HockeyWrapper.checkForUpdates(this)
        }
    }

    override fun onPause() {
        super.onPause()
        HockeyWrapper.unregisterUpdateManager()
    }

    override fun onResume() {
        super.onResume()
        // A new syncer is built on every resume, so read states are synced each time the activity
        // comes back to the foreground.
        MessageReadStateSyncer(api, MessageReadPreference(preferences)).syncMessageReadStatus()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        menu.findItem(R.id.action_settings).setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                openSettings()
                return true
            }
        })

        return true
    }

    private fun setupViewPager() {
        val viewPager: ViewPager = findViewById(R.id.main_viewpager)
        // With three pages, a limit of 2 keeps every fragment alive whichever page is showing.
        viewPager.setOffscreenPageLimit(2)

        val tabLayout: PagerSlidingTabStrip = findViewById(R.id.main_tab_layout)
        // The tab views only exist after layout. The listener removes itself first so it runs
        // once, using the pre-Jelly Bean method name on older devices.
        tabLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    tabLayout.viewTreeObserver.removeGlobalOnLayoutListener(this)
                } else {
                    tabLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }

                // The initial page never triggers `onPageSelected`, so the first tab is marked
                // selected here.
                setFirstTabSelected(tabLayout)
            }
        })

        viewPager.setAdapter(PagerAdapter(supportFragmentManager, tabs.values.toList()))
        tabLayout.setViewPager(viewPager)
        tabLayout.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Starts at 0 to match the tab selected by `setFirstTabSelected`, and holds the
            // previous position so its view can be deselected.
            internal var currentSelected: Int = 0

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                supportActionBar?.title = getString(tabs.keys.toList()[position])
                // Child 0 of the strip is the container holding one view per tab, in pager order.
                val tabsContainer = tabLayout.getChildAt(0) as ViewGroup

                // For example, moving from page 0 to 2 deselects child 0, stores 2, then selects
                // child 2.
                tabsContainer.getChildAt(currentSelected).isSelected = false
                currentSelected = position
                tabsContainer.getChildAt(position).isSelected = true
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

    }

    fun setFirstTabSelected(tabLayout: PagerSlidingTabStrip) {
        (tabLayout.getChildAt(0) as ViewGroup).getChildAt(0).isSelected = true
    }

    private fun openSettings() {
        val intent = Intent(this, SettingsActivity::class.java)
        startActivity(intent)
    }

    /**
     * Returns the fragment instances from the map, so the pager reuses the same objects the
     * activity created.
     */
    private inner class PagerAdapter(fm: FragmentManager, private val tabs: List<Fragment>) : FragmentPagerAdapter(fm), PagerSlidingTabStrip.IconTabProvider {

        override fun getItem(position: Int): Fragment {
            return tabs[position]
        }

        override fun getCount(): Int {
            return tabs.size
        }

        /**
         * Picks the icon by fragment type and returns 0 for any other type.
         */
        override fun getPageIconResId(position: Int): Int {
            val fragment = tabs[position]
            return when {
                fragment is ProjectsFragment -> R.drawable.tab_projects
                fragment is UserRegistrationsFragment -> R.drawable.tab_my_registrations
                fragment is MessagesFragment -> R.drawable.tab_messages
                else -> 0
            }
        }
    }
}
