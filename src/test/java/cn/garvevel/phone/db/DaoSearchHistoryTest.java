/*
 * Checks DaoSearchHistory's storage rules through insert, query and clear. The asserts show that a
 * repeated text keeps one row carrying its newest time. Mode 0 looks a text up, mode 1 lists
 * newest first and mode 2 oldest first, and any empty result is null. Once more than thirty
 * searches are stored, the earliest is dropped.
 */
package cn.garvevel.phone.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // BaseApplication joins the build with the screen cycle
public class DaoSearchHistoryTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own DAO on the Robolectric
     * application.
     */
    private final DaoSearchHistory dao = new DaoSearchHistory(RuntimeEnvironment.getApplication());

    @Test
    public void searchesAreKeptOncePerTextAndListedByTime() {
        dao.insert("apple", "2024-05-01 10:00:01");
        dao.insert("pear", "2024-05-01 10:00:02");
        // Reinserting apple replaces its row rather than adding one, which makes apple the newest
        // entry.
        dao.insert("apple", "2024-05-01 10:00:03");

        List<Map<String, Object>> apple = dao.query(0, "apple");
        assertEquals(1, apple.size());
        assertEquals("2024-05-01 10:00:03", apple.get(0).get("searchTime"));
        assertEquals(listOf("apple", "pear"), texts(dao.query(1, null)));
        assertEquals(listOf("pear", "apple"), texts(dao.query(2, null)));
        // A text that was never stored gives null, not an empty list.
        assertNull(dao.query(0, "plum"));
    }

    @Test
    public void overThirtySearchesTheEarliestGoesAndClearEmptiesAll() {
        // Inserts 32 searches, word10 to word41; the seconds in each time equal i, so times rise
        // with i.
        for (int i = 10; i < 42; i++) dao.insert("word" + i, "2024-05-01 10:00:" + i);

        List<Map<String, Object>> all = dao.query(2, null);
        // 31 rows remain and word10, the oldest, is gone, so word11 heads the oldest-first list.
        assertEquals(31, all.size());
        assertEquals("word11", all.get(0).get("categories"));

        dao.clear();
        // After clear, even the unfiltered lookup returns null.
        assertNull(dao.query(0, null));
    }

    private static List<Object> texts(List<Map<String, Object>> rows) {
        List<Object> texts = new ArrayList<>();
        // The search text is stored under the categories key.
        for (Map<String, Object> row : rows) texts.add(row.get("categories"));
        return texts;
    }

    private static List<Object> listOf(Object... items) {
        List<Object> list = new ArrayList<>();
        for (Object item : items) list.add(item);
        return list;
    }
}
