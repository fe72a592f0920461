/*
 * Shows a static intro view whose single button puts the account-link content fragment in place of
 * the current one in the parent fragment manager's R.id.content container. The view binding is
 * held only between onCreateView and onDestroyView.
 */
package com.teltario.aihome.insight

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.teltario.aihome.R
import com.teltario.aihome.aiadvisor.AsusAccountLinkContentFragment
import com.teltario.aihome.databinding.FragmentAiAdvisorIntroBinding

/**
 * Static intro page that prompts the user to link their ASUS account.
 * Shown inside [AiAdvisorTabFragment] when no VIP bound info is returned.
 */
class AiAdvisorIntroFragment : Fragment() {

    private var binding: FragmentAiAdvisorIntroBinding? = null
    /**
     * Throws if read while no view exists, so only use it between onCreateView and onDestroyView.
     */
    private val vb get() = binding!!

    fun showAccountLink() {
        parentFragmentManager.beginTransaction()
            .replace(R.id.content, AsusAccountLinkContentFragment.newInstance())
            .addToBackStack(null)
            .commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAiAdvisorIntroBinding.inflate(inflater, container, false)
        vb.button.setOnClickListener { showAccountLink() }
        return vb.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy while the fragment instance itself may be kept.
        binding = null
    }
}
