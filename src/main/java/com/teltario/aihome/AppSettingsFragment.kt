/*
 * Builds the settings list screen by inflating one layout and filling four existing rows: theme,
 * PIN lock, language and keep-screen-awake. Each row gets a title, a subtitle taken from stored
 * values, and a click action. Theme and PIN lock read the "MainActivity" preferences, language
 * reads the "settings" preferences, and keep-screen-awake reads and writes through the
 * AiHomeEngine singleton. Three rows open another fragment through AppUtil.showFragment, while the
 * switch row acts in place. Subtitles are computed once, when onViewCreated binds the rows, so
 * they change only when the view is created again.
 */
package com.teltario.aihome

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Switch
import android.widget.TextView
import com.teltario.aihome.settings.LangSettingFragment
import com.teltario.aihome.settings.PinCodeFragment
import com.teltario.aihome.util.AppUtil
import com.teltario.engine.AiHomeEngine

/**
 * Root list screen for UI-level AiHome settings.
 */
class AppSettingsFragment : ToolbarFragment() {

    companion object {
        @JvmStatic
        fun create(): AppSettingsFragment {
            return AppSettingsFragment()
        }
    }

    /**
     * Maps a stored theme number to its label. For example, 4 gives the theme_dark string, while 0
     * (the default when nothing is stored) or any value outside 1 to 5 falls back to theme_system.
     */
    private fun getThemeName(theme: Int): String {
        val id = when (theme) {
            1 -> R.string.theme_light
            2 -> R.string.theme_auto
            3 -> R.string.theme_warm_light
            4 -> R.string.theme_dark
            5 -> R.string.theme_warm_dark
            else -> R.string.theme_system
        }
        return getString(id)
    }

    private fun bindPinLockRow(root: View) {
        val pinLockRow = root.requireViewById<View>(R.id.auto_backup_locate_lock_layout)
        pinLockRow.requireViewById<TextView>(R.id.title).setText(R.string.pin_lock)
        // A missing key and a null result both become an empty string, which the next line treats
        // as no PIN set.
        val storedCode = requireContext().getSharedPreferences("MainActivity", 0)
            .getString("app_pin_lock", "") ?: ""
        val subtitleRes = if (storedCode.isNotEmpty()) R.string.pin_code else R.string.disabled
        pinLockRow.requireViewById<TextView>(R.id.subtitle_text).setText(subtitleRes)
        pinLockRow.setOnClickListener {
                AppUtil.showFragment(requireActivity(), PinCodeFragment.newInstance())
        }
    }

    private fun bindKeepScreenAwakeRow(root: View) {
        val keepScreenAwakeRow = root.requireViewById<View>(R.id.pull_log_layout)
        keepScreenAwakeRow.requireViewById<TextView>(R.id.title).setText(R.string.keep_screen_awake)
        // The switch starts from the engine's in-memory value, not from a direct preference read.
        val engine = AiHomeEngine.getInstance()
        val keepScreenAwakeSwitch = keepScreenAwakeRow.requireViewById<Switch>(R.id.fw_restore_retry_switch)
        keepScreenAwakeSwitch.isChecked = engine.appKeepScreenAwake
        // A Switch has already toggled when its click listener runs, so isChecked here is the new
        // state.
        keepScreenAwakeSwitch.setOnClickListener {
            engine.appKeepScreenAwake = keepScreenAwakeSwitch.isChecked
            // The window flag takes effect on the current activity at once, separately from the
            // value saved below.
            if (engine.appKeepScreenAwake) {
                    requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                    requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            // Saves the new value under "appKeepScreenAwake" in the engine's preferences; apply
            // writes to disk asynchronously.
            engine.prefs.edit()
                .putBoolean("appKeepScreenAwake", engine.appKeepScreenAwake)
                .apply()
        }
    }

    private fun bindLanguageRow(root: View) {
        val languageRow = root.requireViewById<View>(R.id.cross_site_locate_lock_layout)
        languageRow.requireViewById<TextView>(R.id.title).text = getString(R.string.language)
        val sharedPreferences = requireActivity().getSharedPreferences(
            "settings",
            Context.MODE_PRIVATE
        )
        val languageCode = sharedPreferences.getString(LangSettingFragment.languageKey, "") ?: ""
        // A saved code that matches no entry from buildLangs leaves the subtitle empty instead of
        // showing the default label.
        val languageName = if (languageCode.isNotEmpty()) {
            LangSettingFragment.buildLangs(context).firstOrNull { it.code == languageCode }?.name ?: ""
        } else {
            getString(R.string.setting_default)
        }
        languageRow.requireViewById<TextView>(R.id.subtitle_text).text = languageName
        languageRow.setOnClickListener {
                AppUtil.showFragment(requireActivity(), LangSettingFragment.newInstance())
        }
    }

    private fun bindThemeRow(root: View) {
        val themeRow = root.requireViewById<View>(R.id.theme_locate_lock_layout)
        themeRow.requireViewById<TextView>(R.id.title).setText(R.string.theme)
        val storedTheme = requireContext().getSharedPreferences("MainActivity", 0)
            .getInt("APP_theme", 0)
        // The stored number goes through getThemeName, so unknown values show the system theme
        // label.
        themeRow.requireViewById<TextView>(R.id.subtitle_text).text = getThemeName(storedTheme)
        themeRow.setOnClickListener {
                AppUtil.showFragment(requireActivity(), ThemeFragment.newInstance())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_app_settings, container, false)
    }

    /**
     * The four bind calls each touch a separate row and can run in any order. Each throws from
     * requireViewById if its row id is missing from the inflated layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setTitle(getString(R.string.settings))
        bindThemeRow(view)
        bindPinLockRow(view)
        bindLanguageRow(view)
        bindKeepScreenAwakeRow(view)
    }
}
