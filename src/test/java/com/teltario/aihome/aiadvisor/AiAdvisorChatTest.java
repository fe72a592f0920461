package com.teltario.aihome.aiadvisor;

import static com.teltario.aihome.InsightCardsTest.idle;
import static com.teltario.aihome.InsightCardsTest.inTheBuild;
import static com.teltario.aihome.InsightCardsTest.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.ASAccount;
import com.teltario.host.AiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 18: the cloud AI advisor's chat, as the account page opens it (AiAdvisorActivity, model 1),
 * on the AI stand-in server: a question is sent and its answer shown; an empty one is not sent.
 * The screens are named, so that the test compiles (and is skipped) while they are left out.
 */
@RunWith(RobolectricTestRunner.class)
public class AiAdvisorChatTest {

    @Test
    public void aQuestionIsAnsweredAndAnEmptyOneIsNotSent() throws Exception {
        Class<? extends Activity> advisor = inTheBuild("com.teltario.aihome.aiadvisor.AiAdvisorActivity").asSubclass(Activity.class);
        inTheBuild("com.teltario.aihome.aiadvisor.AiAdvisorFragment");
        Context context = RuntimeEnvironment.getApplication();
        AiServer ai = AiServer.start();
        ai.pointAppAt(context);
        AiHomeEngine.getInstance().account = new ASAccount();
        int asked = ai.questions.size();

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(advisor, new Intent(context, advisor).putExtra("model", 1)).setup();
        Activity activity = controller.get();
        EditText input = activity.findViewById(R.id.input_text);
        input.setText("How is my Wi-Fi?");
        activity.findViewById(R.id.back_button).performClick();

        RecyclerView list = activity.findViewById(R.id.message_list);
        // the answer, then the text of the router function it names (Wi-Fi settings)
        waitUntil(() -> texts(list).stream().anyMatch(text -> text.startsWith("You asked about: How is my Wi-Fi.")));
        assertEquals(asked + 1, ai.questions.size());
        assertEquals("How is my Wi-Fi?", ai.questions.get(asked));

        input.setText("");
        activity.findViewById(R.id.back_button).performClick();
        idle();
        Thread.sleep(200);
        idle();
        assertEquals(asked + 1, ai.questions.size());
        controller.destroy();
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
