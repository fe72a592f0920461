package com.teltario.aihome.insight

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.teltario.aihome.R
import com.teltario.aihome.aiadvisor.AiAdvisorFragment
import com.teltario.aihome.aiadvisor.AsusAccountLinkContentFragment
import com.teltario.aihome.aiadvisor.AsusBindingFeature
import com.teltario.aihome.databinding.FragmentAiAdvisorTabBinding
import com.teltario.engine.AiHomeEngine

/**
 * Hosts child pages for the AI Advisor tab:
 *   - [AiAdvisorIntroFragment]  (no account / query failed / no VIP bound info)
 *   - [AiAdvisorFragment]       (VIP bound info present)
 * Decides which page to show on first load based on VIP bound info.
 */
class AiAdvisorTabFragment : Fragment(), AsusAccountLinkContentFragment.OnAccountLinkedListener {

    private var binding: FragmentAiAdvisorTabBinding? = null
    private val vb get() = binding!!
    private val engine get() = AiHomeEngine.getInstance()

    /**
     * Queries VIP bound info and decides which child page to show.
     * Empty string -> [AiAdvisorIntroFragment]; otherwise -> [AiAdvisorFragment].
     * Errors or thrown exceptions fall back to the intro page.
     */
    private fun showInitialPage() {
        // Without an account no query is made and the progress indicator is never shown.
        if (!engine.hasAccount()) {
            // No account available
            showChildPage(AiAdvisorIntroFragment())
            return
        }

        vb.progressIndicator.visibility = View.VISIBLE

        // Captured before the async call, because requireActivity() throws if the fragment has
        // been detached by the time the callback runs.
        val activity = requireActivity()
        // The completion may arrive off the main thread, so all view and fragment work is posted
        // to the UI thread.
        AsusBindingFeature.queryVipBoundInfo(engine.account)
            .whenComplete { result, error -> activity.runOnUiThread {
                // The view may have been destroyed before the callback fired
                if (binding == null) return@runOnUiThread
                vb.progressIndicator.visibility = View.GONE
                when {
                    error != null -> {
                        // Failed or thrown exception
                        Log.e("AiHome", "showInitialPage - getAsusVipBoundInfo failed", error)
                        showChildPage(AiAdvisorIntroFragment())
                    }
                    else -> {
                        // Empty result -> intro page, otherwise -> advisor page
                        showChildPage(if (result!!.isEmpty()) AiAdvisorIntroFragment() else AiAdvisorFragment.newInstance())
                    }
                }
            } }
    }

    /**
     * No back-stack entry, so the first page choice is the root and Back does not return to an
     * empty container.
     */
    private fun showChildPage(child: Fragment) {
        childFragmentManager.beginTransaction()
            .replace(R.id.content, child)
            .commit()
    }

    /**
     * Unlike showChildPage, this adds a back-stack entry so Back returns to the page shown before
     * linking.
     */
    override fun onAccountLinked() {
        // Switch to the AI Advisor page, keeping the current page on the back stack.
        childFragmentManager.beginTransaction()
            .replace(R.id.content, AiAdvisorFragment.newInstance())
            .addToBackStack(null)
            .commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAiAdvisorTabBinding.inflate(inflater, container, false)
        // Only on first creation; after a restore the child fragment manager already brings back
        // the shown page, and a fresh query would replace it.
        if (savedInstanceState == null) {
            showInitialPage()
        }
        return vb.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
