/*
 * Checks FactoryPools.createListPool. A released list must come back from the next acquire,
 * emptied, and an acquire while the pool holds nothing must give a different list.
 */
package util.pool;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FactoryPoolsTest {

    @Test
    public void releasedListComesBackClearedAndAnEmptyPoolMakesANewOne() {
        Pools.Pool<List<String>> pool = FactoryPools.createListPool();
        List<String> list = pool.acquire();
        list.add("item");
        assertTrue(pool.release(list));

        List<String> again = pool.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
        // The pool is empty again after the second acquire, so this acquire must make a new list.
        assertNotSame(again, pool.acquire());
    }
}
