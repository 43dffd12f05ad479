package rover.base;

import java.util.LinkedHashMap;

/**
 * The world's cells. Each cell holds items, each a {@link Map.GridItem} code with a count.
 * The world wraps around its edges, so every coordinate is wrapped onto the grid.
 */
public class Grid {

	// fields
	private final int width, height;
	private final LinkedHashMap<Integer, Integer>[][] cells;

	// constructors
	@SuppressWarnings("unchecked")
	public Grid(int width, int height) {
		this.width = width;
		this.height = height;
		this.cells = new LinkedHashMap[width][height];
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				cells[x][y] = new LinkedHashMap<Integer, Integer>();
	}

	public Grid(int size) {
		this(size, size);
	}

	// getters
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	// the items of the cell at (x, y), wrapped onto the grid.
	private LinkedHashMap<Integer, Integer> cell(int x, int y) {
		return cells[Math.floorMod(x, width)][Math.floorMod(y, height)];
	}

	// adds to the count of an item already there.
	public void addItem(int code, int x, int y, int count) {
		cell(x, y).merge(code, count, Integer::sum);
	}

	// lowers the count, and takes the item off at 0 or below.
	public void reduceItem(int code, int x, int y, int count) {
		LinkedHashMap<Integer, Integer> items = cell(x, y);
		int left = items.getOrDefault(code, 0) - count;
		if (left > 0)
			items.put(code, left);
		else
			items.remove(code);
	}

	public void removeItem(int code, int x, int y) {
		cell(x, y).remove(code);
	}

	public void addOrUpdateItemIfLarger(int code, int x, int y, int count) {
		cell(x, y).merge(code, count, Math::max);
	}

	public boolean hasItem(int code, int x, int y) {
		return cell(x, y).containsKey(code);
	}

	// true when the cell holds no item at all.
	public boolean isFree(int x, int y) {
		return cell(x, y).isEmpty();
	}

	// item codes of a cell, in the same order as getItemsCount.
	public int[] getItems(int x, int y) {
		return cell(x, y).keySet().stream().mapToInt(Integer::intValue).toArray();
	}

	public int[] getItemsCount(int x, int y) {
		return cell(x, y).values().stream().mapToInt(Integer::intValue).toArray();
	}

	// the location {x, y} reached from (x, y) by (dx, dy).
	public int[] getNewLocationWithWrapEnabled(int x, int y, int dx, int dy) {
		return new int[] { Math.floorMod(x + dx, width), Math.floorMod(y + dy, height) };
	}
}
