/*
 * Tests a SubAndAdd built in code: one plus tap gives 2, typing 11 digits leaves the value at 2,
 * the next tap gives 3, and the listener's last report is 3.
 */
package com.seldavik.toolkit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.seldavik.admin.xjg.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubAndAddTest {

    @Test
    public void aStepperMadeInCodeStepsAndKeepsItsCountWhenTooManyDigitsAreTyped() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SubAndAdd stepper = new SubAndAdd(a);
        List<Integer> told = new ArrayList<>();
        stepper.setOnNumChangeListener((v, num) -> told.add(num));

        stepper.findViewById(R.id.btn_jia).performClick();
        assertEquals("2", stepper.getValue());
        ((EditText) stepper.findViewById(R.id.et_num)).setText("12345678901");
        assertEquals("2", stepper.getValue());
        stepper.findViewById(R.id.btn_jia).performClick();
        assertEquals("3", stepper.getValue());
        assertEquals(3, (int) told.get(told.size() - 1));
    }
}
