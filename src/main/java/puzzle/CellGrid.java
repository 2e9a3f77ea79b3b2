package puzzle;

import java.io.Serializable;

public class CellGrid implements Serializable {

    /************************************* METHODS *********************************************/

    public CellGrid(int size) {
        // Every slot starts null; each GridSquare has to be assigned after construction.
        cells = new GridSquare[size];
    }

    /************************************* VARIABLES *********************************************/

    public GridSquare cells[];
}
