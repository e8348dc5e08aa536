package com.galderia.ponto;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class MainActivityTest extends AppHarness {

    @Test
    public void initAnswersDatabasePathAndCreatesTheFiveTables() throws Exception {
        assertEquals(app.getDatabasePath("ponto.db").getAbsolutePath(), call("init", null));
        Set<String> tables = new HashSet<>();
        try (Cursor cursor = db.getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%'", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        assertEquals(Set.of("places", "events", "sessions", "place_state", "meta"), tables);
    }
}
