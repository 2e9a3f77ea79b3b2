/*
 * Serializable, mutable pair of row and column grid indices.
 */
package app.lists;

import java.io.Serializable;

public class Coordinate implements Serializable {

   public int row;
   public int column;
}
