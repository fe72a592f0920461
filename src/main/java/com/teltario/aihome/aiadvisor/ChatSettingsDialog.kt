/*
 * Shows a bottom sheet whose Compose content holds one switch for the chat-as-context setting,
 * stored as the boolean "chat_as_context_enabled" in the "MainActivity" preferences.
 * onCreateDialog makes the sheet open fully expanded, and onCreateView builds the Compose tree.
 * The switch handler updates the on-screen state, saves it and, when the switch is turned off,
 * runs the callback given to setDismissCallback. The callback lives only in this instance, so it
 * must be set again on any new instance created for the fragment.
 */
package com.teltario.aihome.aiadvisor

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.teltario.aihome.R
import com.teltario.aihome.ui.theme.AsusComposeTheme
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet with the chat settings, rendered with Compose.
 */
class ChatSettingsDialog : BottomSheetDialogFragment() {
    /**
     * Runs only when the switch is turned off, not on every closing of the sheet; null means
     * nothing runs.
     */
    private var dismissCallback: Runnable? = null

    /**
     * Created on first use, which happens during composition after the fragment is attached;
     * requireContext would throw before that.
     */
    private val preferences by lazy { createPreferences() }

    fun setDismissCallback(callback: Runnable?) {
        dismissCallback = callback
    }

    private fun readChatAsContext(): Boolean {
        return preferences.getBoolean("chat_as_context_enabled", false)
    }

    companion object {
        fun create(): ChatSettingsDialog {
            return ChatSettingsDialog()
        }
    }

    /**
     * The show listener passes the dialog itself, so the cast holds. If the sheet container is not
     * found, the call does nothing. Otherwise the sheet opens at full height rather than in its
     * collapsed state.
     */
    private fun expandBottomSheet(dialogInterface: DialogInterface) {
        (dialogInterface as BottomSheetDialog)
            .findViewById<FrameLayout?>(R.id.design_bottom_sheet)
            ?.let { sheet -> BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED) }
    }

    private fun createPreferences(): SharedPreferences {
        // Opens the same "MainActivity" file that AppSettingsFragment reads for the theme and PIN
        // lock.
        return requireContext().applicationContext.getSharedPreferences(
            "MainActivity",
            Context.MODE_PRIVATE
        )
    }

    private fun writeChatAsContext(enabled: Boolean) {
        preferences.edit().putBoolean("chat_as_context_enabled", enabled).apply()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener { expandBottomSheet(it) }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, so it
            // follows the fragment's view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AsusComposeTheme {
                    // Reads the stored flag once when this composition starts; later changes come
                    // only from the handler below.
                    val checked = remember { mutableStateOf(readChatAsContext()) }
                    // Keyed on the fragment, so the same lambda is kept across recompositions.
                    val onCheckedChange = remember<(Boolean) -> Unit>(this@ChatSettingsDialog) {
                        { newValue: Boolean ->
                            checked.value = newValue
                            writeChatAsContext(newValue)
                            // Turning the switch on only saves the value; turning it off also runs
                            // the callback, after the value is already stored.
                            if (!newValue) {
                                dismissCallback?.run()
                            }
                        }
                    }
                    ChatSettingsContent(
                        chatAsContextSearchEnabled = checked.value,
                        onChatAsContextSearchCheckedChange = onCheckedChange
                    )
                }
            }
        }
    }
}
