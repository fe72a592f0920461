/*
 * Lets the user edit the current device's nickname. onCreateView prefills the field and attaches a
 * watcher that toggles the hint and the toolbar save item. onViewCreated inflates the menu whose
 * save item triggers saveNickName. Saving trims the text, stores it on the engine's current
 * device, persists the router list and leaves the screen. Back presses, including those caught
 * while the keyboard is open, go through navigateBack. That method first only drops focus and
 * hides the keyboard, so a second back is needed to leave.
 */
package com.teltario.aihome.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.KeyPreImeEditText;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;

public class NickNameFragment extends ToolbarFragment implements View.OnClickListener, KeyPreImeEditText.BackKeyPressedCallback
{
    private KeyPreImeEditText nickNameEdit;
    private ImageView clearButton;
    private TextView hintText;

    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
            // The toolbar menu is inflated in onViewCreated; the initial setText happens before
            // this watcher is attached, so the watcher first runs on a user edit.
            MenuItem saveMenu = toolbar.getMenu().findItem(R.id.save);

            // Only empty text disables saving. Text of only spaces enables it, and saveNickName
            // trims such text to an empty string.
            if (charSequence.length() == 0)
            {
                hintText.setVisibility(View.VISIBLE);
                saveMenu.setEnabled(false);
            }
            else
            {
                hintText.setVisibility(View.GONE);
                saveMenu.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings_tools_nickname, parentView, false);

        ASDevice currentDevice = AiHomeEngine.getInstance().currentDevice;

        nickNameEdit = view.findViewById(R.id.nickName_text);

        String originalDisplayName = ASProductDatabase.getDisplayName(currentDevice.productId, currentDevice.modelVariant);

        String realNickName = "";
        // If the nickname is empty or equals the product ID, show the original display name instead.
        if ((currentDevice.nickname.length() > 0) && !currentDevice.nickname.equalsIgnoreCase(currentDevice.productId))
            realNickName = currentDevice.nickname;
        else
            realNickName = originalDisplayName;

        nickNameEdit.setText(realNickName);
        nickNameEdit.addTextChangedListener(textWatcher);
        nickNameEdit.setBackKeyCallback(this);

        hintText = view.findViewById(R.id.nickNameHint_text);

        clearButton = view.findViewById(R.id.clear_button);
        clearButton.setOnClickListener(this);
        // The clear button's accessibility description uses the confirm_no string.
        clearButton.setContentDescription(getString(R.string.confirm_no));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setTitle(getString(R.string.str_nickname));
        toolbar.inflateMenu(R.menu.toolbar_menu_simple);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                int id = item.getItemId();
                if (id == R.id.save) {

                    saveNickName();
                }

                // Returning false leaves the click reported as not consumed, even after saving.
                return false;
            }
        });
    }

    public static NickNameFragment newInstance() {
        return new NickNameFragment();
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nickNameEdit.getWindowToken(), 0);
    }

    private void showKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 1 is SHOW_IMPLICIT.
        imm.showSoftInput(nickNameEdit, 1);
    }

    private void saveNickName()
    {
        // Focus is cleared before navigateBack, so that call leaves the screen instead of stopping
        // at its focus branch.
        if (nickNameEdit.hasFocus())
        {
            nickNameEdit.clearFocus();
            hideKeyboard();
        }

        ASDevice currentDevice = AiHomeEngine.getInstance().currentDevice;

        String nickNameText = nickNameEdit.getText().toString();
        nickNameText = nickNameText.trim();
        // The trimmed text, even if empty, replaces the nickname on the engine's current device,
        // and saveRouterList is then called to persist the router list.
        currentDevice.nickname = nickNameText;

        AiHomeEngine.getInstance().saveRouterList();

        navigateBack();
    }

    @Override
    public boolean navigateBack()
    {
        // While the field has focus, back only hides the keyboard and returns false without
        // leaving.
        if (nickNameEdit.hasFocus())
        {
            hideKeyboard();
            nickNameEdit.clearFocus();

            return false;
        }
        else
        {
            return super.navigateBack();
        }
    }

    @Override
    public void onBackKeyPressed()
    {
        navigateBack();
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.clear_button)
        {
            // Clearing the text also fires the watcher, which disables the save item. The field
            // then takes focus and the keyboard is shown for a new name.
            nickNameEdit.setText("");
            hintText.setVisibility(View.VISIBLE);
            nickNameEdit.requestFocus();

            showKeyboard();
        }
    }
}
