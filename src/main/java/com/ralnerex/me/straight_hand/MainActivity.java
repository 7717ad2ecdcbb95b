/*
 * Runs a one-screen solitaire card game. The player drags dealt cards into five field slots that
 * must form a consecutive run, four off-hand slots, or a single hold slot. A shuffled list of card
 * codes 1 to 52 is dealt two at a time into card1 and card2, and each code is split into a suit
 * 1-4 and a rank 1-13 kept in per-slot int fields, where rank 0 marks an empty slot. The touch
 * listener tracks one dragged card. On release, PopulateCardSlot picks the first slot under the
 * card whose rules accept it, then redrawCards returns the unplayed card to the deck while cards
 * remain and deals a new pair. Filling all five field slots shows the win menu, and restart clears
 * every slot and deals again.
 */
package com.ralnerex.me.straight_hand;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    // Variable Declarations
    View help_screen;
    /**
     * restart_menu, win_menu and help_screen are overlays; showHelpScreen and showRestartPopup
     * each open only while the other overlays are hidden.
     */
    View restart_menu;
    View win_menu;
    /**
     * Face-down stack image; animate measures every deal and return flight from its position and
     * swaps or clears its background as the deck runs down.
     */
    View card_deck;
    /**
     * Each draggable card has a placeholder view whose position the card snaps back to on release;
     * card1 and card2 also use theirs as flight targets in animate.
     */
    View card1, card1_placeholder;
    View card2, card2_placeholder;
    View hold, hold_placeholder;
    /**
     * The off-hand and field views only show a card image; what they hold lives in the matching
     * offN_ and fieldN_ suit and num fields.
     */
    View off1, off2, off3, off4;
    /**
     * Field slots are in run order: isAvailable requires each filled slot to hold the rank that
     * follows the slot before it.
     */
    View field1, field2, field3, field4, field5;

    /**
     * x and y are the latest raw touch point, and touchX and touchY are the finger's offset from
     * the card's origin taken on ACTION_DOWN, so x - touchX is where the card's origin now is.
     * Example: card at getX 100, finger down at raw 160 gives touchX 60; moving to raw 260 gives
     * 260 - 60 = 200. viewX and viewY keep the pick-up origin for ACTION_CANCEL.
     */
    int x, y, touchX, touchY, viewX, viewY;

    /**
     * Scratch result of the latest drawCard: card_val is the code 1-52, card_suit is 1-4 in the
     * clubs, diamonds, hearts, spades order used by Suit and setBackground, and card_num is the
     * rank 1-13.
     */
    int card_val;
    int card_suit;
    int card_num;

    /**
     * Values of the card shown in card1; redrawCards sets card1_val to 0 once it is played, so a
     * later hold play does not return it to the deck.
     */
    int card1_val;
    int card1_suit;
    int card1_num;

    /**
     * Same for card2; redrawCards zeroes card2_val once it is played.
     */
    int card2_val;
    int card2_suit;
    int card2_num;

    /**
     * Slot state from here down uses rank 0 for empty. Real ranks are 1-13 and suits 1-4, so the
     * zeros of empty slots never match a card in isNotInField or isNotInOffHand. hold_num stays
     * set after the held card is played, which keeps the hold closed until restart.
     */
    int hold_suit;
    int hold_num;

    int off1_suit;
    int off1_num;

    int off2_suit;
    int off2_num;

    int off3_suit;
    int off3_num;

    int off4_suit;
    int off4_num;

    int field1_suit;
    int field1_num;

    int field2_suit;
    int field2_num;

    int field3_suit;
    int field3_num;

    int field4_suit;
    int field4_num;

    int field5_suit;
    int field5_num;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL of the one card being dragged; it
     * stops a second card from being picked up meanwhile.
     */
    boolean cardSelected;

    /**
     * selectedCard is the dragged view; message is a single Toast reused for every notice.
     */
    View selectedCard;
    Toast message;

    /**
     * Remaining card codes, drawn from index 0. Returned cards are appended to the end, so they
     * come back only after every other remaining card.
     */
    ArrayList<Integer> deck;

    /**
     * Maps a rank plus an offset to the rank expected there: indexes 1-13 give themselves and
     * 14-17 wrap to 1-4, so a run may continue from king to ace. Example: field1 holding a queen
     * (12) needs field3 to be cardValues[12 + 2] = 1, an ace. The largest index used is 13 + 4 =
     * 17.
     */
    int[] cardValues = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,1,2,3,4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only binds views and listeners here; the first deal waits for onCreateOptionsMenu.
        initializeResources();
    }

    // Hide Navigation Bar
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus change: fullscreen, hidden navigation and sticky immersive
        // mode, so bars swiped into view show only briefly.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar, menu);
        // The first shuffle and deal happen here rather than in onCreate, so a game starts when
        // the options menu is created.
        shuffleDeck();
        drawCard(card1);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.restart) {
            showRestartPopup();
        } else if (item.getItemId() == R.id.help) {
            showHelpScreen();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds every view once and must run before anything else, since every other method
     * dereferences these fields. Only card1, card2 and hold get the drag listener.
     */
    @SuppressLint("ShowToast")
    void initializeResources(){
        card_deck = findViewById(R.id.card_deck);

        card1 = findViewById(R.id.card1);
        card2 = findViewById(R.id.card2);
        hold = findViewById(R.id.card_hold);

        card1_placeholder = findViewById(R.id.card1_placeholder);
        card2_placeholder = findViewById(R.id.card2_placeholder);
        hold_placeholder = findViewById(R.id.hold_placeholder);

        off1 = findViewById(R.id.off1);
        off2 = findViewById(R.id.off2);
        off3 = findViewById(R.id.off3);
        off4 = findViewById(R.id.off4);

        field1 = findViewById(R.id.field1);
        field2 = findViewById(R.id.field2);
        field3 = findViewById(R.id.field3);
        field4 = findViewById(R.id.field4);
        field5 = findViewById(R.id.field5);

        restart_menu = findViewById(R.id.restart_menu);
        win_menu = findViewById(R.id.win_menu);
        help_screen = findViewById(R.id.help_screen_view);

        card1.setOnTouchListener(handleTouch);
        card2.setOnTouchListener(handleTouch);
        hold.setOnTouchListener(handleTouch);

        // The Toast is created once with empty text; showMessage only replaces its text and shows
        // it.
        message = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }

    /**
     * Builds codes 1 to 52 and shuffles them with a Fisher-Yates pass: each position i, from the
     * end down, swaps with a random index in 0..i. The result replaces deck, discarding whatever
     * was left of the previous one.
     */
    void shuffleDeck(){
        // All 52 cards
        Integer[] array = new Integer[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21
                ,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38
                ,39,40,41,42,43,44,45,46,47,48,49,50,51,52};

        Random rnd = new Random();
        for (int i = array.length - 1; i > 0; i--)
        {
            int index = rnd.nextInt(i + 1);
            // The XOR swap needs this guard because when index equals i the first XOR would zero
            // the value and lose the card; for example 7 ^ 7 = 0.
            if (index != i) {
                array[index] ^= array[i];
                array[i] ^= array[index];
                array[index] ^= array[i];
            }
        }
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to allow the
        // remove and add calls made later.
        deck = new ArrayList<>(Arrays.asList(array));
    }

    /**
     * Takes the code at index 0, splits it into suit and rank and stores it for card1 or card2.
     * Drawing card1 always chains to card2, so one call with card1 uses two codes and needs at
     * least two in deck.
     */
    void drawCard(View view) {
        card_val = deck.get(0);
        deck.remove(0);

        // Set Card Suit
        if (card_val <= 13){
            card_suit = 1;
            card_num = card_val;
        } else if (card_val <= 26){
            card_suit = 2;
            card_num = card_val-13;
        } else if (card_val <= 39){
            card_suit = 3;
            card_num = card_val-26;
        } else {
            card_suit = 4;
            card_num = card_val-39;
        }

        if (view == card1) {
            card1_val = card_val;
            card1_suit = card_suit;
            card1_num = card_num;

            // setBackground picks the image from card_val, so it must run before the chained draw
            // overwrites that field; animate then sees the deck size after this removal.
            setBackground(card1);
            animate("card1");

            // Because card2 is drawn only after card1, its deal animation is scheduled 225 ms
            // behind card1's.
            drawCard(card2);
        }
        else if (view == card2) {
            card2_val = card_val;
            card2_suit = card_suit;
            card2_num = card_num;

            setBackground(card2);
            animate("card2");
        }
    }

    /**
     * Plays the fake-card flights. Each deal case flies a separate drop view from the deck to the
     * placeholder after a start delay, then a 1 ms set fades the real card in and the drop view
     * out. Offsets are placeholder position minus deck position, so the drop views must start at
     * the deck's spot.
     */
    void animate(String name) {

        View draw_card_drop_view = findViewById(R.id.draw_card);
        View draw_card2_drop_view = findViewById(R.id.draw_card2);
        View return_card_drop_view = findViewById(R.id.return_card);
        View return_card_drop_holder_view = findViewById(R.id.return_card_placeholder);

        // Deck size is read after the draw removed its card. With one left, the stack image
        // becomes a single face-down card. With none left, the drop views are put back at the
        // deck's spot fully opaque and the stack image is cleared.
        if (deck.size() == 1) {
            card_deck.setBackgroundResource(R.drawable.face_down);
        } else if (deck.size() == 0) {
            draw_card_drop_view.setTranslationX(0);
            draw_card_drop_view.setTranslationY(0);
            draw_card_drop_view.setAlpha(1);

            draw_card2_drop_view.setTranslationX(0);
            draw_card2_drop_view.setTranslationY(0);
            draw_card2_drop_view.setAlpha(1);

            card_deck.setBackground(null);
        }

        switch (name) {
            case "card1":
                ObjectAnimator cardMoveX = ObjectAnimator.ofFloat(draw_card_drop_view,"translationX",0, card1_placeholder.getX() - card_deck.getX());
                ObjectAnimator cardMoveY = ObjectAnimator.ofFloat(draw_card_drop_view,"translationY",0, card1_placeholder.getY() - card_deck.getY());
                ObjectAnimator cardAlpha = ObjectAnimator.ofFloat(draw_card_drop_view, "alpha", 0, 1);

                AnimatorSet set = new AnimatorSet();
                set.play(cardMoveX).with(cardMoveY).with(cardAlpha);
                // card1 flight runs from 325 to 650 ms, so the swap at 725 ms lands after it ends.
                set.setStartDelay(325);
                set.setDuration(325);
                set.start();

                ObjectAnimator cardAlpha1 = ObjectAnimator.ofFloat(card1,"alpha",0, 1);
                ObjectAnimator cardAlpha2 = ObjectAnimator.ofFloat(draw_card_drop_view,"alpha",1, 0);

                AnimatorSet set1 = new AnimatorSet();
                set1.play(cardAlpha1).with(cardAlpha2);
                set1.setDuration(1);
                // At 725 ms the real card1 appears and its drop view vanishes in one step.
                set1.setStartDelay(725);
                set1.start();
                break;

            case "card2":
                ObjectAnimator card2MoveX = ObjectAnimator.ofFloat(draw_card2_drop_view,"translationX",0, card2_placeholder.getX() - card_deck.getX());
                ObjectAnimator card2MoveY = ObjectAnimator.ofFloat(draw_card2_drop_view,"translationY",0, card2_placeholder.getY() - card_deck.getY());
                ObjectAnimator card2Alpha = ObjectAnimator.ofFloat(draw_card2_drop_view, "alpha", 0, 1);

                AnimatorSet set2 = new AnimatorSet();
                set2.play(card2MoveX).with(card2MoveY).with(card2Alpha);
                // card2 follows 225 ms behind card1: flight 550 to 875 ms, swap at 950.
                set2.setStartDelay(550);
                set2.setDuration(325);
                set2.start();

                ObjectAnimator card2Alpha1 = ObjectAnimator.ofFloat(card2,"alpha",0, 1);
                ObjectAnimator card2Alpha2 = ObjectAnimator.ofFloat(draw_card2_drop_view,"alpha",1, 0);

                AnimatorSet set3 = new AnimatorSet();
                set3.play(card2Alpha1).with(card2Alpha2);
                set3.setDuration(1);
                set3.setStartDelay(950);
                set3.start();
                break;

            case "return_anim":
                // Return case: both dealt cards vanish at once, and the return drop view flies
                // from its placeholder to the deck over 325 ms, then hides. redrawCards calls this
                // just before a new deal, whose flights start at 325 ms or later, so the return
                // flight ends before they begin.
                return_card_drop_view.setAlpha(1);
                card1.setAlpha(0);
                card2.setAlpha(0);

                ObjectAnimator returnCardX = ObjectAnimator.ofFloat(return_card_drop_view,"translationX",0, card_deck.getX() - return_card_drop_holder_view.getX());
                ObjectAnimator returnCardY = ObjectAnimator.ofFloat(return_card_drop_view,"translationY",0, card_deck.getY() - return_card_drop_holder_view.getY());

                AnimatorSet set4 = new AnimatorSet();
                set4.play(returnCardX).with(returnCardY);
                set4.setDuration(325);
                set4.start();

                ObjectAnimator returnCardAlpha = ObjectAnimator.ofFloat(return_card_drop_view,"alpha",1, 0);
                returnCardAlpha.setDuration(1);
                returnCardAlpha.setStartDelay(325);
                returnCardAlpha.start();
                break;
        }
    }

    /**
     * Maps card_val 1-52 to its face image in clubs, diamonds, hearts, spades order; any other
     * value, 0 included, leaves the background unchanged.
     */
    void setBackground(View view) {
        switch(card_val){
            case 1:
                view.setBackgroundResource(R.drawable.ace_of_clubs);
                break;
            case 2:
                view.setBackgroundResource(R.drawable.two_of_clubs);
                break;

            case 3:
                view.setBackgroundResource(R.drawable.three_of_clubs);
                break;

            case 4:
                view.setBackgroundResource(R.drawable.four_of_clubs);
                break;

            case 5:
                view.setBackgroundResource(R.drawable.five_of_clubs);
                break;

            case 6:
                view.setBackgroundResource(R.drawable.six_of_clubs);
                break;

            case 7:
                view.setBackgroundResource(R.drawable.seven_of_clubs);
                break;

            case 8:
                view.setBackgroundResource(R.drawable.eight_of_clubs);
                break;

            case 9:
                view.setBackgroundResource(R.drawable.nine_of_clubs);
                break;

            case 10:
                view.setBackgroundResource(R.drawable.ten_of_clubs);
                break;

            case 11:
                view.setBackgroundResource(R.drawable.jack_of_clubs);
                break;

            case 12:
                view.setBackgroundResource(R.drawable.queen_of_clubs);
                break;

            case 13:
                view.setBackgroundResource(R.drawable.king_of_clubs);
                break;

            case 14:
                view.setBackgroundResource(R.drawable.ace_of_diamonds);
                break;

            case 15:
                view.setBackgroundResource(R.drawable.two_of_diamonds);
                break;

            case 16:
                view.setBackgroundResource(R.drawable.three_of_diamonds);
                break;

            case 17:
                view.setBackgroundResource(R.drawable.four_of_diamonds);
                break;

            case 18:
                view.setBackgroundResource(R.drawable.five_of_diamonds);
                break;

            case 19:
                view.setBackgroundResource(R.drawable.six_of_diamonds);
                break;

            case 20:
                view.setBackgroundResource(R.drawable.seven_of_diamonds);
                break;

            case 21:
                view.setBackgroundResource(R.drawable.eight_of_diamonds);
                break;

            case 22:
                view.setBackgroundResource(R.drawable.nine_of_diamonds);
                break;

            case 23:
                view.setBackgroundResource(R.drawable.ten_of_diamonds);
                break;

            case 24:
                view.setBackgroundResource(R.drawable.jack_of_diamonds);
                break;

            case 25:
                view.setBackgroundResource(R.drawable.queen_of_diamonds);
                break;

            case 26:
                view.setBackgroundResource(R.drawable.king_of_diamonds);
                break;

            case 27:
                view.setBackgroundResource(R.drawable.ace_of_hearts);
                break;

            case 28:
                view.setBackgroundResource(R.drawable.two_of_hearts);
                break;

            case 29:
                view.setBackgroundResource(R.drawable.three_of_hearts);
                break;

            case 30:
                view.setBackgroundResource(R.drawable.four_of_hearts);
                break;

            case 31:
                view.setBackgroundResource(R.drawable.five_of_hearts);
                break;

            case 32:
                view.setBackgroundResource(R.drawable.six_of_hearts);
                break;

            case 33:
                view.setBackgroundResource(R.drawable.seven_of_hearts);
                break;

            case 34:
                view.setBackgroundResource(R.drawable.eight_of_hearts);
                break;

            case 35:
                view.setBackgroundResource(R.drawable.nine_of_hearts);
                break;

            case 36:
                view.setBackgroundResource(R.drawable.ten_of_hearts);
                break;

            case 37:
                view.setBackgroundResource(R.drawable.jack_of_hearts);
                break;

            case 38:
                view.setBackgroundResource(R.drawable.queen_of_hearts);
                break;

            case 39:
                view.setBackgroundResource(R.drawable.king_of_hearts);
                break;

            case 40:
                view.setBackgroundResource(R.drawable.ace_of_spades);
                break;

            case 41:
                view.setBackgroundResource(R.drawable.two_of_spades);
                break;

            case 42:
                view.setBackgroundResource(R.drawable.three_of_spades);
                break;

            case 43:
                view.setBackgroundResource(R.drawable.four_of_spades);
                break;

            case 44:
                view.setBackgroundResource(R.drawable.five_of_spades);
                break;

            case 45:
                view.setBackgroundResource(R.drawable.six_of_spades);
                break;

            case 46:
                view.setBackgroundResource(R.drawable.seven_of_spades);
                break;

            case 47:
                view.setBackgroundResource(R.drawable.eight_of_spades);
                break;

            case 48:
                view.setBackgroundResource(R.drawable.nine_of_spades);
                break;

            case 49:
                view.setBackgroundResource(R.drawable.ten_of_spades);
                break;

            case 50:
                view.setBackgroundResource(R.drawable.jack_of_spades);
                break;

            case 51:
                view.setBackgroundResource(R.drawable.queen_of_spades);
                break;

            case 52:
                view.setBackgroundResource(R.drawable.king_of_spades);
                break;
        }
    }

    /**
     * Drop handler. It tries slots in the order off1-off4, field1-field5, then hold, and the first
     * one the card lies over whose rules accept it takes the card's suit, rank and background.
     * Each condition short-circuits left to right, so rule checks and their toasts run only for a
     * slot the card is over. If nothing accepts, no state changes and the caller snaps the card
     * back.
     */
    void PopulateCardSlot(View current_position, int current_suit,int current_num) {

        // Off-hand rule: the slot must be free or the off hand full, and the card must share no
        // rank or suit with any field card.
        if (isOver(off1) && isEmptyOrAvailable(off1) && isNotInField(current_num,current_suit)) {
            off1_suit = current_suit;
            off1_num = current_num;

            off1.setBackground(current_position.getBackground());
            redrawCards(current_position);

        } else if (isOver(off2) && isEmptyOrAvailable(off2) && isNotInField(current_num,current_suit)) {
            off2_suit = current_suit;
            off2_num = current_num;

            off2.setBackground(current_position.getBackground());
            redrawCards(current_position);

        } else if (isOver(off3) && isEmptyOrAvailable(off3) && isNotInField(current_num,current_suit)) {
            off3_suit = current_suit;
            off3_num = current_num;

            off3.setBackground(current_position.getBackground());
            redrawCards(current_position);

        } else if (isOver(off4) && isEmptyOrAvailable(off4) && isNotInField(current_num,current_suit)) {
            off4_suit = current_suit;
            off4_num = current_num;

            off4.setBackground(current_position.getBackground());
            redrawCards(current_position);

        } else if (isOver(field1) && isAvailable(field1,current_num) && isNotInOffHand(current_num,current_suit)) {
            field1_suit = current_suit;
            field1_num = current_num;

            field1.setBackground(current_position.getBackground());

            if (fieldIsComplete()) {
                showWin();
            } else {
                redrawCards(current_position);
            }

        } else if (isOver(field2) && isAvailable(field2,current_num) && isNotInOffHand(current_num,current_suit)) {
            field2_suit = current_suit;
            field2_num = current_num;

            field2.setBackground(current_position.getBackground());

            if (fieldIsComplete()) {
                showWin();
            } else {
                redrawCards(current_position);
            }

        } else if (isOver(field3) && isAvailable(field3,current_num) && isNotInOffHand(current_num,current_suit)) {
            field3_suit = current_suit;
            field3_num = current_num;

            field3.setBackground(current_position.getBackground());

            if (fieldIsComplete()) {
                showWin();
            } else {
                redrawCards(current_position);
            }

        } else if (isOver(field4) && isAvailable(field4, current_num) && isNotInOffHand(current_num, current_suit)) {
            field4_suit = current_suit;
            field4_num = current_num;

            field4.setBackground(current_position.getBackground());

            if (fieldIsComplete()) {
                showWin();
            } else {
                redrawCards(current_position);
            }

        } else if (isOver(field5) && isAvailable(field5,current_num) && isNotInOffHand(current_num,current_suit)) {
            field5_suit = current_suit;
            field5_num = current_num;

            field5.setBackground(current_position.getBackground());

            if (fieldIsComplete()) {
                showWin();
            } else {
                redrawCards(current_position);
            }

        } else if (isOver(hold) && hold_num == 0 && current_position != hold) {
            hold_suit = current_suit;
            hold_num = current_num;

            hold.setBackground(current_position.getBackground());
            redrawCards(current_position);
        }
    }

    /**
     * Clears the played position and decides the next deal. Playing card1 returns card2 to the end
     * of the deck, and playing card2 returns card1. Playing the held card hides the hold and
     * returns whichever dealt cards are still set. Nothing is returned once the deck is empty.
     */
    void redrawCards(View current_position) {
        if (current_position == card1) {
            card1_val = 0;

            if (deck.size() > 0) deck.add(card2_val);

        } else if (current_position == card2) {
            card2_val = 0;

            if (deck.size() > 0) deck.add(card1_val);

        } else if (current_position == hold) {
            hold.setVisibility(View.GONE);

            if (deck.size() > 0) {
                if (card1_val != 0) deck.add(card1_val);
                if (card2_val != 0) deck.add(card2_val);
            }
        }

        // A new pair needs two codes. After a card1 or card2 play, the returned card brings any
        // non-empty deck to at least 2, while a hold play needs more than 2. Example: with the
        // deck empty, playing card1 returns nothing, card1 is hidden and card2 stays for the next
        // move.
        if ((deck.size() >= 1 && current_position != hold) || deck.size() > 2) {
            animate("return_anim");
            drawCard(card1);
        } else {
            current_position.setVisibility(View.GONE);
        }
    }

    /**
     * Hit test: x - touchX and y - touchY give the dragged card's origin, which counts as over the
     * slot when within 80 px of its left and top on both axes. Example: an origin of (300, 510)
     * against a slot at (250, 450) gives gaps of 50 and 60, a hit.
     */
    boolean isOver(View view) {
        return (Math.abs(x - touchX - view.getLeft()) <= 80) && (Math.abs(y - touchY - view.getTop()) <= 80);
    }

    /**
     * An off-hand slot takes a card when it is empty, or when the other three are filled so that
     * cards may stack on it. Otherwise the trailing showMessage shows the notice and, because it
     * returns false, makes the condition fail. Views other than off1-off4 return false silently.
     */
    boolean isEmptyOrAvailable(View view) {
        if (view == off1) {
            if (off1_num == 0 || (off2_num != 0 && off3_num != 0 && off4_num != 0) || showMessage("Off Hand must be filled before stacking is allowed")) {
                return true;
            }
        } else if (view == off2) {
            if (off2_num == 0 || (off1_num != 0 && off3_num != 0 && off4_num != 0) || showMessage("Off Hand must be filled before stacking is allowed")) {
                return true;
            }
        } else if (view == off3) {
            if (off3_num == 0 || (off1_num != 0 && off2_num != 0 && off4_num != 0) || showMessage("Off Hand must be filled before stacking is allowed")) {
                return true;
            }
        } else if (view == off4) {
            if (off4_num == 0 || (off1_num != 0 && off2_num != 0 && off3_num != 0) || showMessage("Off Hand must be filled before stacking is allowed")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each filled field slot must hold cardValues[placed rank + its distance from the target
     * slot], so the five slots form an ascending run that may wrap from king to ace; empty slots
     * always pass. && binds tighter than ||, so the notice appears only when the run check fails.
     * An occupied target returns false with no notice.
     */
    boolean isAvailable(View view, int card_num) {

        // Logic for field1
        if (view == field1 && field1_num == 0) {
            // Example: field1 empty and field2 holding 5. Placing a 4 passes since cardValues[4 +
            // 1] = 5, while placing a 3 fails and shows the notice.
            if ((cardValues[card_num + 1] == field2_num || field2_num == 0) &&
                (cardValues[card_num + 2] == field3_num || field3_num == 0) &&
                (cardValues[card_num + 3] == field4_num || field4_num == 0) &&
                (cardValues[card_num + 4] == field5_num || field5_num == 0) ||
                showMessage("Cards in Field must form a straight"))
            {
                return true;
            }

        // Logic for field2
        } else if (view == field2 && field2_num == 0) {
            if ((cardValues[field1_num + 1] == card_num || field1_num == 0) &&
                (cardValues[card_num   + 1] == field3_num || field3_num == 0) &&
                (cardValues[card_num   + 2]== field4_num || field4_num == 0) &&
                (cardValues[card_num   + 3] == field5_num || field5_num == 0) ||
                showMessage("Cards in Field must form a straight"))
            {
                return true;
            }

        // Logic for field3
        } else if (view == field3 && field3_num == 0) {
            // Example: field1 holding a king (13) means field3 needs cardValues[13 + 2] = 2, a
            // two.
            if ((cardValues[field1_num + 2] == card_num || field1_num == 0) &&
                (cardValues[field2_num + 1] == card_num || field2_num == 0) &&
                (cardValues[card_num   + 1] == field4_num || field4_num == 0) &&
                (cardValues[card_num   + 2] == field5_num || field5_num == 0)||
                showMessage("Cards in Field must form a straight"))
            {
                return true;
            }

        // Logic for field4
        } else if (view == field4 && field4_num == 0) {
            if ((cardValues[field1_num + 3] == card_num || field1_num == 0) &&
                (cardValues[field2_num + 2] == card_num || field2_num == 0) &&
                (cardValues[field3_num + 1] == card_num || field3_num == 0) &&
                (cardValues[card_num +   1] == field5_num || field5_num == 0) ||
                showMessage("Cards in Field must form a straight"))
            {
                return true;
            }

        // Logic for field5
        } else if (view == field5 && field5_num == 0) {
            if ((cardValues[field1_num + 4] == card_num || field1_num == 0) &&
                (cardValues[field2_num + 3] == card_num || field2_num == 0) &&
                (cardValues[field3_num + 2] == card_num || field3_num == 0) &&
                (cardValues[field4_num + 1] == card_num || field4_num == 0) ||
                showMessage("Cards in Field must form a straight"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Rank is checked before suit, so a card matching both gets the rank notice; both failures
     * return showMessage's false.
     */
    boolean isNotInField(int card_num,int card_suit) {
        if (field1_num != card_num && field2_num != card_num && field3_num != card_num && field4_num != card_num && field5_num != card_num) {
            if (field1_suit != card_suit && field2_suit != card_suit && field3_suit != card_suit && field4_suit != card_suit && field5_suit != card_suit) {
                return true;
            } else {
                return showMessage("Invalid Move: There are " + Suit(card_suit) + " in the Field");
            }
        } else {
            return showMessage("Invalid Move: There are " + Face(card_num) + " in the Field");
        }
    }

    /**
     * Mirror of isNotInField over the four off-hand slots, used when placing into the field.
     */
    boolean isNotInOffHand(int card_num,int card_suit){
        if (off1_num != card_num && off2_num != card_num && off3_num != card_num && off4_num != card_num) {
            if (off1_suit != card_suit && off2_suit != card_suit && off3_suit != card_suit && off4_suit != card_suit) {
                return true;
            } else {
                return showMessage("Invalid Move: There are " + Suit(card_suit) + " in the Off Hand");
            }
        } else {
            return showMessage("Invalid Move: There are " + Face(card_num) + " in the Off Hand");
        }
    }

    /**
     * Won only when all five field ranks are non-zero.
     */
    boolean fieldIsComplete() {
        return field1_num != 0 && field2_num != 0 && field3_num != 0 && field4_num != 0 && field5_num != 0;
    }

    /**
     * Always returns false, so it can end an || rule chain: it runs only when the rules before it
     * fail, and the chain stays false.
     */
    boolean showMessage(String msg){
        message.setText(msg);
        message.show();
        return false;
    }

    /**
     * Hides the hold; redrawCards was skipped for the winning card, so no new pair is dealt.
     */
    void showWin() {
        win_menu.setVisibility(View.VISIBLE);
        hold.setVisibility(View.GONE);
    }

    /**
     * Toggles help only while neither the restart nor the win menu is up, scrolling back to the
     * top each time it opens.
     */
    void showHelpScreen(){
        if (restart_menu.getVisibility() != View.VISIBLE && win_menu.getVisibility() != View.VISIBLE) {
            if (help_screen.getVisibility() == View.GONE) {
                help_screen.setScrollY(0);
                help_screen.setVisibility(View.VISIBLE);
            } else {
                help_screen.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens only while the win menu and help screen are hidden, and disables the hold card until
     * hideRestartPopup, restart or the back button enables it again.
     */
    public void showRestartPopup() {
        if (win_menu.getVisibility() != View.VISIBLE && help_screen.getVisibility() != View.VISIBLE) {
            restart_menu.setVisibility(View.VISIBLE);
            hold.setEnabled(false);
        }
    }

    /**
     * Hides the win menu as well as the restart menu and re-enables the hold card.
     */
    public void hideRestartPopup(View view) {
        restart_menu.setVisibility(View.GONE);
        win_menu.setVisibility(View.GONE);
        hold.setEnabled(true);
    }

    /**
     * Clears all slot state and images, then shuffles and deals. card1_val and card2_val need no
     * reset here because drawCard overwrites both. The cards start at alpha 0 so the deal
     * animation fades them in.
     */
    public void restart(View view) {
        // Initialize values
        hold_num = 0;
        hold_suit = 0;

        off1_num = 0;
        off1_suit = 0;

        off2_num = 0;
        off2_suit = 0;

        off3_num = 0;
        off3_suit = 0;

        off4_num = 0;
        off4_suit = 0;

        field1_num = 0;
        field1_suit = 0;

        field2_num = 0;
        field2_suit = 0;

        field3_num = 0;
        field3_suit = 0;

        field4_num = 0;
        field4_suit = 0;

        field5_num = 0;
        field5_suit = 0;

        card1.setAlpha(0);
        card2.setAlpha(0);

        card1.setVisibility(View.VISIBLE);
        card2.setVisibility(View.VISIBLE);
        hold.setEnabled(true);
        hold.setVisibility(View.VISIBLE);

        hold.setBackgroundResource(R.drawable.hold);

        off1.setBackgroundResource(R.drawable.empty);
        off2.setBackgroundResource(R.drawable.empty);
        off3.setBackgroundResource(R.drawable.empty);
        off4.setBackgroundResource(R.drawable.empty);

        field1.setBackgroundResource(R.drawable.empty);
        field2.setBackgroundResource(R.drawable.empty);
        field3.setBackgroundResource(R.drawable.empty);
        field4.setBackgroundResource(R.drawable.empty);
        field5.setBackgroundResource(R.drawable.empty);

        // Restores the stack image that animate swapped or cleared near the end of the previous
        // deck.
        card_deck.setBackgroundResource(R.drawable.face_down_stack);

        restart_menu.setVisibility(View.GONE);
        win_menu.setVisibility(View.GONE);

        // Reset the game
        shuffleDeck();
        drawCard(card1);
    }

    /**
     * Finishes the activity and removes its task from the recent tasks list.
     */
    public void quit(View view) {
        finishAndRemoveTask();
    }

    /**
     * Back closes help first, then the restart menu while re-enabling the hold card, and otherwise
     * sends the task to the background without finishing, including when the win menu is up.
     */
    @Override
    public void onBackPressed() {
        if (help_screen.getVisibility() == View.VISIBLE) {
            help_screen.setVisibility(View.GONE);
        } else if (restart_menu.getVisibility() == View.VISIBLE) {
            restart_menu.setVisibility(View.GONE);
            hold.setEnabled(true);
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Plural rank names for the notices; the default covers 13, so any rank outside 1-12 reads as
     * kings.
     */
    String Face(int card_num) {
        switch (card_num) {
            case 1: return "aces";
            case 2: return "twos";
            case 3: return "threes";
            case 4: return "fours";
            case 5: return "fives";
            case 6: return "sixes";
            case 7: return "sevens";
            case 8: return "eights";
            case 9: return "nines";
            case 10: return "tens";
            case 11: return "jacks";
            case 12: return "queens";
            default: return "kings";
        }
    }

    /**
     * Suit names in the 1-4 order drawCard assigns; any value other than 1-3 reads as spades.
     */
    String Suit(int card_suit) {

        switch (card_suit) {
            case 1: return "clubs";
            case 2: return "diamonds";
            case 3: return "hearts";
            default: return "spades";
            }
    }

    // Touch Movement Logic
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener handleTouch = new View.OnTouchListener() {
        // Drives the drag for card1, card2 and hold. ACTION_DOWN records the card and finger
        // offset, ACTION_MOVE moves the card by translation, and ACTION_UP hands the drop to
        // PopulateCardSlot, then snaps the card back to its placeholder. Returning true consumes
        // the gesture, so its later events keep arriving here.
        public boolean onTouch(View view, MotionEvent event) {
            // An empty hold cannot be dragged; returning false leaves the gesture unconsumed.
            if (view == hold && hold_num == 0) {
                return false;
            }
            x = (int) event.getRawX();
            y = (int) event.getRawY();

            // Raises the touched card above the slots. It is lowered again only on the selected
            // card's ACTION_UP or ACTION_CANCEL.
            view.setElevation(1);

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // Only the first finger-down starts a drag; touching another card meanwhile
                    // leaves selectedCard unchanged.
                    if (!cardSelected) {
                        viewX = (int)view.getX();
                        viewY = (int)view.getY();

                        touchX = x - viewX;
                        touchY = y - viewY;

                        selectedCard = view;
                        cardSelected = true;
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (view == selectedCard) {
                        // Translation is relative to the layout position, so subtracting getLeft
                        // makes the card follow the finger. Example: getLeft 100, x 260 and touchX
                        // 60 give a translation of 100.
                        view.setTranslationX(x - touchX - view.getLeft());
                        view.setTranslationY(y - touchY - view.getTop());
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (view == selectedCard) {
                        // The card always snaps home. After a successful play, redrawCards has
                        // already set it to alpha 0 for a new deal or hidden it, so the snap is
                        // not seen as a move back.
                        if (selectedCard == card1) {
                            PopulateCardSlot(card1, card1_suit, card1_num);
                            view.setX(card1_placeholder.getX());
                            view.setY(card1_placeholder.getY());
                        }
                        else if (selectedCard == card2) {
                            PopulateCardSlot(card2, card2_suit, card2_num);
                            view.setX(card2_placeholder.getX());
                            view.setY(card2_placeholder.getY());
                        }
                        else if (selectedCard == hold) {
                            PopulateCardSlot(hold,hold_suit, hold_num);
                            view.setX(hold_placeholder.getX());
                            view.setY(hold_placeholder.getY());
                        }

                        // Lowers the card again and frees the selection for the next drag.
                        view.setElevation(0);
                        cardSelected = false;
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // An aborted drag plays nothing: the card goes back to where it was picked up.
                    if (view == selectedCard) {
                        view.setX(viewX);
                        view.setY(viewY);
                        view.setElevation(0);
                        cardSelected = false;
                    }
                    break;
            }
            return true;
        }
    };
}
