/*
 * Drives the AskAlienFragment flow with Robolectric, using the data file's questions. An answered
 * question opens either the claim screen or, once its id is stored as paid, the answer. The
 * question form enforces its 15 to 500 character rule and adds the submitted question to the list.
 * The claim screen starts a purchase, which a cancelled result must leave unpaid. The questions
 * tab screen is checked as well. Each test starts from the state AppTestSupport clears before it.
 */
package com.renmevan.gav5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renmevan.gav5.ejb.beans.QuestionsDTO;
import com.renmevan.gav5.fragments.AskAlienFragment;
import com.renmevan.news.prefs.PrefKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AskAlienTest extends AppTestSupport {

    /** The user's questions: those of the data file first, then those asked here. */
    private static ListView questions(MainActivity main) {
        // Each call shows a new AskAlienFragment. Waiting for two rows ensures the data file's
        // answered and pending questions, at positions 0 and 1, are both present before a test
        // clicks them.
        ListView list = show(main, new AskAlienFragment()).getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        return list;
    }

    @Test
    public void answeredQuestionOpensItsAnswerWhenPaidElseTheClaimScreen() {
        MainActivity main = startMain();
        ListView list = questions(main);
        // performItemClick takes the list itself as the clicked view. Position 1 is the pending
        // question, and clicking it must start nothing.
        list.performItemClick(list, 1, 1);
        assertNull("a pending question does not open", shadowOf(main).getNextStartedActivity());

        // Position 0 is answered but not yet paid, so it opens the claim screen with the question
        // id, price and store SKU as extras.
        list.performItemClick(list, 0, 0);
        Intent claim = shadowOf(main).getNextStartedActivity();
        assertEquals(QuestionTabContentAnsweredActivityExp.class.getName(), claim.getComponent().getClassName());
        assertEquals(7, claim.getLongExtra("questionId", 0));
        assertEquals("1.99", claim.getStringExtra("amount"));
        assertEquals("answer_7", claim.getStringExtra("sku"));

        // Paid questions are kept as a string set of ids, so storing "7" marks this question as
        // paid and the next click opens the answer instead.
        prefs().edit().putStringSet(PrefKey.PAID_QUESTION_ID.getKey(), Collections.singleton("7")).commit();
        list.performItemClick(list, 0, 0);
        Intent answer = shadowOf(main).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        // Building AnswerActivity from the started intent shows the answer text as the first child
        // of the content view.
        Activity shown = Robolectric.buildActivity(AnswerActivity.class, answer).setup().get();
        assertEquals("Change the admin password, update the firmware and turn off WPS.",
                ((TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    @Test
    public void askOpensTheFormWhichTakesFifteenToFiveHundredCharacters() {
        MainActivity main = startMain();
        AskAlienFragment ask = show(main, new AskAlienFragment());
        ask.getView().findViewById(R.id.askAlienBtn).performClick();
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(QuestionFormActivity.class.getName(), form.getComponent().getClassName());

        QuestionFormActivity activity = Robolectric.buildActivity(QuestionFormActivity.class, form).setup().get();
        EditText input = activity.findViewById(R.id.questionET);
        // "Too short?" has 10 characters, below the 15 minimum, so submitting only shows the
        // length toast.
        input.setText("Too short?");
        activity.findViewById(R.id.submitQuestion).performClick();
        assertEquals("Question should 15 to 500 characters long", ShadowToast.getTextOfLatestToast());

        // This question has 50 characters, within range, so submitting finishes the form and
        // clears the input.
        input.setText("Is a hardware key safer than an authenticator app?");
        activity.findViewById(R.id.submitQuestion).performClick();
        waitFor(activity::isFinishing);
        assertEquals("", input.getText().toString());
        // A newly shown list must hold the asked question as its last item.
        ListView list = questions(main);
        QuestionsDTO asked = (QuestionsDTO) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        assertEquals("Is a hardware key safer than an authenticator app?", asked.getQuestion());
    }

    @Test
    public void claimScreenShowsTheAmountAndTheStoreNeverCompletesThePurchase() {
        // Registers a billing service for the Play store bind, so the claim screen can reach a
        // store.
        installPlayBilling();
        Intent claim = new Intent().putExtra("questionId", 7L).putExtra("question", "How?")
                .putExtra("amount", "1.99").putExtra("sku", "answer_7");
        QuestionTabContentAnsweredActivityExp screen =
                Robolectric.buildActivity(QuestionTabContentAnsweredActivityExp.class, claim).setup().get();
        // Idling the main looper delivers the pending service connection before the button is
        // used.
        idleMain();
        Button button = screen.findViewById(R.id.claimAns);
        // The button label is built from the amount extra.
        assertEquals("Claim Answer for $1.99", button.getText().toString());
        button.performClick();
        ShadowActivity.IntentForResult purchase = shadowOf(screen).getNextStartedActivityForResult();
        // The purchase is started for a result with request code 10001 and the question's SKU.
        assertEquals(10001, purchase.requestCode);
        assertEquals("answer_7", purchase.intent.getStringExtra("sku"));
        // A cancelled result must leave the paid-id set unstored and keep the screen open.
        shadowOf(screen).receiveResult(purchase.intent, Activity.RESULT_CANCELED, new Intent());
        idleMain();
        assertNull(prefs().getStringSet(PrefKey.PAID_QUESTION_ID.getKey(), null));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void questionsInTabsShowTheAnsweredAndThePendingScreens() {
        // The activity needs no extras. It opens on the Answered tab, and the two tab contents are
        // checked through the intents they would launch, without starting them.
        ListQuestionsActivity activity = Robolectric.buildActivity(ListQuestionsActivity.class).setup().get();
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        assertEquals("Answered Questions", tabs.getCurrentTabTag());
        assertEquals(AnswerActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("Answered Questions"))
                .getContentAsIntent().getComponent().getClassName());
        assertEquals(QuestionFormActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("Pending Questions"))
                .getContentAsIntent().getComponent().getClassName());
    }
}
