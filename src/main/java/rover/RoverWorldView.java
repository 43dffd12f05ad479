/*
 * Shows the rover world in a Swing window: the grid panel in the centre, a read-only monospaced
 * message area on the right and a red end label along the bottom. refresh copies every cell's item
 * codes and counts from the Grid into two arrays and asks the frame to repaint. Painting reads
 * only those arrays, never the Grid, so each draw shows the grid as of the last refresh.
 * setGeneralMessage and endSim pass their changes to the Swing event thread through invokeLater,
 * so they can be called from any thread.
 */
package rover;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import rover.base.Grid;
import rover.base.Map;

/**
 * The window of the rover world: the grid, cell by cell, and beside it the general message.
 */
public class RoverWorldView {

	private final Grid grid;
	private final JFrame frame;
	private final JTextArea messageArea = new JTextArea(30, 28);
	private final JLabel endLabel = new JLabel(" ");

	// What the grid held at the last refresh: item codes and counts per cell, as [x][y][item].
	private volatile int[][][] items, counts;

	public RoverWorldView(Grid grid, String scenarioId, boolean fullScreen) {
		this.grid = grid;
		// Takes the first snapshot before the window exists, because the first paint reads items
		// and counts and would fail on null arrays.
		takeSnapshot();

		JPanel gridPanel = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// Passes the panel's current size, so the cells rescale whenever the window is
				// resized.
				drawGrid((Graphics2D) g, getWidth(), getHeight());
			}
		};
		gridPanel.setBackground(new Color(205, 133, 63));
		gridPanel.setPreferredSize(new Dimension(640, 640));

		messageArea.setEditable(false);
		messageArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		endLabel.setForeground(Color.RED);

		frame = new JFrame("Rover World - Scenario " + scenarioId);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(gridPanel, BorderLayout.CENTER);
		frame.getContentPane().add(new JScrollPane(messageArea), BorderLayout.EAST);
		frame.getContentPane().add(endLabel, BorderLayout.SOUTH);
		frame.pack();
		if (fullScreen)
			frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		frame.setVisible(true);
	}

	public void setGeneralMessage(final String text) {
		// The text is set later on the event thread rather than on the caller's thread.
		SwingUtilities.invokeLater(() -> messageArea.setText(text));
	}

	// Redraws the window from the grid as it stands now.
	public void refresh() {
		takeSnapshot();
		// repaint only queues a paint, and that paint uses whichever snapshot is newest when it
		// runs.
		frame.repaint();
	}

	// Shows that the scenario has ended and why; it does not wait for the window.
	public void endSim(final String reason) {
		SwingUtilities.invokeLater(() -> {
			endLabel.setText("Scenario ended: " + reason);
			// Removes a trailing " - ended" before adding it again, so calling endSim twice still
			// gives "Rover World - Scenario world - ended".
			frame.setTitle(frame.getTitle().replaceFirst(" - ended$", "") + " - ended");
		});
	}

	private void takeSnapshot() {
		// The inner arrays for each cell come from getItems and getItemsCount, which list a cell's
		// codes and counts in the same order.
		int[][][] newItems = new int[grid.getWidth()][grid.getHeight()][];
		int[][][] newCounts = new int[grid.getWidth()][grid.getHeight()][];
		for (int x = 0; x < grid.getWidth(); x++)
			for (int y = 0; y < grid.getHeight(); y++) {
				newItems[x][y] = grid.getItems(x, y);
				newCounts[x][y] = grid.getItemsCount(x, y);
			}
		// New arrays replace the old ones whole, so a draw already running keeps the pair it
		// copied.
		counts = newCounts;
		items = newItems;
	}

	private void drawGrid(Graphics2D g, int width, int height) {
		// Reads each volatile field once, so the whole draw works from one snapshot.
		int[][][] cellItems = items, cellCounts = counts;
		// Rows are taken from the first column; with no columns rows is 0, and the method returns
		// before the division below.
		int cols = cellItems.length, rows = cols == 0 ? 0 : cellItems[0].length;
		if (rows == 0)
			return;
		// Cells are square, sized to the tighter dimension and at least 1 pixel: a 640 x 600 panel
		// on a 5 x 5 grid gives min(128, 120) = 120.
		int cell = Math.max(1, Math.min(width / cols, height / rows));
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The font is a third of a cell but never below 8 points: a 120-pixel cell gives 40.
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, cell / 3)));

		g.setColor(new Color(0, 0, 0, 40));
		for (int i = 0; i <= cols; i++)
			g.drawLine(i * cell, 0, i * cell, rows * cell);
		for (int j = 0; j <= rows; j++)
			g.drawLine(0, j * cell, cols * cell, j * cell);

		// Items are drawn in the cell's stored order, so later items paint over earlier ones.
		for (int x = 0; x < cols; x++)
			for (int y = 0; y < rows; y++)
				for (int k = 0; k < cellItems[x][y].length; k++)
					drawItem(g, Map.GridItem.fromCode(cellItems[x][y][k]), cellCounts[x][y][k], x * cell, y * cell, cell);
	}

	private void drawItem(Graphics2D g, Map.GridItem item, int count, int px, int py, int cell) {
		// With a 120-pixel cell, q is 30 and gold becomes a 60-pixel disc centred in the cell.
		int q = cell / 4;
		switch (item) {
		case BASE:
			g.setColor(Color.BLUE);
			g.fillRect(px + 1, py + 1, cell - 1, cell - 1);
			return;
		case OBSTACLE:
			g.setColor(Color.DARK_GRAY);
			g.fillRect(px + 1, py + 1, cell - 1, cell - 1);
			return;
		// A range of 2 with 120-pixel cells gives r = 240, a translucent disc 480 pixels across
		// that can reach past the grid's edge.
		case SCAN_REGION:
			// The count of a scan region is its range, drawn as a disc around the scanner's cell.
			int r = count * cell;
			g.setColor(new Color(0, 255, 0, 50));
			g.fillOval(px + cell / 2 - r, py + cell / 2 - r, 2 * r, 2 * r);
			g.setColor(new Color(0, 128, 0, 160));
			g.drawOval(px + cell / 2 - r, py + cell / 2 - r, 2 * r, 2 * r);
			return;
		case GOLD:
			g.setColor(new Color(255, 200, 0));
			g.fillOval(px + q, py + q, 2 * q, 2 * q);
			break;
		case DIAMOND:
			g.setColor(Color.CYAN);
			g.fillPolygon(new int[] { px + cell / 2, px + 3 * q, px + cell / 2, px + q },
					new int[] { py + q, py + cell / 2, py + 3 * q, py + cell / 2 }, 4);
			break;
		case AGENT:
			g.setColor(Color.RED);
			g.fillOval(px + 2, py + 2, cell - 4, cell - 4);
			break;
		// Any other item code is not drawn, and gets no count.
		default:
			return;
		}
		// An agent's count goes at the top of the cell, a resource's at the bottom.
		g.setColor(Color.BLACK);
		g.drawString(String.valueOf(count), px + 2, item == Map.GridItem.AGENT ? py + q + 4 : py + cell - 2);
	}
}
