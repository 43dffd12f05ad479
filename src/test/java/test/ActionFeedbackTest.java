/*
 * Checks that ActionFeedback.toPerceptString turns each feedback into the expected percept
 * strings, pairing the two arrays by index; main runs the class through JUnitCore.
 */
package test;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.JUnitCore;

import rover.ActionFeedback;

public class ActionFeedbackTest {

    ActionFeedback[] actionFeedbacks;
    String[][] expectedPerceptStrings;

    public static void main(String[] args) {
        JUnitCore.main("test.ActionFeedbackTest");
    }

    @Before
    public void setUp(){
        // The scan feedback's eight values, with the trailing 2, should yield two resource_found
        // percepts of four values each; the invalid action adds its cause in lower case.
        actionFeedbacks = new ActionFeedback[]{
                new ActionFeedback("move", ActionFeedback.ActionOutcome.ACTION_COMPLETED,null,null),
                new ActionFeedback("scan", ActionFeedback.ActionOutcome.RESOURCE_FOUND,null,new String[]{"4","3","2","1","0","0","0","0"},2),
                new ActionFeedback("run", ActionFeedback.ActionOutcome.INVALID_ACTION, ActionFeedback.InvalidityCause.UNPERMITTED,null),
        };
        expectedPerceptStrings = new String[][]{
                {"action_completed(move)"},
                {"resource_found(4,3,2,1)","resource_found(0,0,0,0)"},
                {"invalid_action(run,unpermitted)"},
        };
    }

    @Test
    public void testToPerceptString() {
        // expectedPerceptStrings needs at least as many rows as actionFeedbacks.
        for (int i=0; i<actionFeedbacks.length; i++){
            Assert.assertArrayEquals(actionFeedbacks[i].toPerceptString(),expectedPerceptStrings[i]);
        }
    }
}
