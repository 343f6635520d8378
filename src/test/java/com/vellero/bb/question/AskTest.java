/*
 * Robolectric test of asking a question through the three-step wizard. It covers each step's
 * checks, the draft kept when going back and shown on the drafts screen, and submitting to the
 * server, then editing the same question from its detail screen. Each screen a step starts is
 * taken with next from the screen before it. The helpers wait for the field list to lay out,
 * submit step 3 and wait for it to close, and read the question back as one
 * title|description|field ids string to compare.
 */
package com.vellero.bb.question;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.vellero.bb.R;
import com.vellero.bb.model.Domain;
import com.vellero.bb.model.Member;
import com.vellero.bb.ui.activity.mine.DraftsActivity;
import com.vellero.bb.ui.activity.question.AddQuestion1Activity;
import com.vellero.bb.ui.activity.question.AddQuestion2Activity;
import com.vellero.bb.ui.activity.question.AddQuestion3Activity;
import com.vellero.bb.ui.activity.question.QuestionDetailActivity;
import com.vellero.bb.util.QuestionDraftsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.vellero.bb.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AskTest {

    @Test
    public void askThroughThreeStepsKeepDraftThenEdit() throws Exception {
        Member me = signIn(ZHANG_SAN);
        // The nanosecond suffix keeps the title unique among questions asked by the same member in
        // other runs.
        String title = "ask" + System.nanoTime();

        // step 1: a title of 1 to 40 characters
        AddQuestion1Activity step1 = open(AddQuestion1Activity.class);
        clickTitleRight(step1);
        assertEquals(step1.getString(R.string.invalid_question_title_emp_tip), toast());
        // An array of 41 zero chars with each zero replaced gives 41 copies of one character, one
        // over the 40 allowed.
        type(step1, R.id.et_addquestion1_title, new String(new char[41]).replace('\0', '问'));
        clickTitleRight(step1);
        assertEquals(step1.getString(R.string.invalid_question_title_tip), toast());
        type(step1, R.id.et_addquestion1_title, title);
        clickTitleRight(step1);

        // step 2: the optional description
        AddQuestion2Activity step2 = next(step1, AddQuestion2Activity.class);
        assertEquals(title, text(step2, R.id.tv_addquestion2_title));
        type(step2, R.id.et_addquestion2_desc, "问题描述");
        clickTitleRight(step2);

        // step 3: one to three fields
        AddQuestion3Activity step3 = next(step2, AddQuestion3Activity.class);
        // With no field chosen, moving on is refused with a toast.
        ListView fields = fields(step3);
        clickTitleRight(step3);
        assertEquals(step3.getString(R.string.invalid_question_domain_emp_tip), toast());
        // The fourth tap goes over the limit of three and is refused, leaving positions 0, 1 and 2
        // chosen.
        for (int i : new int[]{0, 1, 2, 3}) {
            fields.performItemClick(fields.getChildAt(i), i, i);
        }
        assertEquals(step3.getString(R.string.invalid_update_domain_tip), toast());
        // Tapping position 0 again unchooses it and tapping 3 adds it, so positions 1, 2 and 3 end
        // up chosen, in the order used to build chosen.
        fields.performItemClick(fields.getChildAt(0), 0, 0);
        fields.performItemClick(fields.getChildAt(3), 3, 3);
        String chosen = id(fields, 1) + "," + id(fields, 2) + "," + id(fields, 3);

        // back to step 2 and 1 keeps the draft, which the drafts screen shows
        step3.onBackPressed();
        step2 = next(step3, AddQuestion2Activity.class);
        assertEquals("问题描述", text(step2, R.id.et_addquestion2_desc));
        step2.onBackPressed();
        step1 = next(step2, AddQuestion1Activity.class);
        assertEquals(title, text(step1, R.id.et_addquestion1_title));
        DraftsActivity drafts = open(DraftsActivity.class);
        assertEquals(title, text(drafts, R.id.tv_drafts_question_title));
        assertEquals("问题描述", text(drafts, R.id.tv_drafts_question_desc));

        // forward again, the fields still chosen: submit creates the question and opens it
        clickTitleRight(step1);
        step2 = next(step1, AddQuestion2Activity.class);
        clickTitleRight(step2);
        // Passing through steps 2 and 3 without changes must keep the fields chosen earlier, which
        // the server string then proves.
        step3 = submit(next(step2, AddQuestion3Activity.class));
        QuestionDetailActivity detail = next(step3, QuestionDetailActivity.class);
        long qid = detail.getIntent().getLongExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, 0);
        assertEquals(title + "|问题描述|" + chosen, onServer(me, qid));
        // A submitted question clears the stored draft title.
        assertNull(QuestionDraftsUtil.getQuestionTitle());

        // edit from the menu: the wizard opens filled and saves with question/update
        waitFor(() -> title.equals(text(detail, R.id.tv_question_detail_title)));
        clickTitleRight(detail);
        clickInDialog(R.id.tv_edit_question);
        waitForStart(detail);
        step1 = next(detail, AddQuestion1Activity.class);
        // In edit mode step 1 shows the edit title and starts from the saved title.
        assertEquals(step1.getString(R.string.edit_question), title(step1));
        assertEquals(title, text(step1, R.id.et_addquestion1_title));
        type(step1, R.id.et_addquestion1_title, title + "改");
        clickTitleRight(step1);
        step2 = next(step1, AddQuestion2Activity.class);
        assertEquals("问题描述", text(step2, R.id.et_addquestion2_desc));
        clickTitleRight(step2);
        submit(next(step2, AddQuestion3Activity.class));
        // The same qid now holds the changed title, so editing updated the question rather than
        // creating a new one.
        assertEquals(title + "改|问题描述|" + chosen, onServer(me, qid));
    }

    /**
     * Waits for four laid-out rows because callers click through getChildAt up to position 3.
     */
    private static ListView fields(AddQuestion3Activity step3) throws Exception {
        ListView fields = (ListView) step3.findViewById(R.id.elv_domain_data);
        waitFor(() -> fields.getChildCount() >= 4);
        return fields;
    }

    /** Submits once the fields are there and waits until the step closes. */
    private static AddQuestion3Activity submit(AddQuestion3Activity step3) throws Exception {
        fields(step3);
        clickTitleRight(step3);
        waitFor(step3::isFinishing);
        return step3;
    }

    /** "title|description|field ids" of the question on the replacement. */
    private static String onServer(Member me, long qid) throws Exception {
        JsonObject q = call(me.auth, "question", "qid", String.valueOf(qid)).getAsJsonObject("question");
        StringBuilder ids = new StringBuilder();
        // Joins the field ids with commas and adds no comma before the first, keeping the server's
        // order.
        q.getAsJsonArray("field").forEach(f -> ids.append(ids.length() == 0 ? "" : ",").append(f.getAsJsonObject().get("id").getAsLong()));
        return q.get("question_content").getAsString() + "|" + q.get("question_detail").getAsString() + "|" + ids;
    }

    private static long id(ListView list, int position) {
        // Each list item is a Domain, and its id is what the server stores for a chosen field.
        return ((Domain) list.getItemAtPosition(position)).id;
    }
}
