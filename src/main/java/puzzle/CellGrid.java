package puzzle;

import java.io.Serializable;

public class CellGrid implements Serializable {

    /************************************* METHODS *********************************************/

    public CellGrid(int size) {
        // Every slot starts null; each Cell has to be assigned after construction.
        cells = new Cell[size];
    }

    /************************************* VARIABLES *********************************************/

    public Cell cells[];
}
