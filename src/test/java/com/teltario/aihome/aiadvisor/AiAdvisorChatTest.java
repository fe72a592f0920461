package com.teltario.aihome.aiadvisor;

import static com.teltario.aihome.InsightCardsTest.idle;
import static com.teltario.aihome.InsightCardsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.device.led.LedTest;
import com.teltario.aihome.insight.AiAdvisorIntroFragment;
import com.teltario.aihome.insight.AiAdvisorTabFragment;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.AiServer;
import com.teltario.host.ShadowDUTUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud AI advisor's chat in MainActivity's AI insights tab (its AI Advisor sub-tab),
 * on the AI stand-in server: a signed-in account not yet a member is linked from the intro page,
 * then a question is sent and its answer shown; an empty one is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class AiAdvisorChatTest {

    @Before
    @After
    public void fresh() {
        ShadowDUTUtil.reset();
        AiHomeEngine.getInstance().currentDevice = null;
        AiHomeEngine.getInstance().devices.clear();
        AiHomeEngine.getInstance().account = new ASAccount();
    }

    @Test
    public void aQuestionIsAnsweredAndAnEmptyOneIsNotSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AiServer ai = AiServer.start();
        AiServer.pointAppAt(context);
        // the engine, the router session and the cloud account as the launch flow left them
        AiHomeEngine.getInstance().powerOn(context);
        ASDevice device = LedTest.signedIn();
        AiHomeEngine.getInstance().devices.add(device);
        // (a new cloud account each run: the AI server keeps its members)
        ASAccount account = new ASAccount();
        account.cusId = "cus-" + System.nanoTime();
        account.userTicket = "ticket";
        AiHomeEngine.getInstance().account = account;
        int asked = ai.questions.size();

        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.main_tab_insight).performClick();
        idle();
        // the AI Advisor sub-tab: the intro, its link page, then the chat once the account is a member
        waitUntil(() -> page(activity) instanceof AiAdvisorIntroFragment && page(activity).getView() != null);
        page(activity).getView().findViewById(R.id.button).performClick();
        idle();
        waitUntil(() -> page(activity) instanceof AsusAccountLinkContentFragment && page(activity).getView() != null);
        page(activity).getView().findViewById(R.id.button).performClick();
        waitUntil(() -> page(activity) instanceof AiAdvisorFragment && page(activity).getView() != null);

        View chat = page(activity).getView();
        // no empty bar of its own: its Clear item is on the app's toolbar
        assertEquals(View.GONE, chat.findViewById(R.id.toolbar).getVisibility());
        assertNotNull(((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.clear));
        EditText input = chat.findViewById(R.id.input_text);
        input.setText("How is my Wi-Fi?");
        chat.findViewById(R.id.back_button).performClick();
        RecyclerView list = chat.findViewById(R.id.message_list);
        // the answer, then the text of the router function it names (Wi-Fi settings)
        waitUntil(() -> texts(list).stream().anyMatch(text -> text.startsWith("You asked about: How is my Wi-Fi.")));
        assertEquals(asked + 1, ai.questions.size());
        assertEquals("How is my Wi-Fi?", ai.questions.get(asked));

        input.setText("");
        chat.findViewById(R.id.back_button).performClick();
        idle();
        Thread.sleep(200);
        idle();
        assertEquals(asked + 1, ai.questions.size());
        controller.destroy();
    }

    /** The page the AI Advisor sub-tab shows (null before the tab is there). */
    private static Fragment page(MainActivity activity) {
        Fragment insight = activity.getSupportFragmentManager().findFragmentByTag("AiInsightFragment");
        if (insight == null || !insight.isAdded()) {
            return null;
        }
        for (Fragment child : insight.getChildFragmentManager().getFragments()) {
            if (child instanceof AiAdvisorTabFragment && child.isAdded()) {
                return child.getChildFragmentManager().findFragmentById(R.id.content);
            }
        }
        return null;
    }

    /** The texts the list shows. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
