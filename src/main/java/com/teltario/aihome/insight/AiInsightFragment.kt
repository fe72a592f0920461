/*
 * Hosts a two-page ViewPager2 and two text views that act as its tab headers. A header click only
 * changes the pager's current item; the page-change callback then restyles both headers, so the
 * pager position decides which header looks selected. Compact mode is read from the engine's
 * pendingCount on every call, and it picks both the selected-tab drawable and the card stroke
 * colour. The action bar title is set through a menu provider bound to the view lifecycle.
 */
package com.teltario.aihome.insight

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.teltario.aihome.InsightFragment
import com.teltario.aihome.R
import com.teltario.aihome.TabHomeFragment
import com.teltario.aihome.databinding.FragmentAiInsightBinding
import com.teltario.engine.AiHomeEngine

/**
 * Root container of the AI Insights tab. Hosts two sub-tabs:
 *   - "AI Advisor"  -> [AiAdvisorTabFragment]
 *   - "Insight"     -> [InsightFragment]
 */
class AiInsightFragment : TabHomeFragment() {

    private var binding: FragmentAiInsightBinding? = null
    /**
     * Throws outside the view's lifetime, which is why binding is nulled in onDestroyView.
     */
    private val vb get() = binding!!

    // Compact tab style when the engine's pending count is 2
    private fun isCompactMode(): Boolean = AiHomeEngine.getInstance().pendingCount == 2

    /**
     * For example, pendingCount 2 gives tab_selected_bg, and any other count gives tab_bg.
     */
    private fun getSelectedBackground(): Int =
        if (isCompactMode()) R.drawable.tab_selected_bg else R.drawable.tab_bg

    /**
     * Position 0 gives textView1 the selected background and white text, and textView2 a
     * transparent background with black40 text. Any other position swaps the two.
     */
    private fun updateTabSelection(position: Int) {
        val isFirstTab = position == 0
        vb.textView1.setBackgroundResource(
            if (isFirstTab) getSelectedBackground() else android.R.color.transparent
        )
        vb.textView2.setBackgroundResource(
            if (isFirstTab) android.R.color.transparent else getSelectedBackground()
        )
        val textColorSelected = resources.getColor(android.R.color.white, null)
        val textColorUnselected = resources.getColor(R.color.black40, null)
        vb.textView1.setTextColor(if (isFirstTab) textColorSelected else textColorUnselected)
        vb.textView2.setTextColor(if (isFirstTab) textColorUnselected else textColorSelected)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAiInsightBinding.inflate(inflater, container, false)

        // Built on this fragment, so the pages are owned by its child fragment manager and follow
        // its lifecycle.
        val adapter = SubTabAdapter(this)
        vb.viewPager.adapter = adapter

        // Apply stroke color based on layout mode
        vb.card.setStrokeColor(
            getResources().getColor(
                if (isCompactMode()) R.color.gray else R.color.mine_shaft,
                null
            )
        )

        // Selection styling isn't set here; it follows from the page-change callback registered
        // below.
        vb.textView1.setOnClickListener { vb.viewPager.setCurrentItem(0) }
        vb.textView2.setOnClickListener { vb.viewPager.setCurrentItem(1) }

        // Update tab selection when swiping
        vb.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateTabSelection(position)
            }
        })

        // Initialize tab states
        updateTabSelection(0)

        return vb.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pager and its callback go away with the view, so nothing here is reused after
        // recreation.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With viewLifecycleOwner and RESUMED, the provider is added each time the view resumes
        // and removed when it drops below that state. The title is therefore reapplied whenever
        // this tab comes back.
        requireActivity().addMenuProvider(
            object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    // Set the action bar title for this tab
                    (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.ai_insights)
                }
                // Returning false leaves every menu item for other handlers.
                override fun onMenuItemSelected(menuItem: MenuItem): Boolean = false
            },
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
    }

    /**
     * The page count is fixed at 2. Position 1 creates an InsightFragment with argument 1, and
     * every other position creates a new AiAdvisorTabFragment.
     */
    private inner class SubTabAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = 2
        override fun createFragment(position: Int): Fragment =
            if (position == 1) InsightFragment.newInstance(1)
            else AiAdvisorTabFragment()
    }

    companion object {
        @JvmStatic
        fun newInstance(): AiInsightFragment = AiInsightFragment()
    }
}
