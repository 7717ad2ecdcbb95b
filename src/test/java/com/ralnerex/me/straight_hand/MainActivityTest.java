/*
 * Drives MainActivity through Robolectric as a player would, checking the card game's rules. Each
 * test gets a freshly built activity from start, usually fixes the deck with deal, moves cards
 * with drag, and then reads the activity's fields (deck, the _num ranks, slot views and popups) to
 * see where cards went. Cards are coded by card, toasts are read by assertToast and slot images by
 * shows, menu items run through choose and popup buttons through click by child index. Some tests
 * write ranks into fields by reflection to test isAvailable and isEmptyOrAvailable without
 * dragging.
 */
package com.ralnerex.me.straight_hand;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Suit numbers fed to card; their order fixes which block of thirteen codes each suit uses.
     */
    static final int CLUBS = 1, DIAMONDS = 2, HEARTS = 3, SPADES = 4;

    MainActivity activity;

    @Before
    public void start() {
        // setup runs the activity through create, start and resume, so the options menu exists and
        // two cards are already dealt; calling start again gives a wholly new activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The code drawCard reads: 1..13 clubs, 14..26 diamonds, 27..39 hearts, 40..52 spades. */
    static int card(int rank, int suit) {
        // For example card(9, DIAMONDS) is 13 + 9 = 22 and card(7, SPADES) is 39 + 7 = 46.
        return (suit - 1) * 13 + rank;
    }

    /** Puts the deck in a known order and deals its first two cards, as a play does. */
    void deal(Integer... cards) {
        // A mutable copy, since the activity takes cards from this list and puts cards back into
        // it.
        activity.deck = new ArrayList<>(Arrays.asList(cards));
        // After deal(a, b, c, ...) the tests expect card1 to hold a, card2 to hold b and the deck
        // to start at c.
        activity.drawCard(activity.card1);
    }

    /** A player's drag: down on the card, then move and up over the slot. */
    void drag(View card, View slot) {
        // Ten pixels in from each top-left corner, so the press and the release both fall inside
        // the views; the card is read by getX, which includes any drag translation, and the slot
        // by its layout position.
        float x = card.getX() + 10, y = card.getY() + 10;
        float toX = slot.getLeft() + 10, toY = slot.getTop() + 10;
        // Events go to the card itself at times 0, 10 and 20 ms, so the card's own touch handling
        // decides where the release lands.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * The tests use 0 for restart and 1 for quit on win_menu, and 0 for restart, 1 for cancel and
     * 2 for quit on restart_menu.
     */
    void click(View menu, int button) {
        ((ViewGroup) menu).getChildAt(button).performClick();
    }

    void choose(int menuItem) {
        // Runs the item on the options menu Robolectric kept from setup, as if it were tapped.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(menuItem, 0);
    }

    void pressBack() {
        // Both halves of the key press are sent, so the activity sees a complete back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    boolean shows(int drawable, View view) {
        // Drawables loaded from one resource share a ConstantState, so this tells which image a
        // view shows; a view with no background never matches.
        return view.getBackground() != null && view.getBackground().getConstantState()
                == activity.getDrawable(drawable).getConstantState();
    }

    void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startShowsTheTableAndDealsTwoCards() {
        assertTrue(activity.getSupportActionBar().isShowing());
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Restart", menu.findItem(R.id.restart).getTitle().toString());
        assertEquals("Help", menu.findItem(R.id.help).getTitle().toString());
        // Two of the 52 cards are out on the table.
        assertEquals(50, activity.deck.size());
        // Idles one second of main-looper time so any timed reveal of the dealt cards has run
        // before alpha is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.card1.getAlpha() > 0 && activity.card2.getAlpha() > 0);
        assertTrue(shows(R.drawable.face_down_stack, activity.card_deck));
        assertNotNull(activity.card1.getBackground());
        assertNotNull(activity.card2.getBackground());
    }

    @Test
    public void offHandTakesACardOnAnEmptySlotOnly() {
        // After the deal the deck is 3H, 7S, 2C; playing the five is expected to send the unplayed
        // nine below the two and draw the three and seven, leaving 2C, 9D.
        deal(card(5, CLUBS), card(9, DIAMONDS), card(3, HEARTS), card(7, SPADES), card(2, CLUBS));
        Object five = activity.card1.getBackground();
        drag(activity.card1, activity.off1);
        assertSame(five, activity.off1.getBackground());
        assertEquals(5, activity.off1_num);
        assertEquals(Arrays.asList(card(2, CLUBS), card(9, DIAMONDS)), activity.deck);
        assertEquals(3, activity.card1_num);
        assertEquals(activity.card1_placeholder.getX(), activity.card1.getX(), 0);

        // off1 is filled and off2 to off4 are empty, so stacking is refused and the card snaps
        // back to its placeholder.
        drag(activity.card1, activity.off1);
        assertToast("Off Hand must be filled before stacking is allowed");
        assertEquals(5, activity.off1_num);
        assertEquals(activity.card1_placeholder.getX(), activity.card1.getX(), 0);
        assertEquals(activity.card1_placeholder.getY(), activity.card1.getY(), 0);
    }

    @Test
    public void fieldTakesOnlyAStraightThatMayRunPastTheKing() {
        // The jack goes to field1, and the next card1 is the ace.
        deal(card(11, CLUBS), card(4, DIAMONDS), card(1, HEARTS), card(6, SPADES), card(8, CLUBS));
        drag(activity.card1, activity.field1);
        assertEquals(11, activity.field1_num);

        // field2, next to a jack, needs a queen, so the ace is refused.
        drag(activity.card1, activity.field2);
        assertToast("Cards in Field must form a straight");
        assertEquals(0, activity.field2_num);

        // field4 wants the rank three steps past the jack, running over the king (J Q K A), so the
        // ace fits.
        drag(activity.card1, activity.field4);
        assertEquals(1, activity.field4_num);
    }

    /** Plays a five of clubs onto first, then drops a five and a club onto then. */
    void assertClashRefused(View first, View then, String area) {
        // Once the five of clubs is played, card1 becomes the five of hearts and card2 the seven
        // of clubs: one clashes by rank, the other by suit.
        deal(card(5, CLUBS), card(9, DIAMONDS), card(5, HEARTS), card(7, CLUBS),
                card(2, SPADES), card(3, SPADES));
        drag(activity.card1, first);
        drag(activity.card1, then);
        assertToast("Invalid Move: There are fives in the " + area);
        drag(activity.card2, then);
        assertToast("Invalid Move: There are clubs in the " + area);
        // Neither refused card is left on the target slot.
        assertTrue(shows(R.drawable.empty, then));
    }

    @Test
    public void aRankOrSuitOfTheOtherAreaIsRefusedEitherWay() {
        assertClashRefused(activity.field1, activity.off1, "Field");
        // A new activity, so the second check starts from an empty table.
        start();
        assertClashRefused(activity.off1, activity.field1, "Off Hand");
    }

    @Test
    public void holdKeepsACardUntilItIsPlayedOnce() {
        deal(card(5, CLUBS), card(9, DIAMONDS), card(3, HEARTS), card(7, SPADES));
        Object nine = activity.card2.getBackground();
        // Putting the nine in hold sends the five back and draws the three and seven, leaving only
        // the five in the deck.
        drag(activity.card2, activity.hold);
        assertSame(nine, activity.hold.getBackground());
        assertEquals(9, activity.hold_num);
        assertEquals(Arrays.asList(card(5, CLUBS)), activity.deck);

        // A filled hold refuses a second card.
        drag(activity.card1, activity.hold);
        assertEquals(9, activity.hold_num);

        // From the expected deck and ranks, playing from hold returns both shown cards under the
        // five and then draws the five and three.
        drag(activity.hold, activity.off1);
        assertEquals(9, activity.off1_num);
        assertEquals(View.GONE, activity.hold.getVisibility());
        assertEquals(Arrays.asList(card(7, SPADES)), activity.deck);
        assertEquals(5, activity.card1_num);
        assertEquals(3, activity.card2_num);
    }

    @Test
    public void runningOutShowsOneCardThenNoneThenEmptyPlaces() {
        // Each play returns card2 and draws two, so the deck goes from two cards to one to none.
        deal(card(5, CLUBS), card(9, DIAMONDS), card(3, HEARTS), card(7, SPADES));
        assertTrue(shows(R.drawable.face_down_stack, activity.card_deck));

        drag(activity.card1, activity.off1);
        assertTrue(shows(R.drawable.face_down, activity.card_deck));

        drag(activity.card1, activity.off2);
        assertNull(activity.card_deck.getBackground());
        assertTrue(activity.deck.isEmpty());

        // With only one card left to show, it appears as card2 and card1 is hidden.
        drag(activity.card1, activity.off3);
        assertEquals(View.GONE, activity.card1.getVisibility());
        assertEquals(View.VISIBLE, activity.card2.getVisibility());
    }

    /** Plays A to 5 of mixed suits onto field1..field5, each from card1. */
    void playAStraight() {
        // Each nine or ten sits in card2 and goes back on every play, so card1 is always the next
        // rank of the straight.
        deal(card(1, CLUBS), card(9, DIAMONDS), card(2, DIAMONDS), card(9, HEARTS),
                card(3, HEARTS), card(9, SPADES), card(4, SPADES), card(10, CLUBS),
                card(5, CLUBS), card(10, DIAMONDS));
        for (View field : new View[]{activity.field1, activity.field2, activity.field3,
                activity.field4, activity.field5}) {
            drag(activity.card1, field);
        }
    }

    @Test
    public void theFifthFieldCardWinsAndTheWinMenuRestartsOrQuits() {
        playAStraight();
        assertEquals(View.VISIBLE, activity.win_menu.getVisibility());
        assertEquals(View.GONE, activity.hold.getVisibility());

        // Restart hides the win menu, brings hold back, clears the field and redeals.
        click(activity.win_menu, 0);
        assertEquals(View.GONE, activity.win_menu.getVisibility());
        assertEquals(View.VISIBLE, activity.hold.getVisibility());
        assertTrue(shows(R.drawable.empty, activity.field5));
        assertEquals(50, activity.deck.size());

        playAStraight();
        // Quit ends the activity.
        click(activity.win_menu, 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restartPopupCancelsRestartsOrQuits() {
        deal(card(5, CLUBS), card(9, DIAMONDS), card(3, HEARTS), card(7, SPADES));
        drag(activity.card1, activity.off1);
        // off1 and hold now hold cards, so the restart can be seen clearing them.
        drag(activity.card2, activity.hold);

        choose(R.id.restart);
        assertEquals(View.VISIBLE, activity.restart_menu.getVisibility());
        // While the popup shows, hold takes no input.
        assertFalse(activity.hold.isEnabled());
        click(activity.restart_menu, 1);
        assertEquals(View.GONE, activity.restart_menu.getVisibility());
        assertTrue(activity.hold.isEnabled());

        choose(R.id.restart);
        // Restart empties every slot and deals again.
        click(activity.restart_menu, 0);
        assertEquals(View.GONE, activity.restart_menu.getVisibility());
        assertTrue(shows(R.drawable.empty, activity.off1));
        assertTrue(shows(R.drawable.hold, activity.hold));
        assertTrue(shows(R.drawable.face_down_stack, activity.card_deck));
        assertEquals(0, activity.off1_num + activity.hold_num);
        assertEquals(50, activity.deck.size());

        choose(R.id.restart);
        click(activity.restart_menu, 2);
        assertTrue(activity.isFinishing());
    }

    /**
     * Reopening help must put its scroll back at the top, even after it was scrolled and then
     * closed.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // lays the rules out as long as on a phone
    public void helpTogglesTheRulesOpenedAtTheTop() {
        choose(R.id.help);
        assertEquals(View.VISIBLE, activity.help_screen.getVisibility());
        // Lets layout run so the help screen has content to scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.help_screen.scrollTo(0, 300);
        assertEquals(300, activity.help_screen.getScrollY());
        choose(R.id.help);
        assertEquals(View.GONE, activity.help_screen.getVisibility());
        choose(R.id.help);
        assertEquals(0, activity.help_screen.getScrollY());
        String rules = ((TextView) ((ViewGroup) activity.help_screen).getChildAt(0))
                .getText().toString();
        // The rules name the straight that runs past the king.
        assertTrue(rules.contains("J Q K A 2"));
    }

    @Test
    public void backClosesHelpThenTheRestartPopupThenLeavesTheGameRunning() {
        // Back closes one open layer per press, topmost first.
        deal(card(5, CLUBS), card(9, DIAMONDS), card(3, HEARTS), card(7, SPADES));
        drag(activity.card2, activity.hold);
        choose(R.id.help);
        pressBack();
        assertEquals(View.GONE, activity.help_screen.getVisibility());

        choose(R.id.restart);
        pressBack();
        assertEquals(View.GONE, activity.restart_menu.getVisibility());
        // Play still works after back has closed the popup.
        drag(activity.hold, activity.off1);
        assertEquals(9, activity.off1_num);

        // With nothing open, back does not end the activity.
        pressBack();
        assertFalse(activity.isFinishing());
    }

    void set(String slot, int rank) throws ReflectiveOperationException {
        // Writes the rank into the field named slot plus _num; for example, set("off3", 6) sets
        // off3_num, and 0 marks the slot empty.
        MainActivity.class.getDeclaredField(slot + "_num").setInt(activity, rank);
    }

    @Test
    public void eachFieldSlotKeepsTheStraightWithEveryFilledSlot() throws Exception {
        View[] field = {activity.field1, activity.field2, activity.field3, activity.field4,
                activity.field5};
        // One straight, running past the king, across the five slots.
        int[] straight = {11, 12, 13, 1, 2};
        for (int i = 0; i < 5; i++) {
            // With every slot empty, any rank fits any field slot.
            assertTrue(activity.isAvailable(field[i], 7));
            for (int j = 0; j < 5; j++) {
                set("field" + (j + 1), straight[j]);
                // Slot i takes its own straight rank when some other slot is filled, and is
                // refused only when it is the filled slot.
                assertEquals(i != j, activity.isAvailable(field[i], straight[i]));
                // One rank too high is always refused; for i = 2 that is 13 % 13 + 1 = 1, an ace
                // where the king belongs.
                assertFalse(activity.isAvailable(field[i], straight[i] % 13 + 1));
                set("field" + (j + 1), 0);
            }
        }
        // No drag happens here, so this toast comes from isAvailable itself.
        assertToast("Cards in Field must form a straight");
    }

    @Test
    public void offHandStacksOnlyOnceAllFourAreFilled() throws Exception {
        View[] off = {activity.off1, activity.off2, activity.off3, activity.off4};
        for (int k = 0; k < 4; k++) {
            for (int s = 1; s <= 4; s++) set("off" + s, 6);
            // With all four slots filled, stacking on off[k] is allowed.
            assertTrue(activity.isEmptyOrAvailable(off[k]));
            set("off" + ((k + 1) % 4 + 1), 0);
            // Another slot has been emptied (for k = 3, (4 % 4) + 1 clears off1), so the filled
            // slot is refused.
            assertFalse(activity.isEmptyOrAvailable(off[k]));
            set("off" + (k + 1), 0);
            // An empty slot is always open.
            assertTrue(activity.isEmptyOrAvailable(off[k]));
        }
    }

    @Test
    public void menusAndHelpDoNotOpenOverEachOther() {
        // While help is open, restart is ignored.
        choose(R.id.help);
        choose(R.id.restart);
        assertEquals(View.GONE, activity.restart_menu.getVisibility());
        choose(R.id.help);

        // While the restart popup is open, help is ignored; button 1 then cancels the popup.
        choose(R.id.restart);
        choose(R.id.help);
        assertEquals(View.GONE, activity.help_screen.getVisibility());
        click(activity.restart_menu, 1);

        // While the win menu shows, neither help nor restart opens.
        playAStraight();
        choose(R.id.help);
        choose(R.id.restart);
        assertEquals(View.GONE, activity.help_screen.getVisibility());
        assertEquals(View.GONE, activity.restart_menu.getVisibility());
    }
}
