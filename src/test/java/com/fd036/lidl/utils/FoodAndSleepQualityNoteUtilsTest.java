/*
 * Calls FoodAndSleepQualityNoteUtils with values on each side of its band edges and compares each
 * result with the app's own strings. The expected texts therefore follow whatever language the
 * resources give. Kcal map to a counted food, UV levels to one of four bands for four kinds of
 * text, and deep and total sleep minutes to a quality and a note.
 */
package com.fd036.lidl.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fd036.lidl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** The texts the day, month and share cards pick by value: food for kcal, UV bands, sleep quality. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FoodAndSleepQualityNoteUtilsTest {
    /**
     * The Robolectric application, whose resources give the expected strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void kcalBecomeFoodAtTheBandEdges() {
        assertEquals(app.getString(R.string.main_sport_quality_note), FoodAndSleepQualityNoteUtils.covertFoodFromKcal(app, 0));
        // Negative kcal are not treated like 0 but fall in the first food band, one strawberry.
        assertEquals(food(1, R.string.food_strawberry), FoodAndSleepQualityNoteUtils.covertFoodFromKcal(app, -5));
        assertEquals(food(1, R.string.food_strawberry), FoodAndSleepQualityNoteUtils.covertFoodFromKcal(app, 10));
        // Just over 10 moves to two strawberries, with the plural string.
        assertEquals(food(2, R.string.food_strawberrys), FoodAndSleepQualityNoteUtils.covertFoodFromKcal(app, 10.1f));
        assertEquals(food(4, R.string.food_milk), FoodAndSleepQualityNoteUtils.covertFoodFromKcal(app, 450));
        // 807 and 808 pin an edge: below it the text counts 100 grams, and from 808 on it counts
        // eggs, reaching 9 by 999.9.
        assertEquals(food(100, R.string.food_grams), FoodAndSleepQualityNoteUtils.covertFoodFromKcal(app, 807));
        assertEquals(food(8, R.string.food_eggs), FoodAndSleepQualityNoteUtils.covertFoodFromKcal(app, 808));
        assertEquals(food(9, R.string.food_eggs), FoodAndSleepQualityNoteUtils.covertFoodFromKcal(app, 999.9f));
    }

    @Test
    public void uvLevelsFallInFourBandsAndAnythingElseInTheTop() {
        // Each level pairs with its expected 1-based band: 0–2, 3–5, 6–9 and 10–15 are the four
        // ranges, and 2.5 and -1, which fall in none of them, land in the top band.
        float[] levels = {0, 2, 3, 5, 6, 9, 10, 15, 2.5f, -1};
        int[] bands = {1, 1, 2, 2, 3, 3, 4, 4, 4, 4};
        int[] quality = {R.string.main_uv_level_1, R.string.main_uv_level_2, R.string.main_uv_level_3, R.string.main_uv_level_4};
        int[] protect = {R.string.main_uv_protect_note_1, R.string.main_uv_protect_note_2, R.string.main_uv_protect_note_3, R.string.main_uv_protect_note_4};
        int[] note = {R.string.main_uv_note_1, R.string.main_uv_note_2, R.string.main_uv_note_3, R.string.main_uv_note_4};
        String[] rate = {"0-2", "3-5", "6-9", "10-15"};
        for (int i = 0; i < levels.length; i++) {
            // Bands are 1-based, while the string arrays are 0-based.
            int band = bands[i] - 1;
            // The level goes into each failure message to show which case failed.
            String level = "level " + levels[i];
            assertEquals(level, app.getString(quality[band]), FoodAndSleepQualityNoteUtils.getUVLevelQuality(app, levels[i]));
            assertEquals(level, app.getString(protect[band]), FoodAndSleepQualityNoteUtils.getUVLevelProtectNote(app, levels[i]));
            assertEquals(level, app.getString(note[band]), FoodAndSleepQualityNoteUtils.getUVLevelNote(app, levels[i]));
            assertEquals(level, rate[band], FoodAndSleepQualityNoteUtils.getUVLevelRate(app, levels[i]));
        }
    }

    @Test
    public void sleepIsRatedByItsDeepMinutesThenItsLength() {
        // {deep minutes, total minutes, quality, note}
        int[][] nights = {
                {59, 421, R.string.sleep_quality_bad, R.string.main_sleep_quality_note_1},
                {59, 420, R.string.sleep_quality_bad, R.string.main_sleep_quality_note_5},
                {181, 300, R.string.sleep_quality_nice, R.string.main_sleep_quality_note_4},
                {180, 481, R.string.sleep_quality_normal, R.string.main_sleep_quality_note_3},
                {120, 481, R.string.sleep_quality_normal, R.string.main_sleep_quality_note_2},
                {121, 480, R.string.sleep_quality_normal, R.string.main_sleep_quality_note_6},
                {60, 481, R.string.sleep_quality_normal, R.string.main_sleep_quality_note_6},
        };
        // Pairs one minute apart pin the edges. At 59 deep minutes the night reads bad, with note
        // 1 at 421 minutes in total and note 5 at 420. At 181 deep minutes it reads nice even over
        // 300 minutes. At 481 in total, 180, 120 and 60 deep minutes give notes 3, 2 and 6.
        for (int[] night : nights) {
            String at = night[0] + " of " + night[1];
            assertEquals(at, app.getString(night[2]), FoodAndSleepQualityNoteUtils.getSleepQuality(app, night[0], night[1]));
            assertEquals(at, app.getString(night[3]), FoodAndSleepQualityNoteUtils.getSleepQualityNote(app, night[0], night[1]));
        }
    }

    private String food(int count, int food) {
        // Builds the expected text from the same format string with a count and a food name;
        // Locale.US fixes how the count is written.
        return String.format(Locale.US, app.getString(R.string.main_sport_quality_to_food), count, app.getString(food));
    }
}
