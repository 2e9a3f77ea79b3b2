/*
 * Prints a grid to standard output for debugging, either a flat boolean array or a Grid's cells.
 * Both methods print only when GameCatalog is initialized and launchCount exceeds 1. Each prints a
 * header of column numbers mod 10, then one line per row that starts with the row number mod 10,
 * so a 12-column grid has the header " 012345678901".
 */
package puzzle;

import app.catalog.GameCatalog;

public class DebugPrinter {

  public DebugPrinter() {}
  
  public static void printBooleanGrid(boolean[] grid, int columns, int rows) {
    if ((GameCatalog.isInitialized) && (GameCatalog.launchCount > 1))
    {
      System.out.print(" ");
      for (int column = 0; column < columns; column++) {
        System.out.print(column % 10);
      }
      System.out.println();
      for (int row = 0; row < rows; row++)
      {
        StringBuilder line = new StringBuilder();
        line.append(row % 10);
        for (int idx = 0; idx < columns; idx++)
        {
          // Cells are stored row by row: row 2, column 3 of a 5-column grid is index 2*5+3 = 13.
          if (grid[(row * columns + idx)]) {
            line.append("#");
          } else {
            line.append("?");
          }
        }
        System.out.println(line.toString());
      }
    }
  }
  
  public static void printGrid(Grid grid) {
    if ((GameCatalog.isInitialized) && (GameCatalog.launchCount > 1))
    {
      CellGrid[] columns = grid.getColumns();
      System.out.print(" ");
      for (int column = 0; column < columns.length; column++) {
        System.out.print(column % 10);
      }
      System.out.println();
      // The row count comes from the first column, so at least one column is needed and every
      // column is taken to have that many cells.
      for (int row = 0; row < columns[0].cells.length; row++)
      {
        StringBuilder line = new StringBuilder();
        line.append(row % 10);
        for (int column = 0; column < columns.length; column++)
        {
          Cell square = columns[column].cells[row];
          switch(square.gridType) {
          	case EDGE:
          		line.append("=");
          		break;
          	case BLACK:
       			line.append("#");
       			break;
          	case CLUE:
       			line.append("*");
       			break;
          	case LETTER:
          		// If the language call throws, the stack trace is printed and no character is
          		// added for this cell, so the rest of the row shifts left by one.
          		try {
					line.append(grid.getLanguage().toUpperChar(square.getLetter()));
				} catch (Exception e ) {
					e.printStackTrace();
				}
         			break;
          	case EMPTY:
       			line.append("?");
       			break;
          }
        }

        System.out.println(line.toString());
      }
    }
  }
}
