package com.ralnerex.me.straight_hand;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheTableAndDealsTwoCards() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Restart", menu.findItem(R.id.restart).getTitle().toString());
        assertEquals("Help", menu.findItem(R.id.help).getTitle().toString());
        assertEquals(50, activity.deck.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(activity.card1.getBackground());
        assertTrue(activity.card1.getAlpha() > 0);
    }
}
