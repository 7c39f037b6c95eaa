// Replacement for the addonpatcher library's AtlasDimensions: layout of the 14-pixel cells of cursedfate:textures/screens/abilities.png.
package com.qualatro.addonpatcher;

/** Two rows of 1024 cells, filled row by row: the atlas is 14336 x 28 pixels. */
public final class AtlasDimensions {
    public static final int CELL = 14;
    public static final int CELLS_PER_ROW = 1024;
    public static final int ROWS = 2;

    private AtlasDimensions() {}

    public static int cellX(int cell) {
        return (cell % CELLS_PER_ROW) * CELL;
    }

    public static int cellY(int cell) {
        return (cell / CELLS_PER_ROW) * CELL;
    }

    public static boolean isTwoRowAtlas(int width, int height) {
        return width == CELLS_PER_ROW * CELL && height == ROWS * CELL;
    }
}
