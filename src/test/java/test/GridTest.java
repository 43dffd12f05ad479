/*
 * Exercises Grid on a 5 by 4 grid: one test adds, reduces and removes per-cell item counts, the
 * other checks that coordinates outside the grid wrap back onto it.
 */
package test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rover.base.Grid;
import rover.base.Map.GridItem;

/**
 * The grid's counting and wrap-around rules, on which the model's actions rest.
 */
public class GridTest {

    private static final int GOLD = GridItem.GOLD.getCode(), AGENT = GridItem.AGENT.getCode(),
            SCAN = GridItem.SCAN_REGION.getCode();

    @Test
    public void countsGrowAndShrinkAndItemsGoAtZero() {
        Grid grid = new Grid(5, 4);
        grid.addItem(GOLD, 1, 1, 2);
        grid.addItem(AGENT, 1, 1, 1);
        // A second add of gold adds to its count of 2 instead of adding a new entry, giving counts
        // 5 and 1.
        grid.addItem(GOLD, 1, 1, 3);
        assertArrayEquals(new int[] {GOLD, AGENT}, grid.getItems(1, 1));
        assertArrayEquals(new int[] {5, 1}, grid.getItemsCount(1, 1));

        grid.reduceItem(GOLD, 1, 1, 4);
        assertArrayEquals(new int[] {1, 1}, grid.getItemsCount(1, 1));
        // This takes the last unit of gold, and at zero the item leaves the cell.
        grid.reduceItem(GOLD, 1, 1, 1);
        assertFalse(grid.hasItem(GOLD, 1, 1));
        grid.removeItem(AGENT, 1, 1);
        assertTrue(grid.isFree(1, 1));

        grid.addOrUpdateItemIfLarger(SCAN, 2, 2, 3);
        // 2 is below the stored 3, so nothing changes.
        grid.addOrUpdateItemIfLarger(SCAN, 2, 2, 2);
        assertArrayEquals(new int[] {3}, grid.getItemsCount(2, 2));
        grid.addOrUpdateItemIfLarger(SCAN, 2, 2, 4);
        assertArrayEquals(new int[] {4}, grid.getItemsCount(2, 2));
    }

    @Test
    public void everyCoordinateWrapsOntoTheGrid() {
        Grid grid = new Grid(5, 4);
        // With width 5 and height 4, (-1, 4) wraps to (4, 0), and so does (9, -4).
        grid.addItem(GOLD, -1, 4, 1);
        assertTrue(grid.hasItem(GOLD, 4, 0));
        assertTrue(grid.hasItem(GOLD, 9, -4));
        // Moving (1, -1) from (4, 0) gives (5, -1), which wraps to (0, 3).
        assertArrayEquals(new int[] {0, 3}, grid.getNewLocationWithWrapEnabled(4, 0, 1, -1));
        assertArrayEquals(new int[] {2, 1}, grid.getNewLocationWithWrapEnabled(2, 1, 0, 0));
    }
}
