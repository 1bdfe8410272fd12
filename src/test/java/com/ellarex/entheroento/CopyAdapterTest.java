/*
 * Drives CopyAdapter directly on the bundled data, without starting the activity. It expects reads
 * by question number, a count of 3, null past the end, and addQuestion to append the next number.
 */
package com.ellarex.entheroento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CopyAdapterTest extends AppTest {

    @Test
    public void readsTheBundledQuestionsAndStoresNewOnes() {
        CopyAdapter store = new CopyAdapter(RuntimeEnvironment.getApplication());
        assertEquals("Square", store.getQuestion(2).getAnswer());
        // createDatabase and open each return the adapter, so the calls chain.
        int count = store.createDatabase().open().getQuestionsCount();
        assertEquals(3, count);
        // With 3 questions, number 4 gives null instead of throwing.
        assertNull(store.getQuestion(count + 1));

        Question question = new Question();
        question.setQuestion("Which colour is the sky?");
        question.setQuestionImage(new byte[] {1, 2});
        question.setHint("Look up");
        question.setChoice1("Blue");
        question.setChoice2("Red");
        question.setChoice3("Green");
        question.setChoice4("Black");
        question.setAnswer("Blue");
        store.addQuestion(question);
        assertEquals("Which colour is the sky?", store.getQuestion(count + 1).getQuestion());
        // The test expects a second createDatabase to keep the added row rather than copy the
        // asset over it: the count goes from 3 to 4.
        assertEquals(count + 1, store.createDatabase().open().getQuestionsCount());
    }
}
