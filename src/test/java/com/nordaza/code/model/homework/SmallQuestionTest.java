/*
 * Plain JUnit tests, without the Android runner, of the answer checks: SmallQuestion's exact-match
 * rule for what a hand-in sends as right, its colouring rule, its three-way true/false result, and
 * SmallAnswerType4's multi-select check when nothing was chosen.
 */
package com.nordaza.code.model.homework;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The answer rules: what a hand-in sends as right, what the report and the sheet colour. */
public class SmallQuestionTest {

    /**
     * Sets only the expected answer and the user's answer, which is all these checks read.
     */
    private static SmallQuestion question(String answer, String userAnswer) {
        SmallQuestion question = new SmallQuestion();
        question.setAnswer(answer);
        question.setUseranswer(userAnswer);
        return question;
    }

    @Test
    public void rightOnlyForTheExactAnswer() {
        assertTrue(question("am,,is", "am,,is").getisRight());
        // The match is exact: "Is" against "is" fails, and so does an empty user answer.
        assertFalse(question("am,,is", "am,,Is").getisRight());
        assertFalse(question("am,,is", "").getisRight());
        // An example (no answer) is not sent as right.
        assertFalse(question("", "").getisRight());
    }

    @Test
    public void anExampleCountsAsRightWhenColoured() {
        // Unlike getisRight, an example with no answer counts as right here, so the sheet colours
        // it as right.
        assertTrue(question("", "").getIsChooseRight());
        assertTrue(question("B", "B").getIsChooseRight());
        assertFalse(question("B", "A").getIsChooseRight());
        assertFalse(question("B", "").getIsChooseRight());
    }

    @Test
    public void trueFalseTellsUnansweredFromWrong() {
        // Three results: 1 for right or an example, 0 for unanswered, -1 for a wrong answer.
        assertEquals(1, question("true", "true").getIsTFRight());
        assertEquals(1, question("", "").getIsTFRight());
        assertEquals(0, question("true", "").getIsTFRight());
        assertEquals(-1, question("true", "false").getIsTFRight());
    }

    @Test
    public void anUnansweredMultiSelectIsWrong() {
        SmallAnswerType4.UserAnswer right = new SmallAnswerType4.UserAnswer();
        right.setKey("z1");
        right.setValue("A|B");
        List<SmallAnswerType4.UserAnswer> rights = Collections.singletonList(right);
        // With no user answers against one right answer (key "z1", value "A|B"), the check returns
        // the string "0".
        assertEquals("0", SmallAnswerType4.isTrueMoreSelect(new ArrayList<SmallAnswerType4.UserAnswer>(), rights));
    }
}
